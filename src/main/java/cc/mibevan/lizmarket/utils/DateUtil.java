package cc.mibevan.lizmarket.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具。Times are milliseconds since the epoch, shown in the device's time zone.
 */
public final class DateUtil {
    /**
     * 默认时间格式
     */
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private DateUtil() {
    }

    /**
     * 时间戳转为"yyyy-MM-dd HH:mm:ss"
     */
    public static String stampToDate(long millis) {
        return stampToDate(DEFAULT_PATTERN, millis);
    }

    /**
     * 时间戳按指定格式转换，例如 ("yyyy-MM", stamp) → "2018-06"
     */
    public static String stampToDate(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * 当前的服务器时间：服务器时间戳加上取得它之后本地经过的时间。
     * Falls back to the local clock while no server time has been fetched (both 0).
     *
     * @param serverTimestamp      取得的服务器时间戳
     * @param whenGetServerTimestamp 取得服务器时间戳时的本地时间
     */
    public static long currentServerTimestamp(long serverTimestamp, long whenGetServerTimestamp) {
        long now = System.currentTimeMillis();
        if (serverTimestamp <= 0 || whenGetServerTimestamp <= 0) {
            return now;
        }
        return serverTimestamp + (now - whenGetServerTimestamp);
    }

    /**
     * 当前时间戳(ms)的字符串，用作唯一文件名
     */
    public static String timeStamp() {
        return String.valueOf(System.currentTimeMillis());
    }
}
