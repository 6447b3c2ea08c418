/*
 * Abstract callback for one HTTP call, typed by the parsed success body T and the parsed error
 * body E. Subclasses must turn an OkHttp Response into T or E and receive the result in onResponse
 * or onError. onBefore, onAfter and onProgress are optional hooks that do nothing unless
 * overridden.
 */
package cc.mibevan.lizmarket.module.network.callback;

import cc.mibevan.lizmarket.module.network.exception.ApiError;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Base callback for HTTP requests.
 *
 * @param <T> Type of the parsed successful response.
 * @param <E> Type of the parsed error response.
 */
public abstract class BaseHttpCallback<T, E> {
    protected String TAG = this.getClass().getSimpleName();

    public void onBefore(Request request) {
    }

    public void onAfter() {
    }

    public void onProgress(float progress) {
    }

    /**
     * Raw shared instance whose parsers return null and whose handlers ignore everything, for use
     * where a callback is required but no result matters.
     */
    public static BaseHttpCallback DEFAULT_CALLBACK = new BaseHttpCallback() {
        @Override
        public Object parseHttpResponse(Response response) throws Exception {
            return null;
        }

        @Override
        public Object parseErrorResponse(Response response) throws Throwable {
            return null;
        }

        @Override
        public void onResponse(Object response) {

        }

        @Override
        public void onError(Request request, ApiError error, Object errorResponse) {

        }
    };

    public abstract void onResponse(T response);

    public abstract void onError(Request request, ApiError error, E errorResponse);

    public abstract T parseHttpResponse(Response response) throws Throwable;

    public abstract E parseErrorResponse(Response response) throws Throwable;

}
