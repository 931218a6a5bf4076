/*
 * Shows a paged list of orders requested from the server with orderstatus "1", reloaded by
 * pull-down and extended by pull-up. onResume and the pull listener each set pageNumStart and
 * isPulldown, then call receiveNewBillList. Its onSuccess callback either clears the shared
 * dataTable or appends to it. On the first page it attaches the adapter, which is built over that
 * same table; on later pages it only notifies the adapter. The callback reads both fields when the
 * response arrives, not when the request was sent.
 */
package com.selvator.lock.activity.orders;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Fragment;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.selvator.lock.R;
import com.selvator.lock.action.ActionType;
import com.selvator.lock.adapter.OrdersAdapter;
import com.selvator.lock.utils.AsyncTaskServer;
import com.selvator.lock.widget.pulltorefresh.PullToRefreshLayout;
import com.selvator.lock.widget.pulltorefresh.PullableRecyclerView;

/**
 * 平台已发货订单列表
 */
@SetContentView(R.layout.fragment_orders_outs)
public class OrdersOutsFragment extends Fragment {

    @BindView(R.id.recyclerView)
    private PullableRecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    private PullToRefreshLayout refreshLayout;

    /**
     * Single row store for the list, created in onCreateView and reused for the fragment's life:
     * cleared on pull-down, appended on load more.
     */
    private DataTable dataTable;
    private OrdersAdapter adapter;
    /**
     * Offset sent as pagenumstart; 0 means first page, otherwise the current row count, e.g. 20
     * rows shown gives a next request from 20.
     */
    private int pageNumStart;
    /**
     * True replaces the rows with the response, false appends; boxed, so it is unboxed when
     * tested.
     */
    private Boolean isPulldown = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setUINavigationBarVisibility(View.GONE);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);

        dataTable = new DataTable();

        bindListView();

        return getRootView();
    }

    private void bindListView() {
        //下拉刷新、上拉加载
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        pageNumStart = 0;
                        isPulldown = true;
                        receiveNewBillList();
                    }
                }.sendEmptyMessageDelayed(0, 0);
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // 加载操作
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {

                        // With no adapter yet the request goes out as offset 0, so onSuccess takes
                        // the first-page branch and attaches the adapter, but appends rather than
                        // clears because isPulldown is false.
                        pageNumStart = adapter == null ? 0 : adapter.getItemCount();
                        isPulldown = false;
                        receiveNewBillList();
                    }
                }.sendEmptyMessageDelayed(0, 0);
            }
        });
    }

    private void receiveNewBillList() {
        try {
            DataCollection dataCollection = new DataCollection();
            dataCollection.add(new Data("pagenumstart", String.valueOf(pageNumStart)));        //pagenumstart 页起始位置(上拉加载更多时使用)
            dataCollection.add(new Data("orderstatus", "1"));                                  //orderstatus 订单状态((0:待处理 1:已发货))

            new AsyncTaskServer(getActivity(), dataCollection, ActionType.es订单查询) {
                @Override
                public void onSuccess(DataTable insertTable) {
                    try {
                        // Clearing before addAll is what makes a pull-down replace the list
                        // instead of growing it.
                        if (isPulldown)
                            dataTable.clear();

                        dataTable.addAll(insertTable);

                        // First page: the adapter is created once and re-attached on later
                        // refreshes; other pages only need a notify because they share dataTable.
                        if (pageNumStart == 0) {
                            if(adapter == null)
                                adapter = new OrdersAdapter(OrdersOutsFragment.this, dataTable, false);
                            recyclerView.setAdapter(adapter);
                            refreshLayout.refreshFinish(0);
                        } else {
                            adapter.notifyDataSetChanged();
                            refreshLayout.loadmoreFinish(0);
                        }

                    } catch (Exception e) {
                        // Any exception while applying rows still ends the refresh indicator.
                        refreshLayout.refreshFinish(0);
                    }
                }

                @Override
                public void onFail(int status, String message) throws Exception {
                    // A failed request leaves the current rows untouched and only ends the refresh
                    // indicator.
                    refreshLayout.refreshFinish(0);
                }
            }.execute();

        } catch (Exception e) {
            Log.e("获取已发货的订单失败", e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first load comes from here. Each resume fetches the first page afresh, as a
        // pull-down does, and attaches the adapter.
        pageNumStart = 0;
        isPulldown = true;
        receiveNewBillList();
    }

}
