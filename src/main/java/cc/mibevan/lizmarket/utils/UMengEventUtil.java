/*
 * Sends one custom Umeng analytics event with the install_click ID each time toInstallClick is
 * called.
 */
package cc.mibevan.lizmarket.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟自定义事件统计
 */
public final class UMengEventUtil {
    /**
     * 首次安装启动事件ID
     */
    public static final String EVENT_INSTALL_CLICK = "install_click";

    private UMengEventUtil() {
    }

    /**
     * 统计首次安装启动
     */
    public static void toInstallClick(Context context) {
        MobclickAgent.onEvent(context, EVENT_INSTALL_CLICK);
    }
}
