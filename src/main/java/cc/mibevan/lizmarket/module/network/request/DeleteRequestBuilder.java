/*
 * Builds a DELETE request with a JSON body. It reuses every setter of the Gson POST builder,
 * replaces only build, and hands the request to a new RequestCall.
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

public class DeleteRequestBuilder extends PostGsonRequestBuilder {

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    public DeleteRequestBuilder(OkHttpClientHolder okHttpClientHolder) {
        super(okHttpClientHolder);
    }

    @Override
    public RequestCall build() {

        // A missing param is sent as the empty object {}.
        if (param == null) param = new JsonObject();

        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, param.toString());
        Request.Builder builder = new Request.Builder()
                .delete(requestBody)
                .tag(tag);

        builder.url(url);
        if (headers == null) headers = new ArrayMap<>();
        // headers() replaces everything set on the builder so far, so the User-Agent must be added
        // after it.
        builder.headers(Headers.of(headers));

        builder.removeHeader("User-Agent").addHeader("User-Agent",
                String.format("ShopClient/%s (Android %d)", BuildConfig.VERSION_NAME, Integer.valueOf(Build.VERSION.SDK_INT)));

        return new RequestCall(okHttpClientHolder, builder.build());
    }
}
