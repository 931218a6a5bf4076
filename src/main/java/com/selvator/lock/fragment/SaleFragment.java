/*
 * Shows a sales screen with a product list and two payment buttons that open full-size payment
 * images. onCreateView sets the title and calls init. init wires the button clicks and gives both
 * lists layout managers, then starts loadLocks. loadLocks fetches the product table from the
 * server and, on success, puts a LocksAdapter on the vertical locks list. Clicking either button
 * turns a mipmap resource id into an android.resource URI string and opens ActivityPhotoView with
 * it as the "image" parameter.
 */
package com.selvator.lock.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Fragment;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.selvator.lock.R;
import com.selvator.lock.action.ActionType;
import com.selvator.lock.adapter.LocksAdapter;
import com.selvator.lock.adapter.NewLocksAdapter;
import com.selvator.lock.utils.AsyncTaskServer;
import com.selvator.lock.widget.photoView.ActivityPhotoView;

@SetContentView(R.layout.fragment_sale)
public class SaleFragment  extends Fragment implements View.OnClickListener {

    public final static String TAG = SaleFragment.class.getName();

    /**
     * Prefix and separator that resourceIdToUri joins with the package name and the resource id.
     */
    public static final String ANDROID_RESOURCE = "android.resource://";
    public static final String FOREWARD_SLASH = "/";


    @BindView(R.id.new_lock_recycler_view)
    private RecyclerView newLockRecyclerView;

    @BindView(R.id.locks_recycler_view)
    private RecyclerView locksRecyclerView;

    @BindView(R.id.btnWechat)
    private ImageView btnWechat;
    @BindView(R.id.btnAlipay)
    private ImageView btnAlipay;

    private NewLocksAdapter newLocksAdapter;

    /**
     * The bound views are used by init, so init is called after super.onCreateView, and the base
     * class's root view is what gets returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        setTitleText("三级分销");
        init();
        return this.getRootView();
    }

    /**
     * data init
     */
    private void init() {
        btnAlipay.setOnClickListener(this);
        btnWechat.setOnClickListener(this);

        // The new-lock list scrolls sideways through its own horizontal manager; the locks list
        // below keeps the default vertical orientation.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        newLockRecyclerView.setLayoutManager(layoutManager);

        LinearLayoutManager locksLayoutManager = new LinearLayoutManager(getContext());
        locksRecyclerView.setLayoutManager(locksLayoutManager);
        locksRecyclerView.setNestedScrollingEnabled(false);//禁止滚动
        loadLocks();
    }


    private void loadLocks() {
        try {
            // The request sends no parameters (null). The list gets an adapter only when onSuccess
            // runs; onFail does nothing, so on failure the list stays empty.
            new AsyncTaskServer(getContext(), null, ActionType.es产品获取) {

                @Override
                public void onSuccess(DataTable dataTable) throws Exception {
                    // The fragment itself is handed to the adapter along with the returned table.
                    LocksAdapter locksAdapter = new LocksAdapter(dataTable, SaleFragment.this);
                    locksRecyclerView.setAdapter(locksAdapter);
                }

                @Override
                public void onFail(int state, String message) throws Exception {
                }
            }.execute();
        } catch (Exception e) {
            Log.e(TAG, "获取产品错误: " + e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnWechat:
                DataCollection param = new DataCollection();
                // The image's resource id is turned into a URI string and passed as the "image"
                // value that ActivityPhotoView is opened with.
                param.add(new Data("image", resourceIdToUri(getContext(), R.mipmap.pay_wechat).toString()));
                pushViewController(ActivityPhotoView.class.getName(), param,true);
                break;
            case R.id.btnAlipay:
                // Reuses the param variable declared under the first case, since all cases of a
                // switch share one scope.
                param = new DataCollection();
                param.add(new Data("image", resourceIdToUri(getContext(), R.mipmap.pay_alipay).toString()));
                pushViewController(ActivityPhotoView.class.getName(), param,true);
                break;
        }

    }

    private static Uri resourceIdToUri(Context context, int resourceId) {
        return Uri.parse(ANDROID_RESOURCE + context.getPackageName()
                + FOREWARD_SLASH + resourceId);
    }
}
