/*
 * Builds a POST request that uploads files as multipart/form-data, or sends an empty form when no
 * file was added. Each FileInput becomes one part whose field name, file name and media type come
 * from the input. Headers and the User-Agent are applied as in the other builders before a
 * RequestCall wraps the request.
 */
package cc.mibevan.lizmarket.module.network.request;

import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;

import cc.mibevan.lizmarket.BuildConfig;
import cc.mibevan.lizmarket.module.network.base.OkHttpClientHolder;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostFormRequestBuilder extends OkHttpRequestBuilder<List<PostFormRequestBuilder.FileInput>> {

    private static final MediaType OCTET_STREAM_MEDIA_TYPE = MediaType.parse("application/octet-stream");

    public PostFormRequestBuilder(OkHttpClientHolder okHttpClientHolder) {
        super(okHttpClientHolder);
    }

    @Override
    public OkHttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    @Override
    public OkHttpRequestBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public OkHttpRequestBuilder param(List<FileInput> param) {
        // The list is kept by reference, so addParam appends to the caller's list.
        this.param = param;
        return this;
    }

    /**
     * Creates an ArrayList on first use; inputs become parts in the order they were added.
     */
    public OkHttpRequestBuilder addParam(FileInput fileInput) {
        if (param == null) {
            param = new ArrayList<>();
        }
        param.add(fileInput);
        return this;
    }

    @Override
    public OkHttpRequestBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    @Override
    public OkHttpRequestBuilder addHeader(String key, String val) {
        if (headers == null) {
            headers = new ArrayMap<>();
        }
        headers.put(key, val);
        return this;
    }

    /**
     * Looks the type up by file-name extension in the platform's map, e.g. "a.png" gives
     * image/png; an unknown or missing match falls back to application/octet-stream.
     */
    private MediaType guessMediaType(String path) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = fileNameMap.getContentTypeFor(path);
        return TextUtils.isEmpty(contentTypeFor) ? OCTET_STREAM_MEDIA_TYPE : MediaType.parse(contentTypeFor);
    }

    @Override
    public RequestCall build() {
        RequestBody requestBody;
        // With no files the body is an empty application/x-www-form-urlencoded form rather than a
        // multipart body.
        if (param == null) {
            FormBody.Builder builder = new FormBody.Builder();
            requestBody = builder.build();
        } else {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

            for (int i = 0; i < param.size(); i++) {
                FileInput fileInput = param.get(i);
                // The type is guessed from fileName, not from the File's own path. The file
                // contents are read when the body is written, not here.
                RequestBody fileBody = RequestBody.create(guessMediaType(fileInput.fileName), fileInput.file);
                // key becomes the form field name and fileName the filename sent in the part's
                // Content-Disposition.
                builder.addFormDataPart(fileInput.key,
                        fileInput.fileName, fileBody);

            }
            requestBody = builder.build();
        }

        Request.Builder builder = new Request.Builder()
                .post(requestBody)
                .tag(tag);

        builder.url(url);
        if (headers == null) headers = new ArrayMap<>();
        // Headers.of rejects null names or values. headers() must come before the User-Agent step,
        // since it replaces every header set so far.
        builder.headers(Headers.of(headers));

        builder.removeHeader("User-Agent").addHeader("User-Agent",
                String.format("ShopClient/%s (Android %d)", BuildConfig.VERSION_NAME, Integer.valueOf(Build.VERSION.SDK_INT)));

        return new RequestCall(okHttpClientHolder, builder.build());

    }

    public static class FileInput {
        public String key;
        public String fileName;
        public File file;

        public FileInput(String key, String fileName, File file) {
            this.key = key;
            this.fileName = fileName;
            this.file = file;
        }

    }
}
