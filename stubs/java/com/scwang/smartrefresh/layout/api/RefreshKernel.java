package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout 1.0.x, written for this app from its calls; not the library's code.
 * Handle the layout passes to a header or footer in onInitialized. The app only stores it.
 */
public interface RefreshKernel {
}
