package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu Map SDK, written for this app from its calls; not the library's code.
 * The address parts found for a location (null when error is set).
 */
public class ReverseGeoCodeResult extends SearchResult {
    private AddressComponent mAddressDetail;

    ReverseGeoCodeResult(AddressComponent addressDetail) {
        mAddressDetail = addressDetail;
        if (addressDetail == null) {
            error = ERRORNO.RESULT_NOT_FOUND;
        }
    }

    public AddressComponent getAddressDetail() {
        return mAddressDetail;
    }

    /** The parts of an address; a part that is not known is "". */
    public static class AddressComponent {
        public String countryName = "";
        public String province = "";
        public String city = "";
        public String district = "";
        public String street = "";
        public String streetNumber = "";
    }
}
