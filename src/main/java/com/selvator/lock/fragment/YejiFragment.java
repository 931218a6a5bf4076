/*
 * Shows the operator's performance: sales, reward and management-fee totals, three ranking tabs
 * and a management-fee detail list. onCreateView registers the fragment for push messages, fills
 * the totals through WorkPostUtils, each once over all time and once for querymonth, and adds one
 * ranking tab per level 1 to 3. It then wires clicks, sets up the detail list and loads its first
 * page. receive() refreshes parts of the screen when a matching message arrives, and onDestroyView
 * unregisters the listener.
 */
package com.selvator.lock.fragment;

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
import com.raldato.widgets.ESTextView;
import com.raldato.widgets.tabHost.ESMaterialTabHost;
import com.selvator.lock.R;
import com.selvator.lock.action.ActionType;
import com.selvator.lock.activity.bonus.BonusDetailActivity;
import com.selvator.lock.activity.yeji.YeJiFenLeiFragment;
import com.selvator.lock.activity.yeji.YeJiManageDetailActivity;
import com.selvator.lock.activity.yeji.YeJiZongPaiHangFragment;
import com.selvator.lock.adapter.YejiDetailAdapter;
import com.selvator.lock.itemData.Users;
import com.selvator.lock.listener.MessageListeners;
import com.selvator.lock.listener.OnMessageListener;
import com.selvator.lock.receiver.WorkInfoNotification;
import com.selvator.lock.utils.AsyncTaskServer;
import com.selvator.lock.utils.WorkPostUtils;

@SetContentView(R.layout.fragment_yeji)
public class YejiFragment extends Fragment implements View.OnClickListener,OnMessageListener{
    /**
     * Shared by jingJin, guanLi and saleMoney; each assigns a new collection before adding keys,
     * so a collection already passed to WorkPostUtils is never changed afterwards.
     */
    private DataCollection params = new DataCollection();
    @BindView(R.id.salemoneytotal)
    private ESTextView salemoneytotal;
    @BindView(R.id.salemoney)
    private ESTextView salemoney;
    @BindView(R.id.bonus_money)
    private ESTextView bonusMoney;
    @BindView(R.id.bonusmonth)
    private ESTextView bonusmonth;
    @BindView(R.id.manager_money)
    private ESTextView managerMoney;
    @BindView(R.id.manager_money_month)
    private ESTextView manager_money_month;
    /**
     * Formatted as a four-digit year then a two-digit month, computed once when the fragment is
     * created; it does not move if the month changes while the fragment lives.
     */
    private String querymonth = DateTimeHelper.getDateString(DateTimeHelper.getNow(),"yyyyMM");
    private ESTextView sharetotal;

    @BindView(R.id.btn_moreranking)
    private LinearLayout btn_moreranking;

    @BindView(R.id.btn_manager_money)
    private LinearLayout btn_manager_money;

    @BindView(R.id.materialTabHost)
    private ESMaterialTabHost materialTabHost;
    private YeJiZongPaiHangFragment oneYeJiZongPaiHangFragment;
    private YeJiZongPaiHangFragment twoYeJiZongPaiHangFragment;
    private YeJiZongPaiHangFragment threeYeJiZongPaiHangFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        setTitleText("业绩");
        setUINavigationBarLeftButtonVisibility(View.INVISIBLE);
        // Paired with removeListener in onDestroyView, so receive() is only called while this view
        // exists.
        MessageListeners.addListener(this);
        jingJin();
        guanLi();
        saleMoney();

        oneYeJiZongPaiHangFragment = new YeJiZongPaiHangFragment();
        twoYeJiZongPaiHangFragment = new YeJiZongPaiHangFragment();
        threeYeJiZongPaiHangFragment= new YeJiZongPaiHangFragment();
        // Each tab gets the same query except querylevel: levelsnum 1 and querytype 2, with 2 also
        // passed as setParams' second argument.
        oneYeJiZongPaiHangFragment.setParams(getParams(1,1,2), 2);
        twoYeJiZongPaiHangFragment.setParams(getParams(2,1,2), 2);
        threeYeJiZongPaiHangFragment.setParams(getParams(3,1,2), 2);
        materialTabHost.addFragment(this, "A1", oneYeJiZongPaiHangFragment);
        materialTabHost.addFragment(this, "A2", twoYeJiZongPaiHangFragment);
        materialTabHost.addFragment(this, "A3", threeYeJiZongPaiHangFragment);

        bonusMoney.setOnClickListener(this);
        btnBonus.setOnClickListener(this);
        btn_moreranking.setOnClickListener(this);
        btn_manager_money.setOnClickListener(this);

