/*
 * Shows the account's two totals and a paged list of entries, both fetched through
 * AsyncTaskServer. onResume and a message of type "4" each refetch the totals with getMoney and
 * reload the list from offset 0 with isPulldown set. onLoadMore appends the next page, starting at
 * the adapter's item count. Every page lands in the shared dataTable field, which the adapter
 * wraps, so the adapter is attached only for offset 0 and later pages just notify it.
 */
package com.selvator.lock.activity.my;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.core.helper.ToastHelper;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESTextView;
import com.selvator.lock.R;
import com.selvator.lock.action.ActionType;
import com.selvator.lock.adapter.AccountDetailAdapter;
import com.selvator.lock.listener.MessageListeners;
import com.selvator.lock.listener.OnMessageListener;
import com.selvator.lock.receiver.WorkInfoNotification;
import com.selvator.lock.utils.AsyncTaskServer;
import com.selvator.lock.utils.RecyclerViewUtil;
import com.selvator.lock.widget.pulltorefresh.PullableRecyclerView;

@SuppressWarnings("ALL")
@SetContentView(R.layout.activity_my_account)

public class MyAccountActivity extends Activity implements View.OnClickListener,RecyclerViewUtil.OnLoadMoreListener,OnMessageListener {
    public static final String TAG = MyAccountActivity.class.getName();

    @BindView(R.id.account_money)
    private ESTextView account_money;
    @BindView(R.id.tixian_money)
    private ESTextView tixian_money;
    @BindView(R.id.btn_bankcard)
    private LinearLayout btn_bankcard;
    @BindView(R.id.btn_tixian)
    private LinearLayout btn_tixian;
    @BindView(R.id.recyclerView)
    private PullableRecyclerView recyclerView;
    private AccountDetailAdapter adapter;
    /**
     * Row offset sent as "pagenumstart"; 0 marks a first page and makes onSuccess attach the
     * adapter instead of notifying it.
     */
    private int pageNumStart;
    /**
     * True when the next result must replace the loaded rows rather than be appended; refreshes
     * set it and onLoadMore clears it.
     */
    private Boolean isPulldown = false;

    /**
     * All rows loaded so far; the adapter is built on this same instance, so clearing and adding
     * to it changes what the list shows.
     */
    DataTable dataTable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("我的账户");
        // Paired with removeListener in onDestroy, so receive stops being called once the activity
        // is gone.
        MessageListeners.addListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        new RecyclerViewUtil(this, recyclerView).setOnLoadMoreListener(this);
        btn_tixian.setOnClickListener(this);
        btn_bankcard.setOnClickListener(this);

        // Created here because onResume, which starts the first load, runs after onCreate.
        dataTable = new DataTable();
    }

    private void receiveNewBillList(){
        try {
            DataCollection postParam = new DataCollection();
            // Read when the request is built: after 20 rows are shown, onLoadMore sets
            // pageNumStart to 20 and "20" is sent.
            postParam.add(new Data("pagenumstart",String.valueOf(pageNumStart)));
            postParam.add(new Data("accounttype","0"));
            AsyncTaskServer asyncTaskServer = new AsyncTaskServer(this,postParam, ActionType.es账户进出帐明细查询) {
                // The parameter shadows the field, hence the explicit
                // MyAccountActivity.this.dataTable for the accumulated rows.
                @Override
                public void onSuccess(DataTable dataTable) {
                    try {
                        // A refresh empties the rows first, so the new first page does not follow
                        // the old ones.
                        if(isPulldown){
                            MyAccountActivity.this.dataTable.clear();
                        }
                        MyAccountActivity.this.dataTable.addAll(dataTable);
                        // For offset 0 the adapter is set again even if it exists; for later pages
                        // the wrapped table has grown and notifying is enough.
                        if(pageNumStart==0){
                            if(adapter==null){
                                adapter = new AccountDetailAdapter(MyAccountActivity.this, MyAccountActivity.this.dataTable);
                            }
                            recyclerView.setAdapter(adapter);
                        }else{
                            adapter.notifyDataSetChanged();
                        }
                    }catch (Exception e){}
                }

                @Override
                public void onFail(int code, String errMsg) throws Exception {

                }
            };
            asyncTaskServer.execute();
        } catch (Exception e) {
            Log.e(TAG,e.getMessage());
        }
    }

    /**
     * Requests two totals without parameters and shows drawamttotal in account_money and
     * hisdrawtotal in tixian_money from the first row; a null or empty result leaves both texts
     * unchanged.
     */
    private void getMoney(){
        try {
            AsyncTaskServer asyncTaskServer = new AsyncTaskServer(this,null, ActionType.es可提金额与已提金额查询) {
                @Override
                public void onSuccess(DataTable dataTable) {
                    if(dataTable!=null&&dataTable.size()>0){
                        account_money.setText(dataTable.getFirst().get("drawamttotal").getStringValue());
                        tixian_money.setText(dataTable.getFirst().get("hisdrawtotal").getStringValue());
                    }
                }

                @Override
                public void onFail(int code, String errMsg) {
                    // On failure both totals read 0.00 and the server's message is shown as a
                    // toast.
                    account_money.setText("0.00");
                    tixian_money.setText("0.00");
                    ToastHelper.toastShow(MyAccountActivity.this,errMsg);
                }
            };
            asyncTaskServer.execute();
        }catch (Exception e){
            Log.e(TAG,"Get Account Money Error: "+e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_tixian:
                pushViewController(TiXianActivity.class.getName(),true);
                break;
            case R.id.btn_bankcard:
                pushViewController(BankCardManageActivity.class.getName(),null,true);
                break;
        }
    }

    @Override
    public void onLoadMore() {
        try{
            if(adapter!=null) {
                // The next page starts after the rows already shown; with no adapter yet,
                // pageNumStart keeps its value, which is 0 after onResume.
                pageNumStart = adapter.getItemCount();
            }
            isPulldown = false;
            receiveNewBillList();
        }catch (Exception e){}
    }

    @Override
    public boolean receive(WorkInfoNotification workInfoNotification) {
        // Only messages of type "4" trigger the same refresh as onResume; false is returned for
        // every message.
        if(workInfoNotification.getMsgtype().equals("4")){
            getMoney();
            pageNumStart = 0;
            isPulldown = true;
            receiveNewBillList();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        getMoney();
        // Each return to the screen, for example from TiXianActivity, resets to the first page and
        // replaces the list.
        pageNumStart = 0;
        isPulldown = true;
        receiveNewBillList();
    }

    @Override
    protected void onDestroy() {
        MessageListeners.removeListener(this);
        super.onDestroy();
    }
}
