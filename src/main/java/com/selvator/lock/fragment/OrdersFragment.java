/*
 * Orders tab holding two child fragments, unshipped and shipped, in a tab host whose titles carry
 * the order counts. The counts come from an asynchronous server query, started from init() on
 * creation and again on every resume. On success the titles show nosendnum and sendnum from the
 * first result row; on failure both show 0.
 */
package com.selvator.lock.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Fragment;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.tabHost.ESMaterialTabHost;
import com.selvator.lock.R;
import com.selvator.lock.action.ActionType;
import com.selvator.lock.activity.orders.OrdersCompFragment;
import com.selvator.lock.activity.orders.OrdersOutsFragment;
import com.selvator.lock.utils.AsyncTaskServer;

@SetContentView(R.layout.fragment_orders)
public class OrdersFragment extends Fragment {
    public static final String TAG=OrdersFragment.class.getName();
    @BindView(R.id.materialTabHost)             private ESMaterialTabHost materialTabHost;        // 订单分类标签
    String sendNum;
    String noSendNum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setTitleText("订单");
        init();
        return getRootView();
    }

    private void init() {
        try {
            // Tab index 0 is unshipped and 1 is shipped; the setTitleText calls below rely on this
            // order.
            materialTabHost.addFragment(this, "未发货", new OrdersOutsFragment());
            materialTabHost.addFragment(this, "已发货", new OrdersCompFragment());
            getSendNum();
        } catch (Exception ex) {

        }
    }

    private void getSendNum() {
        try {
            AsyncTaskServer asyncTask=new AsyncTaskServer(this.getContext(), null, ActionType.es订单数量查询) {
                @Override
                public void onSuccess(DataTable table) {
                    // Both counts come from the first row of the result; nosendnum belongs to tab
                    // 0 and sendnum to tab 1.
                    sendNum = table.getFirst().get("sendnum").getStringValue();
                    noSendNum = table.getFirst().get("nosendnum").getStringValue();
                    materialTabHost.setTitleText(0, "未发货(" + noSendNum + ")");
                    materialTabHost.setTitleText(1, "已发货(" + sendNum + ")");

                }
                @Override
                public void onFail(int ecode, String error) {
                    // On failure both tabs show (0) instead of keeping an earlier count.
                    sendNum = "0";
                    noSendNum = "0";
                    materialTabHost.setTitleText(0, "未发货(" + noSendNum + ")");
                    materialTabHost.setTitleText(1, "已发货(" + sendNum + ")");
                }
            };
            asyncTask.execute();
        } catch (Exception e) {
            // Errors while building or starting the query are only logged; the tab titles keep
            // their current text.
            Log.e(TAG, "Get OrdersFragment Error: " + e.toString());
            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-queries on every resume so the counts follow order changes made on other screens.
        getSendNum();
    }
}
