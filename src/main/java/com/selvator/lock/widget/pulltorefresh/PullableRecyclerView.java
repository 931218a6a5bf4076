package com.selvator.lock.widget.pulltorefresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A list that can be pulled down at its top and up at its end. With no items both are allowed.
 */
public class PullableRecyclerView extends RecyclerView implements Pullable {

    public PullableRecyclerView(Context context) {
        super(context);
    }

    public PullableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canPullDown() {
        // At the top the first item is fully shown, so the list cannot scroll further up.
        return !canScrollVertically(-1);
    }

    @Override
    public boolean canPullUp() {
        // At the end the last item is fully shown, so the list cannot scroll further down.
        return !canScrollVertically(1);
    }
}
