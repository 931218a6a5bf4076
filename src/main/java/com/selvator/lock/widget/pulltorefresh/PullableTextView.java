/*
 * A TextView that tells the pull-to-refresh contract it can always be pulled, both down and up,
 * since its scroll position is never checked.
 */
package com.selvator.lock.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class PullableTextView extends TextView implements Pullable {

    public PullableTextView(Context context) {
        super(context);
    }

    public PullableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Both checks return true unconditionally, so a pull in either direction always starts.
     */
    @Override
    public boolean canPullDown() {
        return true;
    }

    @Override
    public boolean canPullUp() {
        return true;
    }
}
