package cc.mibevan.lizmarket.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 居中Toast。Can be called from any thread; the toast is always shown on the main thread. One
 * Toast is reused, so a new message replaces the one on screen instead of queueing behind it.
 */
public final class ToastUtil {
    /**
     * Only touched on the main thread. Made again when the application context changes.
     */
    private static Toast sToast;
    private static Context sToastContext;

    private ToastUtil() {
    }

    /**
     * 在屏幕中间显示短Toast；消息为空时不显示
     */
    public static void showCenter(Context context, final String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(appContext, msg);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(appContext, msg);
                }
            });
        }
    }

    private static void show(Context context, String msg) {
        if (sToast == null || sToastContext != context) {
            sToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            sToastContext = context;
        } else {
            sToast.setText(msg);
            sToast.setDuration(Toast.LENGTH_SHORT);
        }
        sToast.setGravity(Gravity.CENTER, 0, 0);
        sToast.show();
    }
}
