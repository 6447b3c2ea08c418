/*
 * Thin wrappers over the support library's runtime permission calls: checkPermission compares one
 * permission's state with PERMISSION_GRANTED, and requestPermissions asks for several at once,
 * with the answer arriving later under the given requestCode.
 */
package cc.mibevan.lizmarket.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Android 6.0 运行时权限
 */
public final class PermissionUtil {

    private PermissionUtil() {
    }

    /**
     * 是否已获得权限（6.0以下安装时即已授予）
     */
    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 申请权限，结果回调到Activity的onRequestPermissionsResult
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
