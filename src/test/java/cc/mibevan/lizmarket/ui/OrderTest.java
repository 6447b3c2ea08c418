/*
 * Drives the order screens against the test server. The server seeds orders: placeOrder returns an
 * order id, and markPaid and ship move that order along. A logged-in user then opens list, search,
 * detail, cashier, tracking and evaluation screens, and the test polls until their asynchronous
 * loads fill the views. detail() reads the server's copy of an order through the app's API, so
 * assertions compare what a screen shows with the stored order. The helpers find the rows of the
 * pager's current page, the selected tab title and an order row's first product line.
 */
package cc.mibevan.lizmarket.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cc.mibevan.lizmarket.AppTestBase;
import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMCommentBean;
import cc.mibevan.lizmarket.bean.LMOrderDetailBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.ui.activity.GoodsEvaluationActivity;
import cc.mibevan.lizmarket.ui.activity.LogisticsInfoActivity;
import cc.mibevan.lizmarket.ui.activity.MainActivity;
import cc.mibevan.lizmarket.ui.activity.OrderDetailsActivity;
import cc.mibevan.lizmarket.ui.activity.OrderListActivity;
import cc.mibevan.lizmarket.ui.activity.PayListActivity;
import cc.mibevan.lizmarket.ui.activity.QueryDeliveryActivity;
import cc.mibevan.lizmarket.ui.activity.SearchOrderResultActivity;
import cc.mibevan.lizmarket.ui.widgets.UploadImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;

import static cc.mibevan.lizmarket.Login.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Orders: lists by status, sold orders, search, details, cancel / pay / confirm, tracking, evaluation. */
public class OrderTest extends AppTestBase {
    @Test
    public void meTabEntriesOpenTheirStatusAndAConfirmedOrderWaitsForEvaluation() {
        logIn();
        // The first order is paid and shipped so it reaches the delivered state; the second stays
        // unpaid, so the delivered tab must hold exactly one row.
        String delivered = server.placeOrder(PHONE, "p1", 1, null);
        server.markPaid(delivered);
        server.ship(delivered);
        server.placeOrder(PHONE, "p1", 1, null);
        MainActivity main = start(MainActivity.class, MainActivity.startAction(context(), 4));

        click(main, R.id.personal_order_deliveried_layout);
        // The entry's intent is started by hand to open the list on the matching tab.
        OrderListActivity deliveredList = start(OrderListActivity.class, nextScreen(main));
        assertEquals(context().getString(R.string.str_delivered), selectedTab(deliveredList));
        ListView rows = waitForRows(deliveredList, 1);
        click(row(rows, 0), R.id.order_list_confirm_receipt);
        // Answers the confirmation so the receipt request goes out.
        confirmDialog();
        waitUntil(() -> context().getString(R.string.message_confirmDeliveryGoods_succeed).equals(latestToast()));
        // Once confirmed, the order leaves the delivered list, which drops to zero rows.
        assertEquals(0, rows.getAdapter().getCount());

        click(main, R.id.personal_order_wait_evaluation_layout);
        OrderListActivity toEvaluate = start(OrderListActivity.class, nextScreen(main));
        assertEquals(context().getString(R.string.str_wait_evaluate), selectedTab(toEvaluate));
        View order = row(waitForRows(toEvaluate, 1), 0);
        assertEquals(context().getString(R.string.str_wait_evaluate), text(order, R.id.item_order_status_txt));
        // On the awaiting-evaluation tab the same order shows the evaluate action.
        assertEquals(View.VISIBLE, order.findViewById(R.id.order_list_wait_evaluate).getVisibility());
    }

