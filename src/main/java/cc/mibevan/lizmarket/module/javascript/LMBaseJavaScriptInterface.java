/*
 * Base for objects that page JavaScript in a WebView can reach, and that Java can use to call back
 * into the page. A subclass registers a WebView, and the two jsi methods build a "javascript:"
 * string that calls a page function with one string argument and run it through
 * evaluateJavascript. One lock guards the registered flag and the WebView, so calls made before
 * registration or after destroy are dropped. Calls made off the main thread are posted to a
 * main-looper Handler, because a WebView must be driven from the UI thread.
 */
package cc.mibevan.lizmarket.module.javascript;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import cc.mibevan.lizmarket.utils.JLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LMBaseJavaScriptInterface {
    protected String moduleName;
    /**
     * getClass() is resolved at runtime, so the tag names the concrete subclass and not this base
     * class.
     */
    protected String TAG = "TLSDK TAG->" + this.getClass().getSimpleName();
    protected WebView mWebView;
    protected Context mContext;
    protected Handler mHandler;

    /**
     * Only the first registration sets this to true and only destroy clears it; both jsi methods
     * do nothing while it is false.
     */
    protected Boolean isRegistWebView = false;

    private final Object mRegistLock = new Object();

    protected LMBaseJavaScriptInterface(Context context) {
        mContext = context;
        // The Handler is bound to the main looper, so anything posted to it runs on the UI thread
        // whichever thread built this object.
        mHandler = new Handler(Looper.getMainLooper());
    }

    protected void registerJavascriptInterface(WebView webView) {
        synchronized (mRegistLock) {
            // A second call while registered leaves the first WebView in place.
            if (!isRegistWebView) {
                mWebView = webView;
                isRegistWebView = true;
            }
        }
    }

    /**
     * Returns null when params is not valid JSON, so callers must check for null.
     */
    protected JSONObject parseRecvParams(String params) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    // Escapes a value so it stays inside a single-quoted JavaScript string literal
    private static String escapeJsString(String s) {
        // Backslashes are replaced first; otherwise the backslashes added before quotes and line
        // breaks would be doubled again. Example: it's becomes it\'s.
        return s.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    public void jsiCallbackByFunction(final String param, String callback, final ValueCallback result) {
        JLog.T(TAG, "jsiCallback---> [param]:" + param + " [callback]:" + callback);

        // With a null or empty callback nothing runs and result is never invoked.
        if (TextUtils.isEmpty(callback)) return;

        // Example: param "a'b" and callback "onDone" give "javascript: var
        // callback=onDone;callback('a\'b');". A null or empty param passes ''. The callback text
        // is inserted as it is.
        final String js = "javascript: var callback=" + callback + ";callback('" + (TextUtils.isEmpty(param) ? "" : escapeJsString(param)) + "');";
        synchronized (mRegistLock) {
            if (isRegistWebView) {
                // On the main thread the script runs at once; from any other thread it is posted.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    mWebView.evaluateJavascript(js, result);
                } else {
                    // The flag is checked when the call is made, not again when the posted
                    // Runnable runs.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.evaluateJavascript(js, result);
                        }
                    });
                }
            }
        }
    }

    public void jsiCallFunction(final String param, final String function, final ValueCallback result) {
        JLog.T(TAG, "jsiCallback---> [param]:" + param + " [function]:" + function);

        if (TextUtils.isEmpty(function)) return;

        // Unlike jsiCallbackByFunction, this calls the function name directly: "show" and "x" give
        // "javascript: show('x');".
        final String js = "javascript: " + function + "('" + (TextUtils.isEmpty(param) ? "" : escapeJsString(param)) + "');";
        synchronized (mRegistLock) {
            if (isRegistWebView) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    mWebView.evaluateJavascript(js, result);
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.evaluateJavascript(js, result);
                        }
                    });
                }
            }
        }
    }

    /**
     * Only the flag is cleared; mWebView is left as it is, and a later registerJavascriptInterface
     * can set a new WebView.
     */
    public void destroy() {
        synchronized (mRegistLock) {
            if (isRegistWebView) {
                isRegistWebView = false;
            }
        }
    }
}
