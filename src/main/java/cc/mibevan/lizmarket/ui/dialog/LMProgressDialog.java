/*
 * Shows an indeterminate spinner on a translucent rounded panel in the middle of the screen. The
 * constructor builds the panel and sets it as the content. onCreate then makes the window itself
 * see-through and shrinks it to wrap the panel, so only the panel is visible.
 */
package cc.mibevan.lizmarket.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cc.mibevan.lizmarket.utils.ViewUtil;

/**
 * 加载中对话框<br/>
 * A spinning progress bar on a small dark rounded square in the middle of the screen. The view is
 * built in code, so no layout is needed; the theme decides dimming and animations.
 */
public class LMProgressDialog extends Dialog {

    public LMProgressDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // Must come before setContentView below, or the platform throws when the feature is
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int padding = ViewUtil.dp2px(context, 20);
        GradientDrawable background = new GradientDrawable();
        // ARGB: black at alpha 0x99, about 60% opaque, so the screen behind shows through.
        background.setColor(0x99000000);
        background.setCornerRadius(ViewUtil.dp2px(context, 8));

        FrameLayout contentLayout = new FrameLayout(context);
        contentLayout.setBackground(background);
        contentLayout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        contentLayout.addView(progressBar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        setContentView(contentLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // Without this the theme's window background would show around the rounded corners of
            // the panel.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            // The window wraps the panel: the spinner plus 20dp of padding on each side.
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
    }
}
