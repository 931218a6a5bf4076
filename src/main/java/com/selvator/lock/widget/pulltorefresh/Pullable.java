package com.selvator.lock.widget.pulltorefresh;

/**
 * A view that PullToRefreshLayout can pull: down only when canPullDown(), up only when canPullUp().
 */
public interface Pullable {

    boolean canPullDown();

    boolean canPullUp();
}
