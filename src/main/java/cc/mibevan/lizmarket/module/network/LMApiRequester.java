/*
 * Packages one API call (an HTTP method, a parameter model, an optional object body and a
 * callback) as a Runnable whose run() hands the call to an OnRequestRunnerListener. Setters return
 * this, so options can be chained before the runnable is executed. When authorization is required,
 * which is the default, the listener is asked first and the request goes ahead only if it answers
 * AUTH_STATUS_AVAILABLE.
 */
package cc.mibevan.lizmarket.module.network;

import android.support.annotation.NonNull;

import cc.mibevan.lizmarket.module.network.callback.BaseHttpCallback;
import cc.mibevan.lizmarket.utils.JLog;

public class LMApiRequester implements Runnable {

    private final String logTag = getClass().getSimpleName();
    /**
     * Starts true, so run() consults onCheckAuthorization unless setNeedAuthorization(false) is
     * called first.
     */
    private boolean needAuthorization = true;
    private Method method;
    private LMApiParamModel model;
    private Object objParam;
    private BaseHttpCallback callback;
    private OnRequestRunnerListener listener;

    protected LMApiRequester(@NonNull Method method, @NonNull LMApiParamModel model,
                             @NonNull BaseHttpCallback callback, @NonNull OnRequestRunnerListener listener) {
        this.method = method;
        this.model = model;
        this.callback = callback;
        this.listener = listener;
    }

    public LMApiRequester setObjParam(Object objParam) {
        this.objParam = objParam;
        return this;
    }

    public LMApiRequester setNeedAuthorization(boolean needAuthorization) {
        this.needAuthorization = needAuthorization;
        return this;
    }

    public boolean isNeedAuthorization() {
        return needAuthorization;
    }

    public Method getMethod() {
        return method;
    }

    public LMApiParamModel getModel() {
        return model;
    }

    public Object getObjParam() {
        return objParam;
    }

    public BaseHttpCallback getCallback() {
        return callback;
    }

    @Override
    public void run() {
        if (needAuthorization) {
            int authStatus = listener.onCheckAuthorization(this);
            JLog.T(logTag, "[API]:" + model.api().name() + " [authStatus]:" + authStatus);
            // Only status 1 sends the request. For REFRESHING (2), UNAVAILABLE (3) or any other
            // value, run() returns after logging, and neither onRequest nor the callback is
            // invoked here.
            if (authStatus == OnRequestRunnerListener.AUTH_STATUS_AVAILABLE) {
                listener.onRequest(method, model, objParam, callback);
            }
        } else {
            JLog.T(logTag, "[API]:" + model.api().name());
            listener.onRequest(method, model, objParam, callback);
        }
    }

    /**
     * Calls addDefaultHeader on the held model, skipping a null model, and returns this so the
     * call can be chained.
     */
    public LMApiRequester refreshToken() {
        if (model != null) {
            model.addDefaultHeader();
        }

        return this;
    }

    /*Interface*/
    public interface OnRequestRunnerListener {
        int AUTH_STATUS_AVAILABLE = 1;
        /**
         * The three statuses work out to 1, 2 and 3, all derived from AVAILABLE.
         */
        int AUTH_STATUS_REFRESHING = AUTH_STATUS_AVAILABLE + 1;
        int AUTH_STATUS_UNAVAILABLE = AUTH_STATUS_AVAILABLE + 2;


        int onCheckAuthorization(LMApiRequester requester);

        /**
         * objParam arrives here as the jsonParam argument and is null if setObjParam was never
         * called.
         */
        void onRequest(Method method, LMApiParamModel model, Object jsonParam, BaseHttpCallback callback);
    }

    /*Enum*/
    public enum Method {
        GET,
        POST,
        PUT,
        DELETE,
        POST_FORM
    }
}
