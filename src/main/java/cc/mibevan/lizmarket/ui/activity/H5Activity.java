/*
 * Hosts a web page in a WebView and bridges it to native features: access-token hand-off, a WeChat
 * share sheet, an image gallery and in-app routing. initData reads the url, configures the WebView
 * (adding the access token to the user agent only for pages under the app's base web url) and
 * starts a polling thread that waits for the page to report its profile, while doAfterInit loads
 * the page. Calls from the page arrive through jsiCallback and reach the main thread either as
 * posted runnables or as messages to handler, which answers token requests and turns the reported
 * profile into a share menu button. Tapping that button asks the page for share data, and the
 * share buttons download the share image before sending a WeChat request.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMLoginBean;
import cc.mibevan.lizmarket.bean.LMWebViewShareBean;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.module.AppEnvironmentControler;
import cc.mibevan.lizmarket.module.WeChatManager;
import cc.mibevan.lizmarket.module.data.LMConstants;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.javascript.LMH5JavaScriptInterface;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.callback.FileDownloadCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.module.route.LMRouteManager;
import cc.mibevan.lizmarket.utils.BitmapUtil;
import cc.mibevan.lizmarket.utils.JLog;
import cc.mibevan.lizmarket.utils.PopupWindowUtil;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;
import cc.mibevan.lizmarket.utils.ViewUtil;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5页面的WebView Activity
 * <p>
 * Native在页面Load完成后调用：
 * javascript: onNativeLoad("Success");
 * <p>
 * H5页面在页面初始化后上报页面信息（Json），其中：
 * isNeedShare        : 本页面是否需要分享
 */

public class H5Activity extends BaseToolbarActivity implements View.OnClickListener {

    /**
     * Shown on page start, advanced by onProgressChanged and hidden on page finish; every update
     * is posted to the main-thread handler.
     */
    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Bottom share sheet built once in initSharePopup and shown only after the page returns a
     * parsable share payload.
     */
    private PopupWindow sharePopup;
    private View sharePopView;

    private LMH5JavaScriptInterface jsInterface;
    /**
     * Last share payload parsed from the page's onClickShare result; the share buttons read it,
     * and a failed parse resets it to null so they show the failure toast.
     */
    private LMWebViewShareBean shareBean;
    private LMCacheManager cacheManager;
    private LMNetApiManager netApiManager;

    /**
     * Taken from the intent extra "url" that startAction sets; it decides both what is loaded and
     * whether the token goes into the user agent.
     */
    private String url;

    /**
     * Written by onGetPageProfile before profileReady is set, so the volatile write of the flag
     * makes this value visible to the polling thread that reads it afterwards.
     */
    private String pageProfileData;
    /**
     * Polled every 500 ms by profileWaitThread; reset to false in initData so a fresh profile is
     * awaited each time a poller is started.
     */
    private volatile boolean profileReady = false;
    /**
     * Background poller that hands the page profile to handler as MSG_ON_GET_PAGE_PROFILE once
     * profileReady turns true.
     */
    private Thread profileWaitThread;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initView() {
        progressBar = (ProgressBar) findViewById(R.id.webview_progress);
        webView = (WebView) findViewById(R.id.webview);

        // The popup and its click wiring must exist before onClick can show it from the menu
        // button.
        initSharePopup();
    }

