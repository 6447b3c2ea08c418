/*
 * Drives the app's H5 screens and product screens under Robolectric by acting as the web page. It
 * feeds page events to the WebView's chrome and view clients, calls the window.LizMarket bridge
 * directly, and completes the onClickShare callback with share JSON. Each test opens screens
 * through open, which records their controllers in screens so closeScreens can tear down any still
 * alive after the test; close ends one early. Results are read back from the shadow WebView's last
 * loaded URL and evaluated script, the next started intent, toasts and the last broadcast, polling
 * with waitUntil wherever the app answers later.
 */
package cc.mibevan.lizmarket.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import cc.mibevan.lizijishi.wxapi.WXEntryActivity;
import cc.mibevan.lizmarket.AppTestBase;
import cc.mibevan.lizmarket.Login;
import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.module.data.LMConstants;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.data.cache.UserInfoCache;
import cc.mibevan.lizmarket.module.javascript.LMH5JavaScriptInterface;
import cc.mibevan.lizmarket.ui.activity.GroupBuyProductDetailActivity;
import cc.mibevan.lizmarket.ui.activity.H5Activity;
import cc.mibevan.lizmarket.ui.activity.ImagePagerActivity;
import cc.mibevan.lizmarket.ui.activity.MainActivity;
import cc.mibevan.lizmarket.ui.activity.ProductDetailActivity;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * H5 pages (H5Activity), the page bridge window.LizMarket, sharing from a page and sharing a
 * product. Robolectric's WebView runs no script and fetches nothing: the test plays the page's
 * part, calling the bridge's methods, handing the page's title (fetched from the stand-in) and the
 * value of onClickShare to the WebView's callbacks.
 */
public class WebShareTest extends AppTestBase {
    /**
     * Action expected on the broadcast sent after WeChat answers a share; the result code travels
     * in its "share_result" extra.
     */
    private static final String SHARE_RESPONSE = "cc.mibevan.lizmarket.ACTION.WECHAT_SHARE_RESPONSE";

