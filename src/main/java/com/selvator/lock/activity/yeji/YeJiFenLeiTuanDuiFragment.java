/*
 * Team ranking tab, holding two YeJiZongPaiHangFragment sub-tabs labelled A1 and A2. Each is
 * configured from YejiFragment.getParams with first argument 1 or 2 and fixed 3 and 1, plus a
 * second setParams argument of 1. onRefresh rebuilds each sub-tab's base parameters, appends the
 * incoming query entries and asks the sub-tab to reload.
 */
package com.selvator.lock.activity.yeji;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Fragment;
import com.raldato.core.parse.DataCollection;
import com.raldato.widgets.tabHost.ESMaterialTabHost;
import com.selvator.lock.R;
import com.selvator.lock.fragment.YejiFragment;

@SetContentView(R.layout.fragment_yeji_fenlei_tuandui)
public class YeJiFenLeiTuanDuiFragment extends Fragment {
    @BindView(R.id.materialTabHost)
    private ESMaterialTabHost materialTabHost;

    private YeJiZongPaiHangFragment oneYeJiZongPaiHangFragment;
    private YeJiZongPaiHangFragment twoYeJiZongPaiHangFragment;
    private YeJiZongPaiHangFragment threeYeJiZongPaiHangFragment;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setUINavigationBarVisibility(View.GONE);

        oneYeJiZongPaiHangFragment = new YeJiZongPaiHangFragment();
        twoYeJiZongPaiHangFragment = new YeJiZongPaiHangFragment();

        // Same pattern as the personal tab, but with getParams middle and last arguments 3 and 1
        // and setParams argument 1.
        oneYeJiZongPaiHangFragment.setParams(YejiFragment.getParams(1,3,1), 1);
        twoYeJiZongPaiHangFragment.setParams(YejiFragment.getParams(2,3,1), 1);

        materialTabHost.addFragment(this,"A1", oneYeJiZongPaiHangFragment);
        materialTabHost.addFragment(this,"A2", twoYeJiZongPaiHangFragment);

        return getRootView();
    }

    @Override
    public void onRefresh(DataCollection params) {
        super.onRefresh(params);

        // A fresh base per refresh keeps earlier query entries out; this depends on onCreateView
        // having assigned the sub-tabs.
        DataCollection params1 = YejiFragment.getParams(1,3,1);
        params1.addAll(params);
        oneYeJiZongPaiHangFragment.receiveNewtable(params1,true);

        DataCollection params2 = YejiFragment.getParams(2,3,1);
        params2.addAll(params);
        twoYeJiZongPaiHangFragment.receiveNewtable(params2,true);

    }
}