    @Override
    protected void initWindow() {
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(this, R.color.alpha_dark));
        setTitle("");
        setTitleColor(ContextCompat.getColor(this, R.color.black));
        setToolbarColor(ContextCompat.getColor(this, R.color.white));
        // Passing this as listener routes the back arrow into onClick's base_toolbar_navigation
        // case.
        setNavigationButton(R.drawable.ic_detail_nav_back_black, this);
    }

    private void initSharePopup() {
        // Inflated with a null parent because the popup, not an activity layout, owns this view.
        sharePopView = LayoutInflater.from(this).inflate(R.layout.pop_share_base, null);
        // All four share-sheet buttons report to the activity's onClick, which switches on the
        // view id.
        sharePopView.findViewById(R.id.share_to_wechat_friends_btn).setOnClickListener(this);
        sharePopView.findViewById(R.id.share_to_wechat_moments_btn).setOnClickListener(this);
        sharePopView.findViewById(R.id.share_create_img_btn).setOnClickListener(this);
        sharePopView.findViewById(R.id.share_cancel_btn).setOnClickListener(this);

        // Popup window
        sharePopup = PopupWindowUtil.createPop(
                this, sharePopView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Reads url and cacheManager, so initData must set both before calling this.
     */
    private void configureWebView() {
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Compatibility mode lets an HTTPS page load some HTTP sub-resources such as images,
            // available only from Lollipop on.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Enable support for zoom, or not
        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(true);
        settings.setBlockNetworkImage(false);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        //设置是否打开javascript弹出窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(false);
        settings.setBuiltInZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE); //不使用缓存
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDatabaseEnabled(false);
        settings.setAppCacheEnabled(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Remote inspection of the web content is switched on only when the app is built
        // debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // Builds the candidate user agent as the WebView default plus "; " and a JSON object, for
        // example a default agent followed by "; {"token":"abc"}"; org.json drops a key put with a
        // null value, so a missing token yields "; {}".
        StringBuffer userAgent= new StringBuffer(settings.getUserAgentString());
        JSONObject json = new JSONObject();
        try {
            json.put("token", cacheManager.getUserInfo().getAccessToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        userAgent.append("; " + json.toString());
        // Only the app's own pages get the access token in the user agent.
        if (url != null && url.startsWith(AppEnvironmentControler.getControler().getBaseWebViewUrl())) {
            settings.setUserAgentString(userAgent.toString());
        }

        // The callback object passed here is jsiCallback, so every call from the page lands in
        // that field's methods.
        jsInterface = LMH5JavaScriptInterface.createInstance(this, jsiCallback);
        registerJsInterface();

        // These client objects drive the progress bar, the title and the onNativeLoad call once a
        // page finishes.
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
    }

    @Override
    protected void initData() {
        // mIntent can be null, leaving url null; configureWebView then skips the user-agent token
        // and doAfterInit loads a null url.
        if(mIntent != null){
            url = mIntent.getStringExtra("url");
        }
        cacheManager = LMCacheManager.getCache();
        netApiManager = LMNetApiManager.getManager();

        // Called after url and the managers are set because the WebView setup reads all of them.
        configureWebView();

        // Stops a poller left from an earlier run so only one thread waits for the profile.
        if(profileWaitThread != null && profileWaitThread.isAlive()){
            profileWaitThread.interrupt();
        }

        profileReady = false;
        profileWaitThread = new Thread() {
            @Override
            public void run() {
                // The loop ends only when the page reports its profile or the thread is
                // interrupted; SystemClock.sleep swallows the interrupt but keeps the flag, so
                // isInterrupted sees it on the next pass.
                while(!profileReady){
                    if(isInterrupted()){
                        return;
                    }
                    SystemClock.sleep(500);
                }
                // pageProfileData is copied into the message bundle so handler works on the value
                // read at this moment.
                Message msg = new Message();
                msg.what = MSG_ON_GET_PAGE_PROFILE;
                Bundle bd = new Bundle();
                bd.putString("data", pageProfileData);
                msg.setData(bd);
                handler.sendMessage(msg);
            }
        };
        profileWaitThread.start();
    }

    @Override
    protected void doAfterInit() {
        // Loads the url that initData took from the intent extra.
        webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(webView != null){
            // Pauses and resumes the WebView with the activity so page timers and media follow the
            // screen's lifecycle.
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(webView != null){
            webView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Interrupting the poller matters when the page never reports a profile: otherwise the
        // thread loops every 500 ms for good and keeps a reference to this activity.
        if(profileWaitThread != null && profileWaitThread.isAlive()){
            profileWaitThread.interrupt();
        }
        // The JavaScript bridge is released before the WebView is destroyed.
        destroyJsInterface();
        if(webView!=null){
            webView.clearHistory();
            webView.clearCache(true);
            webView.destroy();
        }
        // A token refresh or share download may still have the progress dialog open when the
        // activity goes away.
        if(mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Callbacks may come off the main thread, so view changes are posted to the
            // main-looper handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                }
            });
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书错误时按默认处理，取消加载
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            JLog.T(TAG, "onPageFinished--->");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
            // Tells the page that native loading is done by calling its onNativeLoad function with
            // "Success"; the result is ignored.
            view.evaluateJavascript("javascript: onNativeLoad(\"Success\");", null);
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient(){
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The toolbar title follows the page's own title, and selecting the title view lets
            // long titles scroll if the layout allows it.
            setTitle(title);
            if (mTitle != null) {
                mTitle.setSelected(true);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            JLog.T(TAG, "onProgressChanged--->" + newProgress);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // newProgress runs 0 to 100 and is applied on the main thread.
                    progressBar.setProgress(newProgress);
                }
            });
        }
    };

    /**
     * 注册Native给H5调用的接口
     */
    private void registerJsInterface(){
        // Exposes the native methods to the page's scripts; configureWebView calls this before any
        // url is loaded.
        jsInterface.registerJavascriptInterface(webView);
    }

    /**
     * 解注册
     */
    private void destroyJsInterface(){
        // Guarded because onDestroy can run without configureWebView having created the interface.
        if(jsInterface != null){
            jsInterface.destroy();
        }
    }

    /*******************************************************************
     * Static Methods
     ******************************************************************/
    public static Intent startAction(Context mContext, String url) {
        // Only builds the intent; the caller must start it, and the url extra becomes the page
        // this activity loads.
        Intent intent = new Intent(mContext, H5Activity.class);
        intent.putExtra("url", url);
        return intent;
    }

    /*******************************************************************
     * Abstract Methods
     ******************************************************************/
    @Override
    protected int getCustomToolbarId() {
        // The navigation and menu ids returned by these overrides are the same ids onClick
        // switches on.
        return R.id.base_toolbar;
    }

    @Override
    protected int getCustomNavigationLayoutRes() {
        return R.id.base_toolbar_navigation;
    }

    @Override
    protected int getCustomMenuLayoutRes() {
        return R.id.base_toolbar_menu;
    }

    @Override
    protected int getCustomTitleRes() {
        return R.id.base_toolbar_title;
    }

    /*******************************************************************
     * Hooks & Callbacks
     ******************************************************************/
    @Override
    public void onClick(View v) {
        // One handler covers the toolbar back and share buttons and the share-sheet buttons; any
        // other id, including the cancel button, falls through to default.
        switch (v.getId()){
            case R.id.base_toolbar_navigation:
                if(webView != null){
                    // Back walks the WebView history first and closes the activity only when no
                    // earlier page remains.
                    if(webView.canGoBack()){
                        webView.goBack();
                    }else{
                        finish();
                    }
                }
                break;
            case R.id.base_toolbar_menu:
                // 调用分享触发接口
                if(webView != null){
                    // Asks the page for its share payload; the value arrives as the JSON encoding
                    // of what onClickShare returns, so a function that returns nothing gives
                    // "null".
                    webView.evaluateJavascript("javascript: onClickShare(\"\");", new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object o) {
                            handleShareResult((String) o);
                        }

                        public void handleShareResult(String value){
                            JLog.T(TAG, "onClickShare return--->" + value);
                            // An empty result means no share data, so the sheet is not shown.
                            if(TextUtils.isEmpty(value)){
                                return;
                            }

                            try {
                                // For a result of "null" Gson returns null, so shareBean stays
                                // null and the popup is not shown; malformed JSON is caught below.
                                shareBean = new Gson().fromJson(value, LMWebViewShareBean.class);
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                                shareBean = null;
                                return;
                            }
                            if (shareBean != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Shown on the main thread with a slide-up animation,
                                        // while the activity background is dimmed to 40 percent
                                        // alpha.
                                        sharePopup.setAnimationStyle(R.style.AnimPopBottomIn);
                                        sharePopup.showAtLocation(sharePopView, Gravity.BOTTOM, 0, 0);
                                        ViewUtil.setBackgroundAlpha((Activity) mContext, 0.4f);
                                    }
                                });
                            }
                        }
                    });
                }
                break;
            case R.id.share_to_wechat_friends_btn:
                // share to WeChat friends
                if(shareBean != null && shareBean.getContent() != null){
                    if(TextUtils.isEmpty(shareBean.getContent().getImgUrl()) ||
                            TextUtils.isEmpty(shareBean.getContent().getLink()) ||
                            TextUtils.isEmpty(shareBean.getContent().getTitle())){
                        ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                    }else{
                        // Start share and get bitmap
                        showProgress();
                        // The share image is downloaded to a fixed path in the internal downloads
                        // folder, the same path the moments branch uses.
                        LMNetApiManager.getManager().getFile(shareBean.getContent().getImgUrl(), true,
                                new FileDownloadCallback(LMConstants.PATH_INTERNAL_DOWNLOADS + File.separator + "invitation.jpg") {
                                    @Override
                                    public void onError(Request request, ApiError e, Object o) {
                                        handleDownloadError(request, e, (LMErrorResponse) o);
                                    }

                                    @Override
                                    public void onResponse(Object o) {
                                        handleFileReady((File) o);
                                    }

                                    public void handleFileReady(File file) {
                                        dismissProgress();

                                        // A null file dismisses the progress dialog with no toast
                                        // and no share request.
                                        if(file != null){
                                            Bitmap productBmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                                            // The decoded image is reduced to a thumbnail before
                                            // going into the WeChat request.
                                            productBmp = BitmapUtil.getImageThumbnail(productBmp);
                                            // The payload type chooses the request: "miniprogram",
                                            // "h5" or "image"; any other type shows the
                                            // share-failed toast, and this branch always passes 0
                                            // as the last argument.
                                            if(TextUtils.equals(shareBean.getType(), "miniprogram")){
                                                // 2. Share to WeChat MiniProgram
                                                WeChatManager.getManager().request(
                                                        WeChatManager.getManager()
                                                                .createShareWeChatMiniProgramReq(shareBean.getContent().getLink(), productBmp,
                                                                        shareBean.getContent().getTitle(), shareBean.getContent().getDesc(), 0));
                                            }else if(TextUtils.equals(shareBean.getType(), "h5")){
                                                // 3. Share to WeChat Web
                                                WeChatManager.getManager().request(
                                                        WeChatManager.getManager()
                                                                .createShareWeChatWebH5Req(shareBean.getContent().getLink(), shareBean.getContent().getTitle(),
                                                                        shareBean.getContent().getDesc(), productBmp, 0));
                                            }else if(TextUtils.equals(shareBean.getType(), "image")){
                                                // 4. Share to WeChat Picture
                                                WeChatManager.getManager().request(
                                                        WeChatManager.getManager()
                                                                .createShareWeChatSharePictureReq(productBmp, shareBean.getContent().getTitle(),
                                                                        shareBean.getContent().getDesc(), 0));
                                            }else{
                                                ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                                            }
                                        }
                                    }

                                    // Any download error ends the share with the progress dialog
                                    // closed and the failure toast.
                                    public void handleDownloadError(Request request, ApiError error, LMErrorResponse response) {
                                        dismissProgress();
                                        ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                                    }
                                });
                    }
                }else{
                    ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                }
                break;
            case R.id.share_to_wechat_moments_btn:
                // share to WeChat moments
                if(shareBean != null && shareBean.getContent() != null){
                    // Moments does not accept the "miniprogram" type and shows a not-supported
                    // toast before any field check or download.
                    if(TextUtils.equals(shareBean.getType(), "miniprogram")){
                        ToastUtil.showCenter(mContext, getString(R.string.str_not_support_yet));
                    }else{
                        if(TextUtils.isEmpty(shareBean.getContent().getImgUrl()) ||
                                TextUtils.isEmpty(shareBean.getContent().getLink()) ||
                                TextUtils.isEmpty(shareBean.getContent().getTitle())){
                            ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                        }else{
                            // Start share and get bitmap
                            showProgress();
                            // Same download and thumbnail path as the friends branch, but only
                            // "h5" and "image" are handled here and the last request argument is
                            // 1.
                            LMNetApiManager.getManager().getFile(shareBean.getContent().getImgUrl(), true,
                                    new FileDownloadCallback(LMConstants.PATH_INTERNAL_DOWNLOADS + File.separator + "invitation.jpg") {
                                        @Override
                                        public void onError(Request request, ApiError e, Object o) {
                                            handleDownloadError(request, e, (LMErrorResponse) o);
                                        }

                                        @Override
                                        public void onResponse(Object o) {
                                            handleFileReady((File) o);
                                        }

                                        public void handleFileReady(File file) {
                                            dismissProgress();

                                            if(file != null){
                                                Bitmap productBmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                                                productBmp = BitmapUtil.getImageThumbnail(productBmp);
                                                if(TextUtils.equals(shareBean.getType(), "h5")){

                                                    // 3. Share to WeChat Web
                                                    WeChatManager.getManager().request(
                                                            WeChatManager.getManager()
                                                                    .createShareWeChatWebH5Req(shareBean.getContent().getLink(), shareBean.getContent().getTitle(),
                                                                            shareBean.getContent().getDesc(), productBmp, 1));
                                                }else if(TextUtils.equals(shareBean.getType(), "image")){
                                                    // 4. Share to WeChat Picture
                                                    WeChatManager.getManager().request(
                                                            WeChatManager.getManager()
                                                                    .createShareWeChatSharePictureReq(productBmp, shareBean.getContent().getTitle(),
                                                                            shareBean.getContent().getDesc(), 1));
                                                }else{
                                                    ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                                                }
                                            }
                                        }

                                        public void handleDownloadError(Request request, ApiError error, LMErrorResponse response) {
                                            dismissProgress();
                                            ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                                        }
                                    });
                        }
                    }
                }else{
                    ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the toolbar back button: step back in page history, otherwise close.
        if(webView.canGoBack()){
            webView.goBack();
        }else{
            finish();
        }
    }

    /*******************************************************************
     * Inner Classes or Interfaces
     ******************************************************************/
    private LMH5JavaScriptInterface.OnH5JsiCallback jsiCallback = new LMH5JavaScriptInterface.OnH5JsiCallback() {

        @Override
        public void onGetPageProfile(String data) {
            JLog.T(TAG, "putPageProfile--->" + data);
            // The data must be stored before profileReady is set; the polling thread reads it as
            // soon as it sees the flag.
            pageProfileData = new String(data);
            profileReady = true;
        }

        @Override
        public void onShowImgGallery(String data) {
            JLog.T(TAG, "onShowImgGallery--->" + data);
            // Expects data like {"currentIndex":1,"imgUrls":["a","b"]}, which opens the gallery at
            // index 1 with two urls; a missing key or bad JSON is only printed.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(data);
                        int currentIndex = json.getInt("currentIndex");
                        JSONArray jArr = json.getJSONArray("imgUrls");
                        ArrayList<String> urls = new ArrayList<>();
                        for(int i=0, len=jArr.length(); i<len;i++){
                            urls.add(jArr.getString(i));
                        }
                        openImageGallery(currentIndex, urls);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onTokenRequest(String data) {
            JLog.T(TAG, "onTokenRequest--->" + data);
            // Token requests go through handler as MSG_ON_TOKEN_REQUEST so the check and any
            // refresh run on the main thread.
            Message msg = new Message();
            msg.what = MSG_ON_TOKEN_REQUEST;
            Bundle bd = new Bundle();
            bd.putString("data", data);
            msg.setData(bd);
            handler.sendMessage(msg);
        }

        @Override
        public void onPageRoute(String data) {
            JLog.T(TAG, "onPageRoute--->" + data);
            // Expects {"route": "..."} and passes the route string to LMRouteManager on the main
            // thread; JSON without "route" is only printed.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(data);
                        String route = json.getString("route");
                        LMRouteManager.parseRoute(mContext, route);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onSaveImage(String data) {

        }

        @Override
        public void onClickImage(String data) {

        }
    };

    /**
     * Values of msg.what that handler switches on; token requests come from onTokenRequest and
     * profiles from the polling thread.
     */
    public static final int MSG_ON_TOKEN_REQUEST = 1;
    public static final int MSG_ON_GET_PAGE_PROFILE = 2;

    /**
     * Bound to the main looper, so its messages and posted runnables run on the UI thread whatever
     * thread sends them.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case MSG_ON_TOKEN_REQUEST:
                    JLog.T(TAG, "handleMessage--->MSG_ON_TOKEN_REQUEST");
                    // 获取AccessToken接口, 有效性检查和刷新
                    try {
                        String data = msg.getData().getString("data");
                        // The request must carry an int "code" and a boolean "isTokenInvalid";
                        // either missing throws and the request goes unanswered.
                        JSONObject json = new JSONObject(data);
                        final int code = json.getInt("code");
                        boolean isInvalid = json.getBoolean("isTokenInvalid");
                        // A still-valid token is returned at once to the page's onGetToken as
                        // {"token":..., "code":...}, echoing the page's code so it can match the
                        // reply.
                        if(!isInvalid){
                            JSONObject send = new JSONObject();
                            try {
                                send.put("token", cacheManager.getUserInfo().getAccessToken());
                                send.put("code", code);
                                jsInterface.jsiCallFunction(send.toString(), "onGetToken", null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else{
                            // Refresh token
                            showProgress();
                            // An invalid token triggers a refresh call, and the page gets an
                            // answer only if the refresh succeeds.
                            netApiManager.apiRefreshAccessToken(new CommonHttpCallback() {
                                @Override
                                public void onError(Request request, ApiError e, Object o) {
                                    handleRefreshError(request, e, (LMErrorResponse) o);
                                }

                                @Override
                                public void onResponse(Object o) {
                                    handleRefreshSuccess((LMLoginBean) o);
                                }

                                public void handleRefreshError(Request request, ApiError error, LMErrorResponse errorResponse) {
                                    dismissProgress();
                                    JLog.saveLog(TAG, "Token refresh failed--->" + error.getMessage());
                                    // A network error leaves the stored login as it is; any other
                                    // refresh error clears it, locking on the user info object
                                    // while doing so.
                                    if (error.getType() != ApiError.ErrorType.ERROR_NETWORK_ERROR) {
                                        synchronized (cacheManager.getUserInfo()) {
                                            cacheManager.getUserInfo().doLogoutClear();
                                        }
                                    }
                                    ToastUtil.showCenter(mContext, mContext.getString(R.string.str_token_expired));
                                }

                                public void handleRefreshSuccess(LMLoginBean response) {
                                    dismissProgress();
                                    // Refresh success, handle the user info
                                    cacheManager.getUserInfo().setAccessToken(response.getAccess_token());
                                    cacheManager.getUserInfo().setExpiresIn(response.getExpires_in());
                                    cacheManager.getUserInfo().setRefreshToken(response.getRefresh_token());
                                    cacheManager.getUserInfo().setScope(response.getScope());
                                    cacheManager.getUserInfo().setTokenType(response.getToken_type());
                                    cacheManager.getUserInfo().setLoginTime(System.currentTimeMillis());

                                    JSONObject send = new JSONObject();
                                    try {
                                        send.put("token", response.getAccess_token());
                                        // The code from the original request is captured in the
                                        // final local, so the reply matches the request that
                                        // caused the refresh.
                                        send.put("code", code);
                                        jsInterface.jsiCallFunction(send.toString(), "onGetToken", null);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    JLog.saveLog(TAG, "Token refresh success");
                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case MSG_ON_GET_PAGE_PROFILE:
                    JLog.T(TAG, "handleMessage--->MSG_ON_GET_PAGE_PROFILE");
                    // 获取分享基本信息接口
                    String data = msg.getData().getString("data", "{}");
                    try {
                        JSONObject json = new JSONObject(data);
                        boolean isNeedShare = json.getBoolean("isNeedShare");
                        if(isNeedShare){
                            // Showing the share icon with this as listener routes taps to
                            // onClick's base_toolbar_menu case, which asks the page for share
                            // data.
                            setMenuButton(R.drawable.ic_detail_nav_share_black, H5Activity.this);
                        }else{
                            // -1 with a null listener hides the share button when the page does
                            // not want sharing.
                            setMenuButton(-1, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        setMenuButton(-1, null);
                    }
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    private void openImageGallery(int position, ArrayList<String> urls){
        // Launches ImagePagerActivity with the url list under "image_urls" and the start position
        // under "image_index".
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        mContext.startActivity(intent);
    }
}