    @Test
    public void soldOrdersShowCustomersOrdersAndTheBuyTitleSwitchesToBought() {
        logIn();
        // Both orders are bought by this user, but only the first one is counted as sold: the sell
        // title shows one row and the buy title shows two.
        server.placeOrder(PHONE, "p1", 1, "王小姐");
        server.placeOrder(PHONE, "p1", 2, null);
        MainActivity main = start(MainActivity.class, MainActivity.startAction(context(), 2));
        click(main, R.id.liz_store_order_manage_txt);
        OrderListActivity list = start(OrderListActivity.class, nextScreen(main));

        assertTrue(list.findViewById(R.id.order_list_sell_title).isSelected());
        ListView rows = waitForRows(list, 1);
        // The list's product line writes the quantity with a space, "x 1", unlike the detail
        // screen's "x2".
        assertEquals("x 1", text(orderedItem(rows, 0), R.id.item_order_product_count_txt));

        click(list, R.id.order_list_buy_title);
        waitForRows(list, 2);
    }

    @Test
    public void searchFindsAnOrderByNumberAndIgnoresEmptyInput() {
        logIn();
        String id = server.placeOrder(PHONE, "p1", 1, null);
        server.placeOrder(PHONE, "p2", 1, null);
        // Search uses the order number, which the server's detail holds apart from the order id.
        String orderNo = detail(id).getOrderNo();
        OrderListActivity list = start(OrderListActivity.class, OrderListActivity.startAction(context(), 0, 1));

        click(list, R.id.order_list_search_img);
        // The search field lives in a popup window, found through the application shadow's latest
        // popup.
        View pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pop.findViewById(R.id.order_search_tv).performClick();
        // Searching with the field still empty opens nothing.
        assertNull(nextScreen(list));
        ((TextView) pop.findViewById(R.id.order_search_input_et)).setText(orderNo);
        // With the number typed in, the search opens the result screen.
        pop.findViewById(R.id.order_search_tv).performClick();

        SearchOrderResultActivity result = start(SearchOrderResultActivity.class, nextScreen(list));
        ListView rows = result.findViewById(R.id.search_order_list_lv);
        waitUntil(() -> rows.getAdapter().getCount() == 1);
        // The row shows the order-number label followed by the number itself.
        assertEquals(context().getString(R.string.str_order_no_colon) + orderNo, text(row(rows, 0), R.id.item_order_number_txt));
    }

    @Test
    public void detailsShowReceiverBillAndPackageAndAnUnpaidOrderIsCancelled() {
        logIn();
        String id = server.placeOrder(PHONE, "p1", 2, null);
        OrderListActivity list = start(OrderListActivity.class, OrderListActivity.startAction(context(), 1, 1));
        click(row(waitForRows(list, 1), 0), R.id.item_order_list_all_layout);
        OrderDetailsActivity details = start(OrderDetailsActivity.class, nextScreen(list));
        // The scroll view turns visible only once the detail has loaded, so the text checks wait
        // for it.
        waitUntil(() -> details.findViewById(R.id.order_details_scrollview).getVisibility() == View.VISIBLE);

        assertEquals("利之市", text(details, R.id.order_details_name));
        assertTrue(text(details, R.id.order_details_address_detail_tv).endsWith("建国路 88 号"));
        // The total is read from the server, so the screen must show the same string after the
        // currency symbol.
        String total = detail(id).getBillInfo().getTotalPrice();
        assertEquals(context().getString(R.string.str_rmb_symbol) + total, text(details, R.id.order_details_totalPrice));
        View pack = row(details.findViewById(R.id.order_details_lv), 0);
        assertEquals(context().getString(R.string.str_unpaid), text(pack, R.id.affirm_order_item_state_name));
        // The package's item list shows the quantity as "x2", with no space.
        assertEquals("x2", text(row(pack.findViewById(R.id.affirm_order_item_lv), 0), R.id.iaop_quantity));

        click(details, R.id.order_details_cancel_order_tv);
        confirmDialog();
        // The bottom action bar hides once the order is cancelled.
        waitUntil(() -> details.findViewById(R.id.order_details_bottom_layout).getVisibility() == View.GONE);
        assertEquals(context().getString(R.string.message_cancel_order_succeed), latestToast());
        // The cancel reached the server, whose status for the order changed and not only the
        // screen.
        assertEquals(3, detail(id).getOrderStatus());
    }

