/*
 * Shows a paged list of messages fetched from the server, with pull-to-refresh and load-more.
 * onCreate sets up the list and requests the first page. Each pull callback first sets
 * pageNumStart and isPulldown, then calls receiveNewBillList, which sends pageNumStart as
 * "pagenumstart". Its onSuccess either replaces or appends rows in the one shared dataTable that
 * the adapter wraps. Those two fields must be set before each request, because onSuccess reads
 * them again when the reply arrives.
 */
package com.selvator.lock.activity.message;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.selvator.lock.R;
import com.selvator.lock.action.ActionType;
import com.selvator.lock.adapter.MessageAdapter;
import com.selvator.lock.utils.AsyncTaskServer;
import com.selvator.lock.widget.pulltorefresh.PullToRefreshLayout;
import com.selvator.lock.widget.pulltorefresh.PullableRecyclerView;

@SetContentView(R.layout.activity_message)
public class MessageActivity extends Activity {
    @BindView(R.id.recyclerView)
    private PullableRecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    private PullToRefreshLayout refreshLayout;
    /**
     * The single list the adapter is built on; it is cleared and appended in place, so the same
     * adapter instance sees every page.
     */
    private DataTable dataTable = new DataTable();
    private MessageAdapter adapter;
    /**
     * Row offset sent to the server: 0 on the first load and on refresh, otherwise the number of
     * rows already shown; for example, after 20 rows the next request sends 20.
     */
    private int pageNumStart;
    /**
     * True means the next result replaces the list, false means it is appended; it starts true, so
     * the first load also clears.
     */
    private Boolean isPulldown=true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("消息");
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);//创建布局管理
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        bindListView();
        // The first load runs with pageNumStart 0 and isPulldown true, so it takes the first-page
        // branch in onSuccess.
        receiveNewBillList();
    }

    private void bindListView() {
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                //下拉刷新操作
                new Handler() {
                    // Posting an empty message with zero delay runs this work on a later pass of
                    // the main looper, not inside the pull callback itself.
                    @Override
                    public void handleMessage(Message msg) {
                        pageNumStart = 0;
                        isPulldown = true;
                        receiveNewBillList();
                    }
                }.sendEmptyMessageDelayed(0, 0);
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                //加载更多操作
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // The offset is the adapter's current row count; with no adapter yet it is
                        // 0, which sends the result through the first-page branch and
                        // refreshFinish instead of loadmoreFinish.
                        pageNumStart=adapter==null?0:adapter.getItemCount();
                        isPulldown = false;
                        receiveNewBillList();
                    }
                }.sendEmptyMessageDelayed(0, 0);
            }
        });
    }

    private void receiveNewBillList() {
        try {
            DataCollection dataCollection = new DataCollection();
            dataCollection.add(new Data("pagenumstart", pageNumStart));
            new AsyncTaskServer(this, dataCollection, ActionType.es消息查询, false) {

                @Override
                public void onSuccess(DataTable dtResult) {
                    try {
                        // Only a refresh clears the rows, so load-more keeps the earlier pages and
                        // appends after them.
                        if (isPulldown) {
                            dataTable.clear();
                        }
                        dataTable.addAll(dtResult);
                        // The branch follows the offset, not isPulldown: the first page attaches
                        // the adapter and ends the refresh indicator, while later pages only
                        // notify and end the load-more indicator.
                        if(pageNumStart==0) {
                            // The adapter is created once and reused; each later refresh
                            // re-attaches it to the same dataTable.
                            if(adapter == null) {
                                adapter = new MessageAdapter(MessageActivity.this,dataTable);
                            }
                            recyclerView.setAdapter(adapter);
                            refreshLayout.refreshFinish(0);//下拉刷新时调用
                        }else{
                            adapter.notifyDataSetChanged();
                            refreshLayout.loadmoreFinish(0);//上拉加载时调用
                        }
                    }catch (Exception ex){
                        // An exception while applying the result still ends the refresh indicator
                        // so the pull header does not stay open.
                        refreshLayout.refreshFinish(0);
                    }
                }

                @Override
                public void onFail(int errorCode, String errorMsg) throws Exception {
                    // On failure the list is left unchanged and the refresh indicator is ended.
                    refreshLayout.refreshFinish(0);
                }

            }.execute();
        } catch (Exception e) {
            // Errors while building or starting the request are only logged; the list keeps its
            // previous contents.
            Log.e("获取消息失败", e.getMessage());
        }
    }
}
