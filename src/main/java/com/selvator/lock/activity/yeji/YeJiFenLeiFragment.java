/*
 * Screen titled for performance ranking that hosts two tabs, one with personal and one with team
 * ranking fragments. The right button opens the month-range query screen, and onRefresh hands the
 * query parameters received on refresh to both tabs.
 */
package com.selvator.lock.activity.yeji;

import android.os.Bundle;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.FragmentActivity;
import com.raldato.core.parse.DataCollection;
import com.raldato.widgets.tabHost.ESMaterialTabHost;
import com.selvator.lock.R;

@SetContentView(R.layout.fragment_yeji_fenlei)
public class YeJiFenLeiFragment extends FragmentActivity {
    @BindView(R.id.materialTabHost)
    private ESMaterialTabHost materialTabHost;

    private YeJiFenLeiGeRenFragment yeJiFenLeiGeRenFragment;
    private YeJiFenLeiTuanDuiFragment yeJiFenLeiTuanDuiFragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText("业绩排行");
        setRightText("查询");

        yeJiFenLeiGeRenFragment = new YeJiFenLeiGeRenFragment();
        yeJiFenLeiTuanDuiFragment = new YeJiFenLeiTuanDuiFragment();
        // Tabs appear in the order added: personal first, team second.
        materialTabHost.addFragment(this,"个人汇总排名", yeJiFenLeiGeRenFragment);
        materialTabHost.addFragment(this,"团队汇总排名", yeJiFenLeiTuanDuiFragment);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // Opens YeJiFenLeiQueryActivity, which ends with finishWithRefresh carrying
        // querymonthstart and querymonthend.
        pushViewController(YeJiFenLeiQueryActivity.class.getName(), null, true);
    }

    @Override
    public void onLeftClick() {
        super.onLeftClick();

        finish();
    }

    @Override
    public void onRefresh(DataCollection params) {
        super.onRefresh(params);

        // The same params instance goes to both tabs; each copies it into its own collection
        // rather than changing it.
        yeJiFenLeiGeRenFragment.onRefresh(params);
        yeJiFenLeiTuanDuiFragment.onRefresh(params);
    }
}
