package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Baidu Map SDK's GeoCoder, written for this app from its calls; not the
 * library's code. No map service is reached.
 * <p>
 * geocode reads the province, city and district out of the address text itself, by their name
 * endings (省/自治区/特别行政区, the municipalities 北京/上海/天津/重庆, 市/州/地区/盟, 区/县/旗/市),
 * and answers a location made from that text; reverseGeoCode answers the parts of an address this
 * class has geocoded at that location. Text without a province, and unknown locations, get
 * RESULT_NOT_FOUND. Answers arrive on the main thread, after the call returns.
 */
public class GeoCoder {
    private static final String[] MUNICIPALITIES = {"北京", "上海", "天津", "重庆"};
    private static final String[] PROVINCE_ENDINGS = {"特别行政区", "自治区", "省"};
    private static final String[] PREFECTURE_ENDINGS = {"自治州", "地区", "盟"};
    private static final String[] DISTRICT_ENDINGS = {"区", "县", "旗", "市"};
    /** The longest province name with its ending (新疆维吾尔自治区). */
    private static final int MAX_PROVINCE_LENGTH = 8;

    /** Addresses geocoded so far, by the location they were given. */
    private static final Map<String, ReverseGeoCodeResult.AddressComponent> PLACES = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Stops all answers, including those not delivered yet. */
    public void destroy() {
        destroyed = true;
        listener = null;
    }

    public boolean geocode(GeoCodeOption option) {
        if (destroyed || option == null || option.mAddress == null) {
            return false;
        }
        ReverseGeoCodeResult.AddressComponent parts = parse(option.mAddress.trim(), option.mCity);
        LatLng location = null;
        if (parts != null) {
            location = locationOf(option.mAddress.trim());
            synchronized (PLACES) {
                PLACES.put(key(location), parts);
            }
        }
        final GeoCodeResult result = new GeoCodeResult(location);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed || option == null || option.mLocation == null) {
            return false;
        }
        ReverseGeoCodeResult.AddressComponent parts;
        synchronized (PLACES) {
            parts = PLACES.get(key(option.mLocation));
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(parts);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    /**
     * Splits e.g. "广东省广州市天河区天河路385号" into 广东省 / 广州市 / 天河区 / 天河路385号, and
     * "北京朝阳区建国路" into 北京市 / 北京市 / 朝阳区 / 建国路. Null without a province.
     */
    private static ReverseGeoCodeResult.AddressComponent parse(String text, String cityHint) {
        ReverseGeoCodeResult.AddressComponent parts = new ReverseGeoCodeResult.AddressComponent();
        String rest = text;
        for (String name : MUNICIPALITIES) {
            if (rest.startsWith(name)) {
                parts.province = name + "市";
                parts.city = parts.province;
                rest = rest.substring(rest.startsWith(parts.province) ? parts.province.length() : name.length());
                break;
            }
        }
        if (parts.province.isEmpty()) {
            int end = endOfFirst(rest, PROVINCE_ENDINGS);
            if (end < 0 || end > MAX_PROVINCE_LENGTH || isLocalName(rest.substring(0, end))) {
                return null;
            }
            parts.province = rest.substring(0, end);
            rest = rest.substring(end);
        }
        if (parts.city.isEmpty()) {
            int end = endOfFirst(rest, PREFECTURE_ENDINGS);
            int cityEnd = rest.indexOf('市') + 1;
            if (cityEnd > 0 && (end < 0 || cityEnd < end)) {
                end = cityEnd;
            } else if (end < 0) {
                end = rest.indexOf('州') + 1;
            }
            if (end > 0) {
                parts.city = rest.substring(0, end);
                rest = rest.substring(end);
            } else if (cityHint != null) {
                parts.city = cityHint;
            }
        }
        int end = endOfFirst(rest, DISTRICT_ENDINGS);
        if (end > 0) {
            parts.district = rest.substring(0, end);
            rest = rest.substring(end);
        }
        parts.countryName = "中国";
        parts.street = rest;
        return parts;
    }

    /** Index just after the earliest of the endings in text, or -1. */
    private static int endOfFirst(String text, String[] endings) {
        int best = -1;
        for (String ending : endings) {
            int index = text.indexOf(ending);
            if (index > 0 && (best < 0 || index + ending.length() < best)) {
                best = index + ending.length();
            }
        }
        return best;
    }

    /**
     * Whether a would-be province name holds a city or district ending before its own ending,
     * e.g. "广州市省" out of "广州市省府路".
     */
    private static boolean isLocalName(String province) {
        for (String ending : PROVINCE_ENDINGS) {
            if (province.endsWith(ending)) {
                String name = province.substring(0, province.length() - ending.length());
                return name.contains("市") || name.contains("区") || name.contains("县");
            }
        }
        return false;
    }

    /** A point inside China's latitude and longitude range, the same for the same text. */
    private static LatLng locationOf(String text) {
        int hash = text.hashCode();
        double latitude = 18 + (hash & 0xFFFF) / 65535.0 * 35;
        double longitude = 73 + ((hash >>> 16) & 0xFFFF) / 65535.0 * 62;
        return new LatLng(latitude, longitude);
    }

    private static String key(LatLng location) {
        return location.latitude + "," + location.longitude;
    }
}
