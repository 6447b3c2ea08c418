/*
 * Builds popups with one shared setup: focusable, dismissed by a touch outside or by Back, and
 * restoring the host window's alpha to 1 on dismiss. Both createPop overloads end in initPopup,
 * which can also be applied to a popup constructed elsewhere.
 */
package cc.mibevan.lizmarket.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * PopupWindow的统一设置：可获得焦点、点击外部或返回键关闭，关闭时恢复窗口透明度。
 * Callers dim the window with ViewUtil.setBackgroundAlpha(activity, 0.4f) before showing.
 */
public final class PopupWindowUtil {

    private PopupWindowUtil() {
    }

    /**
     * 创建包裹内容大小的PopupWindow
     */
    public static PopupWindow createPop(Context context, View contentView) {
        // Passes WRAP_CONTENT for both sides, so the popup takes the size of its content view.
        return createPop(context, contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 创建PopupWindow
     *
     * @param width  宽度，px或MATCH_PARENT/WRAP_CONTENT
     * @param height 高度，px或MATCH_PARENT/WRAP_CONTENT
     */
    public static PopupWindow createPop(Context context, View contentView, int width, int height) {
        PopupWindow popupWindow = new PopupWindow(context);
        initPopup(context, popupWindow, contentView, width, height);
        return popupWindow;
    }

    /**
     * 设置已有的PopupWindow（子类在构造时调用）
     */
    public static void initPopup(final Context context, PopupWindow popupWindow, View contentView, int width, int height) {
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        // Focus lets the popup receive the Back key, and outside touches let a tap elsewhere
        // dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // 需要背景才能点击外部关闭
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Only an Activity context has a window to restore; with any other context the
                // window alpha is not touched.
                if (context instanceof Activity) {
                    ViewUtil.setBackgroundAlpha((Activity) context, 1f);
                }
            }
        });
    }
}
