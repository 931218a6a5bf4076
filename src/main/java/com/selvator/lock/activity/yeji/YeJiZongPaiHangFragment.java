/*
 * Shows a paged ranking list loaded through ActionType.es下级销售额排行列表查询 with request params supplied
 * from outside. setParams stores params and querytype before the view exists, and onCreateView
 * registers a RecyclerViewUtil load-more listener and calls receiveNewtable with them.
 * receiveNewtable(params, true) returns to the first page and flags a pull-down so the next
 * success replaces the rows. onLoadMore takes the adapter's item count as the next offset and
 * appends the returned page. An empty params collection skips the request.
 */
package com.selvator.lock.activity.yeji;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.selvator.lock.adapter.YejiRankingAdapter;
import com.selvator.lock.fragment.YejiFragment;
import com.selvator.lock.utils.AsyncTaskServer;
import com.selvator.lock.utils.RecyclerViewUtil;

@SetContentView(R.layout.fragment_yeji_zongpaihang)
public class YeJiZongPaiHangFragment extends Fragment implements RecyclerViewUtil.OnLoadMoreListener {


    @BindView(R.id.recyclerView)
    private RecyclerView recyclerView;

    /**
     * Starts empty; if setParams is not called before onCreateView, receiveNewtable returns
     * without sending anything.
     */
    private DataCollection params=new DataCollection();
    private int pageNumStart;
    private DataTable dataTable;
    private YejiRankingAdapter adapter;
    private  Boolean isPulldown=false;
    private  Boolean isFirst=true;
    /**
     * Defaults to 2 when setParams is not called.
     */
    private int querytype=2;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        super.onCreateView(inflater, group, bundle);
        setUINavigationBarVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());


        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        dataTable=new DataTable();
        // Registers this fragment as the load-more listener on the RecyclerViewUtil for this list.
        RecyclerViewUtil recyclerViewUtil = new RecyclerViewUtil(getContext(), recyclerView);
        recyclerViewUtil. setOnLoadMoreListener (YeJiZongPaiHangFragment.this);
        receiveNewtable(params);
        return getRootView();
    }
    /**
     * querytype is only read when receiveNewtable fills adapterParams.
     */
    public void  setParams(DataCollection params,int querytype){
        this.params=params;
        this.querytype=querytype;
    }
    /**
     * With ispulldown true it resets to offset 0 and flags a replace; with false it reloads at the
     * current pageNumStart, and an earlier pull-down flag stays as it was.
     */
    public void receiveNewtable(DataCollection params, boolean ispulldown) {

        if (ispulldown) {
            isPulldown = ispulldown;
            isFirst=true;
            pageNumStart=0;
        }
        receiveNewtable(params);
    }


    public void  receiveNewtable(DataCollection params){

        try {
            // adapterParams gets querytype and querylevel on every call, even when the request is
            // then skipped.
            adapterParams.add(new Data("querytype",querytype));
            adapterParams.add(params.get("querylevel"));
            // Stored so onLoadMore resends the same collection.
            YeJiZongPaiHangFragment.this.params=params;

            if(params.size()==0){
                return;
            }
            // Removing before adding keeps a single pagenumstart entry. The caller's collection is
            // changed in place. For example, after onLoadMore sets 20, the request carries
            // pagenumstart 20.
            params.remove(params.get("pagenumstart"));
            params.add(new Data("pagenumstart",pageNumStart));

            AsyncTaskServer<DataCollection, DataTable> asyncTaskServer = new AsyncTaskServer<DataCollection, DataTable>(getActivity(), params, ActionType.es下级销售额排行列表查询) {
                @Override
                public void onSuccess(DataTable dataTable) throws Exception {
                    try {

                        if (YeJiZongPaiHangFragment.this.dataTable == null) {
                            YeJiZongPaiHangFragment.this.dataTable = new DataTable();
                        }

                        // The rows are cleared and the adapter notified before the new page is
                        // added. The flag is reset so later pages append.
                        if (isPulldown) {
                            YeJiZongPaiHangFragment.this.dataTable.clear();
                            isPulldown=false;
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // A null or empty page adds nothing: after a pull-down the list shows empty.
                        if(dataTable!=null&&dataTable.size()>0){
                            YeJiZongPaiHangFragment.this.dataTable.addAll(dataTable);
                            // Offset 0 builds the adapter once around the field dataTable and
                            // attaches it; any other offset only notifies.
                            if (pageNumStart == 0) {

                                if (adapter == null) {
                                    adapter=new YejiRankingAdapter(YeJiZongPaiHangFragment.this,YeJiZongPaiHangFragment.this.dataTable,
                                            
                                                                   adapterParams);

                                }
                                recyclerView.setAdapter(adapter);

                            } else {

                                // A nonzero pageNumStart is only set in onLoadMore from a non-null
                                // adapter, so adapter exists on this branch.
                                adapter.notifyDataSetChanged();
                            }
                        }

                        isFirst=false;
                    }catch (Exception ex) {
                    }
                }

                @Override
                public void onFail(int statusCode, String message) throws Exception {

                    isFirst=false;



                }

            };

            asyncTaskServer.execute();
        }
        catch (Exception ex) {
            Log.e(YejiFragment.class.getName(), "login Error: " + ex.toString());
        }

    }

    /**
     * The adapter receives this collection when it is created, and receiveNewtable keeps adding
     * querytype and querylevel to it.
     */
    private DataCollection adapterParams=new DataCollection();
    @Override
    public void onLoadMore() {
        try{
            if(adapter!=null){
                // The shown row count becomes the next offset: with 15 rows, the request asks from
                // 15. Without an adapter the offset stays as it was.
                pageNumStart=adapter.getItemCount();
            }

            // Cleared so the next page is appended, not swapped in.
            isPulldown=false;
            receiveNewtable(params);
            // Runs right after the request starts, before either callback.
            isFirst=false;



        }
        catch (Exception ex){

        }

    }
}
