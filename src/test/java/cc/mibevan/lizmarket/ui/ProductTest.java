/*
 * Robolectric tests for the product screens: the detail page, the SKU popup, comments, the picture
 * viewer and sharing. Each test logs in, or deliberately does not, and opens a product by id
 * through openProduct. It then drives views, popups and dialogs through the AppTestBase helpers
 * and checks the resulting text, toasts and started intents. Ratings and share-link modes are set
 * on the shared test server before the screens that read them are opened. assertSavedToAlbum
 * checks the media-store writes left by the viewer and by the share poster.
 */
package cc.mibevan.lizmarket.ui;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.mibevan.lizmarket.AppTestBase;
import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.ui.activity.AffirmOrderActivity;
import cc.mibevan.lizmarket.ui.activity.CommentActivity;
import cc.mibevan.lizmarket.ui.activity.ImagePagerActivity;
import cc.mibevan.lizmarket.ui.activity.LoginActivity;
import cc.mibevan.lizmarket.ui.activity.ProductDetailActivity;
import cc.mibevan.lizmarket.ui.activity.ProductListActivity;
import cc.mibevan.lizmarket.ui.activity.ShoppingCartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import static cc.mibevan.lizmarket.Login.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Product detail, SKU and quantity choice, comments, image viewer and sharing a product. */
public class ProductTest extends AppTestBase {

    /**
     * Starts the detail screen for a product and blocks until its data has loaded, so callers can
     * read the fields at once.
     */
    private static ProductDetailActivity openProduct(String id) {
        final ProductDetailActivity detail = start(ProductDetailActivity.class,
                ProductDetailActivity.startAction(RuntimeEnvironment.getApplication(), id, 1));
        // Readiness means three things: the name is visible, the name is non-empty, and the
        // recommendation grid has at least one item. Checking visibility alone would pass before
        // the network data had arrived.
        waitUntil(() -> detail.findViewById(R.id.product_detail_name).isShown()
                && !textOf(detail, R.id.product_detail_name).isEmpty()
                && ((AdapterView<?>) detail.findViewById(R.id.product_detail_recommend_gv)).getAdapter().getCount() > 0);
        return detail;
    }

    /**
     * Looks up a view inside the content of the most recently shown popup; the lookup assumes some
     * popup has been shown.
     */
    private static View popupView(int id) {
        return latestPopup().getContentView().findViewById(id);
    }

    private static String popupText(int id) {
        return ((TextView) popupView(id)).getText().toString();
    }

