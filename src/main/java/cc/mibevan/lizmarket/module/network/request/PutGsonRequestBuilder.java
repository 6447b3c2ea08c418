/*
 * Builds a PUT request from the inherited param, headers, tag and url fields, sending param as
 * UTF-8 JSON text with a forced User-Agent header. The result is wrapped in a RequestCall bound to
 * the same client holder.
 */
package cc.mibevan.lizmarket.module.network.request;

import android.os.Build;
import android.util.ArrayMap;

import cc.mibevan.lizmarket.BuildConfig;
import cc.mibevan.lizmarket.module.network.base.OkHttpClientHolder;

import com.google.gson.JsonObject;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PutGsonRequestBuilder extends PostGsonRequestBuilder {
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    public PutGsonRequestBuilder(OkHttpClientHolder okHttpClientHolder) {
        super(okHttpClientHolder);
    }

    @Override
    public RequestCall build() {
        // A missing param still produces a valid body, because an empty JsonObject serializes as
        // {}.
        if (param == null) {
            param = new JsonObject();
        }
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, param.toString());
        Request.Builder reqBuilder = new Request.Builder().put(body).tag(tag);
        reqBuilder.url(url);

        // A null header map is replaced with an empty one so that Headers.of always gets a map.
        if (headers == null) {
            headers = new ArrayMap<>();
        }

        reqBuilder.headers(Headers.of(headers));
        // Removing the header first leaves exactly one User-Agent and overrides any value the
        // caller set, formatted as Mibevan/<version name> (Android <API level>).
        reqBuilder.removeHeader("User-Agent").addHeader("User-Agent", String.format("Mibevan/%s (Android %d)", BuildConfig.VERSION_NAME, Build.VERSION.SDK_INT));
        return new RequestCall(okHttpClientHolder, reqBuilder.build());
    }
}
