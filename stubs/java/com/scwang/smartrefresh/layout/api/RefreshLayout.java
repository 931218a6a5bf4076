// Stand-in for SmartRefreshLayout 1.x's RefreshLayout interface (not served here): what the
// refreshing layout offers; SmartRefreshLayout implements it.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    void setOnRefreshListener(OnRefreshListener listener);

    void finishRefresh(boolean success);
}
