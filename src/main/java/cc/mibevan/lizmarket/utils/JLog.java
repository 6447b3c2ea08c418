/*
 * Wraps android.util.Log behind the debug-build switch and adds an optional append-to-file path.
 * init stores the shared folder and enable flag under FILE_LOCK and prunes old .log files there;
 * saveLog reads the same state under that lock, so a concurrent init cannot change the folder
 * mid-write. File output stays off when the folder is empty, cannot be created, or init throws.
 * Each saveLog call opens, appends to and closes that day's file.
 */
package cc.mibevan.lizmarket.utils;

import android.text.TextUtils;
import android.util.Log;

import cc.mibevan.lizmarket.BuildConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志工具。T/D/I/W/E print to logcat in debug builds. saveLog also appends the line to a
 * file per day (yyyy-MM-dd.log) in the folder given to init; before init, or when file output is
 * off, it only prints. Safe to call from any thread and never throws.
 */
public final class JLog {
    private static final String TAG = "JLog";
    private static final String LOG_FILE_SUFFIX = ".log";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; the L makes the product long, so later multiplications
     * by it are done in long.
     */
    private static final long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * logcat输出开关
     */
    private static final boolean PRINT_ENABLED = BuildConfig.DEBUG;

    /**
     * Guards logDirPath and fileLogEnabled, and serializes file writes so lines from different
     * threads do not interleave.
     */
    private static final Object FILE_LOCK = new Object();
    private static String logDirPath = null;
    private static boolean fileLogEnabled = false;

    private JLog() {
    }

    /**
     * 设置日志文件夹，删除超过keepDays天的日志文件，并打开/关闭文件输出。
     *
     * @param dirPath  日志文件夹
     * @param keepDays 日志保存天数
     * @param enable   是否写入文件
     */
    public static void init(String dirPath, int keepDays, boolean enable) {
        synchronized (FILE_LOCK) {
            logDirPath = dirPath;
            // Both the flag and a non-empty folder are needed; init(null, 7, true) leaves file
            // output off and saveLog only prints.
            fileLogEnabled = enable && !TextUtils.isEmpty(dirPath);
            if (!fileLogEnabled) {
                return;
            }
            try {
                File dir = new File(dirPath);
                // A folder that cannot be made turns file output off here instead of letting every
                // later saveLog fail.
                if (!dir.exists() && !dir.mkdirs()) {
                    Log.w(TAG, "init--->can not create log dir: " + dirPath);
                    fileLogEnabled = false;
                    return;
                }
                // Pruning only happens when file output is on.
                deleteOldLogs(dir, keepDays);
            } catch (Exception e) {
                Log.w(TAG, "init--->", e);
                fileLogEnabled = false;
            }
        }
    }

    /**
     * 跟踪日志(verbose)
     */
    public static void T(String tag, String msg) {
        if (PRINT_ENABLED) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void D(String tag, String msg) {
        if (PRINT_ENABLED) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void I(String tag, String msg) {
        if (PRINT_ENABLED) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void W(String tag, String msg) {
        if (PRINT_ENABLED) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void W(String tag, String msg, Throwable tr) {
        if (PRINT_ENABLED) {
            Log.w(tag, String.valueOf(msg), tr);
        }
    }

    public static void E(String tag, String msg) {
        if (PRINT_ENABLED) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    /**
     * 打印日志并写入当天的日志文件
     */
    public static void saveLog(String tag, String msg) {
        // Printing happens first, outside the lock, whether or not file output is on.
        D(tag, msg);
        synchronized (FILE_LOCK) {
            if (!fileLogEnabled) {
                return;
            }
            Date now = new Date();
            // The file name and the line's timestamp come from the same Date, so a line stamped
            // 23:59:59.999 lands in that day's file; Locale.US keeps the digits ASCII.
            String fileName = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + LOG_FILE_SUFFIX;
            String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)
                    + " [" + Thread.currentThread().getName() + "] " + tag + ": " + msg + "\n";
            Writer writer = null;
            try {
                File dir = new File(logDirPath);
                // Recreates the folder if it was removed after init; a failed mkdirs shows up as
                // an exception from FileOutputStream, caught below.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The true argument opens in append mode, so earlier lines of the day are kept.
                writer = new OutputStreamWriter(new FileOutputStream(new File(dir, fileName), true), "UTF-8");
                writer.write(line);
                writer.flush();
            } catch (Exception e) {
                // Reported through Log.w directly, so write failures appear in logcat even when
                // PRINT_ENABLED is false.
                Log.w(TAG, "saveLog--->", e);
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }
    }

    private static void deleteOldLogs(File dir, int keepDays) {
        File[] files = dir.listFiles();
        // A keepDays of zero or less keeps every file; listFiles returns null when the folder
        // cannot be listed.
        if (files == null || keepDays <= 0) {
            return;
        }
        // For keepDays 7 the deadline is now minus 604,800,000 ms.
        long deadline = System.currentTimeMillis() - keepDays * ONE_DAY_MILLIS;
        for (File file : files) {
            // Age is judged by last-modified time, not by the date in the name; files without the
            // .log suffix are never touched.
            if (file.isFile() && file.getName().endsWith(LOG_FILE_SUFFIX) && file.lastModified() < deadline) {
                file.delete();
            }
        }
    }
}
