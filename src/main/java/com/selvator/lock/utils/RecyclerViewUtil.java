/*
 * Attaches its scroll listener in the constructor. The listener given later to
 * setOnLoadMoreListener is read at each scroll state change, so it can be set or replaced at any
 * time.
 */
package com.selvator.lock.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore when a scroll of the list stops with its last item shown.
 */
public class RecyclerViewUtil {
    private OnLoadMoreListener listener;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public RecyclerViewUtil(Context context, RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                RecyclerView.Adapter adapter = view.getAdapter();
                // Needs a non-empty adapter and no room left to scroll down, so an empty list or a
                // stop midway does not load more.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && listener != null
                        && adapter != null && adapter.getItemCount() > 0 && !view.canScrollVertically(1)) {
                    listener.onLoadMore();
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }
}
