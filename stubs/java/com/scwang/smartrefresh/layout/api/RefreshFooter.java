package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout 1.0.x, written for this app from its calls; not the library's code.
 * A footer, shown when pulling up to load more.
 */
public interface RefreshFooter extends RefreshInternal {
}
