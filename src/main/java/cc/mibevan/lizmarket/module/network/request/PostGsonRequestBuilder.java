/*
 * Builds a POST request whose body is a Gson JsonElement serialized to JSON text. Headers come
 * from a map, and the app's User-Agent is forced on before a RequestCall wraps the request.
 */
package cc.mibevan.lizmarket.module.network.request;

import android.os.Build;
import android.util.ArrayMap;

import cc.mibevan.lizmarket.BuildConfig;
import cc.mibevan.lizmarket.module.network.base.OkHttpClientHolder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostGsonRequestBuilder extends OkHttpRequestBuilder<JsonElement> {

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    public PostGsonRequestBuilder(OkHttpClientHolder okHttpClientHolder) {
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

    /**
     * Any JsonElement works, so arrays and primitives are sent as given, not only objects.
     */
    @Override
    public OkHttpRequestBuilder param(JsonElement params) {
        this.param = params;
        return this;
    }

    @Override
    public OkHttpRequestBuilder headers(Map<String, String> headers) {
        // Kept by reference; addHeader then writes into the caller's map.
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

        // No param sends {}; e.g. an object holding id 3 is sent as {"id":3}.
        if (param == null) param = new JsonObject();

        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, param.toString());
        Request.Builder builder = new Request.Builder()
                .post(requestBody)
                .tag(tag);

        builder.url(url);
        if (headers == null) headers = new ArrayMap<>();
        // headers() replaces all prior headers, and Headers.of rejects null names or values.
        builder.headers(Headers.of(headers));

        // Done after headers() so exactly one User-Agent remains, built from the version name and
        // the SDK level.
        builder.removeHeader("User-Agent").addHeader("User-Agent",
                String.format("ShopClient/%s (Android %d)", BuildConfig.VERSION_NAME, Integer.valueOf(Build.VERSION.SDK_INT)));

        return new RequestCall(okHttpClientHolder, builder.build());
    }
}
