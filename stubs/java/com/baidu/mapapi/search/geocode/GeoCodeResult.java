package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu Map SDK, written for this app from its calls; not the library's code.
 * The location found for an address (null when error is set).
 */
public class GeoCodeResult extends SearchResult {
    private LatLng mLocation;

    GeoCodeResult(LatLng location) {
        mLocation = location;
        if (location == null) {
            error = ERRORNO.RESULT_NOT_FOUND;
        }
    }

    public LatLng getLocation() {
        return mLocation;
    }
}
