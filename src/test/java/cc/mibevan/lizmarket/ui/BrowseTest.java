/*
 * Checks the browsing screens against the test server. The tests cover the home page and its
 * links, the login prompt, the unread badge, categories with their cache and offline error, search
 * with history and typed routes, and product list sorting, paging and multi-select. They also
 * cover the discovery feed, payment-success recommendations and route parsing. Most tests wait for
 * text to appear in the view tree, click, and check the Intent of the next screen instead of
 * running that screen. A few helpers find the list around a text, tell whether a progress dialog
 * has closed, and read a product row's name.
 */
package cc.mibevan.lizmarket.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import cc.mibevan.lizmarket.AppTestBase;
import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMProductBean;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.route.LMRouteManager;
import cc.mibevan.lizmarket.ui.activity.CategoryActivity;
import cc.mibevan.lizmarket.ui.activity.CustomerManageActivity;
import cc.mibevan.lizmarket.ui.activity.FundActivity;
import cc.mibevan.lizmarket.ui.activity.GroupBuyProductDetailActivity;
import cc.mibevan.lizmarket.ui.activity.H5Activity;
import cc.mibevan.lizmarket.ui.activity.JoinShopListActivity;
import cc.mibevan.lizmarket.ui.activity.LoginActivity;
import cc.mibevan.lizmarket.ui.activity.MainActivity;
import cc.mibevan.lizmarket.ui.activity.MyStoreActivity;
import cc.mibevan.lizmarket.ui.activity.MyStoreEditActivity;
import cc.mibevan.lizmarket.ui.activity.MyTeamMainActivity;
import cc.mibevan.lizmarket.ui.activity.NotificationListActivity;
import cc.mibevan.lizmarket.ui.activity.OrderDetailsActivity;
import cc.mibevan.lizmarket.ui.activity.OrderListActivity;
import cc.mibevan.lizmarket.ui.activity.PaySuccessActivity;
import cc.mibevan.lizmarket.ui.activity.ProductDetailActivity;
import cc.mibevan.lizmarket.ui.activity.ProductListActivity;
import cc.mibevan.lizmarket.ui.activity.QueryDeliveryActivity;
import cc.mibevan.lizmarket.ui.activity.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import static cc.mibevan.lizmarket.Login.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Home, categories, search, product lists, discovery, recommendations after payment and server-driven links. */
public class BrowseTest extends AppTestBase {
    @Test
    public void homePageShowsServerComponentsGoodsAndFollowsTheirLinks() {
        logIn();
        final MainActivity main = start(MainActivity.class);
        // Waits for both a layout section and a product, since the page's components and its goods
        // are fetched separately.
        waitUntil(() -> text(main, "拼团特惠") != null && text(main, "氨基酸洗面奶 120ml") != null);
        // entrance grid with the sale figures, hot activities, recommendations, the "more" list, the tips icon
        assertNotNull(text(main, "美妆"));
        // The sale figure in the entrance grid is filled in after loading, so it is waited for.
        waitUntil(() -> textOf(main, R.id.home_page_item_bargain_today).endsWith("0.00"));
        assertNotNull(text(main, "两人成团"));
        assertNotNull(text(main, "婴儿配方奶粉"));
        assertNotNull(text(main, "更多好物"));
        assertTrue(main.findViewById(R.id.fragment_home_tips_img).isShown());

        click(main, R.id.home_page_item_l1_r2_r_1_layout);
        Intent next = nextScreen(main);
        assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p1", next.getStringExtra("id"));
        // The entrance's keyword comes from its link, not its label, so the label clicked and the
        // keyword asserted differ.
        clickItem(main.findViewById(R.id.home_page_item_entrance_gridview), "美妆");
        next = nextScreen(main);
        assertEquals(ProductListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("面霜", next.getStringExtra(ProductListActivity.KEYWORD));
        ViewGroup banner = main.findViewById(R.id.home_page_item_banner);
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(ProductDetailActivity.class.getName(), nextClass(main));
        clickItem(main.findViewById(R.id.home_page_item_everyday_new_gridview), "氨基酸洗面奶 120ml");
        next = nextScreen(main);
        assertEquals("p2", next.getStringExtra("id"));
        clickItem(main.findViewById(R.id.home_page_item_more_listview), "更多好物");
        assertEquals(CategoryActivity.class.getName(), nextClass(main));
        click(main, R.id.fragment_home_tips_img);
        next = nextScreen(main);
        assertEquals(H5Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.webBaseUrl() + "invitation", next.getStringExtra("url"));
        click(main, R.id.home_page_toolbar_category_txt);
        assertEquals(CategoryActivity.class.getName(), nextClass(main));

        // pull to refresh: the layout is unchanged (same md5), so only the goods are fetched again
        server.addProducts("p2", 1);
        // A positive pull distance refreshes the page. The negative pulls used later load more.
        scrollToEdgeAndPull(main.findViewById(R.id.fragment_home_refreshLayout), 600);
        // The added copy's name ends in " 1", so its appearance shows the goods were fetched
        // again.
        waitUntil(() -> text(main, "氨基酸洗面奶 120ml 1") != null);
        assertNotNull(text(main, "拼团特惠"));
        assertNoErrorDialog();
    }

    @Test
    public void homeWithoutLoginAsksToLogInThenShowsTheGoods() {
        // No logIn here. The full lifecycle setup makes the main screen ask for the login screen
        // at once.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        Intent login = nextScreen(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        settle(500);
        // No goods are shown while the login screen is pending.
        assertNull(text(main, "氨基酸洗面奶 120ml"));
        // the user backs out of the login screen
        controller.pause();
        // Pausing, delivering a cancelled login result and resuming mirror a return from the login
        // screen. Goods load even so, and no badge is shown.
        Shadows.shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
        controller.resume();
        waitUntil(() -> text(main, "拼团特惠") != null && text(main, "氨基酸洗面奶 120ml") != null);
        assertFalse(main.findViewById(R.id.txt_corner_badge_count).isShown());
        assertNoErrorDialog();
    }

    @Test
    public void homeTabShowsTheUnreadNotificationCount() {
        logIn();
        final MainActivity main = start(MainActivity.class);
        // the welcome notice of the new account is unread
        final TextView badge = main.findViewById(R.id.txt_corner_badge_count);
        waitUntil(() -> badge.isShown() && "1".equals(badge.getText().toString()));
        // The badge's count is also kept in the network data cache.
        assertEquals(1, LMCacheManager.getCache().getNetDataCache().getUnreadNotificationCount());
        click(main, R.id.home_page_toolbar_message_layout);
        assertEquals(NotificationListActivity.class.getName(), nextClass(main));
    }

    @Test
    public void categoriesOpenTheirProductListsAndComeFromTheCacheNextTime() {
        // Starts without logging in. Categories load regardless.
        final CategoryActivity category = start(CategoryActivity.class);
        waitUntil(() -> text(category, "纸尿裤") != null);
        assertNotNull(text(category, "个护美妆"));
        assertNotNull(text(category, "查看全部"));   // the server's status says so
        clickItem(category.findViewById(R.id.category_layer_1_list), "母婴用品");
        // Clicking a first-layer entry smooth-scrolls the second layer to position 2.
        assertEquals(2, Shadows.shadowOf((AbsListView) category.findViewById(R.id.category_layer_2_list)).getSmoothScrolledPosition());
        clickItem(findGridWith(category, "奶粉"), "奶粉");
        Intent next = nextScreen(category);
        assertEquals(ProductListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("奶粉", next.getStringExtra(ProductListActivity.KEYWORD));
        click(category, R.id.category_search_edit);
        assertEquals(SearchActivity.class.getName(), nextClass(category));

        // second visit: the cached page is still current, so it is shown without reloading
        final CategoryActivity again = start(CategoryActivity.class);
        waitUntil(() -> text(again, "纸尿裤") != null);
        assertNotNull(text(again, "查看全部"));
        assertNoErrorDialog();

        // with no answer from the server the page ends on its error view
        String base = System.getProperty(StandInServer.BASE_URL_PROPERTY);
        System.setProperty(StandInServer.BASE_URL_PROPERTY, "http://localhost:1/");
        try {
            final CategoryActivity offline = start(CategoryActivity.class);
            waitUntil(() -> text(offline, "加载失败，请检查网络后重试") != null && text(offline, "加载失败，请检查网络后重试").isShown());
        } finally {
            System.setProperty(StandInServer.BASE_URL_PROPERTY, base);
        }
    }

    private static AdapterView<?> findGridWith(Activity activity, String text) {
        View view = text(activity, text);
        // Walks up the parents of the view holding the text to the nearest AdapterView, which is
        // the grid holding that entry.
        while (!(view instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return (AdapterView<?>) view;
    }

    @Test
    public void searchOffersHotKeywordsKeepsHistoryAndListsResults() {
        SearchActivity search = start(SearchActivity.class);
        // A final copy lets the lambda use the first screen while search is reassigned below.
        final SearchActivity first = search;
        waitUntil(() -> text(first, "坚果") != null);
        // a hot keyword searches at once
        ((View) text(search, "坚果").getParent()).performClick();
        Intent next = nextScreen(search);
        assertEquals(ProductListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("坚果", next.getStringExtra(ProductListActivity.KEYWORD));
        final ProductListActivity list = start(ProductListActivity.class, next);
        waitUntil(() -> text(list, "每日坚果礼盒 30袋") != null);
        // Results are filtered by the keyword, so a product that does not match is absent.
        assertNull(text(list, "水润保湿面霜 50g"));

        // typed keyword, then the history shows both, newest first
        search = start(SearchActivity.class);
        type(search, R.id.search_input_et, "面霜");
        click(search, R.id.search_tv);
        assertEquals("面霜", nextScreen(search).getStringExtra(ProductListActivity.KEYWORD));
        // A fresh screen shows the history of both searches, newest first.
        search = start(SearchActivity.class);
        AdapterView<?> history = search.findViewById(R.id.search_lv);
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("面霜", history.getAdapter().getItem(0));
        assertEquals("坚果", history.getAdapter().getItem(1));

        // from a result list the search starts with its keyword
        assertEquals("面霜", textOf(start(SearchActivity.class, SearchActivity.startAction(RuntimeEnvironment.getApplication(), "面霜")),
                R.id.search_input_et));

        // a typed route is followed
        type(search, R.id.search_input_et, "mibevan://category");
        click(search, R.id.search_tv);
        assertEquals(CategoryActivity.class.getName(), nextClass(search));

        // clearing the history asks first
        click(search, R.id.search_history_del_iv);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(text(confirm.getWindow().getDecorView(), "确定清除历史搜索记录？"));
        text(confirm.getWindow().getDecorView(), "确定").performClick();
        // Confirming empties both the list and the cached search history.
        assertEquals(0, history.getAdapter().getCount());
        assertTrue(LMCacheManager.getCache().getProfileCache().getSearchHistory().isEmpty());
    }

    @Test
    public void productListSortsFiltersLoadsMoreAndSelectsSeveral() {
        server.addProducts("p2", 12);
        logIn();
        final ProductListActivity list = start(ProductListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class));
        final AdapterView<?> rows = list.findViewById(R.id.product_list_lv);
        // The first page holds 10 rows. Loading more with the 12 extra products brings the count
        // to 18.
        waitUntil(() -> rows.getAdapter().getCount() == 10);
        scrollToEdgeAndPull(list.findViewById(R.id.product_list_refreshLayout), -600);
        waitUntil(() -> rows.getAdapter().getCount() == 18);

        // by sales, first most sold, then least; by commission, first highest, then lowest; each
        // tap waits for its own reply (the progress dialog closes), as two sorts can list the same first row
        click(list, R.id.product_list_sort_sell_text);
        // Sorting reloads from the first page, so the 18 rows loaded above drop back to 10.
        waitUntil(() -> answered() && rows.getAdapter().getCount() == 10 && "限量手工月饼（已售罄）".equals(name(rows, 0)));
        click(list, R.id.product_list_sort_sell_text);
        waitUntil(() -> answered() && "进口婴儿配方奶粉 800g".equals(name(rows, 0)));
        click(list, R.id.product_list_sort_generalize_text);
        waitUntil(() -> answered() && "进口婴儿配方奶粉 800g".equals(name(rows, 0)) && rows.getAdapter().getCount() == 10);
        click(list, R.id.product_list_sort_generalize_text);
        // startsWith is used because the added copies share this name plus a suffix.
        waitUntil(() -> answered() && name(rows, 0).startsWith("氨基酸洗面奶 120ml"));
        clickItem(rows, name(rows, 0));
        assertEquals(ProductDetailActivity.class.getName(), nextClass(list));
        click(list, R.id.product_list_input_et);
        assertEquals(SearchActivity.class.getName(), nextClass(list));

        click(list, R.id.product_list_sort_screen_layout);
        assertTrue(latestPopup().isShowing());
        assertNotNull(text(latestPopup().getContentView(), "品牌"));
        // The filter popup is dismissed so later clicks reach the screen.
        latestPopup().dismiss();

        // multiple choice: the checked products go to the "join my shop" screen
        click(list, R.id.product_list_multiple_tv);
        assertEquals("取消", textOf(list, R.id.product_list_multiple_tv));
        assertTrue(list.findViewById(R.id.product_list_join_shop_btn).isShown());
        ((LMProductBean) rows.getAdapter().getItem(0)).setChecked(true);
        click(list, R.id.product_list_join_shop_btn);
        Intent join = nextScreen(list);
        assertEquals(JoinShopListActivity.class.getName(), join.getComponent().getClassName());
        assertNoErrorDialog();
    }

    private static boolean answered() {
        // True once the most recently shown dialog is closed. Each sort tap opens a progress
        // dialog, so this marks that the tap's reply has arrived.
        return !ShadowDialog.getLatestDialog().isShowing();
    }

    private static String name(AdapterView<?> rows, int position) {
        return ((LMProductBean) rows.getAdapter().getItem(position)).getName();
    }

    @Test
    public void emptyProductListLeadsToTheCategories() {
        // A keyword that matches nothing leaves the list empty, and the empty view links to the
        // categories.
        final ProductListActivity list = start(ProductListActivity.class, ProductListActivity.startAction(
                RuntimeEnvironment.getApplication(), "没有这种商品", null));
        waitUntil(() -> list.findViewById(R.id.product_list_empty_layout).isShown());
        click(list, R.id.product_list_empty_text);
        assertEquals(CategoryActivity.class.getName(), nextClass(list));
    }

    @Test
    public void discoveryFeedRefreshesAndLoadsMore() {
        server.addArticles(9);
        logIn();
        final MainActivity main = start(MainActivity.class);
        click(main, R.id.navigation_tab_discovery);
        final AdapterView<?> feed = main.findViewById(R.id.find_fragment_lv);
        // The first page of the feed holds 10 items. After loading more it holds 13, and
        // refreshing returns it to the first 10.
        waitUntil(() -> text(main, "秋冬护肤小技巧") != null && feed.getAdapter().getCount() == 10);
        assertNotNull(text(main, "1024阅读"));
        View refresh = main.findViewById(R.id.find_fragment_refreshLayout);
        scrollToEdgeAndPull(refresh, -600);
        waitUntil(() -> feed.getAdapter().getCount() == 12 + 1);
        scrollToEdgeAndPull(refresh, 600);
        waitUntil(() -> feed.getAdapter().getCount() == 10);
        assertNoErrorDialog();
    }

    @Test
    public void paymentSuccessRecommendsGoods() {
        logIn();
        final PaySuccessActivity pay = start(PaySuccessActivity.class);
        waitUntil(() -> text(pay, "氨基酸洗面奶 120ml") != null);
        clickItem(pay.findViewById(R.id.home_page_item_everyday_new_gridview), "氨基酸洗面奶 120ml");
        Intent next = nextScreen(pay);
        assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p2", next.getStringExtra("id"));

        PaySuccessActivity again = start(PaySuccessActivity.class);
        click(again, R.id.pay_success_back_home);
        next = nextScreen(again);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The page extra defaults to 0 when absent, so a wrong Intent cannot pass by accident.
        assertEquals(MainActivity.PAGE_HOME, next.getIntExtra("page", 0));
        again = start(PaySuccessActivity.class);
        click(again, R.id.pay_success_go_to_order);
        assertEquals(OrderListActivity.class.getName(), nextClass(again));
    }

    @Test
    public void serverLinksOpenTheirScreens() {
        Activity from = start(CategoryActivity.class);
        // Each pair is a route string and the screen class it must open. One route has no scheme
        // prefix, and another carries a web URL as its parameter.
        String[][] routes = {
                {"mibevan://home", MainActivity.class.getName()},
                {"mibevan://liz_fair", MainActivity.class.getName()},
                {"mibevan://discovery", MainActivity.class.getName()},
                {"mibevan://personal", MainActivity.class.getName()},
                {"mibevan://message_box", NotificationListActivity.class.getName()},
                {"product_details?pid=p4&soureceType=1", ProductDetailActivity.class.getName()},
                {"mibevan://category", CategoryActivity.class.getName()},
                {"mibevan://search", SearchActivity.class.getName()},
                {"mibevan://product_list?searchKey=奶粉", ProductListActivity.class.getName()},
                {"mibevan://my_store", MyStoreActivity.class.getName()},
                {"mibevan://my_fund", FundActivity.class.getName()},
                {"mibevan://customer_manage", CustomerManageActivity.class.getName()},
                {"mibevan://query_delivery", QueryDeliveryActivity.class.getName()},
                {"mibevan://store_info", MyStoreEditActivity.class.getName()},
                {"mibevan://order_manage?type=0", OrderListActivity.class.getName()},
                {"mibevan://my_team", MyTeamMainActivity.class.getName()},
                {"mibevan://order_detail?purchaseInsId=pi1&orderId=o1&orderType=1", OrderDetailsActivity.class.getName()},
                {"mibevan://groupon?pid=p3", GroupBuyProductDetailActivity.class.getName()},
                {"mibevan://webview?url=" + server.webBaseUrl() + "invitation", H5Activity.class.getName()},
        };
        for (String[] route : routes) {
            assertTrue(LMRouteManager.parseRoute(from, route[0]));
            // The route itself is the failure message, so a failure names the route that opened
            // the wrong screen.
            assertEquals(route[0], route[1], nextClass(from));
        }
        String[] tabs = {"home", "liz_fair", "discovery", "personal"};
        // The four tab routes in this order give page extras 1 to 4. For example, discovery, the
        // third, gives page 3.
        for (int page = 1; page <= tabs.length; page++) {
            LMRouteManager.parseRoute(from, "mibevan://" + tabs[page - 1]);
            assertEquals(page, nextScreen(from).getIntExtra("page", 0));
        }
        LMRouteManager.parseRoute(from, "product_details?pid=p4&soureceType=1");
        Intent detail = nextScreen(from);
        assertEquals("p4", detail.getStringExtra("id"));
        // The route's query values arrive as the extras id and sourceType.
        assertEquals(1, detail.getIntExtra("sourceType", 0));
        LMRouteManager.parseRoute(from, "mibevan://webview?url=" + server.webBaseUrl() + "invitation");
        assertEquals(server.webBaseUrl() + "invitation", nextScreen(from).getStringExtra("url"));
        // a plain web link opens as a web page
        LMRouteManager.parseRoute(from, server.webBaseUrl() + "userProtocol");
        // A plain web address without the route scheme opens as a web page with the address as its
        // url extra.
        assertEquals(server.webBaseUrl() + "userProtocol", nextScreen(from).getStringExtra("url"));
        // links the app has no screen for do nothing
        LMRouteManager.parseRoute(from, "mibevan://find_details?id=1");
        // An unknown route starts no screen at all.
        assertNull(nextScreen(from));
    }
}
