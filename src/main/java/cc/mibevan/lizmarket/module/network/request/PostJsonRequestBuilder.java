/*
 * Builds a POST request from an org.json JSONObject and sends its toString() text as an
 * application/json body. A missing object becomes {}, and headers plus the app's User-Agent are
 * set before a RequestCall wraps the request.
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

public class PostJsonRequestBuilder extends OkHttpRequestBuilder<JSONObject> {

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    public PostJsonRequestBuilder(OkHttpClientHolder okHttpClientHolder) {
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
    public OkHttpRequestBuilder param(JSONObject param) {
        // Stored by reference, so changes made to the object before build() are sent.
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

        // Replacing null here also leaves param set, so later calls to build() reuse the same
        // empty object.
        if (param == null) param = new JSONObject();

        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, param.toString());
        Request.Builder builder = new Request.Builder()
                .post(requestBody)
                .tag(tag);

        builder.url(url);
        if (headers == null) headers = new ArrayMap<>();
        // Headers.of rejects null names or values. headers() also clears earlier builder headers,
        // which is why the User-Agent step follows it.
        builder.headers(Headers.of(headers));

        builder.removeHeader("User-Agent").addHeader("User-Agent",
                String.format("ShopClient/%s (Android %d)", BuildConfig.VERSION_NAME, Integer.valueOf(Build.VERSION.SDK_INT)));

        return new RequestCall(okHttpClientHolder, builder.build());
    }
}
