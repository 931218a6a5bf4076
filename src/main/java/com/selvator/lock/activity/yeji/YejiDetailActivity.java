/*
 * Hosts two ranking tabs, an overall list (YeJiZongPaiHangJiBie) and a monthly list
 * (YeJiYuePaiHangQueryFragment). Each gets the params this activity received plus an ifmonth flag.
 * The right title button opens YeJiManageDetailActivity with those received params, and the left
 * one closes the activity.
 */
package com.selvator.lock.activity.yeji;

import android.os.Bundle;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.FragmentActivity;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.widgets.tabHost.ESMaterialTabHost;
import com.selvator.lock.R;

@SetContentView(R.layout.fragment_yeji_paihang)
public class YejiDetailActivity extends FragmentActivity {

    @BindView(R.id.materialTabHost)
    private ESMaterialTabHost materialTabHost;


    private YeJiZongPaiHangJiBie yejizongpaihangfragment;
    private YeJiYuePaiHangQueryFragment yejiyuepaihangfragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText("业绩排行");
        setRightText("查看明细");
        DataCollection overallParams = getReceiveDataParams();
        overallParams .add(new Data("ifmonth","false"));
        yejizongpaihangfragment=new YeJiZongPaiHangJiBie();
        // Set before the tab is added, so the fragment finds parentoperid when its onCreateView
        // calls receiveNewList.
        yejizongpaihangfragment.setReceiveDataParams(overallParams);


        DataCollection monthlyParams = getReceiveDataParams();
        monthlyParams .add(new Data("ifmonth","true"));
        yejiyuepaihangfragment =new YeJiYuePaiHangQueryFragment();
        yejiyuepaihangfragment.setReceiveDataParams(monthlyParams);



        // Tab order: the overall list first, then the monthly one.
        materialTabHost.addFragment(this, "总排行",   yejizongpaihangfragment);
        materialTabHost.addFragment(this, "月排行", yejiyuepaihangfragment);

    }


    @Override
    public void onRightClick(){
        pushViewController(YeJiManageDetailActivity.class.getName(),getReceiveDataParams(),true);
    }

    @Override
    public void onLeftClick(){
        finish();
    }


}
