/*
 * Tests the store features of the seed user through Robolectric. They cover the store tab's
 * figures and entries, the login gate, putting products on sale one by one or in a batch, managing
 * and removing store products, sharing and editing store info. Screens are driven through
 * AppTestBase helpers (start, click, type, popup, shownRow, nextScreen, waitUntil). Results are
 * checked both on screen and by asking the server through the app's API calls, as keptMarkup does.
 * The tests lean on the seed data: a product list of six rows, in which row 5 cannot be added and
 * p1 earns 8 yuan commission.
 */
package cc.mibevan.lizmarket.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cc.mibevan.lizmarket.AppTestBase;
import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMLizStoreInfoBean;
import cc.mibevan.lizmarket.bean.LMProductBean;
import cc.mibevan.lizmarket.bean.net.LMListResponse;
import cc.mibevan.lizmarket.bean.net.request.LMAddToStoreRequest;
import cc.mibevan.lizmarket.bean.net.request.LMStoreProductsRequest;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.ui.activity.ApplySalesReturnListActivity;
import cc.mibevan.lizmarket.ui.activity.CategoryActivity;
import cc.mibevan.lizmarket.ui.activity.CustomerManageActivity;
import cc.mibevan.lizmarket.ui.activity.FundActivity;
import cc.mibevan.lizmarket.ui.activity.GoodsManageActivity;
import cc.mibevan.lizmarket.ui.activity.GroupBuyOrderListActivity;
import cc.mibevan.lizmarket.ui.activity.JoinShopListActivity;
import cc.mibevan.lizmarket.ui.activity.LoginActivity;
import cc.mibevan.lizmarket.ui.activity.MainActivity;
import cc.mibevan.lizmarket.ui.activity.MyStoreActivity;
import cc.mibevan.lizmarket.ui.activity.MyStoreEditActivity;
import cc.mibevan.lizmarket.ui.activity.OrderListActivity;
import cc.mibevan.lizmarket.ui.activity.ProductDetailActivity;
import cc.mibevan.lizmarket.ui.activity.ProductListActivity;
import cc.mibevan.lizmarket.ui.activity.QueryDeliveryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static cc.mibevan.lizmarket.Login.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StoreTest extends AppTestBase {

    /** The seed user's store as the stand-in opens it. */
    private static final String STORE = "用户0000的小店";

    /** The app's main screen with the Store tab chosen. */
    private static MainActivity storeTab() {
        // The store tab only loads real figures when a user is logged in; callers log in before
        // calling this when they need them.
        MainActivity main = start(MainActivity.class);
        click(main, R.id.navigation_tab_liz_store);
        return main;
    }

    @Test
    public void dashboardShowsTheStoreFiguresAndOpensItsEntries() {
        logIn();
        final MainActivity main = storeTab();
        // The store name arrives asynchronously, so the figures below are read only after it
        // shows. The seed user has no sales, hence 0.00 and 0.
        waitUntil(() -> STORE.equals(text(main, R.id.liz_store_my_store_name_txt)));
        assertEquals("0.00", text(main, R.id.liz_store_today_saleroom));
        assertEquals("0", text(main, R.id.liz_store_total_deal_piece_txt));

        // Each row pairs a clickable view id with the activity class its click must start.
        Object[][] entries = {
                {R.id.liz_store_my_store_content_layout, MyStoreActivity.class},
                {R.id.liz_store_order_manage_txt, OrderListActivity.class},
                {R.id.liz_store_order_unpaid_layout, OrderListActivity.class},
                {R.id.liz_store_order_all_layout, ApplySalesReturnListActivity.class},
                {R.id.item_liz_store_lnktools_fund, FundActivity.class},
                {R.id.item_liz_store_lnktools_customer_manage, CustomerManageActivity.class},
                {R.id.item_liz_store_query_deliveries, QueryDeliveryActivity.class},
                {R.id.item_liz_store_lnktools_store_info, MyStoreEditActivity.class},
                {R.id.item_liz_store_lnktools_group_buy_order, GroupBuyOrderListActivity.class},
        };
        // nextScreen is read right after each click, so each entry is checked against the screen
        // its own click started.
        for (Object[] entry : entries) {
            click(main, (Integer) entry[0]);
            assertEquals(((Class<?>) entry[1]).getName(), nextScreen(main).getComponent().getClassName());
        }
    }

    @Test
    public void dashboardWithoutLoginShowsPlaceholdersAndAsksToLogIn() {
        MainActivity main = storeTab();
        // The home tab opened the login screen first; the user came back without logging in.
        assertEquals(LoginActivity.class.getName(), nextScreen(main).getComponent().getClassName());
        // Without a login the sales figure shows a placeholder instead of an amount, and a toast
        // asks the user to log in.
        assertEquals("--.--", text(main, R.id.liz_store_today_saleroom));
        assertEquals("请先登录", latestToast());
        click(main, R.id.liz_store_my_store_content_layout);
        // The my-store entry starts nothing without a login, while the after-sales entry sends the
        // user to the login screen.
        assertNull(nextScreen(main));
        click(main, R.id.liz_store_order_all_layout);
        assertEquals(LoginActivity.class.getName(), nextScreen(main).getComponent().getClassName());
    }

    @Test
    public void puttingAProductOnSaleFromItsDetailShowsItInMyStore() {
        logIn();
        final ProductDetailActivity detail = start(ProductDetailActivity.class,
                ProductDetailActivity.startAction(RuntimeEnvironment.getApplication(), "p1", 1));
        // Waiting for the product name means the detail has loaded and the sale-state label
        // reflects the server.
        waitUntil(() -> "水润保湿面霜 50g".equals(text(detail, R.id.product_detail_name)));
        assertEquals("上架", text(detail, R.id.product_detail_state));
        click(detail, R.id.product_detail_state);
        View popup = popup();
        ((TextView) popup.findViewById(R.id.pop_price_markup4)).setText("50");
        assertEquals("+50", ((TextView) popup.findViewById(R.id.pop_price_markup4)).getText().toString());
        // A typed markup of 12 yuan: earn 8 + 12, price to the buyer 45 + 12.
        ((TextView) popup.findViewById(R.id.pop_price_markup4)).setText("12");
        assertEquals("+12", ((TextView) popup.findViewById(R.id.pop_price_markup4)).getText().toString());
        // Earnings and buyer price are formatted with two decimals.
        assertEquals("20.00", ((TextView) popup.findViewById(R.id.pop_smm_earnPrice)).getText().toString());
        assertEquals("57.00", ((TextView) popup.findViewById(R.id.pop_smm_costprice)).getText().toString());
        // Confirming adds the product to the store with the chosen markup. The detail's state
        // label then switches to the on-sale text.
        popup.findViewById(R.id.pop_smm_bottom_sure_btn).performClick();
        waitUntil(() -> "已加入店铺".equals(latestToast()));
        assertEquals("已上架", text(detail, R.id.product_detail_state));
        // The server kept the typed 12 as "12.00".
        assertEquals("12.00", keptMarkup("p1"));

        // The same from the product list's item menu; a product no longer sold is refused.
        final ProductListActivity list = start(ProductListActivity.class,
                ProductListActivity.startAction(RuntimeEnvironment.getApplication(), "", null));
        final ListView listView = (ListView) list.findViewById(R.id.product_list_lv);
        // Waits for the list's adapter to be set and to hold all six seed products before rows are
        // used.
        waitUntil(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 6);
        // Row 5's product is refused with a failure toast, while row 1's is accepted with the
        // preset markup.
        addFromList(listView, 5);
        waitUntil(() -> "加入店铺失败".equals(latestToast()));
        addFromList(listView, 1);
        waitUntil(() -> "已加入店铺".equals(latestToast()));

        final MyStoreActivity store = start(MyStoreActivity.class);
        final GridView grid = (GridView) store.findViewById(R.id.my_store_recommend_gridview);
        // The store now holds the product added from the detail and the one added from row 1.
        waitUntil(() -> grid.getAdapter().getCount() == 2);
        // The first cell is p1, the product added from its detail.
        assertEquals("水润保湿面霜 50g", ((TextView) shownRow(grid, 0).findViewById(R.id.product_gridview_col2_title)).getText().toString());
        grid.performItemClick(shownRow(grid, 0), 0, 0);
        // Tapping a store product opens its detail with the product id passed as the "id" extra.
        Intent next = nextScreen(store);
        assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p1", next.getStringExtra("id"));
        // The toolbar and header entries of the store screen each start their own screen.
        click(store, R.id.my_store_manage);
        assertEquals(GoodsManageActivity.class.getName(), nextScreen(store).getComponent().getClassName());
        click(store, R.id.my_store_pick_goods);
        assertEquals(CategoryActivity.class.getName(), nextScreen(store).getComponent().getClassName());
        click(store, R.id.my_store_info_layout);
        assertEquals(MyStoreEditActivity.class.getName(), nextScreen(store).getComponent().getClassName());
    }

    /** The markup the server keeps for this product of my store. */
    private static String keptMarkup(String productId) {
        // The query includes sold-out products, and a page of 10 covers the few products these
        // tests add. The method returns null when the product is not in the store, so an assertion
        // on it fails and shows null.
        LMStoreProductsRequest request = new LMStoreProductsRequest();
        request.setPageSize(10);
        LMListResponse<LMProductBean> reply = fetch(cb -> api().apiGetStoreAllProductsIncludeSoldOut(request, cb));
        for (LMProductBean product : reply.getResultContent()) {
            if (productId.equals(product.getId())) {
                return product.getExtraPrice();
            }
        }
        return null;
    }

    private static void addFromList(ListView listView, int position) {
        // Each step opens a new popup, so popup() is called again for the item menu, the markup
        // chooser and its confirm button. The first preset markup is the one that comes out as
        // 5.00 in the batch test.
        shownRow(listView, position).findViewById(R.id.product_list_item_more_img).performClick();
        popup().findViewById(R.id.pop_more_join_shop_layout).performClick();
        popup().findViewById(R.id.pop_price_markup1).performClick();
        popup().findViewById(R.id.pop_smm_bottom_sure_btn).performClick();
    }

    @Test
    public void sharingMyStoreSaysThereIsNoWeChat() {
        logIn();
        final MyStoreActivity store = start(MyStoreActivity.class);
        waitUntil(() -> STORE.equals(text(store, R.id.my_store_name_txt)));
        click(store, R.id.base_toolbar_menu);
        View popup = popup();
        // The moments button answers at once with the unsupported-feature toast.
        popup.findViewById(R.id.share_to_wechat_moments_btn).performClick();
        assertEquals("暂不支持该功能", latestToast());
        // The share link comes back and the card goes to WeChat, which is not installed here.
        popup.findViewById(R.id.share_to_wechat_friends_btn).performClick();
        // The friends button first fetches the share link. The test waits for the WeChat SDK to
        // log that sendReq failed, since no WeChat app is installed.
        waitUntil(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(log -> log.msg.startsWith("sendReq failed")));
        assertEquals("暂不支持该功能", latestToast()); // and not "分享失败"
    }

    @Test
    public void addingSeveralProductsReportsHowManyWentIn() {
        logIn();
        final ProductListActivity list = start(ProductListActivity.class,
                ProductListActivity.startAction(RuntimeEnvironment.getApplication(), "", null));
        final ListView listView = (ListView) list.findViewById(R.id.product_list_lv);
        waitUntil(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 6);
        // Multiple-choice mode shows each row's checkbox, so the test waits for the checkbox to
        // become visible before ticking rows 1 and 5.
        click(list, R.id.product_list_multiple_tv);
        waitUntil(() -> shownRow(listView, 1).findViewById(R.id.product_list_item_ck).getVisibility() == View.VISIBLE);
        ((CheckBox) shownRow(listView, 1).findViewById(R.id.product_list_item_ck)).setChecked(true);
        ((CheckBox) shownRow(listView, 5).findViewById(R.id.product_list_item_ck)).setChecked(true);
        click(list, R.id.product_list_join_shop_btn);
        // The join button only opens the batch screen, passing the chosen products in the intent.
        // Nothing is added yet.
        Intent next = nextScreen(list);
        assertEquals(JoinShopListActivity.class.getName(), next.getComponent().getClassName());

        final JoinShopListActivity join = start(JoinShopListActivity.class, next);
        // The batch screen counts both chosen products, including the one that the server will
        // refuse.
        assertEquals("共2件商品", text(join, R.id.join_shop_list_total_goods_number_txt));
        final ListView joinList = (ListView) join.findViewById(R.id.join_shop_list_goods_listview);
        assertEquals(View.VISIBLE, shownRow(joinList, 0).findViewById(R.id.product_tool_raise_price_txt).getVisibility());
        shownRow(joinList, 0).findViewById(R.id.product_tool_raise_price_txt).performClick();
        View popup = popup();
        popup.findViewById(R.id.pop_price_markup1).performClick();
        popup.findViewById(R.id.pop_smm_bottom_sure_btn).performClick();
        // The first preset markup is shown on the first row as 5.00.
        waitUntil(() -> "5.00".equals(shownRowText(joinList, 0, R.id.item_product_has_raise_price_txt)));
        // Adding reports the split in a dialog: one product went in and one failed. Its positive
        // button closes the batch screen.
        click(join, R.id.join_shop_list_add_btn);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1件商品已加入店铺,\n1件商品加入店铺失败", Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(join::isFinishing);
        // The product that went in is p2, kept with the 5.00 markup chosen on the batch screen.
        assertEquals("5.00", keptMarkup("p2"));
    }

    @Test
    public void managingStoreProductsRaisesSticksAndRemovesThem() {
        logIn();
        List<LMAddToStoreRequest> products = new ArrayList<>();
        // The store is seeded through the API: p1 with a 10.00 markup, p2 and p3 with none. The
        // manage list therefore starts with three rows.
        for (String id : new String[]{"p1", "p2", "p3"}) {
            LMAddToStoreRequest product = new LMAddToStoreRequest();
            product.setProductId(id);
            product.setExtraPrice("p1".equals(id) ? "10.00" : "0.00");
            products.add(product);
        }
        fetch(cb -> LMNetApiManager.getManager().apiAddProductToStore(products, cb));

        final GoodsManageActivity manage = start(GoodsManageActivity.class);
        final ListView list = (ListView) manage.findViewById(R.id.goods_manage_goods_listview);
        waitUntil(() -> list.getAdapter().getCount() == 3);

        // p1 sells with 10 yuan on top of its 8 yuan commission; the markup goes up to 30.
        waitUntil(() -> "18.00".equals(shownRowText(list, 0, R.id.item_product_commission_txt)));
        shownRow(list, 0).findViewById(R.id.product_tool_raise_price_txt).performClick();
        popup().findViewById(R.id.pop_price_markup3).performClick();
        // The third preset is 30, and it replaces the old markup rather than adding to it: 8
        // commission + 30 = 38.00.
        assertEquals("38.00", ((TextView) popup().findViewById(R.id.pop_smm_earnPrice)).getText().toString());
        popup().findViewById(R.id.pop_smm_bottom_sure_btn).performClick();
        // The row's markup column shows 30.00, and its commission column shows 38.00.
        waitUntil(() -> "30.00".equals(shownRowText(list, 0, R.id.item_product_has_raise_price_txt)));
        assertEquals("加价成功", latestToast());
        assertEquals("38.00", shownRowText(list, 0, R.id.item_product_commission_txt));

        // Sticking the third row to the top moves it to row 0, which the test detects by that
        // row's product name.
        shownRow(list, 2).findViewById(R.id.product_tool_stick_top_txt).performClick();
        waitUntil(() -> "每日坚果礼盒 30袋".equals(shownRowText(list, 0, R.id.item_product_name_txt)));
        assertEquals("置顶成功", latestToast());

        // Selling out the product now at the top removes it from the list, leaving two rows.
        shownRow(list, 0).findViewById(R.id.product_tool_sold_out_txt).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("下架成功", latestToast());

        // In batch: edit mode, all chosen, stuck to the top in the list's order, then removed.
        click(manage, R.id.base_toolbar_menu);
        assertEquals(View.VISIBLE, manage.findViewById(R.id.goods_manage_bottom_layout).getVisibility());
        ((CheckBox) manage.findViewById(R.id.goods_manage_choose_all_checkbox)).setChecked(true);
        // Sticking all chosen products to the top keeps the list's order, so the product already
        // first stays first.
        click(manage, R.id.goods_manage_stick_top_txt);
        waitUntil(() -> "氨基酸洗面奶 120ml".equals(shownRowText(list, 0, R.id.item_product_name_txt)));
        ((CheckBox) manage.findViewById(R.id.goods_manage_choose_all_checkbox)).setChecked(false);
        ((CheckBox) manage.findViewById(R.id.goods_manage_choose_all_checkbox)).setChecked(true);
        // After choose-all is cleared and set again, selling out takes every remaining product,
        // leaving no rows.
        click(manage, R.id.goods_manage_sold_out_txt);
        waitUntil(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void editingStoreInfoUploadsPicturesAndChecksNameAndIntro() throws Exception {
        logIn();
        final MyStoreEditActivity edit = start(MyStoreEditActivity.class);
        final TextView save = (TextView) edit.findViewById(R.id.edit_my_store_save_btn);
        // Waits for the store info to load. The seed introduction is 4 characters long, and save
        // stays disabled until something changes.
        waitUntil(() -> STORE.equals(text(edit, R.id.edit_my_store_name_edit)));
        assertEquals("4/20", text(edit, R.id.edit_my_store_introduction_input_count_txt));
        assertFalse(save.isEnabled());

        // Picking a new background is a change, so save becomes enabled.
        pickPicture(edit, R.id.edit_my_store_bg_img, "background.png");
        assertTrue(save.isEnabled());
        pickPicture(edit, R.id.edit_my_store_icon_img, "logo.png");

        // Clearing the name shows 0 of 10 in the counter. Saving then stops with a toast asking
        // for a name.
        type(edit, R.id.edit_my_store_name_edit, "");
        assertEquals("0/10", text(edit, R.id.edit_my_store_name_input_count_txt));
        click(edit, R.id.edit_my_store_save_btn);
        assertEquals("请输入店铺名称", latestToast());
        // The name is restored before the introduction is cleared, so the second toast can only
        // come from the introduction check.
        type(edit, R.id.edit_my_store_name_edit, "小李好物");
        type(edit, R.id.edit_my_store_introduction_edit, "");
        click(edit, R.id.edit_my_store_save_btn);
        assertEquals("请输入店铺简介", latestToast());

        type(edit, R.id.edit_my_store_introduction_edit, "每天都有新品");
        // Six characters typed give 6 of 20.
        assertEquals("6/20", text(edit, R.id.edit_my_store_introduction_input_count_txt));
        click(edit, R.id.edit_my_store_save_btn);
        waitUntil(() -> "保存成功".equals(latestToast()));
        // After a successful save there are no pending changes, so save is disabled again.
        assertFalse(save.isEnabled());

        final MyStoreActivity store = start(MyStoreActivity.class);
        waitUntil(() -> "小李好物".equals(text(store, R.id.my_store_name_txt)));
        assertEquals("每天都有新品", text(store, R.id.my_store_description_txt));
        // After the store screen loads, its cached info holds both uploaded pictures as URLs under
        // the server's media path. The two URLs differ because two separate files were uploaded.
        LMLizStoreInfoBean kept = LMCacheManager.getCache().getNetDataCache().getLizStoreInfoBean();
        assertTrue(kept.getStoreBackground().startsWith(server.baseUrl() + "media/"));
        assertTrue(kept.getStoreLogo().startsWith(server.baseUrl() + "media/"));
        assertNotEquals(kept.getStoreBackground(), kept.getStoreLogo());
    }

    /** Taps the picture, answers the gallery with a new image file and waits for its upload. */
    private static void pickPicture(MyStoreEditActivity edit, int id, String name) throws Exception {
        // Each picture is written to its own file in the app's cache directory, so the background
        // and the logo upload as different files.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The stream is closed before pick runs, so the whole PNG is on disk when the upload reads
        // it. The quality argument does not matter for lossless PNG.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(edit, id, file);
    }
}
