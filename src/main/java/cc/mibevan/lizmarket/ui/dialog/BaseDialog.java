package cc.mibevan.lizmarket.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 对话框基类<br/>
 * The constructor sets the content view from getContentViewId and runs initView and initData, so
 * the views can be used right after {@code new}, before show. The window has no title and a
 * transparent background; only the layout's own background is drawn.
 */
public abstract class BaseDialog extends Dialog {

    /**
     * Width of the dialog window as a share of the screen width.
     */
    private static final float WIDTH_SCALE = 0.8f;

    protected Context mContext;

    public BaseDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getContentViewId());
        // Set here, not in onCreate: setCanceledOnTouchOutside(true) also makes the dialog
        // cancelable, which would undo a caller's setCancelable(false) made before show.
        setCanceledOnTouchOutside(true);
        initView();
        initData();
    }

    /**
     * Sets up the window. Subclasses that override this call super first and may change these
     * settings, or the touch-outside setting, afterwards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * WIDTH_SCALE);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
    }

    protected abstract int getContentViewId();

    protected abstract void initView();

    protected abstract void initData();
}
