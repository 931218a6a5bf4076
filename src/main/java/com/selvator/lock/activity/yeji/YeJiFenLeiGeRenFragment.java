/*
 * Personal ranking tab, holding three YeJiZongPaiHangFragment sub-tabs labelled A1 to A3. Each is
 * configured from YejiFragment.getParams with first argument 1, 2 or 3 and fixed 1 and 2, plus a
 * second setParams argument of 2. On refresh each sub-tab gets a fresh copy of its base
 * parameters, extended with the incoming query entries, and is told to reload.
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

@SetContentView(R.layout.fragment_yeji_fenlei_geren)
public class YeJiFenLeiGeRenFragment extends Fragment {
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
        threeYeJiZongPaiHangFragment = new YeJiZongPaiHangFragment();

        // Parameters are set before the fragments are added to the tab host; the first getParams
        // argument is the only difference between the three.
        oneYeJiZongPaiHangFragment.setParams(YejiFragment.getParams(1,1,2), 2);
        twoYeJiZongPaiHangFragment.setParams(YejiFragment.getParams(2,1,2), 2);
        threeYeJiZongPaiHangFragment.setParams(YejiFragment.getParams(3,1,2), 2);

        materialTabHost.addFragment(this,"A1", oneYeJiZongPaiHangFragment);
        materialTabHost.addFragment(this,"A2", twoYeJiZongPaiHangFragment);
        materialTabHost.addFragment(this,"A3", threeYeJiZongPaiHangFragment);

        return getRootView();
    }

    @Override
    public void onRefresh(DataCollection params) {
        super.onRefresh(params);

        // A new base collection is built on every refresh, so query entries from earlier refreshes
        // never pile up; base entries come first, query entries after.
        DataCollection params1 = YejiFragment.getParams(1,1,2);
        params1.addAll(params);
        // Relies on onCreateView having run, since the sub-tab fields are assigned only there.
        oneYeJiZongPaiHangFragment.receiveNewtable(params1,true);

        DataCollection params2 = YejiFragment.getParams(2,1,2);
        params2.addAll(params);
        twoYeJiZongPaiHangFragment.receiveNewtable(params2,true);

        DataCollection params3 = YejiFragment.getParams(3,1,2);
        params3.addAll(params);
        threeYeJiZongPaiHangFragment.receiveNewtable(params3,true);
    }
}