    @Test
    public void payingAnUnpaidOrderOpensTheCashierWithItsBatch() {
        logIn();
        String id = server.placeOrder(PHONE, "p1", 1, null);
        OrderListActivity list = start(OrderListActivity.class, OrderListActivity.startAction(context(), 1, 1));
        click(row(waitForRows(list, 1), 0), R.id.order_list_payment_tv);
        Intent[] next = new Intent[1];
        // The cashier opens after a request, so the test polls for the intent.
        waitUntil(() -> (next[0] = nextScreen(list)) != null);

        assertEquals(PayListActivity.class.getName(), next[0].getComponent().getClassName());
        // Both sides are compared as numbers, so "10.0" and "10.00" count as equal.
        assertEquals(Double.valueOf(detail(id).getBillInfo().getTotalPrice()), Double.valueOf(next[0].getStringExtra("real_charge_price")));
        // Paying the batch id from the intent marks the order itself paid on the server.
        server.markPaid(next[0].getStringExtra("batch_id"));
        assertEquals(2, detail(id).getOrderStatus());
    }

    @Test
    public void aShippedOrderIsTrackedAndItsTrackingNumberCopied() {
        logIn();
        String id = server.placeOrder(PHONE, "p1", 1, null);
        server.markPaid(id);
        server.ship(id);
        // The tracking number comes from the first express group of the shipped order.
        String expressNo = detail(id).getExpressGroupInfos().get(0).getExpressTicketInfo().getExpressNo();
        OrderDetailsActivity details = start(OrderDetailsActivity.class, OrderDetailsActivity.startAction(context(), null, id, 1));
        waitUntil(() -> details.findViewById(R.id.order_details_check_logistics).getVisibility() == View.VISIBLE);
        click(details, R.id.order_details_check_logistics);

        LogisticsInfoActivity tracking = start(LogisticsInfoActivity.class, nextScreen(details));
        waitUntil(() -> expressNo.equals(text(tracking, R.id.logistics_info_logistics_order_id_tv)));
        ListView steps = tracking.findViewById(R.id.logistics_info_logistics_lv);
        // Waits for both tracking steps before reading the first row.
        waitUntil(() -> steps.getAdapter().getCount() == 2);
        assertEquals("快件已到达转运中心", text(row(steps, 0), R.id.item_logistics_info_tv));
        click(tracking, R.id.logistics_info_logistics_order_id_copy_tv);
        assertEquals(context().getString(R.string.str_copy_success), latestToast());
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the tracking number as the first item of the primary clip.
        assertEquals(expressNo, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void remindToShipAndExtendReceiptToastWhatTheirButtonsSay() {
        logIn();
        String undelivered = server.placeOrder(PHONE, "p1", 1, null);
        server.markPaid(undelivered);
        String delivered = server.placeOrder(PHONE, "p1", 1, null);
        server.markPaid(delivered);
        server.ship(delivered);
        // Only the paid but unshipped order is in this tab, so row 0 is that order.
        OrderListActivity list = start(OrderListActivity.class, OrderListActivity.startAction(context(), 2, 1));
        click(row(waitForRows(list, 1), 0), R.id.order_list_expedite_deliver_goods_tv);
        assertEquals(context().getString(R.string.toast_expedite_deliver_goods), latestToast());

        OrderDetailsActivity details = start(OrderDetailsActivity.class, OrderDetailsActivity.startAction(context(), null, delivered, 1));
        waitUntil(() -> details.findViewById(R.id.order_details_lengthen_tv).getVisibility() == View.VISIBLE);
        // A shipped order offers to extend receipt and hides remind-to-ship.
        assertEquals(View.GONE, details.findViewById(R.id.order_details_expedite_deliver_goods_tv).getVisibility());
        click(details, R.id.order_details_lengthen_tv);
        assertEquals(context().getString(R.string.toast_lengthen_goods), latestToast());
    }

    @Test
    public void anOrderIsEvaluatedWithStarsTextAndUpToThreePictures() throws Exception {
        logIn();
        String id = server.placeOrder(PHONE, "p1", 1, null);
        server.markPaid(id);
        server.ship(id);
        File picture = picture();
        OrderDetailsActivity details = start(OrderDetailsActivity.class, OrderDetailsActivity.startAction(context(), null, id, 1));
        // The confirm-receipt button shows only once the shipped order's detail has loaded.
        waitUntil(() -> details.findViewById(R.id.order_details_confirm_receipt).getVisibility() == View.VISIBLE);
        click(details, R.id.order_details_confirm_receipt);
        confirmDialog();
        waitUntil(() -> details.findViewById(R.id.order_details_wait_evaluate).getVisibility() == View.VISIBLE);
        click(details, R.id.order_details_wait_evaluate);

        GoodsEvaluationActivity evaluation = start(GoodsEvaluationActivity.class, nextScreen(details));
        // The rating item's picture grid appears after the order's items load, so the test polls
        // for it.
        waitUntil(() -> evaluation.findViewById(R.id.item_goods_evaluation_after_gl) != null);
        ((RatingBar) evaluation.findViewById(R.id.item_goods_evaluation_conform_to_description_ratingbar)).setRating(5);
        ((RatingBar) evaluation.findViewById(R.id.item_goods_evaluation_delivery_service_ratingbar)).setRating(5);
        ((RatingBar) evaluation.findViewById(R.id.item_goods_evaluation_service_attitude_ratingbar)).setRating(2);
        // Ratings 5, 5 and 2; a low score reveals the other-problem choices, and settle lets the
        // rating listener run.
        settle(100);
        assertEquals(View.VISIBLE, evaluation.findViewById(R.id.item_goods_evaluation_other_problem_flowlayout).getVisibility());
        type(evaluation, R.id.item_goods_evaluation_edit, "很好用");
        GridLayout grid = evaluation.findViewById(R.id.item_goods_evaluation_after_gl);
        // The grid's last child is the add-picture slot; each pick adds a picture slot before it,
        // starting at child 0.
        pick(evaluation, grid.getChildAt(grid.getChildCount() - 1), picture);
        click(evaluation, R.id.goods_evaluation_submit);
        // Submitting while the first picture is still uploading is refused with a toast.
        assertEquals("图片上传中...请稍后", latestToast());
        waitUntil(() -> ((UploadImageView) grid.getChildAt(0)).state == UploadImageView.succeed);
        pick(evaluation, grid.getChildAt(grid.getChildCount() - 1), picture);
        pick(evaluation, grid.getChildAt(grid.getChildCount() - 1), picture);
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        // After three pictures, tapping the add slot again only shows the three-picture limit
        // toast.
        assertEquals("商品评价最多上传3张", latestToast());
        waitUntil(() -> ((UploadImageView) grid.getChildAt(0)).state == UploadImageView.succeed
                && ((UploadImageView) grid.getChildAt(1)).state == UploadImageView.succeed);

        // With uploads done, the submit goes through and the screen finishes.
        click(evaluation, R.id.goods_evaluation_submit);
        waitUntil(evaluation::isFinishing);
        assertEquals("评价成功！", latestToast());
        // Reads the product's comments through the app's API, the first page of ten.
        LMCommentBean comments = this.<LMContentResponse<LMCommentBean>>fetch(cb -> api().apiLoadCommentList("p1", 0, 10, cb)).getResultContent();
        LMCommentBean.RateRespListBean rate = comments.getRateRespList().get(0);
        // The stored rate is the mean of the three stars: (5 + 5 + 2) / 3 = 4.0.
        assertEquals(4.0, Double.parseDouble(rate.getRate()), 0.01);
        assertEquals("很好用", rate.getConversation().get(0).getContent());
        // All three picked pictures were attached to the comment.
        assertEquals(3, rate.getConversation().get(0).getMedias().size());
    }

    @Test
    public void eachItemOfALongOrderKeepsItsOwnCommentWhileTheListScrolls() {
        logIn();
        // One order holding four products, enough rows that the evaluation list must scroll.
        String id = server.placeOrder(PHONE, "p1", 1, null, "p2", "p3", "p5");
        GoodsEvaluationActivity evaluation = start(GoodsEvaluationActivity.class, GoodsEvaluationActivity.startAction(context(), null, id));
        ListView list = evaluation.findViewById(R.id.goods_evaluation_listview);
        // Waits until items are laid out and the last one is still off screen, so scrolling must
        // recycle row views.
        waitUntil(() -> list.getChildCount() > 1 && list.getLastVisiblePosition() < list.getCount() - 1);
        // The activity's findViewById returns the first match in the tree, which is the first
        // item's edit box.
        type(evaluation, R.id.item_goods_evaluation_edit, "第一件");
        // At most 20 half-height scrolls until the last item is visible; settle lets each layout
        // pass run.
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
            settle(50);
        }
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        for (int i = 0; i < list.getChildCount(); i++) {
            EditText comment = list.getChildAt(i).findViewById(R.id.item_goods_evaluation_edit);
            if (comment != null) {
                // Adapter position = first visible + child index - headers; for example, first
                // visible 2, child 1 and one header give item 2.
                int item = list.getFirstVisiblePosition() + i - list.getHeaderViewsCount();
                // Only item 0 may hold the typed text; a recycled view must not carry it into
                // another item.
                assertEquals("item " + item, item == 0 ? "第一件" : "", comment.getText().toString());
            }
        }
    }

    @Test
    public void queryDeliveryShowsTheListTheCodeMakes() {
        MainActivity main = start(MainActivity.class, MainActivity.startAction(context(), 2));
        click(main, R.id.item_liz_store_query_deliveries);
        QueryDeliveryActivity query = start(QueryDeliveryActivity.class, nextScreen(main));
        ListView rows = query.findViewById(R.id.query_delivery_listview);
        // No login and no seeded orders, yet the list has rows.
        assertTrue(rows.getAdapter().getCount() > 0);
    }

    // ------------------------------------------------------------------ helpers

    static LMOrderDetailBean detail(String orderId) {
        // Reads the server's copy of the order through the app's own API.
        return OrderTest.<LMContentResponse<LMOrderDetailBean>>fetch(cb -> api().apiGetOrderDetail(null, orderId, cb)).getResultContent();
    }

    /** The first product line of an order row. */
    static View orderedItem(ListView orders, int position) {
        // Row of the order list, then the first row of that order's nested product list.
        return row(row(orders, position).findViewById(R.id.item_order_product_lv), 0);
    }

    static String selectedTab(OrderListActivity list) {
        TabLayout tabs = list.findViewById(R.id.order_list_TabLayout);
        // Text of the tab at the selected position.
        return tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString();
    }

    /** The order rows of the tab on screen, once the given number has arrived. */
    static ListView waitForRows(OrderListActivity list, int count) {
        ViewPager pager = list.findViewById(R.id.order_list_viewpager);
        ListView[] rows = {null};
        waitUntil(() -> {
            // The adapter's item for the current page has no view until it is created, in which
            // case the poll tries again.
            Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
            rows[0] = page.getView() == null ? null : page.getView().findViewById(R.id.order_list_lv);
            // Visibility is checked too, so rows hidden behind a loading or empty state do not
            // count.
            return rows[0] != null && rows[0].getAdapter().getCount() == count && rows[0].getVisibility() == View.VISIBLE;
        });
        return rows[0];
    }
}
