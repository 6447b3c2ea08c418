/*
 * Opens a feedback web page inside a WebView, sending the signed-in user's profile and device
 * details as a form body on the first load. initView sets up the toolbar, enables JavaScript and
 * DOM storage, builds the URL-encoded body from LMCacheManager user info and DeviceInfoUtil
 * values, and posts it. A WebViewClient ties the progress indicator to page start and finish. Both
 * the toolbar back button and the hardware back key step back through the web history before
 * leaving the screen.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.utils.DeviceInfoUtil;
import cc.mibevan.lizmarket.utils.StatusBarUtil;

public class FeedbackActivity extends BaseToolbarActivity {
    private WebView webView;
    /**
     * Appended to the support page path to form the address that receives the post.
     */
    private final int supportProductId = 23576;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initWindow() {

    }

    @Override
    protected void initView() {
        setTitle(R.string.title_feedback);
        setTitleColor(ContextCompat.getColor(mContext, R.color.black_444444));
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(mContext, R.color.alpha_dark));
        setToolbarColor(getResources().getColor(R.color.white));
        setNavigationButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back within the page history first; the activity finishes only when there
                // is no page left to go back to.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        // 初始化webview
        webView = (WebView) findViewById(R.id.feedback_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        // 传递post参数
        String nickname = LMCacheManager.getCache().getUserInfo().getPersonalPreview().getName();
        String headimgurl = LMCacheManager.getCache().getUserInfo().getPersonalPreview().getLogoPath();
        String openid = LMCacheManager.getCache().getUserInfo().getUserId();
        String imei = DeviceInfoUtil.getIMEI(mContext);
        // The client info value is a fixed prefix followed by the phone brand.
        String deviceType = " android  " + DeviceInfoUtil.getPhoneBrand();
        // Joining with an empty string turns a null version name into the text "null".
        String appVersion = "" + DeviceInfoUtil.getVersionName(mContext);
        String os = DeviceInfoUtil.getPhoneModel();
        String osVersion = DeviceInfoUtil.getBuildVersion();
        String netType = DeviceInfoUtil.getNetworkName(DeviceInfoUtil.getNetworkState(mContext));

        // Values are URL encoded as UTF-8 and joined as key and value pairs separated by &. They
        // are sent as bytes in the platform default charset.
        String postString = "nickname" + "=" + encodeValue(nickname)
                            + "&" + "avatar" + "=" + encodeValue(headimgurl)
                            + "&" + "openid" + "=" + encodeValue(openid)
                            + "&" + "clientInfo" + "=" + encodeValue(deviceType)
                            + "&" + "imei" + "=" + encodeValue(imei)
                            + "&" + "clientVersion" + "=" + encodeValue(appVersion)
                            + "&" + "os" + "=" + encodeValue(os)
                            + "&" + "osVersion" + "=" + encodeValue(osVersion)
                            + "&" + "netType" + "=" + encodeValue(netType);

        String web = "https://support.qq.com/product/" + supportProductId;
        // postUrl sends the encoded body as a POST request to the page address.
        webView.postUrl(web, postString.getBytes());
        // Progress shows at every page start and hides at every finish, so navigation inside the
        // page also shows the indicator.
        webView.setWebViewClient(new WebViewClient() {
          @Override public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
              dismissProgress();
          }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgress();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Works like the toolbar back button: the back key is consumed while the WebView has
        // history, and otherwise the activity's default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }


    @Override
    protected void initData() {

    }

    @Override
    protected void doAfterInit() {

    }

    @Override
    protected int getCustomToolbarId() {
        return R.id.base_toolbar;
    }

    @Override
    protected int getCustomTitleRes() {
        return R.id.base_toolbar_title;
    }

    @Override
    protected int getCustomNavigationLayoutRes() {
        return R.id.base_toolbar_navigation;
    }

    @Override
    protected int getCustomMenuLayoutRes() {
        return R.id.base_toolbar_menu;
    }

    /**
     * String.valueOf turns a null value into the text "null" before encoding. Spaces become + and
     * other reserved characters become %XX escapes. Every Java platform must support UTF-8, so the
     * catch is not expected to run.
     */
    private static String encodeValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
