/*
 * Turns each backend call into a queued requester and runs it through a token-aware pipeline.
 * Every api method builds an LMApiParamModel, gives the callback its reply type with reply(),
 * wraps both in an LMApiRequester that has this manager as its listener, and hands it to
 * enqueueRequester. RequestDispatcher drains the shared pending list on one scheduler thread,
 * holding requesters that need authorization while the refreshing flag is set and passing the rest
 * to a thread pool. onCheckAuthorization starts at most one token refresh at a time, writes the
 * new tokens to the cache and re-queues the waiting requester, while onRequest maps each HTTP
 * method onto the inherited OkHttp helpers.
 */
package cc.mibevan.lizmarket.module.network;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import cc.mibevan.lizmarket.BuildConfig;
import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.*;
import cc.mibevan.lizmarket.bean.LMLizStoreInfoBean;
import cc.mibevan.lizmarket.bean.LMLoginBean;
import cc.mibevan.lizmarket.bean.LMUserAddressBean;
import cc.mibevan.lizmarket.bean.net.LMBaseResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMFunDetailBean;
import cc.mibevan.lizmarket.bean.net.LMListResponse;
import cc.mibevan.lizmarket.bean.net.request.LMAccountSimpleSlipReq;
import cc.mibevan.lizmarket.bean.net.request.LMAccountthirdRequest;
import cc.mibevan.lizmarket.bean.net.request.LMAddToStoreRequest;
import cc.mibevan.lizmarket.bean.net.request.LMCartAddRequest;
import cc.mibevan.lizmarket.bean.net.request.LMComfirmOrderRequest;
import cc.mibevan.lizmarket.bean.net.request.LMCreateOrderRequest;
import cc.mibevan.lizmarket.bean.net.request.LMCreateWithDrawRequest;
import cc.mibevan.lizmarket.bean.net.request.LMCustomerAddressRequest;
import cc.mibevan.lizmarket.bean.net.request.LMGoodsRequest;
import cc.mibevan.lizmarket.bean.net.request.LMLoadRefundAmountReq;
import cc.mibevan.lizmarket.bean.net.request.LMOrderListQueryRequest;
import cc.mibevan.lizmarket.bean.net.request.LMPrepaymentRequest;
import cc.mibevan.lizmarket.bean.net.request.LMProductEvaluateRequest;
import cc.mibevan.lizmarket.bean.net.request.LMRefundRequest;
import cc.mibevan.lizmarket.bean.net.request.LMReturnCreateExpressRequest;
import cc.mibevan.lizmarket.bean.net.request.LMShareUrlRequest;
import cc.mibevan.lizmarket.bean.net.request.LMStoreProductsRequest;
import cc.mibevan.lizmarket.bean.net.request.LMUpdateCartRequest;
import cc.mibevan.lizmarket.bean.net.request.LMUpdateNotificationStatusRequest;
import cc.mibevan.lizmarket.bean.net.request.LMUpdateUserInfoRequest;
import cc.mibevan.lizmarket.model.MapBuilder;
import cc.mibevan.lizmarket.module.data.LMConstants;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.data.cache.UserInfoCache;
import cc.mibevan.lizmarket.module.network.base.NativeHttpClientHolder;
import cc.mibevan.lizmarket.module.network.base.OkHttpClientManager;
import cc.mibevan.lizmarket.module.network.callback.BaseHttpCallback;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.callback.FileDownloadCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.module.network.request.PostFormRequestBuilder;
import cc.mibevan.lizmarket.ui.activity.LoginActivity;
import cc.mibevan.lizmarket.utils.JLog;
import cc.mibevan.lizmarket.utils.ToastUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Request;

/**
 * Built once through createManager and then reached through getManager. It inherits get, post,
 * put, delete, postFile and the delivery holder from OkHttpClientManager, and it is the
 * OnRequestRunnerListener of every requester it creates, so the same object both queues requests
 * and carries them out.
 */
public final class LMNetApiManager extends OkHttpClientManager implements LMApiRequester.OnRequestRunnerListener {

    /**
     * volatile so that the double-checked locking in createManager publishes a fully constructed
     * manager to threads that read it without taking the class lock.
     */
    private static volatile LMNetApiManager instance = null;
    /**
     * Tag for every JLog line written here; the simple class name of the manager.
     */
    private String logTag = this.getClass().getSimpleName();


    /**
     * Set while an access-token refresh request is in flight. Every read and write goes through
     * updateTokenRefreshing under lock, because the dispatcher thread, pool threads and the
     * refresh callback all touch it.
     */
    private Boolean tokenRefreshing = false;
    /**
     * Guards tokenRefreshing only; the cached user data is serialized on the userInfoCache monitor
     * and the queue on the pendingRequesters monitor.
     */
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Fetched once when the manager is built and never reassigned here, so every check reads the
     * same cache object. It also serves as the monitor that serializes token checks against the
     * token writes made after a refresh.
     */
    private UserInfoCache userInfoCache = LMCacheManager.getCache().getUserInfo();

    /**
     * Requesters waiting to be dispatched, in arrival order. Every add and every drain happens
     * inside synchronized (pendingRequesters), so enqueueRequester and RequestDispatcher.run never
     * interleave on it.
     */
    private List<LMApiRequester> pendingRequesters = new ArrayList<>();
    /**
     * The one repeating dispatcher; its run() reschedules this same instance, which keeps a single
     * polling loop alive next to the one-shot dispatchers.
     */
    private RequestDispatcher dispatcher;
    /**
     * Runs each released requester on a pooled thread; a cached pool creates a new thread whenever
     * all existing ones are busy, so many requests can be in flight together.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();
    /**
     * A single thread, so the repeating loop and the one-shot dispatchers created by
     * enqueueRequester run one after another and never drain the queue in parallel.
     */
    private ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(1);
    /**
     * Second download client, used only by getFileByHttp and separate from the inherited OkHttp
     * client.
     */
    private NativeHttpClientHolder nativeHttpClient;

    public final static String RESPONSE_SUCCEED = "100";

    /**
     * The context goes both to the OkHttp base and to the native client.
     */
    private LMNetApiManager(Context context) {
        super(context);
        dispatcher = new RequestDispatcher(true);
        // Delay 0 starts the repeating loop at once; every later pass is scheduled by
        // RequestDispatcher.run itself, 100 ms out or immediately.
        scheduledExecutor.schedule(dispatcher, 0, TimeUnit.MILLISECONDS);

        nativeHttpClient = new NativeHttpClientHolder(context);
    }

