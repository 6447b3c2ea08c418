package cc.mibevan.lizmarket.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

/**
 * 图片加载
 */
public final class GlideUtil {
    private static final String TAG = "GlideUtil";

    private GlideUtil() {
    }

    /**
     * 加载网络图片到ImageView。options may be null. Loads for an Activity that is finishing or
     * destroyed are skipped (network results can come back after the screen is gone, and Glide
     * refuses such loads).
     */
    public static void load(Context context, String url, ImageView target, RequestOptions options) {
        if (context == null || target == null) {
            return;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                JLog.W(TAG, "load--->activity is finishing, skip: " + url);
                return;
            }
        }
        RequestBuilder<Drawable> builder = Glide.with(context).load(url);
        if (options != null) {
            builder = builder.apply(options);
        }
        builder.into(target);
    }

    /**
     * 在Fragment中加载，请求随Fragment的生命周期停止。Skipped when the fragment is not attached
     * or its activity is going away.
     */
    public static void load(Fragment fragment, String url, ImageView target, RequestOptions options) {
        if (fragment == null || target == null) {
            return;
        }
        Activity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            JLog.W(TAG, "load--->fragment is not attached, skip: " + url);
            return;
        }
        RequestBuilder<Drawable> builder = Glide.with(fragment).load(url);
        if (options != null) {
            builder = builder.apply(options);
        }
        builder.into(target);
    }
}
