/*
 * Shows a paged list of orders queried with orderstatus "2", where paging is by item offset. A
 * pull-down or onResume sets the offset to 0 and marks a reload. Load-more sets the offset to the
 * current item count and marks an append. Both then call receiveNewBillList, which runs an
 * AsyncTaskServer query. Its onSuccess reads pageNumStart and isPulldown as they stand when the
 * reply arrives, then clears or appends to the shared dataTable and attaches or notifies the
 * adapter.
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

@SetContentView(R.layout.fragment_orders_comp)
public class OrdersCompFragment extends Fragment {
    @BindView(value = R.id.refreshLayout)
    private PullToRefreshLayout refreshLayout;
    @BindView(value = R.id.recyclerView)
    private PullableRecyclerView recyclerView;

    //查询数据记录起始页
    private int pageNumStart;
    //列表数据源
    private DataTable dataTable;
    //列表适配器
    private OrdersAdapter adapter;
    //是否为下拉刷新
    private Boolean isPulldown =true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        //隐藏导航栏
        setUINavigationBarVisibility(View.GONE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        //如果可以确定每个item的高度是固定的，设置这个选项可以提高性能
        recyclerView.setHasFixedSize(true);
        // The table handed to the adapter. Every reply clears or fills this same object instead of
        // replacing it.
        dataTable= new DataTable();
        // Only the pull listener is set here, and the first load comes from onResume.
        bindListView();
        return getRootView();
    }
    private void bindListView() {
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A new Handler posts the work with zero delay, so it runs on a later pass of the
                // current thread's message loop rather than inside the pull callback.
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        //下拉刷新从第1页开始查询
                        pageNumStart = 0;
                        isPulldown =true;
                        receiveNewBillList();
                    }
                }.sendEmptyMessageDelayed(0, 0);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        //加载数据从总列表数据开始下一页
                        pageNumStart = adapter==null? 0:adapter.getItemCount();
                        isPulldown =false;
                        receiveNewBillList();
                    }
                }.sendEmptyMessageDelayed(0, 0);
            }
        });
    }

    private void receiveNewBillList(){
        try {
            //获取es订单
            DataCollection dataCollection = new DataCollection();
            // The offset is sent as a decimal string.
            dataCollection.add(new Data("pagenumstart", String.valueOf(pageNumStart)));
            dataCollection.add(new Data("orderstatus", "2"));
            new AsyncTaskServer(getActivity(), dataCollection, ActionType.es订单查询) {
                @Override
                public void onSuccess(DataTable dtResult) {
                    try {
                        if (isPulldown) {
                            dataTable.clear();
                        }
                        dataTable.addAll(dtResult);
                        //判断是否第一页数据
                        if (pageNumStart == 0) {
                            if (adapter == null) {
                                adapter = new OrdersAdapter(OrdersCompFragment.this, dataTable,true);
                            }
                            //当前第一页数据刷新
                            recyclerView.setAdapter(adapter);
                            refreshLayout.refreshFinish(0);
                        } else {
                            adapter.notifyDataSetChanged();
                            //不是第一页上拉刷新
                            refreshLayout.loadmoreFinish(0);
                        }
                    } catch (Exception e) {
                        // If applying the reply throws, the pull-down indicator is ended.
                        refreshLayout.refreshFinish(0);
                    }
                }
                @Override
                public void onFail(int errCode, String errMsg) throws Exception {
                    // A failed request ends the pull-down indicator, and it does so after a
                    // load-more request too.
                    refreshLayout.refreshFinish(0);
                }
            }.execute();
        } catch (Exception e) {
            // The failure is only logged, and the list keeps its current rows.
            Log.e("获取已发货的订单失败", e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the first page afresh, as a pull-down does.
        pageNumStart = 0;
        isPulldown = true;
        receiveNewBillList();
    }
}
