/*
 * Owns one OkHttpClient and a main-looper Handler, hands out request builders constructed with
 * this holder, and runs built requests asynchronously. executeAsync checks connectivity, posts
 * onBefore, enqueues the OkHttp call and maps each outcome to either an ApiError type or a parsed
 * response. Each result is delivered on the main thread by one posted runnable that calls onError
 * or onResponse and then onAfter, so onAfter comes right after the result.
 */
package cc.mibevan.lizmarket.module.network.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import cc.mibevan.lizmarket.module.network.callback.BaseHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.module.network.interceptor.BaseInterceptor;
import cc.mibevan.lizmarket.module.network.request.DeleteRequestBuilder;
import cc.mibevan.lizmarket.module.network.request.GetRequestBuilder;
import cc.mibevan.lizmarket.module.network.request.PostFormRequestBuilder;
import cc.mibevan.lizmarket.module.network.request.PostGsonRequestBuilder;
import cc.mibevan.lizmarket.module.network.request.PostJsonRequestBuilder;
import cc.mibevan.lizmarket.module.network.request.PostStringRequestBuilder;
import cc.mibevan.lizmarket.module.network.request.PutGsonRequestBuilder;
import cc.mibevan.lizmarket.module.network.request.RequestCall;
import cc.mibevan.lizmarket.utils.JLog;
import cc.mibevan.lizmarket.utils.NetworkUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpClientHolder {
    /**
     * Connect timeout is 5000 ms, and write and read are twice that, 10000 ms each.
     */
    public static final long DEFAULT_CONNECT_TIMEOUT = 5000L;
    public static final long DEFAULT_WRITE_TIMEOUT = DEFAULT_CONNECT_TIMEOUT * 2;
    public static final long DEFAULT_READ_TIMEOUT = DEFAULT_CONNECT_TIMEOUT * 2;
    protected String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected OkHttpClient mOkHttpClient = null;
    protected Handler mDelivery = null;


    protected OkHttpClientHolder(Context context) {
        this.mContext = context;
        // As a network interceptor, BaseInterceptor sees each request actually sent over the
        // network, redirects included, rather than once per call.
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(new BaseInterceptor())
                .build();
        mDelivery = new Handler(Looper.getMainLooper());
    }

    public Handler getDelivery() {
        return mDelivery;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public PostGsonRequestBuilder createPostGsonRequest() {
        return new PostGsonRequestBuilder(this);
    }

    public PostJsonRequestBuilder createPostJsonRequest() {
        return new PostJsonRequestBuilder(this);
    }

    public PostStringRequestBuilder createPostStringRequest() {
        return new PostStringRequestBuilder(this);
    }

    public PostFormRequestBuilder createPostFormRequest() {
        return new PostFormRequestBuilder(this);
    }

    public PutGsonRequestBuilder createPutGsonRequest() {
        return new PutGsonRequestBuilder(this);
    }

    public DeleteRequestBuilder createDeleteRequest() {
        return new DeleteRequestBuilder(this);
    }

    public GetRequestBuilder createGetRequest() {
        return new GetRequestBuilder(this);
    }


    /**
     * A null callback is replaced by BaseHttpCallback.DEFAULT_CALLBACK, so the code below never
     * passes null on. With no network the call is never enqueued: onBefore is skipped, and only
     * onError, with a null request, and then onAfter are posted.
     */
    public void executeAsync(final RequestCall call, @NonNull BaseHttpCallback callback) {
        final BaseHttpCallback finalCallback = callback == null ? BaseHttpCallback.DEFAULT_CALLBACK : callback;
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            sendFailResultCallback(null, new ApiError(ApiError.ErrorType.ERROR_NETWORK_ERROR), finalCallback);
        } else {
            // onBefore is posted before the call is enqueued, so it is queued on the main looper
            // ahead of any result posted from OkHttp's threads.
            sendBeforeCallback(call.getRequest(), finalCallback);
            call.getCall().enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    // The IOException itself is dropped, so every transport failure, timeouts and
                    // cancellations included, reaches the callback as ERROR_NETWORK_ERROR.
                    sendFailResultCallback(call.request(), new ApiError(ApiError.ErrorType.ERROR_NETWORK_ERROR), finalCallback);
                }

                @Override
                public void onResponse(final Call call, final Response response) throws IOException {
                    JLog.T(TAG, "onResponse--->[response]:" + response);
                    // Only codes 400 to 599 are errors, and everything else reaching here goes to
                    // parseHttpResponse as a success. For example, 404 yields ERROR_SERVER_ERROR
                    // with code 404, while a 304 would be parsed as a normal response.
                    if (response.code() >= 400 && response.code() < 600) {
                        try {
                            // A 401 closes the body unread and reports ERROR_TOKEN_ILLEGAL with a
                            // null error object.
                            if (response.code() == 401) {
                                response.body().close();
                                sendFailResultCallback(call.request(), new ApiError(ApiError.ErrorType.ERROR_TOKEN_ILLEGAL).setResponseCode(response.code()), null, finalCallback);

                            } else {
                                // The callback parses the error body itself. If that throws, the
                                // catch below reports ERROR_HTTP_ERROR instead, and no error
                                // object is passed on.
                                Object errResp = finalCallback.parseErrorResponse(response);
                                sendFailResultCallback(call.request(), new ApiError(ApiError.ErrorType.ERROR_SERVER_ERROR).setResponseCode(response.code()), errResp, finalCallback);

                            }
                        } catch (Throwable throwable) {
                            JLog.W(TAG, "onResponse--->parseErrorResponse-->", throwable);
                            sendFailResultCallback(call.request(), new ApiError(ApiError.ErrorType.ERROR_HTTP_ERROR, new RuntimeException("Http response code != 200")).setResponseCode(response.code()), finalCallback);
                        }
                    } else {
                        try {
                            Object resp = finalCallback.parseHttpResponse(response);
                            sendSuccessResultCallback(resp, finalCallback);
                        } catch (Throwable throwable) {
                            JLog.W(TAG, "onResponse--->parseHttpResponse-->", throwable);
                            // A body that fails to parse is reported as
                            // ERROR_RESPONSE_SPARSE_FAILED, carrying the cause and the HTTP code,
                            // and never as a success.
                            sendFailResultCallback(call.request(), new ApiError(ApiError.ErrorType.ERROR_RESPONSE_SPARSE_FAILED, "Response body parse failed", throwable).setResponseCode(response.code()), finalCallback);
                        }
                    }
                }
            });
        }
    }

    /**
     * Posts only onBefore, and onAfter is left to the result methods below.
     */
    public void sendBeforeCallback(final Request request, final BaseHttpCallback callback) {
        if (callback != null) {
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    callback.onBefore(request);
                }
            });
        }
    }

    /**
     * A null callback is skipped here, though executeAsync never passes one. This overload differs
     * from the next only in passing null as the error object to onError.
     */
    public void sendFailResultCallback(final Request request, final ApiError error, final BaseHttpCallback callback) {
        JLog.T(TAG, "onError--->[error]:" + error);
        if (callback != null) {
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(request, error, null);
                    callback.onAfter();
                }
            });
        }
    }

    public void sendFailResultCallback(final Request request, final ApiError error, final Object errResp, final BaseHttpCallback callback) {
        JLog.T(TAG, "onError--->[error]:" + error + " [response]:" + errResp);
        if (callback != null) {
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(request, error, errResp);
                    callback.onAfter();
                }
            });
        }
    }

    /**
     * resp is whatever parseHttpResponse returned and is handed to onResponse unchanged on the
     * main thread.
     */
    public void sendSuccessResultCallback(final Object resp, final BaseHttpCallback callback) {
        JLog.T(TAG, "onResponse--->[response]:" + resp);
        if (callback != null) {
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(resp);
                    callback.onAfter();
                }
            });
        }
    }
}
