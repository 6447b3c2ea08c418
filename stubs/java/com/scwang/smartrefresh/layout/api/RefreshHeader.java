package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout 1.0.x, written for this app from its calls; not the library's code.
 * A header: also told about the pull-down progress.
 */
public interface RefreshHeader extends RefreshInternal {
    /** While the finger pulls down; percent is offset / headerHeight. */
    void onPullingDown(float percent, int offset, int headerHeight, int extendHeight);

    /** While the header springs back after the finger is lifted. */
    void onReleasing(float percent, int offset, int headerHeight, int extendHeight);

    /** When the finger is lifted far enough to start a refresh. */
    void onRefreshReleased(RefreshLayout layout, int headerHeight, int extendHeight);
}
