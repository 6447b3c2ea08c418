/*
 * Runs the launch screen. Once the storage permission is settled, a background task checks for an
 * app update, stores the server timestamp and fetches a splash ad, then the app moves on to the
 * guide, advertisement or main screen. enterNextScreen is reached from the splash ad callbacks,
 * from a three-second timer the task starts, and from the update dialogs after an optional update
 * is declined. It waits until at least 800 ms have passed since the task began. The navigated flag
 * lets only its first unblocked call navigate, while updateRequired holds navigation back during
 * an update prompt or download. Screen switches run on the main thread through handler messages.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cc.mibevan.lizmarket.BuildConfig;
import cc.mibevan.lizmarket.LizMarketApplication;
import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMAdLinkBean;
import cc.mibevan.lizmarket.bean.LMAppVersionBean;
import cc.mibevan.lizmarket.bean.LMRouteBean;
import cc.mibevan.lizmarket.bean.LMServerTimestampBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.module.data.LMConstants;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.callback.FileDownloadCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.dialog.DialogBuilder;
import cc.mibevan.lizmarket.ui.dialog.LMAppUpdateDialog;
import cc.mibevan.lizmarket.ui.dialog.LMUpdateAppDialog;
import cc.mibevan.lizmarket.utils.FileUtil;
import cc.mibevan.lizmarket.utils.JLog;
import cc.mibevan.lizmarket.utils.PermissionUtil;
import cc.mibevan.lizmarket.utils.StatusBarUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Request;

/**
 * 应用启动界面
 */

public class LauncherActivity extends BaseActivity {
    private LMCacheManager cacheManager;
    private LMNetApiManager netApiManager;

    /**
     * Elapsed-realtime mark taken when LaunchTask runs; enterNextScreen measures the minimum
     * splash time from it.
     */
    private long startTime;
    /**
     * Local path of a cached or downloaded ad picture; a non-empty value makes enterNextScreen
     * pick the advertisement screen, which also receives adLinkUrl.
     */
    private String adPicPath;
    private String adLinkUrl;

    /**
     * adPathLock guards adPicPath between the download callbacks and enterNextScreen,
     * navigationLock guards navigated, and updateLock guards updateRequired. checkAppVersion and
     * enterNextScreen are the two places that hold both of the latter, and both take updateLock
     * first, so the two never wait on each other in opposite order.
     */
    private ReentrantLock adPathLock;
    private ReentrantLock navigationLock;
    private ReentrantLock updateLock;

    private LMAppUpdateDialog appUpdateDialog;

    /**
     * minSplashDuration is the shortest time in ms the launch screen stays up. forceJumpDelay is
     * when the timer in LaunchTask calls enterNextScreen regardless of the network calls, so a
     * request that never answers still leads on.
     */
    private final long minSplashDuration = 800;
    private final long forceJumpDelay = 3 * 1000;