    /** A JPEG picture was written to the album: added to the media store, then made visible once written. */
    private static void assertSavedToAlbum(Context context) {
        ShadowContentResolver resolver = Shadows.shadowOf(context.getContentResolver());
        // Exactly one insert is expected, so the test context must start with no earlier
        // media-store writes.
        assertEquals(1, resolver.getInsertStatements().size());
        ContentValues added = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("image/jpeg", added.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // The single update must set IS_PENDING to 0. This follows the MediaStore pattern of
        // inserting the row as pending, writing the bytes, then clearing the flag so the picture
        // becomes visible.
        assertEquals(1, resolver.getUpdateStatements().size());
        assertEquals(0, (int) resolver.getUpdateStatements().get(0).getContentValues().getAsInteger(MediaStore.MediaColumns.IS_PENDING));
    }

    @Test
    public void productDetailShowsBriefCommentsRecommendationsAndDescription() {
        logIn();
        ProductDetailActivity detail = openProduct("p1");
        assertEquals("水润保湿面霜 50g", textOf(detail, R.id.product_detail_name));
        assertEquals("59.00", textOf(detail, R.id.product_detail_price));
        // This is p1's commission with no markup; the share test's 18.00 is measured against this
        // 8.00.
        assertEquals("8.00", textOf(detail, R.id.product_detail_earn_tv));
        assertEquals("销量 126", textOf(detail, R.id.product_detail_sales_volume));
        assertEquals("快递：¥0.00", textOf(detail, R.id.product_detail_express_price));
        assertEquals("浙江杭州", textOf(detail, R.id.product_detail_dispatch_place));
        assertEquals("库存80件", textOf(detail, R.id.product_detail_inventory_tv));
        assertEquals("1/2", textOf(detail, R.id.product_detail_banner_tv));
        // A separate variable is needed because detail is reassigned later and so cannot be
        // captured by the lambda, which requires an effectively final local.
        ProductDetailActivity shown = detail;
        waitUntil(() -> "商品评价(0)".equals(textOf(shown, R.id.product_detail_comment_count)));
        assertEquals("好评率100%", textOf(detail, R.id.product_detail_comment_good_reputation));
        assertTrue(detail.findViewById(R.id.ll_good_detail_bottom).isShown());
        assertFalse(detail.findViewById(R.id.ll_good_detail_no_login_bottom).isShown());
        // The web description URL carries the product id and the same type value 1 that
        // openProduct passes to startAction.
        assertEquals(server.webBaseUrl() + "goodDetail?id=p1&type=1",
                Shadows.shadowOf((WebView) detail.findViewById(R.id.product_detail_web_view)).getLastLoadedUrl());
        // the products on sale, those of the same category first
        AdapterView<?> recommend = detail.findViewById(R.id.product_detail_recommend_gv);
        // Four products are on sale here; clicking one starts another detail screen whose id extra
        // is that product's id.
        assertEquals(4, recommend.getAdapter().getCount());
        clickItem(recommend, "氨基酸洗面奶 120ml");
        assertEquals("p2", Shadows.shadowOf(detail).getNextStartedActivity().getStringExtra("id"));

        click(detail, R.id.product_detail_comment_layout);
        Intent comments = nextScreen(detail);
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("p1", comments.getStringExtra("pid"));
        click(detail, R.id.product_detail_cart);
        assertEquals(ShoppingCartActivity.class.getName(), nextClass(detail));
        assertNoErrorDialog();

        // a product no longer on sale shows the sold-out bar in place of the buy bar
        detail = openProduct("p6");
        assertTrue(detail.findViewById(R.id.ll_good_detail_bottom_sell_out).isShown());
        assertFalse(detail.findViewById(R.id.ll_good_detail_bottom).isShown());
    }

    @Test
    public void loggedOutProductDetailSendsActionsToLogin() {
        // The test builds the screen through an ActivityController instead of start so that it can
        // drive pause and resume below, as happens when returning from the login screen.
        ActivityController<ProductDetailActivity> controller = Robolectric.buildActivity(ProductDetailActivity.class,
                ProductDetailActivity.startAction(RuntimeEnvironment.getApplication(), "p1", 1)).setup();
        final ProductDetailActivity detail = controller.get();
        waitUntil(() -> "水润保湿面霜 50g".equals(textOf(detail, R.id.product_detail_name)));
        // comments and recommendations need a login, so the login screen comes up; the user backs out
        // of it
        final Intent[] login = new Intent[1];
        // The one-element array lets the lambda keep the intent it found, because a lambda cannot
        // assign a local variable.
        waitUntil(() -> (login[0] = nextScreen(detail)) != null);
        assertEquals(LoginActivity.class.getName(), login[0].getComponent().getClassName());
        // Pausing and resuming stands in for backing out of the login screen; after the resume the
        // logged-out buy bar must be showing.
        controller.pause().resume();
        assertTrue(detail.findViewById(R.id.ll_good_detail_no_login_bottom).isShown());
        assertFalse(detail.findViewById(R.id.ll_good_detail_bottom).isShown());
        click(detail, R.id.ll_good_detail_no_login_bottom);
        assertEquals(LoginActivity.class.getName(), nextClass(detail));
        click(detail, R.id.product_detail_size_tv);
        assertEquals(LoginActivity.class.getName(), nextClass(detail));
        // While logged out, the size row only redirects to login and opens no SKU popup.
        assertNull(latestPopup());
        // sharing needs a login too: the share link is refused
        click(detail, R.id.product_detail_share_img_layout);
        clickInPopup(R.id.share_to_wechat_friends_btn);
        waitUntil(() -> "分享失败".equals(latestToast()));
    }

    @Test
    public void skuPopupChecksChoiceStockAndQuantity() {
        logIn();
        final ProductDetailActivity detail = openProduct("p5");
        click(detail, R.id.product_detail_size_tv);
        PopupWindow pop = latestPopup();
        assertTrue(pop.isShowing());
        // size L has no stock left
        TextView m = text(pop.getContentView(), "M");
        TextView l = text(pop.getContentView(), "L");
        assertTrue(m.isEnabled());
        // L is shown but disabled, because its stock is zero.
        assertFalse(l.isEnabled());

        // Buying before any size is chosen is refused with a toast. Adding is also refused,
        // because no stock is known until a SKU is picked.
        clickInPopup(R.id.ppz_btn2);
        assertEquals("请选择商品属性", latestToast());
        clickInPopup(R.id.ppz_add);
        assertEquals("数量超出商品库存~", latestToast());

        ((View) m.getParent()).performClick();
        assertEquals("已选 M; ", textOf(detail, R.id.product_detail_size_tv));
        assertEquals("库存60件", popupText(R.id.ppz_inventory_tv));
        clickInPopup(R.id.ppz_add);
        assertEquals("2", popupText(R.id.ppz_count));
        // Two decrements from 2 leave 1, so the count does not drop below 1.
        clickInPopup(R.id.ppz_sub);
        clickInPopup(R.id.ppz_sub);
        assertEquals("1", popupText(R.id.ppz_count));
        // Fifty-nine increments from 1 reach 60, exactly M's stock, and one more is refused.
        for (int i = 1; i < 60; i++) {
            clickInPopup(R.id.ppz_add);
        }
        assertEquals("60", popupText(R.id.ppz_count));
        // The same stock toast was already shown earlier, so the toast is reset first; otherwise
        // the next assertion could pass on the old toast.
        ShadowToast.reset();
        clickInPopup(R.id.ppz_add);
        assertEquals("数量超出商品库存~", latestToast());
        assertEquals("60", popupText(R.id.ppz_count));

        // markup: a preset adds whole yuan to the commission, a typed non-integer adds nothing
        clickInPopup(R.id.ppz_price_markup_tv);
        assertTrue(popupView(R.id.ppz_price_markup_layout).isShown());
        clickInPopup(R.id.ppz_price_markup1);
        // The first preset raises the earnings from 12.00 to 17.00. Typing 1.5 into the custom
        // field brings them back to 12.00, because a non-integer is ignored.
        assertEquals("17.00", popupText(R.id.ppz_earn_tv));
        ((TextView) popupView(R.id.ppz_price_markup4)).setText("1.5");
        assertEquals("12.00", popupText(R.id.ppz_earn_tv));

        clickInPopup(R.id.ppz_btn1);
        waitUntil(() -> "加入购物车成功".equals(latestToast()));
        // One decrement from 60 leaves 59 before buying, so the order is built from a valid
        // quantity.
        clickInPopup(R.id.ppz_sub);
        clickInPopup(R.id.ppz_btn2);
        final Intent[] order = new Intent[1];
        waitUntil(() -> (order[0] = nextScreen(detail)) != null);
        assertEquals(AffirmOrderActivity.class.getName(), order[0].getComponent().getClassName());
        // The order page receives the order to confirm as a serializable extra.
        assertNotNull(order[0].getSerializableExtra("LMCreateOrderBean"));
        assertNoErrorDialog();
    }

    @Test
    public void commentsPageRefreshAndOpenTheirPictures() {
        // Twelve ratings are posted: eleven with 5 stars and the twelfth with 3.
        for (int i = 1; i <= 12; i++) {
            server.rate("p1", PHONE, i == 12 ? 3 : 5, "评价 " + i, server.baseUrl() + "img/00796b.png");
        }
        logIn();
        final ProductDetailActivity detail = openProduct("p1");
        waitUntil(() -> "商品评价(12)".equals(textOf(detail, R.id.product_detail_comment_count)));
        // 11 good out of 12 is 91.67%, shown as 91, so the rate is truncated rather than rounded.
        assertEquals("好评率91%", textOf(detail, R.id.product_detail_comment_good_reputation));
        waitUntil(() -> text(detail, "评价 12") != null);

        final CommentActivity comments = start(CommentActivity.class,
                CommentActivity.startAction(RuntimeEnvironment.getApplication(), "p1"));
        final AdapterView<?> list = comments.findViewById(R.id.comment_lv);
        // The first page holds 10 comments. Pulling up at the bottom loads the remaining 2, and
        // pulling down at the top reloads only the first page of 10.
        waitUntil(() -> list.getAdapter().getCount() == 10);
        View refresh = comments.findViewById(R.id.comment_srl);
        scrollToEdgeAndPull(refresh, -600);
        waitUntil(() -> list.getAdapter().getCount() == 12);
        scrollToEdgeAndPull(refresh, 600);
        // The wait also covers the first row's picture grid being laid out, because its first
        // child is clicked next.
        waitUntil(() -> list.getAdapter().getCount() == 10 && comments.findViewById(R.id.item_comment_gv) != null
                && ((AdapterView<?>) comments.findViewById(R.id.item_comment_gv)).getChildCount() > 0);
        AdapterView<?> pictures = comments.findViewById(R.id.item_comment_gv);
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        Intent pager = nextScreen(comments);
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(server.baseUrl() + "img/00796b.png", pager.getStringArrayListExtra("image_urls").get(0));
        assertNoErrorDialog();
    }

    @Test
    public void productPicturesOpenInTheViewerAndCanBeSaved() {
        logIn();
        ProductDetailActivity detail = openProduct("p1");
        ViewGroup banner = detail.findViewById(R.id.product_detail_banner);
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        Intent intent = nextScreen(detail);
        assertEquals(ImagePagerActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<String> urls = intent.getStringArrayListExtra("image_urls");
        assertEquals(2, urls.size());
        // The viewer opens at index 0 and receives both banner pictures.
        assertEquals(0, intent.getIntExtra("image_index", -1));

        // The index is changed to 1 before the viewer starts, so it opens on the second of two
        // pictures and the indicator reads 2/2.
        intent.putExtra("image_index", 1);
        final ImagePagerActivity pager = start(ImagePagerActivity.class, intent);
        assertEquals("2/2", textOf(pager, R.id.indicator));
        waitUntil(() -> pager.findViewById(R.id.idf_image) != null);
        // a long press offers to save the picture
        View image = pager.findViewById(R.id.idf_image);
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Idling the main looper for one second between down and up lets the long-press timeout
        // fire, which opens the options dialog.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        clickItem(dialog.findViewById(R.id.dialog_list_list), "保存到手机");
        waitUntil(() -> "保存至相册".equals(latestToast()));
        // Choosing save both dismisses the dialog and writes the picture to the album.
        assertFalse(dialog.isShowing());
        assertSavedToAlbum(pager);

        // a tap on the picture closes the viewer
        float x = image.getWidth() / 2f, y = image.getHeight() / 2f;
        t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The looper is idled after the tap so any delayed tap handling runs before the test
        // checks that the viewer is finishing.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(pager.isFinishing());
    }

    @Test
    public void shareAProductToWeChatOrAsAPoster() {
        logIn();
        ProductDetailActivity detail = openProduct("p1");
        click(detail, R.id.product_detail_share_img_layout);
        assertTrue(latestPopup().isShowing());
        clickInPopup(R.id.pop_price_markup2);
        // The second preset raises p1's earnings from 8.00 to 18.00, that is by 10.00.
        assertEquals("18.00", popupText(R.id.pop_smm_earnPrice));
        // the poster: cover, mini-program code from the server, saved to the album
        clickInPopup(R.id.share_create_img_btn);
        waitUntil(() -> "保存至相册".equals(latestToast()));
        assertSavedToAlbum(detail);
        // to WeChat: the share link comes from the server; WeChat is not installed here, so nothing opens
        ShadowToast.reset();
        clickInPopup(R.id.share_to_wechat_friends_btn);
        // Each share waits for the latest dialog to close; success means no toast and no error
        // dialog.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        clickInPopup(R.id.share_to_wechat_moments_btn);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(latestToast());
        assertNoErrorDialog();
        // a share link that is a web page: the poster carries its QR code
        server.shareWebPages();
        clickInPopup(R.id.share_create_img_btn);
        waitUntil(() -> "保存至相册".equals(latestToast()));
        ShadowToast.reset();

        // from a product list: to WeChat as from the detail, but the poster is not offered yet
        final ProductListActivity list = start(ProductListActivity.class,
                ProductListActivity.startAction(RuntimeEnvironment.getApplication(), "面霜", null));
        waitUntil(() -> list.findViewById(R.id.product_list_item_more_img) != null && list.findViewById(R.id.product_list_item_more_img).isShown());
        click(list, R.id.product_list_item_more_img);
        // The share popup is reached from the list item's more menu, without opening the detail
        // screen.
        clickInPopup(R.id.pop_more_share_make_money_layout);
        clickInPopup(R.id.share_to_wechat_friends_btn);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(latestToast());
        // From the list, asking for a poster only shows a toast that the function is not
        // supported.
        clickInPopup(R.id.share_create_img_btn);
        waitUntil(() -> "暂不支持该功能".equals(latestToast()));
    }
}