        // The detail list does not scroll by itself, so the enclosing layout does all the
        // scrolling.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        receiveNewtable();
        return getRootView();
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the base teardown, so no message can refresh views that are being
        // destroyed.
        MessageListeners.removeListener(this);
        super.onDestroyView();
    }

    private void jingJin(){
        // The first call passes null params for the overall reward; the second filters by month
        // under the key "yearmonth", not "querymonth" as the other queries use.
        WorkPostUtils.getRewardamt(getActivity(), bonusMoney, null);
        params = new DataCollection();
        params.add(new Data("yearmonth", querymonth));
        WorkPostUtils.getRewardamt(getActivity(), bonusmonth, params);
    }

    /**
     * Management fee uses querytype "3": first unfiltered into managerMoney, then limited to
     * querymonth into manager_money_month.
     */
    private void guanLi(){
        params = new DataCollection();
        params.add(new Data("querytype", "3"));
        WorkPostUtils.queryYeJiSum(getContext(), managerMoney, params);

        params = new DataCollection();
        params.add(new Data("querytype", "3"));
        params.add(new Data("querymonth", querymonth));
        WorkPostUtils.queryYeJiSum(getContext(), manager_money_month, params);
    }

    /**
     * Query type "1" is sent for the current operator, first over all time and then for
     * querymonth.
     */
    private void saleMoney(){
        params = new DataCollection();
        params.add(new Data("querytype", "1"));
        params.add(new Data("queryoperid", Users.getOperNo(getContext())));
        WorkPostUtils.querySaleMoney(getContext(), salemoneytotal, params);

        params = new DataCollection();
        params.add(new Data("querytype", "1"));
        params.add(new Data("queryoperid", Users.getOperNo(getContext())));
        params.add(new Data("querymonth", querymonth));
        WorkPostUtils.querySaleMoney(getContext(), salemoney, params);

    }

    @Override
    public void onClick(View view) {
        // This local shadows the params field, so clicks never overwrite the collection the
        // refresh methods build.
        DataCollection params ;
        switch (view.getId()) {
            case R.id.bonus_money:

                params = new DataCollection();
                // Passes the text shown at click time; if the reward request has not finished yet,
                // that is whatever the view held before.
                params.add(new Data("bonusMoney",bonusMoney.getText().toString()));
                pushViewController(BonusDetailActivity.class.getName(), params,true);
                break;
            case R.id.btn_moreranking:
                pushViewController(YeJiFenLeiFragment.class.getName(), null, true);
                break;
            case R.id.btn_manager_money:

                params = new DataCollection();
                // The detail screen is opened for the current operator's number, sent as
                // parentoperid.
                params.add(new Data("parentoperid",Users.getOperNo(getContext())));
                pushViewController(YeJiManageDetailActivity.class.getName(), params,true);
                break;
        }
    }
    @BindView(R.id.btn_Bonus)
    private LinearLayout btnBonus;
    @BindView(R.id.recyclerView)
    private RecyclerView recyclerView;
    /**
     * The one table the list shows. It is cleared and refilled on each load rather than replaced.
     */
    private DataTable dataTable = new DataTable();

    /**
     * This always asks for the first page, starting at "0". The results replace dataTable, so
     * calling this again from receive() shows the first page afresh.
     */
    private void receiveNewtable(){
        DataCollection params = new DataCollection();
        params.add(new Data("pagenumstart","0"));
        params.add(new Data("querytype","2"));
        try {
            new AsyncTaskServer(getContext(),params, ActionType.es管理费明细查询){
                @Override
                public void onSuccess(DataTable dataTable) {
                    // The parameter named dataTable shadows the field, so the field is reached
                    // through YejiFragment.this; a new adapter is set on every successful load.
                    YejiFragment.this.dataTable.clear();
                    YejiFragment.this.dataTable.addAll(dataTable);
                    adapter = new YejiDetailAdapter(YejiFragment.this.dataTable);
                    recyclerView.setAdapter(adapter);
                }

                @Override
                public void onFail(int state, String message) throws Exception {

                }
            }.execute();

        }catch (Exception e){
            Log.e("获取管理费明细失败", e.getMessage());
        }
    }
    private YejiDetailAdapter adapter;

    /**
     * Builds one ranking query; for example getParams(2, 1, 2) gives querylevel 2, levelsnum 1,
     * querytype 2, as the second tab uses.
     */
    public static DataCollection getParams(int querylevel, int levelsnum, int querytype){
        DataCollection params = new DataCollection();
        params.add(new Data("querylevel", querylevel));
        params.add(new Data("levelsnum", levelsnum));
        params.add(new Data("querytype", querytype));
        return  params;
    }

    @Override
    public boolean receive(WorkInfoNotification workInfoNotification) {
        // Type "3" reloads the detail list and the management-fee totals; type "4" reloads both
        // reward totals; any other type changes nothing. The method returns false in every case.
        if (workInfoNotification.getMsgtype().equals("3")){
            receiveNewtable();
            guanLi();
        }else if (workInfoNotification.getMsgtype().equals("4")){
            jingJin();
        }
        return false;
    }
}
