/*
 * Shows bonus detail rows for the current year in a list. On creation it sets up the RecyclerView
 * and sends one request with a year parameter and the bonus-detail action code. When the server
 * answers, the returned DataTable is wrapped in a BonusDetailAdapter and attached. No further
 * request is made after creation.
 */
package com.selvator.lock.activity.bonus;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.core.helper.DateTimeHelper;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESTextView;
import com.selvator.lock.R;
import com.selvator.lock.action.ActionType;
import com.selvator.lock.activity.yeji.YejiDetailActivity;
import com.selvator.lock.adapter.BonusDetailAdapter;
import com.selvator.lock.utils.AsyncTaskServer;

@SetContentView(R.layout.activity_bonus_detail)
public class BonusDetailActivity extends Activity {

    public static final String TAG = YejiDetailActivity.class.getName();
    @BindView(R.id.recyclerView)
    private RecyclerView recyclerView;
    @BindView(R.id.bonusMoney)
    private ESTextView bonusMoney;

    BonusDetailAdapter adapter;

    DataTable dataTable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("奖金详情");
        // The layout manager is set before the request starts, so the adapter attached later in
        // onSuccess has a layout to render into.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        bindListView();
    }

    /**
     * 绑定列表
     */
    private void bindListView() {
        try {
            DataCollection params = new DataCollection();
            params.add(new Data("year", DateTimeHelper.getYear()));
            new AsyncTaskServer(this, params, ActionType.es奖金明细查询) {
                @Override
                public void onSuccess(DataTable dt) throws Exception {
                    adapter = new BonusDetailAdapter(dt);
                    recyclerView.setAdapter(adapter);
                }

                // A failed request is ignored: no adapter is set, so the list stays empty and no
                // message is shown.
                @Override
                public void onFail(int nRsltCode, String sRsltDesc) throws Exception {
                }
            }.execute();
        } catch (Exception ex) {
            Log.e(TAG, "获取产品错误: " + ex.toString());
        }
    }
}
