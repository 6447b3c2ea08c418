package cc.mibevan.lizmarket.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 设备信息工具
 */
public final class DeviceInfoUtil {
    private static final String TAG = "DeviceInfoUtil";

    /**
     * 网络类型，见{@link #getNetworkState(Context)}
     */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;
    public static final int NETWORK_5G = 5;
    public static final int NETWORK_MOBILE = 6;
    public static final int NETWORK_UNKNOWN = 7;

    private DeviceInfoUtil() {
    }

    /**
     * IMEI；without READ_PHONE_STATE (or on systems that no longer give it out) returns "".
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            JLog.W(TAG, "getIMEI--->", e);
            return "";
        }
    }

    /**
     * 手机品牌
     */
    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    /**
     * 手机型号
     */
    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * 系统版本，例如 "8.0.0"
     */
    public static String getBuildVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 应用版本名，取不到时为""
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            JLog.W(TAG, "getVersionName--->", e);
            return "";
        }
    }

    /**
     * 当前网络类型：NETWORK_NONE、NETWORK_WIFI、NETWORK_2G/3G/4G/5G、NETWORK_MOBILE(未知的移动网络)
     * 或NETWORK_UNKNOWN。
     */
    public static int getNetworkState(Context context) {
        NetworkInfo info = NetworkUtil.getConnectedNetworkInfo(context);
        if (info == null) {
            return NETWORK_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return getMobileNetworkState(info.getSubtype());
            default:
                return NETWORK_UNKNOWN;
        }
    }

    /**
     * 网络类型名称，例如 NETWORK_WIFI → "WIFI"，NETWORK_4G → "4G"
     */
    public static String getNetworkName(int networkState) {
        switch (networkState) {
            case NETWORK_NONE:
                return "NONE";
            case NETWORK_WIFI:
                return "WIFI";
            case NETWORK_2G:
                return "2G";
            case NETWORK_3G:
                return "3G";
            case NETWORK_4G:
                return "4G";
            case NETWORK_5G:
                return "5G";
            case NETWORK_MOBILE:
                return "MOBILE";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * The subtype comes from NetworkInfo, which, unlike TelephonyManager, needs no phone
     * permission.
     */
    private static int getMobileNetworkState(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NETWORK_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_5G;
            default:
                return NETWORK_MOBILE;
        }
    }
}
