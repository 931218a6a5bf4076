/*
 * Shows a ranking list for one parent operator and one month in a RecyclerView, loaded from the
 * server through ActionType.es下级管理费贡献排行列表查询. onCreateView starts with the current month and calls
 * receiveNewList. That method builds the request and runs an AsyncTaskServer. Its onSuccess
 * appends the returned rows to the shared dataTable and attaches or refreshes YejiRankingAdapter.
 * Tapping btnDatePicker opens an ActionDatePopup, and its callback, onClick(View, String...),
 * updates the label and reloads only when the month differs.
 */
package com.selvator.lock.activity.yeji;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Fragment;
import com.raldato.core.helper.DateTimeHelper;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESMessageBox;
import com.raldato.widgets.ESTextView;
import com.selvator.lock.R;
import com.selvator.lock.action.ActionType;
import com.selvator.lock.adapter.YejiRankingAdapter;
import com.selvator.lock.fragment.YejiFragment;
import com.selvator.lock.itemData.Users;
import com.selvator.lock.listener.OnActionPopupClickListener;
import com.selvator.lock.utils.AsyncTaskServer;
import com.selvator.lock.widget.actionpopup.ActionDatePopup;

@SetContentView(R.layout.fragment_yejiquery_yuepaihang)
public class YeJiYuePaiHangQueryFragment extends Fragment implements View.OnClickListener,OnActionPopupClickListener {

    @BindView(R.id.recyclerView)
    private RecyclerView recyclerView;
    @BindView(R.id.btnDatePicker)
    private LinearLayout btnDatePicker;
    @BindView(R.id.changetime)
    private LinearLayout changetime;

    @BindView(R.id.datepicker)
    private ESTextView datepicker;

    /**
     * Only read in this class, so it keeps its default 0. Each request sends pagenumstart 0, and
     * onSuccess always takes the setAdapter branch.
     */
    private int pageNumStart;
    private DataTable dataTable;
    private YejiRankingAdapter adapter;
    /**
     * Set true by the first month change and not reset in this class, so from then on each
     * successful load replaces the rows instead of appending.
     */
    private  Boolean isPulldown=false;
    private ActionDatePopup actionDatePopup;
    /**
     * Held as the year followed by the month, the same form onClick builds from
     * values[0]+values[1] to detect a change.
     */
    private String querymonth;
    DataCollection adapterParams=new DataCollection();



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        super.onCreateView(inflater, group, bundle);
        setUINavigationBarVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Formatted with the pattern yyyyMM, while the label below uses numeric parts and adds 1
        // to getMonth(), treating that value as zero-based.
        querymonth= DateTimeHelper.getDateString(DateTimeHelper.getNow(),"yyyyMM");
        datepicker.setText(DateTimeHelper.getYear()+"年"+(DateTimeHelper.getMonth()+1)+"月");

        // Starts empty so the first onSuccess appends into a fresh table, which the adapter will
        // later wrap.
        dataTable=new DataTable();
        receiveNewList();
        btnDatePicker.setOnClickListener(this);

        return getRootView();
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
    }

    private  void receiveNewList(){
        try {
            DataCollection params=new DataCollection();
            String operno;
            // Params received from the host activity take precedence for parentoperid; without
            // them the logged-in user's oper number from Users is used.
            if (getReceiveDataParams() != null) {
                operno=getReceiveDataParams().get("parentoperid").getStringValue();
            } else {
                operno=Users.getOperNo(getContext());
            }
            params.add(new Data("parentoperid",operno));
            params.add(new Data("pagenumstart",pageNumStart));
            // levelsnum goes out as the string "3", while pagenumstart is added as an int.
            params.add(new Data("levelsnum",String.valueOf(3)));
            params.add(new Data("querymonth",querymonth));
            // Every call adds another querytype entry to adapterParams, the collection handed to
            // the adapter.
            adapterParams.add(new Data("querytype",2));

            // The request runs asynchronously, so the fields read inside the callbacks
            // (isPulldown, pageNumStart, adapter) hold their values at response time, not at call
            // time.
            AsyncTaskServer<DataCollection, DataTable> asyncTaskServer = new AsyncTaskServer<DataCollection, DataTable>(getActivity(), params, ActionType.es下级管理费贡献排行列表查询) {
                @Override
                public void onSuccess(DataTable dataTable) throws Exception {
                    try {

                        // The callback parameter dataTable shadows the field, so the field is
                        // reached through the qualified this.
                        if (YeJiYuePaiHangQueryFragment.this.dataTable == null) {
                            YeJiYuePaiHangQueryFragment.this.dataTable = new DataTable();
                        }

                        if (isPulldown) {
                            YeJiYuePaiHangQueryFragment.this.dataTable.clear();


                        }
                        YeJiYuePaiHangQueryFragment.this.dataTable.addAll(dataTable);
                        // The adapter is built once around the field dataTable, so later loads
                        // mutate that same table and setAdapter rebinds it.
                        if (pageNumStart == 0) {

                            if (adapter == null) {

                                adapter=new YejiRankingAdapter(YeJiYuePaiHangQueryFragment.this,YeJiYuePaiHangQueryFragment.this.dataTable,adapterParams);
                            }
                            recyclerView.setAdapter(adapter);


                        } else {

                            adapter.notifyDataSetChanged();
                        }

                    }catch (Exception ex) {
                    }
                }

                @Override
                public void onFail(int statusCode, String message) throws Exception {
                    // Clearing on failure keeps rows from an earlier month from staying on screen
                    // under the new label before the message box appears.
                    if (YeJiYuePaiHangQueryFragment.this.dataTable != null) {

                        YeJiYuePaiHangQueryFragment.this.dataTable.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    new ESMessageBox(YeJiYuePaiHangQueryFragment.this.getActivity(),"业绩查询","暂无排行信息！").show();


                }

            };

            asyncTaskServer.execute();
        }
        catch (Exception ex) {
            // Exceptions raised while building or starting the request are logged under
            // YejiFragment's class name as tag.
            Log.e(YejiFragment.class.getName(), "login Error: " + ex.toString());
        }


    }

    @Override
    public void onClick(View v) {
        // btnDatePicker is the only view given this listener, so other ids fall through without
        // effect.
        if (v.getId()==R.id.btnDatePicker) {
            // The popup is created lazily on first tap, anchored on btnDatePicker, and reused
            // after that.
            if(actionDatePopup==null){
                actionDatePopup=new ActionDatePopup(getActivity(),btnDatePicker);
                actionDatePopup.setOnActionPopupClickListener(this);
            }
            actionDatePopup.show();

        }

    }

    @Override
    public void onClick(View view, String... values) {
        // The label is always updated, but a reload happens only if the chosen year and month
        // differ from querymonth.
        datepicker.setText(values[0]+"年"+values[1]+"月");
        if(!querymonth.equals(values[0]+values[1])){
            querymonth=values[0]+values[1];
            isPulldown=true;
            receiveNewList();
        }
    }
}
