package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for ConvenientBanner 2.0.x's Holder, written for this app from its calls; not the
 * library's code.
 * <p>
 * Makes the view of one banner page, then fills it with that page's data.
 */
public interface Holder<T> {
    View createView(Context context);

    /** Called on the holder whose createView made the page. */
    void UpdateUI(Context context, int position, T data);
}
