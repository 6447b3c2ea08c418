package cc.mibevan.lizmarket.module.network.interceptor;

import cc.mibevan.lizmarket.utils.JLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network interceptor: logs each request sent to the network and its response code and time.
 * The request and the response pass through unchanged, and the body is never read here, so
 * streamed downloads still get the whole body.
 */
public class BaseInterceptor implements Interceptor {
    private static final String TAG = "BaseInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long startNs = System.nanoTime();
        JLog.T(TAG, "intercept--->[request]: " + request.method() + " " + request.url());
        Response response = chain.proceed(request);
        long tookMs = (System.nanoTime() - startNs) / 1000000L;
        JLog.T(TAG, "intercept--->[response]: " + response.code() + " " + request.url() + " (" + tookMs + "ms)");
        return response;
    }
}
