package com.scwang.smartrefresh.layout.constant;

/**
 * Stand-in for SmartRefreshLayout 1.0.x, written for this app from its calls; not the library's code.
 * How a header sits while it is shown.
 */
public enum SpinnerStyle {
    /** Header and content move down together. */
    Translate,
    /** The header slides over the content, which stays in place. */
    FixedFront
}
