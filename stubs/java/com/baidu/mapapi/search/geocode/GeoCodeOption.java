package com.baidu.mapapi.search.geocode;

/**
 * Stand-in for the Baidu Map SDK, written for this app from its calls; not the library's code.
 * What to geocode: the address text, and the city it is in (may be empty).
 */
public class GeoCodeOption {
    String mAddress;
    String mCity;

    public GeoCodeOption address(String address) {
        mAddress = address;
        return this;
    }

    public GeoCodeOption city(String city) {
        mCity = city;
        return this;
    }
}
