package cc.mibevan.lizmarket.module.network.callback;

import android.os.Handler;
import android.os.Looper;

import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.utils.FileUtil;

import com.google.gson.Gson;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Callback that saves the response body to getDestFilePath() and delivers the saved File.
 * <p>
 * Results can be handled either with onResponse(Object)/onError(.., Object), which is how the
 * OkHttp holder calls every callback, or with the typed onResponse(File)/onError(.., LMErrorResponse).
 * Each pair forwards to the other, so a subclass overrides whichever pair it likes and receives
 * every result. onProgress and the results are posted on the main thread through getDelivery().
 */
public abstract class FileDownloadCallback extends BaseHttpCallback<Object, Object> {
    private static final int BUFFER_SIZE = 8192;

    private final String destFilePath;
    private final Handler mDelivery;
    /**
     * Guards against endless forwarding when a subclass overrides neither method of a pair.
     * Results arrive on the main thread only.
     */
    private boolean isForwardingResponse = false;
    private boolean isForwardingError = false;

    public FileDownloadCallback(String destFilePath) {
        this.destFilePath = destFilePath;
        this.mDelivery = new Handler(Looper.getMainLooper());
    }

    public String getDestFilePath() {
        return destFilePath;
    }

    /**
     * Main-thread handler of this callback.
     */
    public Handler getDelivery() {
        return mDelivery;
    }

    @Override
    public void onResponse(Object response) {
        if (isForwardingResponse) {
            return;
        }
        isForwardingResponse = true;
        try {
            onResponse(response instanceof File ? (File) response : null);
        } finally {
            isForwardingResponse = false;
        }
    }

    public void onResponse(File file) {
        if (isForwardingResponse) {
            return;
        }
        isForwardingResponse = true;
        try {
            onResponse((Object) file);
        } finally {
            isForwardingResponse = false;
        }
    }

    @Override
    public void onError(Request request, ApiError error, Object errorResponse) {
        if (isForwardingError) {
            return;
        }
        isForwardingError = true;
        try {
            onError(request, error, errorResponse instanceof LMErrorResponse ? (LMErrorResponse) errorResponse : null);
        } finally {
            isForwardingError = false;
        }
    }

    public void onError(Request request, ApiError error, LMErrorResponse errorResponse) {
        if (isForwardingError) {
            return;
        }
        isForwardingError = true;
        try {
            onError(request, error, (Object) errorResponse);
        } finally {
            isForwardingError = false;
        }
    }

    /**
     * Runs on the OkHttp thread. The body is written to a temporary file beside the destination
     * and renamed only when complete, so an interrupted download never leaves a file that looks
     * cached.
     */
    @Override
    public File parseHttpResponse(Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("Response body is null");
        }
        File destFile = new File(destFilePath);
        File dir = destFile.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs() && !dir.exists()) {
            throw new IOException("Can not create dir: " + dir.getAbsolutePath());
        }
        File tempFile = File.createTempFile("dl_" + destFile.getName(), ".tmp", dir);

        long total = body.contentLength();
        InputStream in = null;
        OutputStream out = null;
        boolean finished = false;
        try {
            in = body.byteStream();
            out = new FileOutputStream(tempFile);
            byte[] buffer = new byte[BUFFER_SIZE];
            long sum = 0;
            int lastPercent = 0;
            int len;
            postProgress(0f);
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                sum += len;
                // An unknown length (-1) reports only 0 and 1. Otherwise one post per whole percent.
                if (total > 0) {
                    int percent = (int) (sum * 100 / total);
                    if (percent > lastPercent) {
                        lastPercent = percent;
                        postProgress(sum * 1.0f / total);
                    }
                }
            }
            out.flush();
            finished = true;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (!finished) {
                tempFile.delete();
            }
        }

        if (!tempFile.renameTo(destFile)) {
            FileUtil.deleteFileCleanly(destFile);
            if (!tempFile.renameTo(destFile)) {
                tempFile.delete();
                throw new IOException("Can not save file: " + destFile.getAbsolutePath());
            }
        }
        postProgress(1f);
        return destFile;
    }

    @Override
    public LMErrorResponse parseErrorResponse(Response response) throws Throwable {
        String string = response.body().string();
        return new Gson().fromJson(string, LMErrorResponse.class);
    }

    private void postProgress(final float progress) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                onProgress(progress);
            }
        });
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
