/*
 * Downloads a URL to a file on a newly started thread using HttpURLConnection and reports the
 * outcome to a BaseHttpCallback. Final results, onResponse with the written file or onError with
 * an ApiError, are posted to the main looper through mDelivery, while onProgress is called
 * directly on the download thread. On a non-200 code or any exception after the output file is
 * opened, the partly written file is deleted before the error is posted.
 */
package cc.mibevan.lizmarket.module.network.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.module.network.callback.BaseHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.utils.FileUtil;
import cc.mibevan.lizmarket.utils.JLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NativeHttpClientHolder {
    protected Context mContext;
    /**
     * Bound to the main looper, so runnables posted through it run on the UI thread whichever
     * thread posts them.
     */
    protected Handler mDelivery = null;

    public NativeHttpClientHolder(Context context) {
        this.mContext = context;
        mDelivery = new Handler(Looper.getMainLooper());
    }

    public Handler getDelivery() {
        return mDelivery;
    }

    /**
     * Returns at once, and all work runs on the thread started at the end. The result of mkdirs is
     * not checked, so a directory that cannot be created shows up only when the output stream
     * fails to open.
     */
    public void getFile(final String url, final String path, final String fileName, final boolean replace, final BaseHttpCallback<File, LMErrorResponse> callback) {
        new Thread() {
            @Override
            public void run() {
                InputStream inputStream = null;
                OutputStream fileOut = null;
                HttpURLConnection connection = null;
                File dir = new File(path);
                dir.mkdirs();
                final File dstFile = new File(dir.getAbsolutePath() + File.separator + fileName);
                // With replace, any existing file is deleted first. Without it, an existing
                // regular file ends the thread early with no request and no callback, so the
                // caller gets neither onResponse nor onError.
                if (replace) {
                    FileUtil.deleteFileCleanly(dstFile);
                } else {
                    // Keep an already downloaded file
                    if (dstFile.exists() && dstFile.isFile()) {
                        return;
                    }
                }
                try {
                    // The file is opened before connecting, so an unwritable destination fails
                    // without network traffic and is reported as ERROR_HTTP_ERROR.
                    fileOut = new FileOutputStream(dstFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    mDelivery.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(null, new ApiError(ApiError.ErrorType.ERROR_HTTP_ERROR, "Cannot open destination file"), null);
                        }
                    });
                    return;
                }
                try {
                    URL urlPath = new URL(url);
                    connection = (HttpURLConnection) urlPath.openConnection();
                    connection.setRequestMethod("GET");
                    // A 15 s connect or 20 s read timeout throws and lands in the catch below.
                    connection.setConnectTimeout(15 * 1000);
                    connection.setReadTimeout(20 * 1000);
                    connection.setDoInput(true);
                    connection.setDoOutput(false);
                    connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    connection.setRequestProperty("accept", "*/*");
                    final int code = connection.getResponseCode();
                    JLog.T("NativeHttpClientHolder", "http result=" + code);
                    // Any code other than exactly 200, including other 2xx codes such as 206, is
                    // an error: the empty file is removed and the code is attached to the
                    // ApiError.
                    if (code != 200) {
                        FileUtil.deleteFileCleanly(dstFile);
                        mDelivery.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(null, new ApiError(ApiError.ErrorType.ERROR_HTTP_ERROR).setResponseCode(code), null);
                            }
                        });
                        return;
                    }
                    int totalSize = connection.getContentLength();
                    // The buffer is the content length clamped to 4096..8388608 bytes. An unknown
                    // length of -1 gives max(4096, -1) = 4096, a length of 100000 gives 100000,
                    // and a length of 20000000 gives 8388608.
                    byte[] buff = new byte[Math.max(4096, Math.min(totalSize, 8388608))];
                    inputStream = new BufferedInputStream(connection.getInputStream());
                    if (inputStream != null) {
                        int len;
                        int sumLen = 0;
                        // onProgress runs on this worker thread, not through mDelivery, so
                        // implementations that touch views must switch threads themselves.
                        callback.onProgress(0.0f);
                        while ((len = inputStream.read(buff)) > 0) {
                            JLog.T("NativeHttpClientHolder", "download len--->" + len);
                            fileOut.write(buff, 0, len);
                            sumLen += len;
                            JLog.T("NativeHttpClientHolder", String.format("[progress]:%d/%d", sumLen, totalSize));
                            // Progress is reported only when the server sent a length. For
                            // example, 2048 of 8192 bytes gives 0.25, and with an unknown length
                            // only the initial 0.0 is reported.
                            if (totalSize > 0) {
                                callback.onProgress(sumLen * 1.0f / totalSize);
                            }
                        }
                        // Posted after every byte has been written, but the streams are closed in
                        // finally, which may run before or after the posted onResponse executes.
                        mDelivery.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(dstFile);
                            }
                        });
                    } else {
                        mDelivery.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(null, new ApiError(ApiError.ErrorType.ERROR_HTTP_ERROR, "Http inputStream is null").setResponseCode(code), null);
                            }
                        });
                    }

                } catch (Exception e) {
                    // Exceptions from connecting or reading are printed here and reported through
                    // onError.
                    e.printStackTrace();
                    // Removing the partial file keeps a later call without replace from treating
                    // it as a finished download and returning early.
                    FileUtil.deleteFileCleanly(dstFile);
                    mDelivery.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(null, new ApiError(ApiError.ErrorType.ERROR_HTTP_ERROR, "Download failed"), null);
                        }
                    });
                } finally {
                    // These closes cover every path past the file open, including the early return
                    // on a non-200 code.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fileOut != null) {
                        try {
                            fileOut.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }.start();
    }
}
