/*
 * Bridge that exposes itself to page JavaScript under the global name "LizMarket" and forwards
 * each page call, as a raw string, to an OnH5JsiCallback supplied by the hosting screen.
 * createInstance stores the newest bridge in a static field that getInstance returns. Replies to
 * the page go through the base class's jsi methods once a WebView is registered.
 */
package cc.mibevan.lizmarket.module.javascript;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cc.mibevan.lizmarket.utils.JLog;

public class LMH5JavaScriptInterface extends LMBaseJavaScriptInterface {

    /**
     * Holds the most recently created bridge, and with it that bridge's Context and callback,
     * until the next createInstance replaces it.
     */
    private static LMH5JavaScriptInterface instance = null;
    /**
     * May be null; in that case every bridge method returns without doing anything.
     */
    private OnH5JsiCallback callback;

    private LMH5JavaScriptInterface(Context context, OnH5JsiCallback callback) {
        super(context);
        // This is the name scripts use, e.g. LizMarket.putPageProfile(str).
        moduleName = "LizMarket";

        this.callback = callback;
    }

    public static LMH5JavaScriptInterface getInstance() {
        return instance;
    }

    /**
     * Each call makes a new instance for the calling screen, so every WebView talks to its own
     * screen's callback. getInstance returns the latest one, or null until this has run.
     */
    public static LMH5JavaScriptInterface createInstance(Context context, OnH5JsiCallback callback) {
        synchronized (LMH5JavaScriptInterface.class) {
            instance = new LMH5JavaScriptInterface(context, callback);
        }

        return instance;
    }

    @Override
    public void registerJavascriptInterface(WebView webView) {
        super.registerJavascriptInterface(webView);
        // With a null WebView no JavaScript object is added, although the base call has already
        // run.
        if (webView != null) {
            JLog.T(TAG, "registerJavascriptInterface--->" + moduleName);
            // Assigned even when the base call kept an earlier WebView, so later jsi calls go to
            // the newest WebView.
            mWebView = webView;
            mWebView.addJavascriptInterface(this, moduleName);
        }
    }

    @JavascriptInterface
    public void putPageProfile(String data) {
        if (callback != null) {
            callback.onGetPageProfile(data);
        }
    }

    @JavascriptInterface
    public void onShowImgGallery(String data) {
        if (callback != null) {
            callback.onShowImgGallery(data);
        }
    }

    @JavascriptInterface
    public void onTokenRequest(String data) {
        if (callback != null) {
            callback.onTokenRequest(data);
        }
    }

    @JavascriptInterface
    public void onPageRoute(String data) {
        if (callback != null) {
            callback.onPageRoute(data);
        }
    }

    @JavascriptInterface
    public void onSaveImage(String data) {
        if (callback != null) {
            callback.onSaveImage(data);
        }
    }

    @JavascriptInterface
    public void onClickImage(String data) {
        if (callback != null) {
            callback.onClickImage(data);
        }
    }

    /**
     * Each method gets the string exactly as the page passed it, unparsed; parseRecvParams in the
     * base class can turn it into a JSONObject.
     */
    public interface OnH5JsiCallback {
        void onGetPageProfile(String data);

        void onShowImgGallery(String data);

        void onTokenRequest(String data);

        void onPageRoute(String data);

        void onSaveImage(String data);

        void onClickImage(String data);
    }

}
