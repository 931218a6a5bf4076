/*
 * Contract for a type that hands out the RecyclerView adapter it wraps.
 */
package com.selvator.lock.widget.pulltorefresh;

import android.support.v7.widget.RecyclerView;

public interface WrapperAdapter {

    public RecyclerView.Adapter getWrappedAdapter();
}
