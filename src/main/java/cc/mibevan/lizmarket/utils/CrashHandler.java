package cc.mibevan.lizmarket.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Process;

import cc.mibevan.lizmarket.module.ActivityCollector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局未捕获异常处理：把崩溃信息写入文件，再交给系统原来的处理器。
 * Reports go to the app's own files dir (crash/), which needs no storage permission.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final String CRASH_DIR = "crash";

    private static CrashHandler instance;

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init must not make this handler its own previous handler.
        if (current != this) {
            mDefaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            String report = buildReport(thread, ex);
            JLog.E(TAG, report);
            JLog.saveLog(TAG, report);
            saveReport(report);
        } catch (Throwable t) {
            // 记录失败不能影响后续处理
            t.printStackTrace();
        }

        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            ex.printStackTrace();
            ActivityCollector.finishAllActivities();
            Process.killProcess(Process.myPid());
        }
    }

    private String buildReport(Thread thread, Throwable ex) {
        StringBuilder sb = new StringBuilder();
        sb.append("time: ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date())).append('\n');
        sb.append("thread: ").append(thread == null ? "null" : thread.getName()).append('\n');
        sb.append("brand: ").append(DeviceInfoUtil.getPhoneBrand()).append('\n');
        sb.append("model: ").append(DeviceInfoUtil.getPhoneModel()).append('\n');
        sb.append("android: ").append(DeviceInfoUtil.getBuildVersion()).append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
        if (mContext != null) {
            sb.append("version: ").append(DeviceInfoUtil.getVersionName(mContext));
            try {
                PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                sb.append(" (").append(info.versionCode).append(')');
            } catch (Exception e) {
                // 版本号取不到时只记录版本名
            }
            sb.append('\n');
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        if (ex != null) {
            ex.printStackTrace(printWriter);
        }
        printWriter.flush();
        sb.append(writer.toString());
        return sb.toString();
    }

    private void saveReport(String report) throws Exception {
        if (mContext == null) {
            return;
        }
        File base = mContext.getExternalFilesDir(null);
        if (base == null) {
            base = mContext.getFilesDir();
        }
        File dir = new File(base, CRASH_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        String name = "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".log";
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        try {
            out.write(report.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
