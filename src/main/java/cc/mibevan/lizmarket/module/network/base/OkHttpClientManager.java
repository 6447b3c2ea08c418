/*
 * Wraps an OkHttpClientHolder with one-call methods for GET, POST, PUT, DELETE and multipart file
 * upload. Each method picks the builder for its body kind, sets URL, headers and body, builds a
 * RequestCall and starts it with executeAsync, returning before any response arrives. Overloads
 * taking a plain Object or List first turn the argument into a Gson tree, so the body is the JSON
 * that Gson's default serialization produces.
 */
package cc.mibevan.lizmarket.module.network.base;

import android.content.Context;
import android.support.annotation.NonNull;

import cc.mibevan.lizmarket.module.network.callback.BaseHttpCallback;
import cc.mibevan.lizmarket.module.network.request.PostFormRequestBuilder;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OkHttpClientManager {

    protected String TAG = getClass().getSimpleName();
    protected Context mContext;
    /**
     * Created once in the constructor and used for every request, so all calls share its client
     * and delivery handler.
     */
    protected OkHttpClientHolder mOkHttpClientHolder = null;

    protected OkHttpClientManager(Context context) {
        this.mContext = context;
        mOkHttpClientHolder = new OkHttpClientHolder(mContext);
    }

    /*GET*/
    public void get(@NonNull String url, Map<String, String> headers, @NonNull Map<String, String> params, BaseHttpCallback callback) {
        // Passes params to the GET builder's param(), and the overload below skips that step.
        mOkHttpClientHolder.createGetRequest()
                .url(url)
                .headers(headers)
                .param(params)
                .build()
                .executeAsync(callback);
    }

    public void get(@NonNull String url, Map<String, String> headers, BaseHttpCallback callback) {
        mOkHttpClientHolder.createGetRequest()
                .url(url)
                .headers(headers)
                .build()
                .executeAsync(callback);
    }

    /*POST*/
    public void post(@NonNull String url, Map<String, String> headers, @NonNull JsonObject gsonParam, BaseHttpCallback callback) {
        mOkHttpClientHolder.createPostGsonRequest()
                .url(url)
                .headers(headers)
                .param(gsonParam)
                .build()
                .executeAsync(callback);
    }

    /**
     * Takes an org.json JSONObject and uses the JSON builder, whereas the overload above takes a
     * Gson JsonObject.
     */
    public void post(@NonNull String url, Map<String, String> headers, @NonNull JSONObject jsonParam, BaseHttpCallback callback) {
        mOkHttpClientHolder.createPostJsonRequest()
                .url(url)
                .headers(headers)
                .param(jsonParam)
                .build()
                .executeAsync(callback);
    }

    /**
     * params must serialize to a JSON object. A bean with fields name and id becomes
     * {"name":...,"id":...}, but a value Gson turns into a primitive or array makes
     * getAsJsonObject throw IllegalStateException on the caller's thread before any request is
     * built.
     */
    public void post(@NonNull String url, Map<String, String> headers, @NonNull Object params, BaseHttpCallback callback) {
        JsonElement jsonElement = new Gson().toJsonTree(params);
        mOkHttpClientHolder.createPostGsonRequest()
                .url(url)
                .headers(headers)
                .param(jsonElement.getAsJsonObject())
                .build()
                .executeAsync(callback);
    }

    /**
     * Java picks this overload only for an argument statically typed List<Object>. A List<String>,
     * for instance, matches the Object overload instead, where it serializes to an array and
     * getAsJsonObject throws.
     */
    public void post(@NonNull String url, Map<String, String> headers, @NonNull List<Object> params, BaseHttpCallback callback) {
        JsonElement jsonElement = new Gson().toJsonTree(params);
        mOkHttpClientHolder.createPostGsonRequest()
                .url(url)
                .headers(headers)
                .param(jsonElement.getAsJsonArray())
                .build()
                .executeAsync(callback);
    }

    /**
     * The string goes to the string builder as given, with no Gson conversion.
     */
    public void post(@NonNull String url, Map<String, String> headers, @NonNull String params, BaseHttpCallback callback) {
        mOkHttpClientHolder.createPostStringRequest()
                .url(url)
                .headers(headers)
                .param(params)
                .build()
                .executeAsync(callback);
    }

    public void postFiles(@NonNull String url, Map<String, String> headers, @NonNull List<PostFormRequestBuilder.FileInput> files, BaseHttpCallback callback) {
        mOkHttpClientHolder.createPostFormRequest()
                .url(url)
                .headers(headers)
                .param(files)
                .build()
                .executeAsync(callback);
    }

    /**
     * The cast brings the chain back to PostFormRequestBuilder so addParam can take the single
     * FileInput, while postFiles passes its whole list to param.
     */
    public void postFile(@NonNull String url, Map<String, String> headers, @NonNull PostFormRequestBuilder.FileInput file, BaseHttpCallback callback) {
        ((PostFormRequestBuilder) mOkHttpClientHolder.createPostFormRequest()
                .url(url)
                .headers(headers))
                .addParam(file)
                .build()
                .executeAsync(callback);
    }

    /*PUT*/
    public void put(@NonNull String url, Map<String, String> headers, @NonNull JsonObject jsonParam, BaseHttpCallback callback) {
        mOkHttpClientHolder.createPutGsonRequest()
                .url(url)
                .headers(headers)
                .param(jsonParam)
                .build()
                .executeAsync(callback);
    }

    /**
     * As with the Object post overload, a value that serializes to anything but a JSON object
     * throws before the request is built.
     */
    public void put(@NonNull String url, Map<String, String> headers, @NonNull Object params, BaseHttpCallback callback) {
        JsonElement jsonElement = new Gson().toJsonTree(params);
        mOkHttpClientHolder.createPutGsonRequest()
                .url(url)
                .headers(headers)
                .param(jsonElement.getAsJsonObject())
                .build()
                .executeAsync(callback);
    }

    public void put(@NonNull String url, Map<String, String> headers, @NonNull List<Object> params, BaseHttpCallback callback) {
        JsonElement jsonElement = new Gson().toJsonTree(params);
        mOkHttpClientHolder.createPutGsonRequest()
                .url(url)
                .headers(headers)
                .param(jsonElement.getAsJsonArray())
                .build()
                .executeAsync(callback);
    }

    /*DELETE*/
    public void delete(@NonNull String url, Map<String, String> headers, Object param, BaseHttpCallback callback) {
        // Unlike post and put, the body is handed to the delete builder as a plain Object with no
        // Gson conversion here.
        mOkHttpClientHolder.createDeleteRequest()
                .url(url)
                .headers(headers)
                .param(param)
                .build()
                .executeAsync(callback);
    }

    public void getFile(@NonNull String url) {


    }
}
