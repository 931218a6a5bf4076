/*
 * Fragment that, once the base class builds its view from the fragment_my layout, hides the
 * navigation bar and returns the root view; its click handler is empty, so clicks have no effect.
 */
package com.selvator.lock.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Fragment;
import com.selvator.lock.R;

@SetContentView(R.layout.fragment_my)
public class VideoFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        init();
        return this.getRootView();
    }

    private void init() {
        setUINavigationBarVisibility(View.INVISIBLE);
    }


    @Override
    public void onClick(View v) {

    }


}
