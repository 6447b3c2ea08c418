/*
 * Sets the status bar look for each API level. On 5.0 and up both methods clear translucency and
 * set a bar color, and translucentStatusBar also lays content under the bar. On 4.4
 * translucentStatusBar falls back to the system's translucent flag. statusBarColor does nothing
 * below 5.0, translucentStatusBar nothing below 4.4, and neither does anything for a null
 * activity.
 */
package cc.mibevan.lizmarket.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏设置。需在setContentView之后调用。
 */
public final class StatusBarUtil {
    /**
     * 不隐藏状态栏背景时使用的半透明黑色
     */
    private static final int TRANSLUCENT_STATUS_BAR_COLOR = 0x33000000;

    private StatusBarUtil() {
    }

    /**
     * 设置状态栏颜色，内容显示在状态栏下方（5.0以下不处理）
     */
    public static void statusBarColor(Activity activity, @ColorInt int color) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // The translucent flag is cleared first because while it is set the color given to
        // setStatusBarColor is not shown.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * 沉浸式状态栏：内容延伸到状态栏下面（由页面自己给Toolbar加上状态栏高度）。
     *
     * @param hideStatusBarBackground true 状态栏完全透明；false 保留半透明黑色背景
     */
    public static void translucentStatusBar(Activity activity, boolean hideStatusBarBackground) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decorView = window.getDecorView();
            // Existing visibility flags are kept and OR-ed with these: LAYOUT_FULLSCREEN draws
            // content under the bar, LAYOUT_STABLE keeps the insets fixed as bars show or hide.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // TRANSLUCENT_STATUS_BAR_COLOR is black with alpha 0x33, about 20% opaque.
            window.setStatusBarColor(hideStatusBarBackground ? Color.TRANSPARENT : TRANSLUCENT_STATUS_BAR_COLOR);
        } else {
            // 4.4系统自带半透明背景
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
