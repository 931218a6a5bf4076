/*
 * Hosts three YeJiZongPaiHangFragment tabs labelled A1, A2 and A3. Each gets its own request
 * params from YejiFragment.getParams, with a first argument of 1, 2 or 3, and querytype 2. The
 * right title button opens ChangePasswordActivity with no params, and the left one finishes the
 * activity.
 */
package com.selvator.lock.activity.yeji;

import android.os.Bundle;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.FragmentActivity;
import com.raldato.widgets.tabHost.ESMaterialTabHost;
import com.selvator.lock.R;
import com.selvator.lock.activity.login.ChangePasswordActivity;
import com.selvator.lock.fragment.YejiFragment;

@SetContentView(R.layout.fragment_yeji_paihang)
public class YejiPaiHangMoreActivity extends FragmentActivity {

    @BindView(R.id.materialTabHost)
    private ESMaterialTabHost materialTabHost;
    private YeJiZongPaiHangFragment oneYeJiZongPaiHangFragment;
    private YeJiZongPaiHangFragment twoYeJiZongPaiHangFragment;
    private YeJiZongPaiHangFragment threeYeJiZongPaiHangFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("业绩排行");
        setRightText("查询");
        // Separate instances, so each tab keeps its own rows, page offset and adapter.
        oneYeJiZongPaiHangFragment =new YeJiZongPaiHangFragment();
        twoYeJiZongPaiHangFragment=new YeJiZongPaiHangFragment();
        threeYeJiZongPaiHangFragment=new YeJiZongPaiHangFragment();

        // setParams must still run before each fragment's onCreateView; otherwise its default
        // empty params make receiveNewtable skip the request.
        materialTabHost.addFragment(this, "A1", oneYeJiZongPaiHangFragment);
        materialTabHost.addFragment(this, "A2", twoYeJiZongPaiHangFragment);
        materialTabHost.addFragment(this, "A3", threeYeJiZongPaiHangFragment);


        // setParams stores the params in the fragment; its onCreateView loads the list with them.
        oneYeJiZongPaiHangFragment.setParams(YejiFragment.getParams(1, 1, 2), 2);
        twoYeJiZongPaiHangFragment.setParams(YejiFragment.getParams(2, 1, 2), 2);
        threeYeJiZongPaiHangFragment.setParams(YejiFragment.getParams(3, 1, 2), 2);
    }

    @Override
    public void onRightClick(){
        super.onRightClick();
        // No params are passed to the pushed screen.
        pushViewController(ChangePasswordActivity.class.getName(),null,true);
    }

    @Override
    public void onLeftClick(){
        super.onLeftClick();
        finish();
    }

}
