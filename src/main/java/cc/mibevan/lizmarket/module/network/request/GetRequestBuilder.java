/*
 * Builds a GET request. Params go into the query string through makeGetUrl, headers come from a
 * map, and the User-Agent is always replaced with the app's own before a RequestCall wraps the
 * result.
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

public class GetRequestBuilder extends OkHttpRequestBuilder<Map<String, String>> {

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    public GetRequestBuilder(OkHttpClientHolder okHttpClientHolder) {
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
    public OkHttpRequestBuilder param(Map<String, String> param) {
        // The caller's map is kept by reference, so later addParam calls write into it.
        this.param = param;
        return this;
    }

    /**
     * Creates an ArrayMap on first use; a repeated key replaces the earlier value.
     */
    public OkHttpRequestBuilder addParam(String key, String val) {
        if (param == null) {
            param = new ArrayMap<>();
        }
        param.put(key, val);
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
        // An empty map leaves the URL without a '?'. ArrayMap's iteration order, which sets the
        // query order, is not necessarily insertion order.
        if (param == null) param = new ArrayMap<>();
        Request.Builder builder = new Request.Builder()
                .get()
                .tag(tag);

        builder.url(makeGetUrl(url, param));

        if (headers == null) headers = new ArrayMap<>();
        // Headers.of rejects null names or values.
        builder.headers(Headers.of(headers));

        // Removing the header first leaves exactly one User-Agent and overrides any given in
        // headers. This step has to follow headers(), which would otherwise drop it.
        builder.removeHeader("User-Agent").addHeader("User-Agent",
                String.format("ShopClient/%s (Android %d)", BuildConfig.VERSION_NAME, Integer.valueOf(Build.VERSION.SDK_INT)));

        return new RequestCall(okHttpClientHolder, builder.build());
    }
}
