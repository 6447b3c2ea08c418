package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu Map SDK, written for this app from its calls; not the library's code.
 * There is no map engine to start, so initialize does nothing.
 */
public class SDKInitializer {
    private SDKInitializer() {
    }

    public static void initialize(Context context) {
    }
}
