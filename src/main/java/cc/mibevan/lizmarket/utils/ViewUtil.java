/*
 * View helpers: unit conversion from display metrics, screen and status bar sizes, laying out an
 * unattached view, window dimming for popups, and narrowing TabLayout tabs through reflection on
 * its private tab strip. The methods share no state; setBackgroundAlpha is what PopupWindowUtil
 * calls to undo the dimming.
 */
package cc.mibevan.lizmarket.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

/**
 * View相关工具
 */
public final class ViewUtil {
    private static final String TAG = "ViewUtil";

    private ViewUtil() {
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values to nearest; e.g. 3 dp at density 1.5
        // is 4.5, plus 0.5 is 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        // scaledDensity also carries the user's font size setting, so the same value can give more
        // pixels here than in dp2px.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * 屏幕宽度(px)
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 状态栏高度(px)，取不到时为0
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looked up by name in the framework's resources; an identifier of 0 means no such
        // dimension.
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? resources.getDimensionPixelSize(resId) : 0;
    }

    /**
     * 按指定大小测量并布局一个未显示的View（用于绘制成图片）
     *
     * @param width  宽度(px)
     * @param height 高度(px)
     */
    public static void layoutView(View view, int width, int height) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        // EXACTLY forces the given size whatever the view's layout params say, and layout at 0,0
        // then gives it the bounds it needs to draw.
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * 设置窗口透明度：弹窗显示时0.4变暗，关闭时1恢复
     */
    public static void setBackgroundAlpha(Activity activity, float alpha) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 缩短TabLayout的下划线：每个tab平分宽度，左右各留出margin，指示器随tab变窄。
     *
     * @param leftDip  左边距(dp)
     * @param rightDip 右边距(dp)
     */
    public static void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        if (tabs == null) {
            return;
        }
        LinearLayout tabStrip;
        try {
            // support design 27: private final SlidingTabStrip mTabStrip
            Field tabStripField = TabLayout.class.getDeclaredField("mTabStrip");
            tabStripField.setAccessible(true);
            // If the field is missing or renamed in the support library in use, the exception is
            // logged and the tabs stay as they were.
            tabStrip = (LinearLayout) tabStripField.get(tabs);
        } catch (Exception e) {
            JLog.W(TAG, "setIndicator--->", e);
            return;
        }
        if (tabStrip == null) {
            return;
        }
        // These casts truncate, unlike dp2px, which rounds; e.g. 15 dp at density 1.5 gives 22.5,
        // stored as 22.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip,
                tabs.getResources().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip,
                tabs.getResources().getDisplayMetrics());
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View child = tabStrip.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Width 0 with weight 1 gives every tab an equal share of the strip, and the margins
            // are taken out of each share.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }
}
