package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.listener.OnStateChangedListener;

/**
 * Stand-in for SmartRefreshLayout 1.0.x, written for this app from its calls; not the library's code.
 * What the layout asks of a header or footer.
 */
public interface RefreshInternal extends OnStateChangedListener {
    /** The view the layout adds as its header or footer. */
    View getView();

    /** Translate: the content moves with the header; other styles leave the content in place. */
    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    /** Called once the layout knows the height of this view. */
    void onInitialized(RefreshKernel kernel, int height, int extendHeight);

    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

    /** Called when the refresh (or load) starts. */
    void onStartAnimator(RefreshLayout layout, int height, int extendHeight);

    /** Called when the refresh (or load) ends; returns the ms to wait before closing. */
    int onFinish(RefreshLayout layout, boolean success);

    boolean isSupportHorizontalDrag();
}
