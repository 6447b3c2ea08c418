package com.baidu.mapapi.search.geocode;

/**
 * Stand-in for the Baidu Map SDK, written for this app from its calls; not the library's code.
 * Receives GeoCoder's answers, on the main thread.
 */
public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