    /**
     * Every controller opened by open, in opening order; closeScreens walks it after each test so
     * a screen a test leaves open is still taken down.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            // A screen already destroyed by close during the test is skipped, so it is not taken
            // through pause, stop and destroy a second time.
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
    }

    @Test
    public void inviteFriendsPageShowsItsTitleAndGoesBackThroughItsHistory() {
        Login.as(Login.SEED_PHONE);
        // Opened on the personal page so that the friends-invitation row exists to be clicked.
        MainActivity main = open(MainActivity.class, MainActivity.startAction(RuntimeEnvironment.getApplication(), MainActivity.PAGE_PERSONAL));
        click(main, R.id.personal_friends_invitation_layout);
        Intent next = nextScreen(main);
        String url = server.webBaseUrl() + "invitation";
        // The row must start H5Activity with the web base URL plus "invitation" in its "url"
        // extra.
        assertEquals(url, next.getStringExtra("url"));

        H5Activity page = open(H5Activity.class, next);
        ShadowWebView web = webOf(page, R.id.webview);
        assertEquals(url, web.getLastLoadedUrl());
        // The user agent must end with a JSON object holding the logged-in user's access token,
        // e.g. {"token":"abc"}, which is how a page on the app's own host receives it.
        assertTrue(((WebView) page.findViewById(R.id.webview)).getSettings().getUserAgentString()
                .endsWith("{\"token\":\"" + user().getAccessToken() + "\"}"));
        // a page of another host is not given the token
        H5Activity other = open(H5Activity.class, H5Activity.startAction(RuntimeEnvironment.getApplication(), "https://example.com/news"));
        assertFalse(((WebView) other.findViewById(R.id.webview)).getSettings().getUserAgentString().contains(user().getAccessToken()));
        // the page loads: the WebView hands on its title, then its end
        web.getWebChromeClient().onReceivedTitle(webView(page), titleOf(url));
        assertEquals("邀请好友", text(page, R.id.base_toolbar_title));
        web.getWebViewClient().onPageFinished(webView(page), url);
        idle();
        // Only after onPageFinished and a pass of the main looper does the screen tell the page it
        // has loaded.
        assertEquals("javascript: onNativeLoad(\"Success\");", web.getLastEvaluatedJavascript());

        // a link in the page opens another page in the same WebView; back returns, then closes
        web.pushEntryToHistory(url);
        web.pushEntryToHistory(server.webBaseUrl() + "userProtocol");
        click(page, R.id.base_toolbar_navigation);
        assertEquals(url, webView(page).getUrl());
        assertFalse(page.isFinishing());
        // Now at the first entry, so back has no page to return to and finishes the screen.
        page.onBackPressed();
        assertTrue(page.isFinishing());

        // the page never reported its profile: the screen's wait for it ends with the screen
        Thread profileWait = (Thread) field(page, "profileWaitThread");
        assertTrue(profileWait.isAlive());
        close(page);
        waitUntil(() -> !profileWait.isAlive());
    }

    @Test
    public void pageBridgeAnswersTheScreenThePageIsOn() {
        // Two H5 screens are open at once and the bridge is taken from the second, so the checks
        // show its calls reach only that screen.
        H5Activity first = open(H5Activity.class, H5Activity.startAction(RuntimeEnvironment.getApplication(), server.webBaseUrl() + "userProtocol"));
        H5Activity second = open(H5Activity.class, H5Activity.startAction(RuntimeEnvironment.getApplication(), server.webBaseUrl() + "TeamWork"));
        LMH5JavaScriptInterface page = bridge(second, R.id.webview);

        // the page's profile puts the share button in this screen's toolbar
        page.putPageProfile("{\"isNeedShare\":true}");
        // The share button is added later, not during the bridge call, hence polling on the
        // toolbar menu's child count.
        waitUntil(() -> ((ViewGroup) second.findViewById(R.id.base_toolbar_menu)).getChildCount() > 0);
        assertEquals(0, ((ViewGroup) first.findViewById(R.id.base_toolbar_menu)).getChildCount());

        // currentIndex 1 with two URLs must reach the viewer as image_index 1 and a list of size
        // 2.
        page.onShowImgGallery("{\"currentIndex\":1,\"imgUrls\":[\"" + server.baseUrl() + "img/e57373.png\",\"" + server.baseUrl() + "img/64b5f6.png\"]}");
        idle();
        Intent gallery = nextScreen(second);
        assertEquals(ImagePagerActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(1, gallery.getIntExtra("image_index", -1));
        assertEquals(2, gallery.getStringArrayListExtra("image_urls").size());

        // a page route opens the page it names; a plain web link opens as it is
        String link = server.webBaseUrl() + "TeamWork";
        page.onPageRoute("{\"route\":\"mibevan://webview?url=" + Uri.encode(link) + "\"}");
        idle();
        assertEquals(link, nextScreen(second).getStringExtra("url"));
        // A plain https link is not rewritten: H5Activity starts with the link unchanged.
        page.onPageRoute("{\"route\":\"" + link + "\"}");
        idle();
        Intent web = nextScreen(second);
        assertEquals(H5Activity.class.getName(), web.getComponent().getClassName());
        assertEquals(link, web.getStringExtra("url"));
    }

    @Test
    public void tokenRequestHandsBackAValidTokenRefreshesAnInvalidOneAndLogsOutWhenRefreshFails() {
        Login.as(Login.SEED_PHONE);
        H5Activity screen = open(H5Activity.class, H5Activity.startAction(RuntimeEnvironment.getApplication(), server.webBaseUrl() + "invitation"));
        ShadowWebView web = webOf(screen, R.id.webview);
        LMH5JavaScriptInterface page = bridge(screen, R.id.webview);
        UserInfoCache user = user();
        String token = user.getAccessToken();

        // The page's code is echoed back; with isTokenInvalid false the current token is returned
        // after one looper pass, tagged code 7.
        page.onTokenRequest("{\"code\":7,\"isTokenInvalid\":false}");
        idle();
        assertEquals("javascript: onGetToken('{\"token\":\"" + token + "\",\"code\":7}');", web.getLastEvaluatedJavascript());

        // With isTokenInvalid true the token is refreshed first, so the test waits for the stored
        // token to change and then for the page to get the fresh one tagged code 8.
        page.onTokenRequest("{\"code\":8,\"isTokenInvalid\":true}");
        waitUntil(() -> !token.equals(user.getAccessToken()));
        String fresh = user.getAccessToken();
        waitUntil(() -> ("javascript: onGetToken('{\"token\":\"" + fresh + "\",\"code\":8}');").equals(web.getLastEvaluatedJavascript()));

        // A refresh token the server does not accept makes the refresh fail, which must show the
        // login-expired toast and clear the stored token.
        user.setRefreshToken("no-such-refresh-token");
        page.onTokenRequest("{\"code\":9,\"isTokenInvalid\":true}");
        waitUntil(() -> "登录已过期，请重新登录".equals(latestToast()));
        assertFalse(user.isTokenExistent());
    }

    @Test
    public void shareFromAPageToWeChatFriendsOrMoments() {
        Login.as(Login.SEED_PHONE);
        H5Activity screen = open(H5Activity.class, H5Activity.startAction(RuntimeEnvironment.getApplication(), server.webBaseUrl() + "invitation"));
        // Sharing must be enabled by the page profile first, or the toolbar menu button that
        // pageShares clicks does not exist.
        bridge(screen, R.id.webview).putPageProfile("{\"isNeedShare\":true}");
        waitUntil(() -> ((ViewGroup) screen.findViewById(R.id.base_toolbar_menu)).getChildCount() > 0);
        String link = server.webBaseUrl() + "invitation";
        String picture = server.baseUrl() + "img/e57373.png";

        pageShares(screen, "{\"type\":\"h5\",\"content\":{\"title\":\"邀请好友\",\"desc\":\"一起赚\",\"link\":\"" + link + "\",\"imgUrl\":\"" + picture + "\"}}");
        assertTrue(latestPopup().isShowing());
        clickInPopup(R.id.share_to_wechat_friends_btn);
        // the picture comes down and the card goes to WeChat, which is not installed here
        waitUntil(WebShareTest::weChatRefusedASend);
        // No toast means a send WeChat refuses is not reported to the user as a failed share.
        assertNull(latestToast());

        // Log cleared so the wait below cannot be satisfied by what the friends send left in
        // ShadowLog.
        ShadowLog.clear();
        clickInPopup(R.id.share_to_wechat_moments_btn);
        waitUntil(WebShareTest::weChatRefusedASend);

        // a mini-program goes to friends only
        pageShares(screen, "{\"type\":\"miniprogram\",\"content\":{\"title\":\"邀请好友\",\"link\":\"/pages/index\",\"imgUrl\":\"" + picture + "\"}}");
        // A mini-program sent to moments is refused at once with a toast, with no download or
        // wait.
        clickInPopup(R.id.share_to_wechat_moments_btn);
        assertEquals("暂不支持该功能", latestToast());

        // share data without a link, or a picture that can't be had, fails
        ShadowToast.reset();
        pageShares(screen, "{\"type\":\"h5\",\"content\":{\"title\":\"邀请好友\",\"imgUrl\":\"" + picture + "\"}}");
        clickInPopup(R.id.share_to_wechat_friends_btn);
        assertEquals("分享失败", latestToast());
        ShadowToast.reset();
        // The image address points where the server has nothing, so the failure only appears after
        // the download attempt and is polled for.
        pageShares(screen, "{\"type\":\"image\",\"content\":{\"title\":\"邀请好友\",\"link\":\"" + link + "\",\"imgUrl\":\"" + server.baseUrl() + "media/none\"}}");
        clickInPopup(R.id.share_to_wechat_moments_btn);
        waitUntil(() -> "分享失败".equals(latestToast()));
    }

    @Test
    public void productDescriptionPagesOpenTappedPicturesInTheViewer() {
        Login.as(Login.SEED_PHONE);
        ProductDetailActivity product = open(ProductDetailActivity.class, ProductDetailActivity.startAction(RuntimeEnvironment.getApplication(), "p1", 1));
        String url = server.webBaseUrl() + "goodDetail?id=p1&type=1";
        // The description page is built from the product id and type given to startAction, "p1"
        // and 1 here, and is not loaded yet when setup returns, hence the wait.
        waitUntil(() -> url.equals(webOf(product, R.id.product_detail_web_view).getLastLoadedUrl()));
        assertEquals("水润保湿面霜 50g", titleOf(url));
        String picture = server.baseUrl() + "img/ef9a9a.png";
        // One tapped picture reaches the viewer as a one-element list.
        bridge(product, R.id.product_detail_web_view).onClickImage("{\"url\":\"" + picture + "\"}");
        idle();
        Intent viewer = nextScreen(product);
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Arrays.asList(picture), viewer.getStringArrayListExtra("image_urls"));

        GroupBuyProductDetailActivity groupBuy = open(GroupBuyProductDetailActivity.class, GroupBuyProductDetailActivity.startAction(RuntimeEnvironment.getApplication(), "p3"));
        String groupBuyUrl = server.webBaseUrl() + "goodDetail?id=gb1&type=1";
        // The page id gb1 differs from the "p3" passed to startAction, so this address is not
        // built from that argument alone.
        waitUntil(() -> groupBuyUrl.equals(webOf(groupBuy, R.id.group_buy_detail_web_view).getLastLoadedUrl()));
        assertEquals("每日坚果礼盒 30袋", titleOf(groupBuyUrl));
        bridge(groupBuy, R.id.group_buy_detail_web_view).onClickImage("{\"url\":\"" + picture + "\"}");
        idle();
        assertEquals(Arrays.asList(picture), nextScreen(groupBuy).getStringArrayListExtra("image_urls"));
    }

    @Test
    public void promoteAProductOnMomentsWithAMiniProgramPosterThenWeChatAnswers() {
        Login.as(Login.SEED_PHONE);
        ProductDetailActivity product = open(ProductDetailActivity.class, ProductDetailActivity.startAction(RuntimeEnvironment.getApplication(), "p1", 1));
        // Waiting for the product name makes sure the details have loaded before selling starts.
        waitUntil(() -> "水润保湿面霜 50g".equals(text(product, R.id.product_detail_name)));
        click(product, R.id.product_detail_sell);
        // The sell button opens a markup popup; choosing pop_price_markup1 leads on to the share
        // popup.
        clickInPopup(R.id.pop_price_markup1);
        ShadowLog.clear();
        clickInPopup(R.id.share_to_wechat_moments_btn);
        // share link, cover, mini-program code, poster, then WeChat, which is not installed here
        waitUntil(WebShareTest::weChatRefusedASend);
        // The mini-program code image must have been saved in the internal downloads folder under
        // this name.
        assertTrue(new File(LMConstants.PATH_INTERNAL_DOWNLOADS, "mini_program_qrcode.jpg").exists());
        assertNull(latestToast());

        // WeChat's answer comes back through WXEntryActivity
        WXEntryActivity entry = weChatAnswersShare(BaseResp.ErrCode.ERR_OK);
        assertEquals("分享成功", latestToast());
        assertTrue(entry.isFinishing());
        Intent broadcast = lastBroadcast();
        assertEquals(SHARE_RESPONSE, broadcast.getAction());
        assertEquals(BaseResp.ErrCode.ERR_OK, broadcast.getIntExtra("share_result", 1));

        // A cancelled share gets its own toast and the same broadcast carrying ERR_USER_CANCEL.
        weChatAnswersShare(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("已取消分享", latestToast());
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, lastBroadcast().getIntExtra("share_result", 1));
    }

    // ------------------------------------------------------------------ helpers

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start and resume; the controller is recorded so
        // closeScreens can destroy it later.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /**
     * The controller stays in screens after destroying; closeScreens then skips it because the
     * activity reports destroyed.
     */
    private void close(Activity screen) {
        for (ActivityController<?> controller : screens) {
            if (controller.get() == screen) {
                controller.pause().stop().destroy();
            }
        }
    }

