package com.selvator.lock.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Hosts one Pullable child. Dragging the child down while canPullDown() and letting go past the
 * trigger distance calls onRefresh; dragging it up while canPullUp() calls onLoadMore. The child
 * stays moved aside until refreshFinish or loadmoreFinish ends the pull.
 */
public class PullToRefreshLayout extends FrameLayout {

    private static final int INIT = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private OnPullListener listener;
    private final TextView headView;
    private final TextView footView;
    private final int touchSlop;
    /** Distance (60dp) the child must be pulled before a release starts a refresh or load. */
    private final int trigger;
    private int state = INIT;
    private float downY;
    /** How far the child is moved: above 0 pulled down, below 0 pulled up. */
    private float offset;

    public interface OnPullListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = (int) (60 * context.getResources().getDisplayMetrics().density);
        // Added before the inflated child, so they lie under it and show only when it moves aside.
        headView = indicator(Gravity.TOP);
        footView = indicator(Gravity.BOTTOM);
    }

    private TextView indicator(int gravity) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, trigger, gravity));
        return view;
    }

    public void setOnPullListener(OnPullListener listener) {
        this.listener = listener;
    }

    /** Ends a pull-down refresh; refreshResult is the caller's result code (0 success, 1 failure). */
    public void refreshFinish(int refreshResult) {
        finish();
    }

    /** Ends a pull-up load; refreshResult is the caller's result code (0 success, 1 failure). */
    public void loadmoreFinish(int refreshResult) {
        finish();
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Pullable) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null || state != INIT) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            Pullable pullable = (Pullable) content;
            // Takes the gesture from the child once it is dragged past the touch slop in a
            // direction the child allows.
            return (dy > touchSlop && pullable.canPullDown()) || (-dy > touchSlop && pullable.canPullUp());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == INIT) {
                    float dy = ev.getY() - downY;
                    Pullable pullable = (Pullable) content;
                    // The child follows the finger at half its speed.
                    boolean allowed = (dy > 0 && pullable.canPullDown()) || (dy < 0 && pullable.canPullUp());
                    moveTo(allowed ? dy / 2 : 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == INIT) {
                    release();
                }
                break;
        }
        return true;
    }

    private void release() {
        if (offset >= trigger) {
            state = REFRESHING;
            moveTo(trigger);
            headView.setText("正在刷新...");
            if (listener != null) {
                listener.onRefresh(this);
            }
        } else if (-offset >= trigger) {
            state = LOADING;
            moveTo(-trigger);
            footView.setText("正在加载...");
            if (listener != null) {
                listener.onLoadMore(this);
            }
        } else {
            finish();
        }
    }

    private void moveTo(float y) {
        offset = y;
        View content = content();
        if (content != null) {
            content.setTranslationY(y);
        }
        headView.setText(y > 0 ? (y >= trigger ? "释放立即刷新" : "下拉刷新") : "");
        footView.setText(y < 0 ? (-y >= trigger ? "释放立即加载" : "上拉加载更多") : "");
    }

    private void finish() {
        state = INIT;
        moveTo(0);
    }
}