    /**
     * Double-checked locking: the outer null check skips the class lock once the manager exists,
     * and the inner check stops two threads that both saw null from building two managers, each
     * with its own thread pools and dispatcher loop. The context only matters on the first call;
     * later calls return the existing manager and ignore the argument.
     */
    public static LMNetApiManager createManager(Context context) {
        if (null == instance) {
            synchronized (LMNetApiManager.class) {
                if (null == instance) {
                    instance = new LMNetApiManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until createManager has run once, so code that may run before that point has to
     * go through createManager instead.
     */
    public static LMNetApiManager getManager() {
        return instance;
    }

    /**
     * GET carries no body: only the model's url and headers are used, and its params are not sent
     * from here.
     */
    private void executeGet(@NonNull LMApiParamModel paramModel, BaseHttpCallback callback) {
        get(
                paramModel.url(),
                paramModel.headers(),
                callback
        );
    }

    /**
     * When isReplace is false, a file already at the destination is reused if its name matches the
     * last path segment of the url; in every other case the file is fetched with a GET. For
     * example, a url ending in /apk/app.apk and a destination /data/files/app.apk share the
     * segment app.apk, so an existing regular file there is handed straight to onResponse and no
     * request is made. With isReplace true the check is skipped and the download always runs.
     */
    public void getFile(@NonNull String url, boolean isReplace, @NonNull final FileDownloadCallback callback) {

        if (!isReplace) {
            Uri srcUri, destUri;
            srcUri = Uri.parse(url);
            destUri = Uri.parse(callback.getDestFilePath());

            // Parameter errors are reported through the callback's own delivery with
            // ERROR_PARAMS_ILLEGAL rather than thrown, so the caller sees them on the same path as
            // a download result.
            if (null == srcUri || null == destUri) {
                if (null != callback) {
                    callback.getDelivery().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(null, new ApiError(ApiError.ErrorType.ERROR_PARAMS_ILLEGAL), null);
                        }
                    });
                }
                return;
            }

            // Only the last path segments are compared; the directories and the file contents play
            // no part in the match.
            if (TextUtils.equals(srcUri.getLastPathSegment(), destUri.getLastPathSegment())) {
                final File file = new File(callback.getDestFilePath());
                // A directory with that name does not count, and neither does a missing file; both
                // fall through to the download.
                if (file.exists() && file.isFile()) {
                    if (null != callback) {
                        callback.getDelivery().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(file);
                            }
                        });
                    }
                    return;
                }
            }
        }

        get(
                url,
                new MapBuilder()
                        .put("Content-Type", "application/json; charset=utf-8")
                        .put("Accept", "*/*")
                        .getMap(),
                callback
        );
    }

    /**
     * Goes through NativeHttpClientHolder instead of OkHttp, with the target split into a
     * directory path and a file name; the replace choice is passed straight through and not
     * checked here, unlike getFile.
     */
    public void getFileByHttp(@NonNull String url, @NonNull String path, @NonNull String fileName, @NonNull boolean replace, @NonNull BaseHttpCallback<File, LMErrorResponse> callback) {
        nativeHttpClient.getFile(url, path, fileName, replace, callback);
    }

    /**
     * Used for POST when no objParam was set: the body is the model's paramsJson().
     */
    private void executePost(@NonNull LMApiParamModel paramModel, BaseHttpCallback callback) {
        post(
                paramModel.url(),
                paramModel.headers(),
                paramModel.paramsJson(),
                callback);
    }

    /**
     * PUT with no objParam: the body is the model's paramsGson(), not the paramsJson() form that
     * executePost sends.
     */
    private void executePut(@NonNull LMApiParamModel paramModel, BaseHttpCallback callback) {
        put(paramModel.url(),
                paramModel.headers(),
                paramModel.paramsGson(),
                callback);
    }

    /**
     * DELETE always goes this way, even when a requester carries objParam, because onRequest never
     * passes objParam for DELETE; the body is paramsGson(), so delete calls that need ids, such as
     * apiDelCart, put them in the model params.
     */
    private void executeDelete(@NonNull LMApiParamModel paramModel, BaseHttpCallback callback) {
        delete(paramModel.url(),
                paramModel.headers(),
                paramModel.paramsGson(),
                callback);
    }

    // Returns 1 when the token is usable, 2 when it is being refreshed, 3 when there is no token.
    @Override
    public int onCheckAuthorization(final LMApiRequester requester) {
        // The whole check runs under the userInfoCache monitor, so two pool threads cannot both
        // see an expired token and both start a refresh, and no check reads the token while
        // onRefreshSucceeded is writing it.
        synchronized (userInfoCache) {
            // A missing token goes to the else branch below and fails at once; only an existing
            // token can be refreshed.
            if (userInfoCache.isTokenExistent()) {
                if (userInfoCache.isTokenExpired()) {
                    JLog.saveLog(logTag, "Token Expired");
                    // Reads the flag without changing it (flag 0). The read and the set on the
                    // next line are two separate lock holds, but both sit inside the userInfoCache
                    // monitor, so no other check can run between them.
                    if (!updateTokenRefreshing(0)) {
                        updateTokenRefreshing(1);
                        // The refresh request is itself an ordinary queued requester;
                        // apiRefreshAccessToken marks it as not needing authorization, so the
                        // dispatcher does not hold it behind the flag that was set just above.
                        apiRefreshAccessToken(new CommonHttpCallback<LMLoginBean>() {

                            @Override
                            public void onResponse(LMLoginBean loginBean) {
                                onRefreshSucceeded(loginBean);
                            }

                            @Override
                            public void onError(Request request, ApiError apiError, LMErrorResponse response) {
                                onRefreshFailed(request, apiError, response);
                            }

                            public void onRefreshSucceeded(LMLoginBean response) {
                                synchronized (userInfoCache) {
                                    // All token fields from the refresh reply replace the cached
                                    // ones together under the monitor, so a waiting check never
                                    // sees a new access token paired with an old refresh token.
                                    userInfoCache.setAccessToken(response.getAccess_token());
                                    userInfoCache.setExpiresIn(response.getExpires_in());
                                    userInfoCache.setRefreshToken(response.getRefresh_token());
                                    userInfoCache.setScope(response.getScope());
                                    userInfoCache.setTokenType(response.getToken_type());
                                    // The login time is stamped with the local clock when the
                                    // reply arrives, next to the new expiresIn.
                                    userInfoCache.setLoginTime(System.currentTimeMillis());
                                }
                                // The flag is cleared only after the cache holds the new token, so
                                // requesters the dispatcher releases on its next pass are checked
                                // against the fresh token.
                                updateTokenRefreshing(-1);
                                // Only the requester that started the refresh is re-queued here,
                                // through its refreshToken() result. Requesters that found the
                                // refresh running were queued again and are released once the
                                // flag clears.
                                enqueueRequester(requester.refreshToken());
                                JLog.saveLog(logTag, "Token refresh success");
                            }

                            public void onRefreshFailed(Request
                                                                request, ApiError error, LMErrorResponse errorResponse) {
                                JLog.saveLog(logTag, "Token refresh failed--->" + error.getMessage());
                                updateTokenRefreshing(-1);
                                // A network failure leaves the cached session data in place; any
                                // other error type clears it through doLogoutClear under the same
                                // monitor.
                                if (error.getType() != ApiError.ErrorType.ERROR_NETWORK_ERROR) {
                                    synchronized (userInfoCache) {
                                        userInfoCache.doLogoutClear();
                                    }
                                }
                                // The requester that started the refresh is answered with
                                // ERROR_TOKEN_ILLEGAL whatever the failure type was, through the
                                // client holder's delivery; handleApiError sends that type to the
                                // login screen.
                                mOkHttpClientHolder.getDelivery().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        requester
                                                .getCallback()
                                                .onError(
                                                        null, new ApiError(ApiError.ErrorType.ERROR_TOKEN_ILLEGAL),
                                                        null
                                                );
                                    }
                                });
                            }

                        });
                    } else {
                        // A refresh is already running: queue this one again, the dispatcher holds
                        // it until the flag clears and it is then checked with the new token.
                        enqueueRequester(requester);
                    }
                    // Both branches report refreshing; in either case this requester reaches the
                    // network later only through the queue, via refreshToken() on success or the
                    // re-queue just above, and not through this call.
                    return AUTH_STATUS_REFRESHING;
                } else {
                    JLog.D(logTag, "Token available");
                    // A requester held or queued again during a refresh was built with the old
                    // token, so the headers are taken from the cache now.
                    requester.refreshToken();
                }
            } else {
                // Without any token nothing is refreshed: the callback gets ERROR_TOKEN_ILLEGAL
                // straight away through the delivery and the requester is not queued again.
                JLog.saveLog(logTag, "Token unexisted");
                mOkHttpClientHolder.getDelivery().post(new Runnable() {
                    @Override
                    public void run() {
                        requester
                                .getCallback()
                                .onError(
                                        null,
                                        new ApiError(ApiError.ErrorType.ERROR_TOKEN_ILLEGAL),
                                        null
                                );
                    }
                });
                return AUTH_STATUS_UNAVAILABLE;
            }
            // Reached only when a token exists and is not expired, after the requester's headers
            // have been taken from the cache.
            return AUTH_STATUS_AVAILABLE;
        }
    }

    /**
     * Maps a requester's method onto the inherited helpers. objParam, when set, replaces the
     * model's params as the body for POST and PUT; when it is null those methods fall back to the
     * model params.
     */
    @Override
    public void onRequest(LMApiRequester.Method method, LMApiParamModel paramModel, Object objParam, BaseHttpCallback callback) {
        switch (method) {
            case GET:
                executeGet(paramModel, callback);
                break;
            case POST:
                if (null == objParam) {
                    executePost(paramModel, callback);
                } else {
                    // The cast picks the List overload of post at compile time; without it
                    // objParam, typed Object, would always bind to the Object overload. Order
                    // lists from apiRequestCreateOrder, id lists from apiPaymentBatch and the
                    // store id lists arrive here.
                    if (objParam instanceof List) {
                        post(paramModel.url(), paramModel.headers(), (List) objParam, callback);
                    } else {
                        post(paramModel.url(), paramModel.headers(), objParam, callback);
                    }
                }
                break;
            case PUT:
                // Same three-way split as POST: model params, a list body, or an object body such
                // as the LMUserAddressBean of apiUpdateUserAddress.
                if (null == objParam) {
                    executePut(paramModel, callback);
                } else if (objParam instanceof List) {
                    put(paramModel.url(), paramModel.headers(), (List) objParam, callback);
                } else {
                    put(paramModel.url(), paramModel.headers(), objParam, callback);
                }
                break;
            case DELETE:
                executeDelete(paramModel, callback);
                break;
            // POST_FORM expects objParam to be a PostFormRequestBuilder.FileInput, as
            // apiUploadFile sets it; any other type fails the cast with a ClassCastException.
            case POST_FORM:
                if (null != objParam) {
                    PostFormRequestBuilder.FileInput fileInput = (PostFormRequestBuilder.FileInput) objParam;
                    postFile(paramModel.url(), paramModel.headers(), fileInput, callback);
                }
                break;
        }
    }


    // flag > 0 sets the refreshing state, flag < 0 clears it, 0 only reads it.
    private boolean updateTokenRefreshing(int flag) {
        // One method serves for reading and writing, so the set or clear and the read that follows
        // happen under one lock hold, and the returned value is the state after the change.
        // Example: updateTokenRefreshing(1) returns true, updateTokenRefreshing(-1) returns false,
        // updateTokenRefreshing(0) returns whatever is current.
        lock.lock();
        if (flag > 0) {
            tokenRefreshing = true;
        } else if (flag < 0) {
            tokenRefreshing = false;
        }
        boolean res = tokenRefreshing;
        lock.unlock();
        return res;
    }

    /**
     * Drains pendingRequesters in one pass: requesters that need authorization stay queued while a
     * refresh runs, and all others go to the thread pool.
     */
    private class RequestDispatcher extends TimerTask {
        /**
         * Only the loop started in the constructor reschedules itself; a run started by
         * enqueueRequester drains once, so each request does not add another loop.
         */
        private final boolean repeat;

        RequestDispatcher(boolean repeat) {
            this.repeat = repeat;
        }

        @Override
        public void run() {
            // The queue monitor is held for the whole pass, so an enqueueRequester call that
            // arrives meanwhile waits until this drain has finished, and its requester is seen by
            // a later pass.
            synchronized (pendingRequesters) {
                // Held requesters collect here instead of being added back at once; adding them to
                // pendingRequesters inside the loop would keep the while loop from ever ending.
                List<LMApiRequester> waitingList = new ArrayList<>();
                while (!pendingRequesters.isEmpty()) {
                    LMApiRequester requester = pendingRequesters.remove(0);
                    // A requester that needs no authorization, such as the token refresh itself,
                    // is never held, which keeps the refresh from waiting on its own flag.
                    if (requester.isNeedAuthorization() && updateTokenRefreshing(0)) {
                        waitingList.add(requester);
                    } else {
                        JLog.T(logTag, "[execute requester]:" + requester.getModel().api().name());
                        // execute only hands the requester to a pool thread and returns, so the
                        // dispatch pass does not wait for any network call.
                        executorService.execute(requester);
                        JLog.T(logTag, "[least size]" + pendingRequesters.size());
                    }
                }
                // Held requesters go back in their original order; since the queue is empty at
                // this point, they end up at its front for the next pass.
                pendingRequesters.addAll(waitingList);
                // The next run is scheduled 100 ms out when the queue is empty. When requesters
                // are still held, it is scheduled immediately, so the loop keeps re-checking until
                // the refresh flag clears. The loop polls for as long as the scheduler lives.
                if (!repeat) {
                    return;
                }
                if (pendingRequesters.isEmpty()) {
                    scheduledExecutor.schedule(dispatcher, 100, TimeUnit.MILLISECONDS);
                } else {
                    scheduledExecutor.schedule(dispatcher, 0, TimeUnit.MILLISECONDS);
                }
            }
        }
    }

    /**
     * Adds the requester under the queue monitor and then schedules a one-shot dispatcher with no
     * delay, so the request is picked up at once instead of waiting up to 100 ms for the repeating
     * loop's next pass.
     */
    private void enqueueRequester(@NonNull LMApiRequester requester) {
        synchronized (pendingRequesters) {
            JLog.T(logTag, "pushRequester--->[API]:" + requester.getModel().api().name());
            pendingRequesters.add(requester);
        }
        scheduledExecutor.schedule(new RequestDispatcher(false), 0, TimeUnit.MILLISECONDS);
    }


    /**
     * Gives a raw new CommonHttpCallback() {} the reply type of its api, so the reply is parsed
     * into the type its code casts to (LMContentResponse<X>, LMListResponse<X> or a plain bean).
     * A callback with a type argument keeps its own.
     */
    private static BaseHttpCallback reply(BaseHttpCallback callback, Class<?> rawType, Type... typeArguments) {
        // Example: reply(cb, LMContentResponse.class, LMUserBean.class) sets the type
        // LMContentResponse<LMUserBean>, while reply(cb, LMBaseResponse.class) with no type
        // arguments sets the raw class. Callbacks that are not CommonHttpCallback come back
        // unchanged, and the same object is returned so it can be passed inline to the
        // LMApiRequester constructor.
        if (callback instanceof CommonHttpCallback) {
            ((CommonHttpCallback) callback).setReplyType(typeArguments.length == 0 ? rawType : TypeToken.getParameterized(rawType, typeArguments).getType());
        }
        return callback;
    }

    /**
     * Marked as needing no authorization, so the dispatcher never holds it during a token refresh.
     * The code travels as the _code url parameter and the reply is read as
     * LMContentResponse<LMWeChatLoginBean>.
     */
    public void apiQueryWeChatBindInfo(String code, BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.ACCOUNT_LOAD_BY_WECHAT_CODE)
                .addDefaultHeader()
                .addUrlParams("_code", code);
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMContentResponse.class, LMWeChatLoginBean.class), this).setNeedAuthorization(false);
        enqueueRequester(requester);
    }


    /**
     * The two no-auth code senders hit the same api and differ only in the template code sent with
     * the phone; this one passes the same template that apiLoginApp sends with the code.
     */
    public void apiSendPhoneCodeNoauth(@NonNull String phone, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.ACCOUNT_SEND_PHONE_CODE_NOAUTH)
                .addDefaultHeader()
                .addUrlParams("_phone", phone)
                .addUrlParams("_templateCode", "YOULI_APP_LOGIN_VCODE_MSG");
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMBaseResponse.class), this).setNeedAuthorization(false);
        enqueueRequester(requester);
    }

    /**
     * Same api as apiSendPhoneCodeNoauth, but its template code matches the one apiRegisterApp
     * sends with the code.
     */
    public void apiSendPhoneCodeForRegisterNoauth(@NonNull String phone, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.ACCOUNT_SEND_PHONE_CODE_NOAUTH)
                .addDefaultHeader()
                .addUrlParams("_phone", phone)
                .addUrlParams("_templateCode", "YOULI_APP_INVITE_VCODE_MSG");
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMBaseResponse.class), this).setNeedAuthorization(false);
        enqueueRequester(requester);
    }

    /**
     * Unlike the two no-auth senders, this keeps the requester's default authorization setting and
     * passes the callback without reply(), so its reply type comes only from the callback itself.
     */
    public void apiSendPhoneCodeAuthsec(@NonNull String phone, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.ACCOUNT_SEND_PHONE_CODE_AUTHSEC)
                .addDefaultHeader()
                .addUrlParams("_phone", phone)
                .addUrlParams("_templateCode", "YOULI_APP_LOGIN_VCODE_MSG");
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, callback, this);
        enqueueRequester(requester);
    }


    /**
     * All four values are model params sent through executePost; inviteCode may be null and is
     * added as it is. The reply is LMContentResponse<LMLoginBean>, the same shape the phone logins
     * return.
     */
    public void apiRegisterApp(@NonNull String phone, @NonNull String code, @Nullable String inviteCode, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.ACCOUNT_REGISTER_APP_NOAUTH)
                .addDefaultHeader()
                .addParam("inviteCode", inviteCode)
                .addParam("phone", phone)
                .addParam("vcode", code)
                .addParam("templateCode", "YOULI_APP_INVITE_VCODE_MSG");
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMContentResponse.class, LMLoginBean.class), this).setNeedAuthorization(false);
        enqueueRequester(requester);
    }

    /**
     * Same as the three-argument login, plus the WeChat id as the _wechatId url parameter, which
     * may be null. tenantType is a fixed 5 sent with the phone and the code.
     */
    public void apiLoginApp(@NonNull String phone, @NonNull String code, @Nullable String lmWeChatId, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.ACCOUNT_LOGIN_APP_NOAUTH)
                .addDefaultHeader()
                .addUrlParams("_wechatId", lmWeChatId)
                .addParam("phone", phone)
                .addParam("code", code)
                .addParam("templateCode", "YOULI_APP_LOGIN_VCODE_MSG")
                .addParam("tenantType", 5);
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMContentResponse.class, LMLoginBean.class), this).setNeedAuthorization(false);
        enqueueRequester(requester);
    }

    /**
     * Login without a WeChat id: no _wechatId url parameter is added at all, while the params
     * match the other overload.
     */
    public void apiLoginApp(@NonNull String phone, @NonNull String code, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.ACCOUNT_LOGIN_APP_NOAUTH)
                .addDefaultHeader()
                .addParam("phone", phone)
                .addParam("code", code)
                .addParam("templateCode", "YOULI_APP_LOGIN_VCODE_MSG")
                .addParam("tenantType", 5);
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMContentResponse.class, LMLoginBean.class), this).setNeedAuthorization(false);
        enqueueRequester(requester);
    }

    /**
     * Password-grant login with a Basic Authorization header built by Base64-encoding a fixed
     * client string. The username is derived from the union id, so unionId abc becomes
     * unionid_abc_type_0, and the password is an empty string. The reply is read as a bare
     * LMLoginBean, not wrapped in LMContentResponse.
     */
    public void apiLoginAppWithWeChat(@NonNull String unionId, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.ACCOUNT_LOGIN_WITH_WECHAT)
                .addDefaultHeader()
                .addHeader(
                        "Authorization",
                        String.format("Basic %s", Base64.encodeToString("CLIENT_ID:CLIENT_SECRET".getBytes(Charset.forName("UTF-8")), Base64.DEFAULT))
                )
                .addUrlParams("grant_type", "password")
                .addUrlParams("username", String.format("unionid_%s_type_0", unionId))
                .addUrlParams("password", "");
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMLoginBean.class), this).setNeedAuthorization(false);
        enqueueRequester(requester);
    }

    /**
     * The reply content is a plain String, read as LMContentResponse<String>.
     */
    public void apiGetUserId(@NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.ACCOUNT_GET_USER_ID)
                .addDefaultHeader();

        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMContentResponse.class, String.class), this);
        enqueueRequester(requester);
    }


    /**
     * synchronized on the manager, so two refresh requests are never built at the same moment. The
     * refresh token is read from the cache at the time of the call, the same fixed Basic header as
     * apiLoginAppWithWeChat is sent, and needAuthorization is false so the dispatcher releases
     * this requester while tokenRefreshing is set. The reply is a bare LMLoginBean, which
     * onRefreshSucceeded copies into the cache.
     */
    public synchronized void apiRefreshAccessToken(BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.ACCOUNT_REFRESH_TOKEN)
                .addDefaultHeader()
                .addHeader("Authorization", String.format("Basic %s", Base64.encodeToString("CLIENT_ID:CLIENT_SECRET".getBytes(Charset.forName("UTF-8")), Base64.DEFAULT)))
                .addUrlParams("grant_type", "refresh_token")
                .addUrlParams("refresh_token", userInfoCache.getRefreshToken());
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMLoginBean.class), this).setNeedAuthorization(false);
        enqueueRequester(requester);

    }

    /**
     * The address bean itself is the POST body through objParam; the model carries only the
     * default headers.
     */
    public void apiAddUserAddress(@NonNull LMUserAddressBean userAddress, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(
                LMApiCollecter.API.ADDRESS_ADD_USER_ADDRESS
        ).addDefaultHeader();

        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMBaseResponse.class), this).setObjParam(userAddress);
        enqueueRequester(requester);
    }


    /**
     * Paging is in the url parameters _page and _size while the type filter is a model param; with
     * no objParam, onRequest sends the params through executePost.
     */
    public void apiGetUserAddressList(int type, int index, int size, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.ADDRESS_GET_USER_ADDRESS_LIST)
                .addDefaultHeader()
                .addUrlParams("_page", String.valueOf(index))
                .addUrlParams("_size", String.valueOf(size))
                .addParam("type", type);
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMListResponse.class, LMUserAddressBean.class), this);
        enqueueRequester(requester);
    }


    /**
     * The id goes in the map passed to the model constructor, not in the url parameters, and the
     * bean is the PUT body.
     */
    public void apiUpdateUserAddress(@NonNull String id, @NonNull LMUserAddressBean userAddress, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.ADDRESS_UPDATE_USER_ADDRESS,
                new MapBuilder().put("id", id).getMap())
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.PUT, paramModel, reply(callback, LMBaseResponse.class), this).setObjParam(userAddress);
        enqueueRequester(requester);
    }

    /**
     * DELETE with the id in the constructor map and a fixed _status of 3 as a url parameter; no
     * params are added to the model.
     */
    public void apiDelUserAddress(@NonNull String id, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.ADDRESS_DELETE_USER_ADDRESS,
                new MapBuilder().put("id", id).getMap())
                .addDefaultHeader()
                .addUrlParams("_status", "3");

        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.DELETE, paramModel, reply(callback, LMBaseResponse.class), this);
        enqueueRequester(requester);
    }

    /**
     * Public list paged by _pageIndex and _pageSize; marked as needing no authorization, so it is
     * not held during a token refresh.
     */
    public void apiGetFindList(int _pageIndex, int _pageSize, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.FIND_GET_LIST)
                .addDefaultHeader()
                .addUrlParams("_pageIndex", String.valueOf(_pageIndex))
                .addUrlParams("_pageSize", String.valueOf(_pageSize));
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMListResponse.class, LMFindBean.class), this).setNeedAuthorization(false);
        enqueueRequester(requester);
    }

    /**
     * The whole cart with no paging; each item is read as LMShoppingCartBean.
     */
    public void apiGetCartList(@NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.GET_CART_LIST)
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMListResponse.class, LMShoppingCartBean.class), this);
        enqueueRequester(requester);
    }


    /**
     * The no-auth and authorized goods searches take the same LMGoodsRequest body and reply type
     * and differ only in the api and in whether the requester needs authorization.
     */
    public void apiGetGoodsNoauth(@NonNull LMGoodsRequest request, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.GET_GOODS_NOAUTH)
                .addDefaultHeader();

        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMListResponse.class, LMProductBean.class), this).setObjParam(request).setNeedAuthorization(false);
        enqueueRequester(requester);
    }

    /**
     * Authorized variant of apiGetGoodsNoauth; while a refresh runs, the dispatcher holds it until
     * the flag clears.
     */
    public void apiGetGoods(@NonNull LMGoodsRequest request, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.GET_GOODS)
                .addDefaultHeader();

        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMListResponse.class, LMProductBean.class), this).setObjParam(request);
        enqueueRequester(requester);
    }

    /**
     * The reply content is one LMUserBean.
     */
    public void apiGetUserInfo(@NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.GET_USER_INFO)
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMContentResponse.class, LMUserBean.class), this);
        enqueueRequester(requester);
    }


    /**
     * sourceType becomes a string by concatenation with an empty string, so 2 is sent as "2".
     * apiGetGoodsBrief differs from this only in its api and in needing authorization.
     */
    public void apiGetGoodsBriefNoauth(@NonNull String id, int sourceType, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.GET_GOODS_BRIEF_NOAUTH)
                .addDefaultHeader()
                .addUrlParams("id", id)
                .addUrlParams("sourceType", "" + sourceType);
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMContentResponse.class, LMProductDetailBean.class), this).setNeedAuthorization(false);
        enqueueRequester(requester);
    }

    public void apiGetGoodsBrief(@NonNull String id, int sourceType, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.GET_GOODS_BRIEF)
                .addDefaultHeader()
                .addUrlParams("id", id)
                .addUrlParams("sourceType", "" + sourceType);
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMContentResponse.class, LMProductDetailBean.class), this);
        enqueueRequester(requester);
    }


    /**
     * Paging uses currentPage and pageSize, without the leading underscores most other paged calls
     * here send; marked as needing no authorization.
     */
    public void apiGetLogisticsCompanyList(@NonNull int pageIndex, @NonNull int pageSize, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.GET_LOGISTICS_COMPANY_LIST)
                .addDefaultHeader()
                .addUrlParams("currentPage", String.valueOf(pageIndex))
                .addUrlParams("pageSize", String.valueOf(pageSize));
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMListResponse.class, LMLogisticsCompanyBean.class), this).setNeedAuthorization(false);
        enqueueRequester(requester);
    }


    /**
     * The product id goes in the constructor map and sourceType in the url parameters;
     * apiGetGoodsSku is the authorized twin with the same reply type.
     */
    public void apiGetGoodsSkuNoauth(@NonNull String id, int sourceType, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.GET_GOODS_SKU_NOAUTH,
                new MapBuilder().put("id", id).getMap())
                .addDefaultHeader()
                .addUrlParams("sourceType", "" + sourceType);
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMListResponse.class, LMProductSkuBean.class), this).setNeedAuthorization(false);
        enqueueRequester(requester);
    }


    public void apiGetGoodsSku(@NonNull String id, int sourceType, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.GET_GOODS_SKU,
                new MapBuilder().put("id", id).getMap())
                .addDefaultHeader()
                .addUrlParams("sourceType", "" + sourceType);
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMListResponse.class, LMProductSkuBean.class), this);
        enqueueRequester(requester);
    }


    /**
     * The reply is read as a raw LMContentResponse, since reply() gets no type argument here.
     */
    public void apiAddCartFromPlatform(@NonNull LMCartAddRequest cartAdd, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.ADD_TO_CART_FROM_PLATFORM)
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMContentResponse.class), this).setObjParam(cartAdd);
        enqueueRequester(requester);

    }

    /**
     * Agent variant of the cart add with the same body type, but the callback is passed without
     * reply(), so its reply type comes only from the callback.
     */
    public void apiAddCartFromAgent(@NonNull LMCartAddRequest cartAdd, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.ADD_TO_CART_FROM_AGENT)
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, callback, this).setObjParam(cartAdd);
        enqueueRequester(requester);
    }

    /**
     * The id list is a model param named ids rather than objParam, so it goes out through
     * executePost as part of the params.
     */
    public void apiArchiveCart(@NonNull List<String> cartIds, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.ARCHIVE_CART)
                .addDefaultHeader()
                .addParam("ids", cartIds);
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, callback, this);
        enqueueRequester(requester);
    }

    /**
     * DELETE with the id list in the params; executeDelete sends them in the paramsGson() body
     * because DELETE never uses objParam.
     */
    public void apiDelCart(@NonNull List<String> cartIds, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.DELETE_CART)
                .addDefaultHeader()
                .addParam("ids", cartIds);
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.DELETE, paramModel, reply(callback, LMContentResponse.class, String.class), this);
        enqueueRequester(requester);
    }


    /**
     * Paging uses _currentPage and _pageSize; for LMConstants.ORDER_STATUS_ALL no status parameter
     * is sent at all.
     */
    public void apiGetOrderListForBuyer(@NonNull int orderStatus, @NonNull int page, @NonNull int pageSize, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.GET_ORDER_LIST_FOR_BUYER)
                .addDefaultHeader()
                .addUrlParams("_currentPage", String.valueOf(page))
                .addUrlParams("_pageSize", String.valueOf(pageSize));
        if (orderStatus != LMConstants.ORDER_STATUS_ALL) {
            paramModel.addUrlParams("status", String.valueOf(orderStatus));
        }
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMListResponse.class, LMOrderBean.class), this);
        enqueueRequester(requester);
    }

    /**
     * Filters travel in the request body through objParam, paging in the url parameters; the reply
     * items are LMOrderBean, as for the buyer list.
     */
    public void apiGetOrderListForAgent(@NonNull LMOrderListQueryRequest orderListQueryRequest, @NonNull int page, @NonNull int pageSize, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.GET_ORDER_LIST_FOR_AGENT)
                .addDefaultHeader()
                .addUrlParams("_currentPage", String.valueOf(page))
                .addUrlParams("_pageSize", String.valueOf(pageSize));
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMListResponse.class, LMOrderBean.class), this).setObjParam(orderListQueryRequest);
        enqueueRequester(requester);
    }

    /**
     * The order list is objParam, so onRequest sends it through the List overload of post;
     * sourceType is a url parameter.
     */
    public void apiRequestCreateOrder(int sourceType, List<LMCreateOrderRequest> request, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.REQUEST_CREATE_ORDER)
                .addDefaultHeader()
                .addUrlParams("sourceType", String.valueOf(sourceType));
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMContentResponse.class, LMCreateOrderBean.class), this).setObjParam(request);
        enqueueRequester(requester);
    }


    /**
     * The confirm request is the POST body; the reply content is LMOrderConfirmBean.
     */
    public void apiConfirmOrder(LMComfirmOrderRequest request, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.CONFIRM_ORDER)
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMContentResponse.class, LMOrderConfirmBean.class), this).setObjParam(request);
        enqueueRequester(requester);
    }


    /**
     * Marked as needing no authorization, with versionCode fixed at 48 rather than read from the
     * build; apiRequestCategoryPage and apiCheckDataVersion send the same fixed value.
     */
    public void apiRequestHomePage(@NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.PAGE_HOME)
                .addDefaultHeader()
                .addUrlParams("versionCode", String.valueOf(48));
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMContentResponse.class, LMHomeDataBean.class), this).setNeedAuthorization(false);
        enqueueRequester(requester);
    }

    public void apiRequestCategoryPage(@NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.PAGE_CATEGORY)
                .addDefaultHeader()
                .addUrlParams("versionCode", String.valueOf(48));
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMContentResponse.class, LMCategoryDataBean.class), this).setNeedAuthorization(false);
        enqueueRequester(requester);
    }


    /**
     * The LMPrepaymentRequest is the POST body; the reply content is LMPrepaymentBean.
     */
    public void apiPrepayment(@NonNull LMPrepaymentRequest prepaymentRequest, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.PREPAYMENT)
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMContentResponse.class, LMPrepaymentBean.class), this).setObjParam(prepaymentRequest);
        enqueueRequester(requester);
    }


    /**
     * Asks for a fixed count of 10; the reply items are plain strings.
     */
    public void apiGetHotKeyWords(@NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.GET_HOT_KEYWORDS)
                .addDefaultHeader()
                .addUrlParams("count", "10");
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMListResponse.class, String.class), this).setNeedAuthorization(false);
        enqueueRequester(requester);
    }


    /**
     * Both ids are url parameters. The arguments come as purchaseInsId then orderId, while
     * apiConfirmDeliveryGoods takes them the other way round.
     */
    public void apiGetOrderDetail(String purchaseInsId, String orderId, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.GET_ORDER_DETAIL)
                .addDefaultHeader()
                .addUrlParams("purchaseInsId", purchaseInsId)
                .addUrlParams("orderId", orderId);
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMContentResponse.class, LMOrderDetailBean.class), this);
        enqueueRequester(requester);
    }

    /**
     * cancleReason is always sent as an empty string next to the order id; both are model params
     * sent through executePost.
     */
    public void apiCancelOrder(String orderId, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.CANCEL_ORDER)
                .addDefaultHeader()
                .addParam("cancleReason", "")
                .addParam("orderId", orderId);

        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMContentResponse.class), this);
        enqueueRequester(requester);
    }


    /**
     * A GET with both ids as url parameters; the reply is a raw LMContentResponse with no content
     * type.
     */
    public void apiConfirmDeliveryGoods(String orderId, String purchaseInsId, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.CONFIRM_DELIVERY_GOODS)
                .addDefaultHeader()
                .addUrlParams("purchaseInsId", purchaseInsId)
                .addUrlParams("orderId", orderId);

        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMContentResponse.class), this);
        enqueueRequester(requester);
    }

    /**
     * The logistics id goes in the constructor map under the key id.
     */
    public void apiGetLogisticsDetail(String logisticsId, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.GET_LOGISTICS_DETAILS,
                new MapBuilder().put("id", logisticsId).getMap())
                .addDefaultHeader();

        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMContentResponse.class, LMLogisticsDetailBean.class), this);
        enqueueRequester(requester);
    }

    /**
     * A list of ids as objParam, so the List overload of post sends it; the reply content is
     * LMPaymentBatch.
     */
    public void apiPaymentBatch(List<String> request, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.PAYMENT_BATCH)
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMContentResponse.class, LMPaymentBatch.class), this).setObjParam(request);
        enqueueRequester(requester);
    }


    /**
     * Marked as needing no authorization; the reply content is LMRouteBean.
     */
    public void apiGetSplash(@NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.GET_SPLASH)
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMContentResponse.class, LMRouteBean.class), this).setNeedAuthorization(false);
        enqueueRequester(requester);
    }


    /**
     * Marked as needing no authorization, so it can be read even while a token refresh is running.
     */
    public void apiGetServerTimestamp(@NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.GET_SERVER_TIMESTAMP)
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMContentResponse.class, LMServerTimestampBean.class), this).setNeedAuthorization(false);
        enqueueRequester(requester);
    }


    /**
     * Three fixed url parameters go with the request; it is marked as needing no authorization, so
     * the dispatcher never holds it.
     */
    public void apiLoadSummaryAmount(@NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.LOAD_SUMMARY_AMOUNT)
                .addDefaultHeader()
                .addUrlParams("_sourceSys", "0")
                .addUrlParams("_type", "0")
                .addUrlParams("_personalFlag", "true");
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMContentResponse.class, LMSummaryAmountBean.class), this).setNeedAuthorization(false);
        enqueueRequester(requester);
    }


    /**
     * Paging goes in url parameters, the account id in the model params sent through executePost;
     * marked as needing no authorization.
     */
    public void apiLoadWithDrawSlip(String id, int index, int pageSize, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.LOAD_WITH_DRAW_SLIP)
                .addDefaultHeader()
                .addUrlParams("_page", "" + index)
                .addUrlParams("_size", "" + pageSize)
                .addParam("fromAccountId", id);
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMListResponse.class, LMWithdrawRecord.class), this).setNeedAuthorization(false);
        enqueueRequester(requester);
    }

    /**
     * The request bean is the POST body; marked as needing no authorization and read as a raw
     * LMContentResponse.
     */
    public void apiAccountThird(LMAccountthirdRequest request, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.ACCOUNTTHIRD)
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMContentResponse.class), this).setObjParam(request).setNeedAuthorization(false);
        enqueueRequester(requester);
    }


    /**
     * The file is sent as the multipart form field file, named after File.getName(); imgPath must
     * not be null because getName is called while the requester is built.
     */
    public void apiUploadFile(File imgPath, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.UPLOAD_FILE)
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST_FORM, paramModel, reply(callback, LMContentResponse.class, LMUploadFileBean.class), this)
                .setObjParam(new PostFormRequestBuilder.FileInput("file", imgPath.getName(), imgPath));
        enqueueRequester(requester);
    }

    /**
     * The product list is objParam, so the List overload of post sends it; the reply content is
     * LMAddToStoreResultBean.
     */
    public void apiAddProductToStore(@NonNull List<LMAddToStoreRequest> products, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.ADD_PRODUCTS_TO_STORE)
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMContentResponse.class, LMAddToStoreResultBean.class), this)
                .setObjParam(products);
        enqueueRequester(requester);
    }

    /**
     * The reply content is LMLizStorePreviewBean.
     */
    public void apiQueryLizStoreInfo(@NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.LIZ_STORE_PAGE)
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMContentResponse.class, LMLizStorePreviewBean.class), this);
        enqueueRequester(requester);
    }

    /**
     * The withdraw request is the POST body and the reply is a raw LMContentResponse.
     */
    public void apiCreateWithDraw(LMCreateWithDrawRequest request, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.CREATE_WITH_DRAW)
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMContentResponse.class), this).setObjParam(request);
        enqueueRequester(requester);
    }


    /**
     * Paging goes in url parameters, the filter bean in the body; the reply items are
     * LMFunDetailBean.
     */
    public void apiFunDetail(LMAccountSimpleSlipReq req, int _page, int _size, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.FUN_DETAIL)
                .addDefaultHeader()
                .addUrlParams("_page", "" + _page)
                .addUrlParams("_size", "" + _size);
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMListResponse.class, LMFunDetailBean.class), this).setObjParam(req);
        enqueueRequester(requester);
    }


    /**
     * The request bean is the POST body; the reply content is LMLoadRefundAmoutBean.
     */
    public void apiLoadAmountUpperLimit(LMLoadRefundAmountReq req, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.LOAD_AMOUNT_UPPER_LIMIT)
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMContentResponse.class, LMLoadRefundAmoutBean.class), this).setObjParam(req);
        enqueueRequester(requester);
    }


    /**
     * A GET with only default headers; the reply content is LMAllRefundReasons.
     */
    public void apiLoadAllRefundReasons(@NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.LOAD_ALL_REFUND_REASONS)
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMContentResponse.class, LMAllRefundReasons.class), this);
        enqueueRequester(requester);
    }

    /**
     * Reads the store settings; apiUpdateStoreInfo writes them through the same api.
     */
    public void apiGetStoreInfo(@NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.LIZ_STORE_BACKGROUND)
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMContentResponse.class, LMLizStoreInfoBean.class), this);
        enqueueRequester(requester);
    }

    /**
     * Same api as apiGetStoreInfo, but PUT with the edited bean as the body, and the reply carries
     * an LMLizStoreInfoBean as well.
     */
    public void apiUpdateStoreInfo(@NonNull LMLizStoreInfoBean request, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.LIZ_STORE_BACKGROUND)
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.PUT, paramModel, reply(callback, LMContentResponse.class, LMLizStoreInfoBean.class), this).setObjParam(request);
        enqueueRequester(requester);
    }


    /**
     * The callback is passed without reply(), so the reply type of this list comes only from the
     * callback.
     */
    public void apiGetStoreSuggest(LMStoreProductsRequest request, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.LIZ_STORE_SUGGEST)
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, callback, this).setObjParam(request);
        enqueueRequester(requester);
    }


    /**
     * The store products request is the body; the reply is one LMStoreProductsListBean, not a list
     * response.
     */
    public void apiGetStoreAllProducts(LMStoreProductsRequest request, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.LIZ_STORE_ALL_PRODUCTS)
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMContentResponse.class, LMStoreProductsListBean.class), this).setObjParam(request);
        enqueueRequester(requester);
    }

    /**
     * Same body type as apiGetStoreAllProducts, but another api and reply shape: a list of
     * LMProductBean instead of one LMStoreProductsListBean.
     */
    public void apiGetStoreAllProductsIncludeSoldOut(LMStoreProductsRequest request, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.LIZ_STORE_ALL_PRODUCTS_INCLUDE_SOLD_OUT)
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMListResponse.class, LMProductBean.class), this).setObjParam(request);
        enqueueRequester(requester);
    }
    /**
     * The refund request is the body; the reply content is LMRefundBean.
     */
    public void apiRefund(LMRefundRequest req, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.REFUND)
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMContentResponse.class, LMRefundBean.class), this).setObjParam(req);
        enqueueRequester(requester);
    }


    /**
     * _orderId is added only when non-empty; TextUtils.isEmpty treats null and an empty string
     * alike, so both leave the parameter out.
     */
    public void apiRefundBuyerList(int _currentPage, int _pageSize, String _orderId, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.REFUND_BUYER_LIST)
                .addDefaultHeader()
                .addUrlParams("_currentPage", "" + _currentPage)
                .addUrlParams("_pageSize", "" + _pageSize);
        if(!TextUtils.isEmpty(_orderId)){
            paramModel.addUrlParams("_orderId",_orderId);
        }
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMListResponse.class, LMAfterSaleListBean.class), this);
        enqueueRequester(requester);
    }


    /**
     * Agent counterpart of apiRefundBuyerList with the same parameters, the same _orderId rule and
     * the same reply type.
     */
    public void apiRefundAgentList(int _currentPage, int _pageSize, String _orderId, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.REFUND_AGENT_LIST)
                .addDefaultHeader()
                .addUrlParams("_currentPage", "" + _currentPage)
                .addUrlParams("_pageSize", "" + _pageSize);
        if(!TextUtils.isEmpty(_orderId)){
            paramModel.addUrlParams("_orderId",_orderId);
        }
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMListResponse.class, LMAfterSaleListBean.class), this);
        enqueueRequester(requester);
    }


    /**
     * The refund id goes in the constructor map, and _refundItemFlag is always sent as true.
     */
    public void apiRefundDetail(String _id, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.REFUND_DETAIL,
                new MapBuilder().put("id", _id).getMap())
                .addDefaultHeader()
                .addUrlParams("_refundItemFlag", "true");
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMContentResponse.class, LMRefundDetailBean.class), this);
        enqueueRequester(requester);
    }


    /**
     * Mixes url parameters (processInsId, taskId and isNeedReceive=true) with one model param,
     * userCancleFlg=Y, which executePost sends as the body.
     */
    public void apiRevocationApply(String processInsId, String taskId, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.REVOCATION_APPLY)
                .addDefaultHeader()
                .addUrlParams("processInsId", processInsId)
                .addUrlParams("taskId", taskId)
                .addUrlParams("isNeedReceive", "true")
                .addParam("userCancleFlg", "Y");
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMContentResponse.class), this);
        enqueueRequester(requester);
    }


    /**
     * The id list is objParam, so the List overload of post sends it; the reply content is a
     * String.
     */
    public void apiStickStoreProduct(List<String> ids, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.LIZ_STORE_PRODUCTS_STICK)
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMContentResponse.class, String.class), this).setObjParam(ids);
        enqueueRequester(requester);
    }

    /**
     * PUT with no objParam, so executePut sends extraPrice and id from the params as the
     * paramsGson() body; the price stays a String.
     */
    public void apiEditProductExtralPrice(@NonNull String productId,@NonNull String extraPrice, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.LIZ_STORE_PRODUCTS_EDIT_EXTRAL_PRICE)
                .addDefaultHeader()
                .addParam("extraPrice",extraPrice)
                .addParam("id",productId);
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.PUT, paramModel, reply(callback, LMContentResponse.class), this);
        enqueueRequester(requester);
    }

    /**
     * Same shape as apiStickStoreProduct on another api: the id list is the body through the List
     * overload.
     */
    public void apiRemoveStoreProduct(List<String> ids, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.LIZ_STORE_PRODUCTS_REMOVE)
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMContentResponse.class, String.class), this).setObjParam(ids);
        enqueueRequester(requester);
    }


    /**
     * The express request is the body; the reply is a raw LMContentResponse.
     */
    public void apiRefundCreateExpress(LMReturnCreateExpressRequest req, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.REFUND_CREATE_EXPRESS)
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMContentResponse.class), this).setObjParam(req);
        enqueueRequester(requester);
    }

    /**
     * The constructor map key here is _id, with a leading underscore, and _sourceType is a url
     * parameter passed as a String.
     */
    public void apiLoadRefundExpress(String _id, String _sourceType, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.LOAD_RETURN_EXPRESS,
                new MapBuilder().put("_id", _id).getMap())
                .addDefaultHeader()
                .addUrlParams("_sourceType", _sourceType);
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMListResponse.class, LMSalesReturnLogisticsBean.class), this);
        enqueueRequester(requester);
    }


    /**
     * The user id goes in the constructor map and the LMUpdateUserInfoRequest is the PUT body; the
     * reply content is a String.
     */
    public void apiUpdateUserInfo(@NonNull String userId, @NonNull LMUpdateUserInfoRequest request, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.UPDATE_USER_INFO,
                new MapBuilder().put("id", userId).getMap())
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.PUT, paramModel, reply(callback, LMContentResponse.class, String.class), this).setObjParam(request);
        enqueueRequester(requester);
    }

    /**
     * A GET with only default headers; the reply content is LMPersonalPreviewBean.
     */
    public void apiGetPersonalPage(@NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.PERSONAL_PAGE)
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMContentResponse.class, LMPersonalPreviewBean.class), this);
        enqueueRequester(requester);
    }

    /**
     * _appid comes from BuildConfig.WECHAT_APP_ID; apiBindWeChat sends the same value.
     */
    public void apiCheckWeChatBound(@NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.CHECK_WECHAT_BOUND)
                .addDefaultHeader()
                .addUrlParams("_appid", BuildConfig.WECHAT_APP_ID);
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMContentResponse.class, LMWeChatIdBean.class), this);
        enqueueRequester(requester);
    }


    /**
     * Unbinding is sent as a GET, with the binding id in the constructor map.
     */
    public void apiUnbindWeChat(@NonNull String wechatId, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.UNBIND_WECHAT,
                new MapBuilder().put("id", wechatId).getMap())
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMContentResponse.class, String.class), this);
        enqueueRequester(requester);
    }


    /**
     * Sends the code and the same BuildConfig app id as apiCheckWeChatBound; the reply content is
     * LMWeChatIdBean.
     */
    public void apiBindWeChat(@NonNull String code, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.BIND_WECHAT)
                .addDefaultHeader()
                .addUrlParams("_code", code)
                .addUrlParams("_appid", BuildConfig.WECHAT_APP_ID);
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMContentResponse.class, LMWeChatIdBean.class), this);
        enqueueRequester(requester);
    }


    /**
     * The cart id is read from the request and sent as the shoppingCartId url parameter, while the
     * whole request is also the PUT body.
     */
    public void apiUpdateCart(@NonNull LMUpdateCartRequest req, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.UPDATE_CART)
                .addDefaultHeader()
                .addUrlParams("shoppingCartId", req.getCartId());
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.PUT, paramModel, reply(callback, LMContentResponse.class, LMShoppingCartBean.class), this).setObjParam(req);
        enqueueRequester(requester);
    }

    /**
     * objParam is set, so onRequest takes its object branch instead of executePost, even though
     * the values were added with addParam.
     */
    public void apiAddCustomer(@NonNull String nickname, @NonNull String phone, @NonNull String comments, @NonNull List<LMUserAddressBean> addresses, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.ADD_CUSTOMER)
                .addDefaultHeader()
                .addParam("nickName", nickname)
                .addParam("userPhone", phone)
                .addParam("comments", comments)
                .addParam("customAddrsProfiles", addresses);

        // Sent through Gson, which writes the address list as a JSON array.
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMContentResponse.class), this).setObjParam(paramModel.paramsGson());
        enqueueRequester(requester);
    }


    /**
     * No objParam, so executePut sends nickName, userPhone and comments from the params, while the
     * customer id goes in the constructor map.
     */
    public void apiUpdateCustomerInfo(@NonNull String customerId, @NonNull String nickname, @NonNull String phone, @NonNull String comments, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.UPDATE_CUSTOMER_INFO,
                new MapBuilder().put("id", customerId).getMap())
                .addDefaultHeader()
                .addParam("nickName", nickname)
                .addParam("userPhone", phone)
                .addParam("comments", comments);

        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.PUT, paramModel, reply(callback, LMContentResponse.class), this);
        enqueueRequester(requester);
    }

    /**
     * A GET with no paging; the reply items are LMCustomerBean.
     */
    public void apiGetCustomerList(@NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.GET_CUSTOMER_LIST)
                .addDefaultHeader();

        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMListResponse.class, LMCustomerBean.class), this);
        enqueueRequester(requester);
    }


    /**
     * Unlike most detail calls, the id is the _id url parameter, not an entry of the constructor
     * map.
     */
    public void apiGetCustomerDetail(@NonNull String id, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.GET_CUSTOMER_DETAIL)
                .addDefaultHeader()
                .addUrlParams("_id", id);

        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMContentResponse.class, LMCustomerDetailBean.class), this);
        enqueueRequester(requester);
    }

    /**
     * DELETE with the id in the constructor map and no params, read as LMBaseResponse.
     */
    public void apiDelCustomerAddress(@NonNull String id, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.DELETE_CUSTOMER_ADDRESS,
                new MapBuilder().put("id", id).getMap())
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.DELETE, paramModel, reply(callback, LMBaseResponse.class), this);
        enqueueRequester(requester);
    }

    /**
     * The address request is the POST body; the reply is read as LMBaseResponse.
     */
    public void apiAddCustomerAddress(@NonNull LMCustomerAddressRequest request, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.ADD_CUSTOMER_ADDRESS)
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMBaseResponse.class), this).setObjParam(request);
        enqueueRequester(requester);
    }

    /**
     * The reply is read as a raw LMListResponse, since reply() gets no item type.
     */
    public void apiAddEvaluation(@NonNull LMProductEvaluateRequest req, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.ADD_EVALUATION)
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMListResponse.class), this).setObjParam(req);
        enqueueRequester(requester);
    }



    /**
     * The product id goes in the constructor map and paging in url parameters; the reply is read
     * as LMContentResponse<LMCommentBean>, not as a list response.
     */
    public void apiLoadCommentList(String _id, int _currentPage, int _pageSize, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.LOAD_COMMENT_LIST,
                new MapBuilder().put("id", _id).getMap())
                .addDefaultHeader()
                .addUrlParams("_pageSize", "" + _pageSize)
                .addUrlParams("_currentPage", "" + _currentPage);
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMContentResponse.class, LMCommentBean.class), this);
        enqueueRequester(requester);
    }


    /**
     * POST with no params added here, so executePost sends only what the model holds by default.
     */
    public void apiGetNotificationList(@NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.GET_NOTIFICATION_LIST)
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMListResponse.class, LMNotificationBean.class), this);
        enqueueRequester(requester);
    }

    /**
     * The unread count arrives as LMContentResponse<Integer>.
     */
    public void apiGetNotificationUnreadCount(@NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.GET_NOTIFICATION_UNREAD_COUNT)
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMContentResponse.class, Integer.class), this);
        enqueueRequester(requester);
    }



    /**
     * The type and paging values are model params sent as numbers in the body, not as url
     * parameters as in most paged calls here.
     */
    public void apiGetNotificationDetail(int notificationType, int currentPage, int pageSize, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.GET_NOTIFICATION_DETAIL)
                .addDefaultHeader()
                .addParam("bizType", notificationType)
                .addParam("currentPage", currentPage)
                .addParam("pageSize", pageSize);
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMListResponse.class, LMNotificationDetailBean.class), this);
        enqueueRequester(requester);
    }


    /**
     * searchContext goes out as a url parameter on a GET; the reply items are LMOrderBean.
     */
    public void apiSearchOrder(String searchContext, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.SEARCH_ORDER)
                .addDefaultHeader()
                .addUrlParams("searchContext", searchContext);
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMListResponse.class, LMOrderBean.class), this);
        enqueueRequester(requester);
    }


    /**
     * The status request is the PUT body and the reply a raw LMContentResponse.
     */
    public void apiUpdateNotificationStatus(@NonNull LMUpdateNotificationStatusRequest request, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.UPDATE_NOTIFICATION_STATUS)
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.PUT, paramModel, reply(callback, LMContentResponse.class), this).setObjParam(request);
        enqueueRequester(requester);
    }


    /**
     * versionCode is the same fixed 48 as the page calls, sent with the page type and the md5
     * argument; the reply content is left as a raw Gson JsonObject.
     */
    public void apiCheckDataVersion(@NonNull int type,@NonNull String md5,@NonNull BaseHttpCallback callback){
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.CHECK_DATA_VERSION)
                .addDefaultHeader()
                .addUrlParams("versionCode",String.valueOf(48))
                .addUrlParams("pageType",String.valueOf(type))
                .addUrlParams("md5",md5);

        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET,paramModel,reply(callback, LMContentResponse.class, JsonObject.class),this);
        enqueueRequester(requester);
    }



    /**
     * The share request is the POST body; the reply content is LMShareUrlBean.
     */
    public void apiGetShareUrl(@NonNull LMShareUrlRequest request, @NonNull BaseHttpCallback callback){
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.REQUEST_SHARE_URL)
                .addDefaultHeader();
        LMApiRequester requester= new LMApiRequester(LMApiRequester.Method.POST,paramModel,reply(callback, LMContentResponse.class, LMShareUrlBean.class),this).setObjParam(request);
        enqueueRequester(requester);
    }


    /**
     * The product id is the id url parameter; the reply items are LMProductBean.
     */
    public void apiGetRecommendProduct(@NonNull String id,@NonNull BaseHttpCallback callback){
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.GET_RECOMMEND_PRODUCT)
                .addDefaultHeader()
                .addUrlParams("id",id);
        LMApiRequester requester= new LMApiRequester(LMApiRequester.Method.GET,paramModel,reply(callback, LMListResponse.class, LMProductBean.class),this);
        enqueueRequester(requester);

    }



    /**
     * A GET with only default headers; the reply content is LMHomeSaleBean.
     */
    public void apiGetHomeSaleData(@NonNull BaseHttpCallback callback){
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.GET_HOME_SALE_DATA)
                .addDefaultHeader();
        LMApiRequester requester= new LMApiRequester(LMApiRequester.Method.GET,paramModel,reply(callback, LMContentResponse.class, LMHomeSaleBean.class),this);
        enqueueRequester(requester);
    }


    /**
     * refundOrderId is a url parameter and the reply a raw LMContentResponse.
     */
    public void apiRefundSignIn(String refundOrderId,@NonNull BaseHttpCallback callback){
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.REFUND_SIGN_IN)
                .addDefaultHeader()
                .addUrlParams("refundOrderId",refundOrderId);
        LMApiRequester requester= new LMApiRequester(LMApiRequester.Method.GET,paramModel,reply(callback, LMContentResponse.class),this);
        enqueueRequester(requester);
    }


    /**
     * Same inputs as apiLoadRefundExpress, but the constructor map key is id rather than _id and
     * the reply items are LMRefundLogistics.
     */
    public void apiRefundExpress(String _id,String _sourceType,@NonNull BaseHttpCallback callback){
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.REFUND_SIGN_EXPRESS,
                new MapBuilder().put("id",_id).getMap())
                .addDefaultHeader()
                .addUrlParams("_sourceType",_sourceType);
        LMApiRequester requester= new LMApiRequester(LMApiRequester.Method.GET,paramModel,reply(callback, LMListResponse.class, LMRefundLogistics.class),this);
        enqueueRequester(requester);
    }

    /**
     * Marked as needing no authorization, so it is not held during a token refresh.
     */
    public void apiCheckAppVersion(@NonNull BaseHttpCallback callback){
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.CHECK_APP_VERSION)
                .addDefaultHeader();
        LMApiRequester requester= new LMApiRequester(LMApiRequester.Method.GET,paramModel,reply(callback, LMContentResponse.class, LMAppVersionBean.class),this).setNeedAuthorization(false);
        enqueueRequester(requester);
    }



    /**
     * scene and path go out as the url parameters scene and page; the reply content is a String,
     * and the call needs no authorization.
     */
    public void apiGetMiniProgramQrcode(@NonNull String scene,@NonNull String path, @NonNull BaseHttpCallback callback){
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.GET_MINI_PROGRAM_QRCODE)
                .addDefaultHeader()
                .addUrlParams("scene",scene)
                .addUrlParams("page",path);
        LMApiRequester requester= new LMApiRequester(LMApiRequester.Method.GET,paramModel,reply(callback, LMContentResponse.class, String.class),this).setNeedAuthorization(false);
        enqueueRequester(requester);
    }


    /**
     * The reply is a list of LMTeamBean.
     */
    public void apiCheckTeam(@NonNull BaseHttpCallback callback){
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.TEAM_CHECK)
                .addDefaultHeader();
        LMApiRequester requester= new LMApiRequester(LMApiRequester.Method.GET,paramModel,reply(callback, LMListResponse.class, LMTeamBean.class),this);
        enqueueRequester(requester);
    }

    /**
     * Team name, announcement and logo url are model params that executePost sends as the body.
     */
    public void apiCreateTeam(@NonNull String teamName,@NonNull String teamAnnouncement,@NonNull String logoUrl,@NonNull BaseHttpCallback callback){
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.TEAM_CREATE)
                .addDefaultHeader()
                .addParam("teamName",teamName)
                .addParam("announcement",teamAnnouncement)
                .addParam("imageUrl",logoUrl);
        LMApiRequester requester= new LMApiRequester(LMApiRequester.Method.POST,paramModel,reply(callback, LMContentResponse.class, LMTeamBean.class),this);
        enqueueRequester(requester);
    }


    /**
     * The team id goes under the key _id in the constructor map, and the callback is passed
     * without reply().
     */
    public void apiGetTeamInfo(@NonNull String teamId,@NonNull BaseHttpCallback callback){
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.TEAM_INFO,
                new MapBuilder().put("_id",teamId).getMap())
                .addDefaultHeader();
        LMApiRequester requester= new LMApiRequester(LMApiRequester.Method.GET,paramModel,callback,this);
        enqueueRequester(requester);
    }


    /**
     * Here the team id is the _id url parameter rather than a constructor map entry.
     */
    public void apiGetTeamMember(@NonNull String teamId,@NonNull BaseHttpCallback callback){
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.TEAM_MEMBER)
                .addDefaultHeader()
                .addUrlParams("_id",teamId);
        LMApiRequester requester= new LMApiRequester(LMApiRequester.Method.GET,paramModel,reply(callback, LMListResponse.class, LMTeamMemberBean.class),this);
        enqueueRequester(requester);
    }


    /**
     * dateStr is sent as it is in the date url parameter next to teamId.
     */
    public void apiGetTeamIncomeSummary(@NonNull String teamId, String dateStr, @NonNull BaseHttpCallback callback){
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.TEAM_INCOME_SUMMARY)
                .addDefaultHeader()
                .addUrlParams("teamId",teamId)
                .addUrlParams("date",dateStr);
        LMApiRequester requester= new LMApiRequester(LMApiRequester.Method.GET,paramModel,reply(callback, LMContentResponse.class, LMTeamIncomeSummaryBean.class),this);
        enqueueRequester(requester);
    }

    /**
     * Paged by page and pageSize url parameters; the reply items are LMTeamEverydayDetailBean.
     */
    public void apiGetTeamIncomeByMonth(@NonNull String teamId, String dateStr,int index,int size, @NonNull BaseHttpCallback callback){
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.TEAM_INCOME_BY_MONTH)
                .addDefaultHeader()
                .addUrlParams("teamId",teamId)
                .addUrlParams("date",dateStr)
                .addUrlParams("page",""+index)
                .addUrlParams("pageSize",""+size);
        LMApiRequester requester= new LMApiRequester(LMApiRequester.Method.GET,paramModel,reply(callback, LMListResponse.class, LMTeamEverydayDetailBean.class),this);
        enqueueRequester(requester);
    }


    /**
     * apiGetOrderSummary and apiGetOrderSequence take the same inputs and reply type and differ
     * only in their api.
     */
    public void apiGetOrderSummary(@NonNull String teamId, String dateStr,int index,int size, @NonNull BaseHttpCallback callback){
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.TEAM_ORDER_SUMMARY)
                .addDefaultHeader()
                .addUrlParams("teamId",teamId)
                .addUrlParams("date",dateStr)
                .addUrlParams("page",""+index)
                .addUrlParams("pageSize",""+size);
        LMApiRequester requester= new LMApiRequester(LMApiRequester.Method.GET,paramModel,reply(callback, LMListResponse.class, LMTeamMemberBean.class),this);
        enqueueRequester(requester);
    }


    public void apiGetOrderSequence(@NonNull String teamId, String dateStr,int index,int size, @NonNull BaseHttpCallback callback){
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.TEAM_GET_ORDER_SEQUENCE)
                .addDefaultHeader()
                .addUrlParams("teamId",teamId)
                .addUrlParams("date",dateStr)
                .addUrlParams("page",""+index)
                .addUrlParams("pageSize",""+size);
        LMApiRequester requester= new LMApiRequester(LMApiRequester.Method.GET,paramModel,reply(callback, LMListResponse.class, LMTeamMemberBean.class),this);
        enqueueRequester(requester);
    }

    /**
     * A GET with only default headers; the reply content is LMLeaderIncomeSummaryBean.
     */
    public void apiGetLeaderIncomeSummary(@NonNull BaseHttpCallback callback){
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.TEAM_LEADER_INCOME_SUMMARY)
                .addDefaultHeader();
        LMApiRequester requester= new LMApiRequester(LMApiRequester.Method.GET,paramModel,reply(callback, LMContentResponse.class, LMLeaderIncomeSummaryBean.class),this);
        enqueueRequester(requester);
    }


    /**
     * POST paged by the page and size url parameters, with no params added for the body.
     */
    public void apiGetLeaderIncomeDetail(int pageIndex,int pageSize,@NonNull BaseHttpCallback callback){
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.TEAM_LEADER_INCOME_DETAIL)
                .addDefaultHeader()
                .addUrlParams("page",String.valueOf(pageIndex))
                .addUrlParams("size",String.valueOf(pageSize));
        LMApiRequester requester= new LMApiRequester(LMApiRequester.Method.POST,paramModel,reply(callback, LMListResponse.class, LMLeaderIncomeDetailBean.class),this);
        enqueueRequester(requester);
    }

    /**
     * DELETE with the team id in the constructor map; the reply content is a String.
     */
    public void apiTeamLeaderDelTeam(@NonNull String teamId,@NonNull BaseHttpCallback callback){
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.TEAM_LEADER_DEL_TEAM,
                new MapBuilder().put("id",teamId).getMap())
                .addDefaultHeader();
        LMApiRequester requester= new LMApiRequester(LMApiRequester.Method.DELETE,paramModel,reply(callback, LMContentResponse.class, String.class),this);
        enqueueRequester(requester);
    }


    /**
     * DELETE with neither an id nor params; only the default headers go with it.
     */
    public void apiTeamMemberQuitTeam(@NonNull BaseHttpCallback callback){
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.TEAM_MEMBER_QUIT_TEAM)
                .addDefaultHeader();
        LMApiRequester requester= new LMApiRequester(LMApiRequester.Method.DELETE,paramModel,reply(callback, LMContentResponse.class, String.class),this);
        enqueueRequester(requester);
    }


    /**
     * POST with no params added; the reply items are LMInvitationFriendBean.
     */
    public void apiLoadInvitedUsersList(@NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.LOAD_INVITED_USERS_LIST)
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMListResponse.class, LMInvitationFriendBean.class), this);
        enqueueRequester(requester);
    }


    /**
     * Same reply type as apiLoadInvitedUsersList, with a fixed layer url parameter of 1.
     */
    public void apiLoadInvitedUsers(@NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.LOAD_INVITED_USERS)
                .addDefaultHeader()
                .addUrlParams("layer","1");
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMListResponse.class, LMInvitationFriendBean.class), this);
        enqueueRequester(requester);
    }

    /**
     * The constructor map key is _teamBuyingId.
     */
    public void apiGetGroupBuyDetail(@NonNull String _teamBuyingId,@NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.GET_GROUP_BUY_DETAIL,
                new MapBuilder().put("_teamBuyingId",_teamBuyingId).getMap())
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMContentResponse.class, LMGroupBuyDetailBean.class), this);
        enqueueRequester(requester);
    }


    /**
     * searchType, the page and the page size become url parameters by string concatenation.
     */
    public void apiLoadTeamBuyOrders(int type,int page,int pageSize,@NonNull BaseHttpCallback callback){
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.LOAD_BUYER_TEAMBUY_ORDERS)
                .addDefaultHeader()
                .addUrlParams("searchType",""+type)
                .addUrlParams("_currentPage",""+page)
                .addUrlParams("_pageSize",""+pageSize);
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMListResponse.class, LMOrderBean.class), this);
        enqueueRequester(requester);
    }


    public void apiGetGroupGoodsBrief(@NonNull String id,@NonNull BaseHttpCallback callback){
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.GET_GROUP_GOODS_BRIEF)
                .addDefaultHeader()
                .addUrlParams("productId",id);
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMContentResponse.class, LMGroupBuyProductBean.class), this);
        enqueueRequester(requester);
    }


    /**
     * Unlike apiRequestCreateOrder, the body is a single LMCreateOrderRequest, so onRequest takes
     * the Object overload of post.
     */
    public void apiRequestCreateGroupBuyOrder(String activityId , String teamBuyingId, LMCreateOrderRequest request, @NonNull BaseHttpCallback callback) {
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.REQUEST_CREATE_GROUP_BUY_ORDER)
                .addDefaultHeader()
                .addUrlParams("activityId",activityId)
                .addUrlParams("teamBuyingId",teamBuyingId);
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMContentResponse.class, LMCreateOrderBean.class), this).setObjParam(request);
        enqueueRequester(requester);
    }


    /**
     * shareFrom is fixed at 1 and shareToDetail at an empty string; shareTo and the group id come
     * from the caller.
     */
    public void apiAddGroupBuyShareRecord(@NonNull String teamBuyingId,@NonNull int shareTo,@NonNull BaseHttpCallback callback){
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.ADD_GROUP_BUY_SHARE_RECORD)
                .addDefaultHeader()
                .addParam("shareFrom",1)
                .addParam("shareTo",shareTo)
                .addParam("shareToDetail","")
                .addParam("teamBuyingId",teamBuyingId);
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMContentResponse.class, LMGroupBuyShareRecordBean.class), this);
        enqueueRequester(requester);
    }

    /**
     * The callback is passed without reply(), so its reply type comes only from the callback.
     */
    public void apiGetGroupBuyShareRecord(@NonNull String teamBuyingId,@NonNull BaseHttpCallback callback){
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.GET_GROUP_BUY_SHARE_RECORD)
                .addDefaultHeader()
                .addUrlParams("_teamBuyingId",teamBuyingId);
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, callback, this);
        enqueueRequester(requester);
    }

    /**
     * POST with only a url parameter and no params added for the body.
     */
    public void apiGetGroupBuyShareReward(@NonNull String teamBuyingId,@NonNull BaseHttpCallback callback){
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.GET_GROUP_BUY_SHARE_REWARD)
                .addDefaultHeader()
                .addUrlParams("teamBuyingId",teamBuyingId);
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.POST, paramModel, reply(callback, LMContentResponse.class, LMGroupBuyRewardBean.class), this);
        enqueueRequester(requester);
    }


    /**
     * Sent as a GET with both ids as url parameters; the reply is read as LMGroupBuyDetailBean,
     * the same type as apiGetGroupBuyDetail.
     */
    public void apiCreateEmptyGroup(@NonNull String activityId,@NonNull String activityProductId,@NonNull BaseHttpCallback callback){
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.CREATE_EMPTY_GROUP)
                .addDefaultHeader()
                .addUrlParams("activityId",activityId)
                .addUrlParams("activityProductId",activityProductId);
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMContentResponse.class, LMGroupBuyDetailBean.class), this);
        enqueueRequester(requester);
    }

    /**
     * The order id goes under the key orderId in the constructor map.
     */
    public void apiGetGroupBuyOrderDetail(@NonNull String orderId,@NonNull BaseHttpCallback callback){
        LMApiParamModel paramModel = new LMApiParamModel(LMApiCollecter.API.GET_GROUP_BUY_ORDER_DETAIL,
                new MapBuilder().put("orderId",orderId).getMap())
                .addDefaultHeader();
        LMApiRequester requester = new LMApiRequester(LMApiRequester.Method.GET, paramModel, reply(callback, LMContentResponse.class, LMGroupBuyOrderDetailBean.class), this);
        enqueueRequester(requester);
    }

    /**
     * Shows the response's detail description as a centered toast, or a fixed text when response
     * is null.
     */
    public void handleApiResponseError(Context mContext, LMBaseResponse response) {
        ToastUtil.showCenter(mContext,null == response ? "response = null" : response.getDetailDescription());
    }

    /**
     * Routes an error to the UI: a null error falls back to a toast of the error response, a token
     * error opens the login screen, and every other type gets a modal dialog with the error code
     * and message.
     */
    public void handleApiError(Context context, ApiError error, LMErrorResponse response) {
        if (null == error) {
            ToastUtil.showCenter(context, null == response ? "response = null" : response.getErrorDescription());
            return;
        }
        switch (error.getType()) {
            case ERROR_TOKEN_ILLEGAL:
                // ERROR_TOKEN_ILLEGAL is what onCheckAuthorization delivers for a missing token
                // and for a failed refresh, so both cases end up on the login screen.
                context.startActivity(LoginActivity.startAction(context, null));
                break;
            default: {
                // The dialog is titled with the error type's enum name, and setCancelable(false)
                // means only the close button dismisses it.
                AlertDialog.Builder builder
                        = new AlertDialog.Builder(context);
                StringBuffer sb = new StringBuffer();
                sb.append("\n[code]:" + error.getResponseCode());
                sb.append("\n[msg]:" + error.getMessage());
                // Building and showing the dialog is wrapped so that a context that cannot show a
                // window only prints the stack trace instead of throwing to the caller.
                try {
                    builder.setTitle(error.getType().name())
                            .setMessage(sb.toString())
                            .setCancelable(false)
                            .setPositiveButton(context.getString(R.string.str_close),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }

        }
    }
}