    /**
     * Looks only at fields declared on the object's own class, not inherited ones; any reflection
     * failure becomes an AssertionError so the test fails with its cause.
     */
    private static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static UserInfoCache user() {
        return LMCacheManager.getCache().getUserInfo();
    }

    /**
     * Only for screens whose WebView uses R.id.webview; the product screens go through webOf with
     * their own ids.
     */
    private static WebView webView(Activity screen) {
        return (WebView) screen.findViewById(R.id.webview);
    }

    private static ShadowWebView webOf(Activity screen, int id) {
        return Shadows.shadowOf((WebView) screen.findViewById(id));
    }

    /** window.LizMarket as the page in this WebView sees it. */
    private static LMH5JavaScriptInterface bridge(Activity screen, int webViewId) {
        // Calling the methods of the object registered as "LizMarket" does here what the page's
        // script would do.
        return (LMH5JavaScriptInterface) webOf(screen, webViewId).getJavascriptInterface("LizMarket");
    }

    /** The title of the page the stand-in serves at this address. */
    private static String titleOf(String url) {
        try {
            // A blocking fetch on the test thread; the first title element's text is returned, or
            // null if the HTML has none.
            String html = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
            Matcher m = Pattern.compile("<title>(.*)</title>").matcher(html);
            return m.find() ? m.group(1) : null;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The share button is tapped and the page's onClickShare gives this share data. */
    @SuppressWarnings("unchecked")
    private static void pageShares(H5Activity screen, String shareData) {
        click(screen, R.id.base_toolbar_menu);
        ShadowWebView web = webOf(screen, R.id.webview);
        // Checks the screen asked the page for its share data before the callback is completed
        // with shareData.
        assertEquals("javascript: onClickShare(\"\");", web.getLastEvaluatedJavascript());
        ((ValueCallback<String>) (ValueCallback<?>) web.getLastEvaluatedJavascriptCallback()).onReceiveValue(shareData);
        // Lets the screen act on the share data, opening the share popup or showing a toast,
        // before the caller checks.
        idle();
    }

    private static Intent lastBroadcast() {
        // The broadcast sent most recently by the application; with none sent, get(-1) throws and
        // the test fails.
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }
}
