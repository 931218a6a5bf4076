/*
 * Shows a paged list for one chosen month, with pull-down refresh and pull-up load more.
 * bindListView wires the pull listener and triggers the first load. receiveNewList sends the
 * offset, entries from getReceiveDataParams, the month, levelsnum 3 and querytype 2. Its callbacks
 * clear or extend the shared dataTable, attach or notify the adapter built over it, and end the
 * matching indicator. Picking a different month in the date popup resets to the first page and
 * reloads.
 */
package com.selvator.lock.activity.yeji;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.core.helper.DateTimeHelper;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESMessageBox;
import com.raldato.widgets.ESTextView;
import com.selvator.lock.R;
import com.selvator.lock.action.ActionType;
import com.selvator.lock.adapter.YejiDetailListAdapter;
import com.selvator.lock.listener.OnActionPopupClickListener;
import com.selvator.lock.utils.AsyncTaskServer;
import com.selvator.lock.widget.actionpopup.ActionDatePopup;
import com.selvator.lock.widget.pulltorefresh.PullToRefreshLayout;
import com.selvator.lock.widget.pulltorefresh.PullableRecyclerView;

@SetContentView(R.layout.activity_yeji_detail)
public class YeJiManageDetailActivity extends Activity implements View.OnClickListener, OnActionPopupClickListener {
    @BindView(R.id.recyclerView)
    private PullableRecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    private PullToRefreshLayout refreshLayout;

    @BindView(R.id.btnDatePicker)
    private LinearLayout btnDatePicker;
    @BindView(R.id.datepicker)
    private ESTextView datepicker;

    /**
     * Created with the activity and shared with the adapter; pull-down clears it, load more
     * appends to it.
     */
    private DataTable dataTable = new DataTable();
    private YejiDetailListAdapter adapter;
    private ActionDatePopup actionDatePopup;
    /**
     * True replaces rows with the response, false appends.
     */
    private Boolean isPulldown = true;
    private String querymonth;                  //查询月份，格式为：201601
    /**
     * 0 means first page; on load more it becomes the current row count, e.g. 20 rows shown asks
     * for rows from 20.
     */
    private int pageNumStart;                 //查询起始位置


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setTitleText("业绩明细");

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);

        querymonth = DateTimeHelper.getDateString(DateTimeHelper.getNow(),"yyyyMM");
        // Display text only; the request uses querymonth, which starts as the current month in
        // yyyyMM.
        datepicker.setText(DateTimeHelper.getYear() + "年" + (DateTimeHelper.getMonth() + 1) + "月");

        btnDatePicker.setOnClickListener(this);

        //获取管理费明细
        bindListView();
    }

    private void bindListView() {
        //下拉刷新、上拉加载
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        pageNumStart = 0;
                        isPulldown = true;
                        receiveNewList();
                    }
                }.sendEmptyMessageDelayed(0, 0);
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // 加载操作
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // With no adapter yet the offset falls back to 0, so the first-page branch
                        // attaches the adapter while rows are still appended.
                        pageNumStart = adapter == null ? 0 : adapter.getItemCount();
                        isPulldown = false;
                        receiveNewList();
                    }
                }.sendEmptyMessageDelayed(0, 0);
            }
        });

        // First load, done as soon as the listener is set: offset 0 and isPulldown true come from
        // the field defaults.
        receiveNewList();
    }

    public void receiveNewList() {
        try {

            DataCollection dataCollection = new DataCollection();
            dataCollection.add(new Data("pagenumstart", String.valueOf(pageNumStart)));        // pagenumstart 页起始位置(上拉加载更多时使用)
            dataCollection.addAll(getReceiveDataParams());
            dataCollection.add(new Data("querymonth", querymonth));                   //querymonth 查询月份
            dataCollection.add(new Data("levelsnum", "3"));                                   // levelsnum 查询层数
            dataCollection.add(new Data("querytype", "2"));                                   //querytype 层级信息查询类型（2：我的信息查询）

            new AsyncTaskServer(this, dataCollection, ActionType.es管理费明细查询) {
                @Override
                public void onSuccess(DataTable insertTable) {
                    try {

                        // Guard keeps addAll from failing if the table is ever missing.
                        if (dataTable == null)
                            dataTable = new DataTable();

                        if (isPulldown)
                            dataTable.clear();

                        dataTable.addAll(insertTable);

                        // First page: build the adapter once and re-attach it; later pages share
                        // dataTable, so a notify is enough.
                        if (pageNumStart == 0) {
                            if(adapter == null)
                                adapter = new YejiDetailListAdapter(dataTable);
                            recyclerView.setAdapter(adapter);
                            refreshLayout.refreshFinish(0);
                        } else {
                            adapter.notifyDataSetChanged();
                            refreshLayout.loadmoreFinish(0);
                        }

                    } catch (Exception e) {
                        refreshLayout.refreshFinish(0);
                    }
                }

                @Override
                public void onFail(int status, String message) throws Exception {

                    // Emptying the table and notifying the adapter keeps rows of a previous month
                    // or earlier refresh off screen; a failed later page keeps the rows already
                    // shown.
                    if (pageNumStart == 0) {    //说明第一次下拉刷新就没有数据，则清空dataTable并且freshdata
                        if(dataTable != null)
                            dataTable.clear();
                        if(adapter != null)
                            adapter.notifyDataSetChanged();

                        new ESMessageBox(YeJiManageDetailActivity.this,"业绩查询", "暂无排行信息！").show();
                    }

                    // Called on every failure, load more included, so the indicator is ended
                    // either way.
                    refreshLayout.refreshFinish(0);
                }
            }.execute();

        } catch (Exception e) {
            Log.e("获取管理费明细失败", e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDatePicker:
                // Popup is built on first tap and reused, anchored at the picker button.
                if (actionDatePopup == null) {
                    actionDatePopup = new ActionDatePopup(this, btnDatePicker);
                    actionDatePopup.setOnActionPopupClickListener(this);
                }
                actionDatePopup.show();
                break;

        }
    }

    @Override
    public void onClick(View v, String... values) {

        datepicker.setText(values[0] + "年" + values[1] + "月");
        // Builds year plus month, e.g. 2016 and 03 give 201603, and compares it to querymonth;
        // choosing the same month only updates the label and sends no request.
        if(!querymonth.equals(values[0]+values[1])) {
            querymonth = values[0]+values[1];

            // 换月份后从第一页重新加载
            pageNumStart = 0;
            // isPulldown true makes the new month's rows replace the old month's rather than being
            // appended.
            isPulldown = true;
            receiveNewList();
        }
    }
}
