// Stand-in for SmartRefreshLayout 1.x (not served here): a FrameLayout around one content view. A drag
// down while the content is at its top calls the OnRefreshListener once; the layout then stays
// refreshing until finishRefresh.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private final int touchSlop;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public void finishRefresh(boolean success) {
        refreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = canPull(event.getY() - downY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = getContent();
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    dragging = canPull(dy);
                }
                if (dragging && content != null) {
                    // No header is drawn: the content only follows half the drag and drops back on
                    // release, whereas the library keeps its header open until finishRefresh.
                    content.setTranslationY(Math.max(0, dy / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (content != null) {
                    content.setTranslationY(0);
                }
                if (dragging && dy > touchSlop && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    refreshing = true;
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                }
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean canPull(float dy) {
        View content = getContent();
        return !refreshing && dy > touchSlop && (content == null || !content.canScrollVertically(-1));
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }
}
