/*
 * Builds a POST request whose body is a caller-supplied string, labeled application/json whatever
 * it holds. No parsing or check is done on it. A missing string becomes the text of an empty
 * JSONObject, {}, and the rest matches the other POST builders.
 */
package cc.mibevan.lizmarket.module.network.request;

import android.os.Build;
import android.util.ArrayMap;

import cc.mibevan.lizmarket.BuildConfig;
import cc.mibevan.lizmarket.module.network.base.OkHttpClientHolder;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class PostStringRequestBuilder extends OkHttpRequestBuilder<String> {

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    public PostStringRequestBuilder(OkHttpClientHolder okHttpClientHolder) {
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
    public OkHttpRequestBuilder param(String param) {
        // Must already be serialized JSON text for the label to hold, e.g. {"id":3}.
        this.param = param;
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

    @Override
    public RequestCall build() {

        if (param == null) param = new JSONObject().toString();

        // Encoded as UTF-8, matching the charset in the media type.
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, param);
        Request.Builder builder = new Request.Builder()
                .post(requestBody)
                .tag(tag);

        builder.url(url);
        if (headers == null) headers = new ArrayMap<>();
        // headers() clears any earlier header on the builder, and Headers.of rejects null names or
        // values.
        builder.headers(Headers.of(headers));

        // Removing the header first means a User-Agent passed in headers is replaced, not
        // duplicated.
        builder.removeHeader("User-Agent").addHeader("User-Agent",
                String.format("ShopClient/%s (Android %d)", BuildConfig.VERSION_NAME, Integer.valueOf(Build.VERSION.SDK_INT)));

        return new RequestCall(okHttpClientHolder, builder.build());
    }
}