    /**
     * Bound to the main looper so the screen switches run on the UI thread, although
     * enterNextScreen can be called from the Timer's own thread. Each case fades to its screen and
     * finishes this one, so back does not return to the launcher.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LMConstants.MSG_WHAT_START_GUIDE_ACTIVITY:   // 新版首次启动，展示新手引导界面
                    startActivity(new Intent(mContext, GuideActivity.class));
                    overridePendingTransition(R.anim.fade_in_1200ms, R.anim.fade_out_1200ms);
                    finish();
                    break;
                case LMConstants.MSG_WHAT_START_ADVERTISEMENT_ACTIVITY:     // 展示广告界面
                    startActivity(AdvertisementActivity.startAction(LauncherActivity.this, adPicPath, adLinkUrl));
                    overridePendingTransition(R.anim.fade_in_1200ms, R.anim.fade_out_1200ms);
                    finish();
                    break;
                case LMConstants.MSG_WHAT_START_LOGIN_ACTIVITY:   // 跳转到登录界面
                    startActivity(LoginActivity.startAction(LauncherActivity.this, null));
                    overridePendingTransition(R.anim.fade_in_1200ms, R.anim.fade_out_1200ms);
                    finish();
                    break;
                case LMConstants.MSG_WHAT_START_MAIN_ACTIVITY:
                    startActivity(new Intent(LauncherActivity.this, MainActivity.class));
                    overridePendingTransition(R.anim.fade_in_1200ms, R.anim.fade_out_1200ms);
                    finish();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * navigated turns true once, inside enterNextScreen, and then stops every later navigation and
     * any late update prompt. updateRequired is true from the moment an update prompt is shown
     * until the user declines an optional update.
     */
    private boolean navigated = false;
    private boolean updateRequired = false;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_launcher;
    }

    @Override
    protected void initWindow() {
        StatusBarUtil.translucentStatusBar(this, true);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        cacheManager = LMCacheManager.getCache();
        netApiManager = LMNetApiManager.getManager();

        adPathLock = new ReentrantLock();
        navigationLock = new ReentrantLock();
        updateLock = new ReentrantLock();
    }

    @Override
    protected void doAfterInit() {
        // Logging is set up only after write permission is granted. Otherwise the result arrives
        // in onRequestPermissionResult, which starts the launch task whether or not permission was
        // given, so a denial does not stop the app from moving on.
        if (PermissionUtil.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            JLog.init(LMConstants.PATH_LOG, 7, true);
            new Thread(new LaunchTask()).start();
        } else {
            PermissionUtil.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    LMConstants.PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    protected void onRequestPermissionResult(int requestCode, @NonNull String permission, boolean isGranted) {
        if (LMConstants.PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE == requestCode
                && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            if (isGranted) {
                JLog.init(LMConstants.PATH_LOG, 7, true);
                JLog.saveLog(TAG, "Grant permission: " + permission);
            } else {
                JLog.E(TAG, "Deny permission: " + permission);
            }
            new Thread(new LaunchTask()).start();
        }
    }

    /**
     * Runs on its own thread. The timer is scheduled before any request, so navigation is still
     * attempted at 3000 ms even if the version check and splash ad calls never reach
     * enterNextScreen, for example when both fail.
     */
    private class LaunchTask implements Runnable {
        @Override
        public void run() {
            startTime = SystemClock.elapsedRealtime();
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    enterNextScreen();
                }
            }, forceJumpDelay);

            checkAppVersion();
            fetchServerTimestamp();
            loadExtraData();
            fetchSplashAd();
        }
    }

    private void checkAppVersion() {
        netApiManager.apiCheckAppVersion(new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError apiError, Object errorResponse) {
                handleVersionError(request, apiError, (LMErrorResponse) errorResponse);
            }

            @Override
            public void onResponse(Object response) {
                handleVersionResponse((LMContentResponse<LMAppVersionBean>) response);
            }

            public void handleVersionResponse(LMContentResponse<LMAppVersionBean> response) {
                if (response != null && TextUtils.equals("100", response.getResultCode())) {
                    final LMAppVersionBean appVersion = response.getResultContent();
                    // An update is offered only when the server's version code exceeds the
                    // hard-coded 48, which the log line below labels local.
                    if (null != appVersion && appVersion.getVersionCode() > 48) {
                        // The check of navigated and the setting of updateRequired happen while
                        // updateLock is held. Either navigation has already happened and no prompt
                        // appears, or the flag is set before any later enterNextScreen call can
                        // read it, and that call then returns without navigating.
                        updateLock.lock();
                        navigationLock.lock();
                        boolean alreadyNavigated = navigated;
                        navigationLock.unlock();
                        if (alreadyNavigated) {
                            updateLock.unlock();
                            return;
                        }
                        updateRequired = true;
                        updateLock.unlock();
                        // The second button reads quit when the server's minimum version code is
                        // above 48, which makes the update mandatory, and next time otherwise.
                        Dialog dialog = DialogBuilder.createUpdateAppDialog(mContext,
                                getString(R.string.str_update_to_new_version),
                                appVersion.getDescription(),
                                getString(R.string.str_update_now),
                                appVersion.getMinVersionCode() > 48
                                        ? getString(R.string.str_quit) : getString(R.string.str_next_time),
                                new LMUpdateAppDialog.LMUpdateAppClickListener() {
                                    @Override
                                    public void update(Dialog dlg) {
                                        startAppDownload(appVersion);
                                        dlg.dismiss();
                                    }

                                    @Override
                                    public void notUpdate(Dialog dlg) {
                                        dlg.dismiss();
                                        JLog.E(TAG, "server:" + appVersion.getMinVersionCode() + " local:48");
                                        // Declining a mandatory update quits the app. Declining an
                                        // optional one clears updateRequired and calls
                                        // enterNextScreen, which navigates only if nothing has
                                        // navigated yet.
                                        if (appVersion.getMinVersionCode() > 48) {
                                            LizMarketApplication.getApp().quitApp(true);
                                        } else {
                                            updateLock.lock();
                                            updateRequired = false;
                                            updateLock.unlock();
                                            enterNextScreen();
                                        }
                                    }
                                });
                        // The prompt cannot be cancelled by back or an outside touch, so one of
                        // its two buttons decides what happens next.
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
            }

            public void handleVersionError(Request request, ApiError apiError, LMErrorResponse errorResponse) {

            }
        });
    }

    /**
     * Shows a progress dialog and downloads the APK into the internal downloads folder under the
     * file name parsed from its URL. The dialog state is 1 when the server's minimum version code
     * is above 48 and 0 otherwise. updateRequired stays true through the download, so the timer
     * and the ad callbacks cannot navigate away meanwhile.
     */
    private void startAppDownload(final LMAppVersionBean appVersion) {
        appUpdateDialog = LMAppUpdateDialog.create(mContext);
        appUpdateDialog.setCancled(false, false);
        appUpdateDialog.setStateAppUpdate(appVersion.getMinVersionCode() > 48 ? 1 : 0);
        // After a failed download the right button retries it in a new dialog, and the left one
        // declines as the update prompt does: a mandatory update quits, an optional one goes on.
        appUpdateDialog.setOnRightClickListener(new LMAppUpdateDialog.onRightClickListener() {
            @Override
            public void onRightClick() {
                appUpdateDialog.dismiss();
                startAppDownload(appVersion);
            }
        });
        appUpdateDialog.setOnLeftClickListener(new LMAppUpdateDialog.OnLeftClickListener() {
            @Override
            public void onLeftClick(int state) {
                appUpdateDialog.dismiss();
                if (state == LMAppUpdateDialog.STATE_APP_UPDATE_FORCE) {
                    LizMarketApplication.getApp().quitApp(true);
                } else {
                    updateLock.lock();
                    updateRequired = false;
                    updateLock.unlock();
                    enterNextScreen();
                }
            }
        });
        netApiManager.getFile(appVersion.getAppUrl(), true,
                new FileDownloadCallback(LMConstants.PATH_INTERNAL_DOWNLOADS + File.separator +
                        FileUtil.parseFileNameFromUrl(appVersion.getAppUrl())) {
                    @Override
                    public void onError(Request request, ApiError apiError, Object errorResponse) {
                        handleApkError(request, apiError, (LMErrorResponse) errorResponse);
                    }

                    @Override
                    public void onResponse(Object response) {
                        handleApkResponse((File) response);
                    }

                    public void handleApkResponse(File response) {
                        // A null file, or one that fails isSignedLikeThisApp, switches the dialog
                        // to its failed state, where the retry and decline buttons set above take
                        // over.
                        if (null == response || !isSignedLikeThisApp(response)) {
                            appUpdateDialog.downloadFailed();
                            return;
                        }
                        // Hands the APK to the system installer as a new task, then quits this
                        // app.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(response), "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        LizMarketApplication.getApp().quitApp(true);
                    }

                    public void handleApkError(Request request, ApiError apiError, LMErrorResponse errorResponse) {
                        appUpdateDialog.downloadFailed();
                    }

                    @Override
                    public void onProgress(float progress) {
                        JLog.E(TAG, "onProgress--->" + progress);
                        // progress is treated as a fraction: 0.42 becomes 42, and anything above
                        // 1.0 is capped at 100.
                        appUpdateDialog.setDownloadProgress(Math.min((int) (progress * 100), 100));
                    }
                });
        appUpdateDialog.show();
        appUpdateDialog.startDownload();
    }

    /**
     * Returns true only when the archive can be parsed, has at least one signature, declares this
     * app's package name, and has a signature array equal to the installed one element by element,
     * in the same order. An unparseable file, an empty signature list or a failed lookup of the
     * installed package all give false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            return getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void loadExtraData() {

    }

    private void fetchServerTimestamp() {
        netApiManager.apiGetServerTimestamp(new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError apiError, Object errorResponse) {
                handleTimestampError(request, apiError, (LMErrorResponse) errorResponse);
            }

            @Override
            public void onResponse(Object response) {
                handleTimestampResponse((LMContentResponse<LMServerTimestampBean>) response);
            }

            public void handleTimestampResponse(LMContentResponse<LMServerTimestampBean> response) {
                // The timestamp is cached only for result code "100" with content and a positive
                // value. Errors and other codes leave the cached value unchanged and do not affect
                // navigation.
                if (response != null && TextUtils.equals("100", response.getResultCode())
                        && null != response.getResultContent()) {
                    long timestamp = response.getResultContent().getTimestamp();
                    if (timestamp > 0) {
                        cacheManager.getNetDataCache().setServerTimestamp(timestamp);
                    }
                }
            }

            public void handleTimestampError(Request request, ApiError apiError, LMErrorResponse errorResponse) {

            }
        });
    }

    private void fetchSplashAd() {
        netApiManager.apiGetSplash(new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError apiError, Object errorResponse) {
                handleSplashError(request, apiError, (LMErrorResponse) errorResponse);
            }

            @Override
            public void onResponse(Object response) {
                handleSplashResponse((LMContentResponse<LMRouteBean>) response);
            }

            // Every branch but one ends in enterNextScreen: a failed call, a code other than
            // "100", an empty route, a blank picture URL, a cached picture, and a download that
            // succeeded or failed. When the first link item has no ad link the method returns
            // without navigating, and the three-second timer then moves on.
            public void handleSplashResponse(LMContentResponse<LMRouteBean> response) {
                if (response != null && TextUtils.equals("100", response.getResultCode())) {
                    LMRouteBean route = response.getResultContent();
                    if (null == route || null == route.getLinkItems() || route.getLinkItems().isEmpty()) {
                        enterNextScreen();
                    } else {    // 下载启动屏广告图片
                        // TODO 暂时只取广告列表中的第一个广告
                        LMAdLinkBean adLink = (LMAdLinkBean) route.getLinkItems().get(0).getLink();
                        if (null == adLink) {
                            return;
                        }
                        String adPicUrl = adLink.getPicUrl();
                        adLinkUrl = adLink.getLinkUrl();
                        if (TextUtils.isEmpty(adPicUrl)) {
                            /* 未获取到启动屏广告图片 url，直接进入下一屏 */
                            enterNextScreen();
                        } else {
                            /* 存在广告图片 url */
                            File picFile = new File(LMConstants.PATH_AD_PICTURE + File.separator + FileUtil.parseFileNameFromUrl(adPicUrl));
                            // The file name comes from the URL, so the same picture URL maps to
                            // the same file on each launch and a previous download is reused
                            // without a request.
                            if (picFile.exists() && picFile.isFile()) {
                                /* 广告图片已被下载 */
                                adPathLock.lock();
                                adPicPath = picFile.getAbsolutePath();
                                adPathLock.unlock();
                                enterNextScreen();
                            } else {
                                /* 广告图片未下载或下载错误，下载之 */
                                netApiManager.getFile(adPicUrl, false, new FileDownloadCallback(LMConstants.PATH_AD_PICTURE + File.separator + FileUtil.parseFileNameFromUrl(adPicUrl)) {
                                    @Override
                                    public void onError(Request request, ApiError apiError, Object errorResponse) {
                                        handleAdPicError(request, apiError, (LMErrorResponse) errorResponse);
                                    }

                                    @Override
                                    public void onResponse(Object response) {
                                        handleAdPicResponse((File) response);
                                    }

                                    public void handleAdPicResponse(File response) {
                                        // adPicPath is set only when the file exists. Navigation
                                        // follows either way and falls back to the main screen
                                        // when no picture was saved.
                                        if (response != null && response.exists()) {
                                            adPathLock.lock();
                                            adPicPath = response.getAbsolutePath();
                                            adPathLock.unlock();
                                        }

                                        enterNextScreen();
                                    }

                                    public void handleAdPicError(Request request, ApiError apiError, LMErrorResponse errorResponse) {
                                        enterNextScreen();
                                    }
                                });
                            }
                        }
                    }
                } else {
                    enterNextScreen();
                }
            }

            public void handleSplashError(Request request, ApiError apiError, LMErrorResponse errorResponse) {
                enterNextScreen();
            }
        });
    }

    /**
     * Sleeps the calling thread until minSplashDuration has passed since startTime. A call at 300
     * ms sleeps 500 ms, while the timer's call at 3000 ms gives max(0, 800 - 3000) = 0 and does
     * not sleep.
     */
    private void enterNextScreen() {
        long availableTime = SystemClock.elapsedRealtime() - startTime;
        long duration = Math.max(0, minSplashDuration - availableTime);
        if (duration > 0) {
            SystemClock.sleep(duration);
        }

        // A pending update makes the call return without navigating. Otherwise the first caller
        // sets navigated before releasing the locks, so two threads arriving together still start
        // only one screen, and every later caller returns.
        updateLock.lock();
        if (updateRequired) {
            updateLock.unlock();
        } else {
            navigationLock.lock();
            if (navigated) {
                navigationLock.unlock();
                updateLock.unlock();
            } else {
                navigated = true;
                navigationLock.unlock();
                updateLock.unlock();

                // The guide takes priority over the ad. With no guide needed, a non-empty
                // adPicPath selects the advertisement screen and anything else the main screen.
                // adPathLock is held while deciding, so a download callback cannot change the path
                // mid-check.
                if (isGuideRequired()) {
                    handler.sendEmptyMessage(LMConstants.MSG_WHAT_START_GUIDE_ACTIVITY);
                } else {
                    adPathLock.lock();
                    if (!TextUtils.isEmpty(adPicPath)) {
                        /* 存在广告图片，展示广告界面 */
                        handler.sendEmptyMessage(LMConstants.MSG_WHAT_START_ADVERTISEMENT_ACTIVITY);
                    } else {
                        handler.sendEmptyMessage(LMConstants.MSG_WHAT_START_MAIN_ACTIVITY);
                    }
                    adPathLock.unlock();
                }
            }
        }
    }

    private boolean isGuideRequired() {
        String guideShow = cacheManager.getProfileCache().getLastShowGuidePageVersion();
        // The guide shows unless the stored value equals the version name, and a null or empty
        // value counts as not shown. A new version name therefore shows the guide to every user
        // whose stored value differs.
        return TextUtils.isEmpty(guideShow) || !BuildConfig.VERSION_NAME.equals(guideShow);
    }
}
