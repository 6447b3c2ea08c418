package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for SmartRefreshLayout 1.0.x, written for this app from its calls; not the library's code.
 * The calls the app makes through this type (DiscoveryFragment, ProductListActivity).
 */
public interface RefreshLayout {
    RefreshLayout setRefreshHeader(RefreshHeader header);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener);

    RefreshLayout setEnableLoadmore(boolean enable);

    /** Ends the refresh after delayed ms, if the layout is still refreshing then. */
    RefreshLayout finishRefresh(int delayed);

    RefreshLayout finishLoadmore();
}
