/*
 * Common state and setter contract for the request builders. Each subclass fixes what param holds
 * (a map, JSON tree, string or file list), collects url, tag and headers through chained setters,
 * and turns them into a RequestCall in build.
 */
package cc.mibevan.lizmarket.module.network.request;

import android.net.Uri;

import cc.mibevan.lizmarket.module.network.base.OkHttpClientHolder;

import java.util.Map;

public abstract class OkHttpRequestBuilder<T> {
    protected final String TAG = this.getClass().getSimpleName();

    protected OkHttpClientHolder okHttpClientHolder;
    protected String url;
    protected Object tag;
    protected T param;
    protected Map<String, String> headers;

    protected OkHttpRequestBuilder(OkHttpClientHolder okHttpClientHolder) {
        this.okHttpClientHolder = okHttpClientHolder;
    }

    /**
     * Setters return the raw base type, so calling a subclass-only method such as addParam after
     * them needs a cast.
     */
    public abstract OkHttpRequestBuilder url(String url);

    public abstract OkHttpRequestBuilder tag(Object tag);

    public abstract OkHttpRequestBuilder param(T param);

    public abstract OkHttpRequestBuilder headers(Map<String, String> headers);

    public abstract OkHttpRequestBuilder addHeader(String key, String val);

    public abstract RequestCall build();

    /**
     * Appends URL-encoded key=value pairs joined by &, in the map's iteration order; e.g. "/a" with
     * {x=1, y=a&b} gives "/a?x=1&y=a%26b".
     */
    public static String makeGetUrl(String urlBody, Map<String, String> params) {
        // urlBody must be non-null, because new StringBuilder(null) throws a NullPointerException.
        StringBuilder url = new StringBuilder(urlBody);
        if (null != params && !params.isEmpty()) {
            url.append("?");
            for (String key : params.keySet()) {
                url.append(Uri.encode(key)).append("=").append(Uri.encode(params.get(key))).append("&");
            }
            return url.deleteCharAt(url.length() - 1).toString();
        }
        return url.toString();
    }
}
