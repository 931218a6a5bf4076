/*
 * Loads the overall ranking for one parent operator through ActionType.es下级管理费贡献排行列表查询 and shows
 * it in a RecyclerView. It reuses the monthly layout with the time-change row hidden. onCreateView
 * prepares the list and calls receiveNewList once. The request carries no querymonth. onSuccess
 * appends rows to dataTable and attaches YejiRankingAdapter, while onFail clears the list and
 * shows a message box. No date-picker listener is registered, so the list loads only when the view
 * is created.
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
import com.selvator.lock.utils.AsyncTaskServer;
import com.selvator.lock.widget.actionpopup.ActionDatePopup;

@SetContentView(R.layout.fragment_yejiquery_yuepaihang)
public class YeJiZongPaiHangJiBie extends Fragment {

    @BindView(R.id.recyclerView)
    private RecyclerView recyclerView;
    @BindView(R.id.btnDatePicker)
    private LinearLayout btnDatePicker;
    @BindView(R.id.changetime)
    private LinearLayout changetime;

    @BindView(R.id.datepicker)
    private ESTextView datepicker;

    /**
     * Never assigned here, so each request sends pagenumstart 0 and onSuccess takes the setAdapter
     * branch.
     */
    private int pageNumStart;
    private DataTable dataTable;
    private YejiRankingAdapter adapter;
    /**
     * Never set true in this class, so onSuccess only appends.
     */
    private  Boolean isPulldown=false;
    private ActionDatePopup actionDatePopup;
    private String querymonth;
    DataCollection adapterParams=new DataCollection();



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        super.onCreateView(inflater, group, bundle);
        setUINavigationBarVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Hides the month-change row, which only the monthly tab uses.
        changetime.setVisibility(View.GONE);
        dataTable=new DataTable();
        receiveNewList();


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
            // The parentoperid comes from the received params when present, otherwise from the
            // logged-in user's oper number.
            if (getReceiveDataParams() != null) {
                operno=getReceiveDataParams().get("parentoperid").getStringValue();
            } else {
                operno=Users.getOperNo(getContext());
            }
            params.add(new Data("parentoperid",operno));
            params.add(new Data("pagenumstart",pageNumStart));
            params.add(new Data("levelsnum",String.valueOf(3)));
            // querytype 2 is added to adapterParams on each call, and the adapter is created with
            // this collection.
            adapterParams.add(new Data("querytype",2));

            AsyncTaskServer<DataCollection, DataTable> asyncTaskServer = new AsyncTaskServer<DataCollection, DataTable>(getActivity(), params, ActionType.es下级管理费贡献排行列表查询) {
                @Override
                public void onSuccess(DataTable dataTable) throws Exception {
                    try {

                        // The callback parameter shadows the field, hence the qualified this.
                        if (YeJiZongPaiHangJiBie.this.dataTable == null) {
                            YeJiZongPaiHangJiBie.this.dataTable = new DataTable();
                        }

                        if (isPulldown) {
                            YeJiZongPaiHangJiBie.this.dataTable.clear();


                        }
                        YeJiZongPaiHangJiBie.this.dataTable.addAll(dataTable);
                        // The adapter wraps the field dataTable once, and setAdapter rebinds it on
                        // each first-page load.
                        if (pageNumStart == 0) {

                            if (adapter == null) {

                                adapter=new YejiRankingAdapter(YeJiZongPaiHangJiBie.this,YeJiZongPaiHangJiBie.this.dataTable,adapterParams);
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
                    // On failure the list is emptied and refreshed before the message box is
                    // shown.
                    if (YeJiZongPaiHangJiBie.this.dataTable != null) {

                        YeJiZongPaiHangJiBie.this.dataTable.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    new ESMessageBox(YeJiZongPaiHangJiBie.this.getActivity(),"业绩查询","暂无排行信息！").show();


                }

            };

            asyncTaskServer.execute();
        }
        catch (Exception ex) {
            // Errors while building or starting the request are logged with YejiFragment's class
            // name as tag.
            Log.e(YejiFragment.class.getName(), "login Error: " + ex.toString());
        }


    }

}
