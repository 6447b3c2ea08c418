/*
 * Reads the active network from the system connectivity service and reports whether it is
 * connected. The two methods fail in opposite directions when the state cannot be read:
 * isNetworkAvailable answers true so the caller still tries, while getConnectedNetworkInfo answers
 * null.
 */
package cc.mibevan.lizmarket.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public final class NetworkUtil {
    private static final String TAG = "NetworkUtil";

    private NetworkUtil() {
    }

    /**
     * 当前是否有已连接的网络。If the state can not be read (no ConnectivityManager or no
     * permission) the network is taken as available and the request itself will tell.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return true;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A network that exists but is still connecting counts as unavailable here, since
            // isConnected is false until it is up.
            return info != null && info.isConnected();
        } catch (Exception e) {
            JLog.W(TAG, "isNetworkAvailable--->", e);
            return true;
        }
    }

    /**
     * 当前已连接的网络，未连接或无法读取时为null
     */
    static NetworkInfo getConnectedNetworkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return null;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Any non-null result is already connected, so callers need not call isConnected
            // again.
            return (info != null && info.isConnected()) ? info : null;
        } catch (Exception e) {
            JLog.W(TAG, "getConnectedNetworkInfo--->", e);
            return null;
        }
    }
}
