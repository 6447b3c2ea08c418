package cc.mibevan.lizmarket.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 输入校验与金额转换。金额在程序内以分(int)计算，界面上以元(String)显示。
 */
public final class BaseUtil {
    /**
     * 11位手机号：1开头，第二位3-9
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * 短信验证码：4到6位数字
     */
    private static final Pattern VERIFICATION_CODE_PATTERN = Pattern.compile("^\\d{4,6}$");
    /**
     * 两次返回键的最大间隔(ms)
     */
    private static final long BACK_EXIT_INTERVAL = 2000L;
    /**
     * 十进制金额文本（不接受科学计数法）
     */
    private static final Pattern AMOUNT_PATTERN = Pattern.compile("^[+-]?\\d+(\\.\\d+)?$");

    private static long lastBackPressedTime = 0L;

    private BaseUtil() {
    }

    /**
     * Called on every keystroke, so partial or empty input just gives false.
     */
    public static boolean checkMobile(String mobile) {
        return !TextUtils.isEmpty(mobile) && MOBILE_PATTERN.matcher(mobile).matches();
    }

    public static boolean checkVerificationCode(String code) {
        return !TextUtils.isEmpty(code) && VERIFICATION_CODE_PATTERN.matcher(code).matches();
    }

    /**
     * 元转分，例如 "12.50" → 1250，"12." → 1200，".5" → 50。
     * Takes raw user text: null, "" or anything that is not a number gives 0, digits past the
     * second decimal are rounded half up, and values beyond int are clamped.
     */
    public static int parseAmountYuanString2Int(String yuan) {
        BigDecimal amount = parseYuan(yuan);
        if (amount == null) {
            return 0;
        }
        BigDecimal fen = amount.movePointRight(2).setScale(0, RoundingMode.HALF_UP);
        if (fen.compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) > 0) {
            return Integer.MAX_VALUE;
        }
        if (fen.compareTo(BigDecimal.valueOf(Integer.MIN_VALUE)) < 0) {
            return Integer.MIN_VALUE;
        }
        return fen.intValue();
    }

    /**
     * 分转元，两位小数，例如 1950 → "19.50"，0 → "0.00"，-150 → "-1.50"。
     */
    public static String formatAmountInt2String(int fen) {
        return BigDecimal.valueOf(fen, 2).toPlainString();
    }

    /**
     * 元金额加千分位，两位小数，例如 "12345.6" → "12,345.60"。null、空串或非数字 → "0.00"。
     */
    public static String formatAmountYuanStringWithThousands(String yuan) {
        BigDecimal amount = parseYuan(yuan);
        if (amount == null) {
            amount = BigDecimal.ZERO;
        }
        DecimalFormat format = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(amount);
    }

    /**
     * 连按两次返回键退出：两次间隔在2秒内返回true，否则记录本次时间并返回false。
     */
    public static boolean isTwiceBackExit() {
        long now = System.currentTimeMillis();
        if (now - lastBackPressedTime < BACK_EXIT_INTERVAL) {
            lastBackPressedTime = 0L;
            return true;
        }
        lastBackPressedTime = now;
        return false;
    }

    /**
     * Null when the text is not a number. Spaces and thousands separators are ignored, and a
     * trailing or leading "." from unfinished input is accepted.
     */
    private static BigDecimal parseYuan(String yuan) {
        if (yuan == null) {
            return null;
        }
        String text = yuan.trim().replace(",", "").replace(" ", "");
        if (text.endsWith(".")) {
            text = text.substring(0, text.length() - 1);
        }
        if (text.startsWith(".")) {
            text = "0" + text;
        }
        if (!AMOUNT_PATTERN.matcher(text).matches()) {
            return null;
        }
        return new BigDecimal(text);
    }
}
