/*
 * Runs after-sales flows end to end through the app's screens against the test server. Each test
 * places an order on the server and opens the order details. It then applies for after-sales and
 * follows the ticket through the screens that come after. A screen is started from the Intent its
 * predecessor issued, so each step needs the step before it to have launched its successor. Some
 * ticket states are changed directly on the server between screens. The private helpers wrap
 * repeated gestures and a direct API read of the ticket.
 */
package cc.mibevan.lizmarket.ui;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import cc.mibevan.lizmarket.AppTestBase;
import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMRefundDetailBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.ui.activity.AfterSaleIngActivity;
import cc.mibevan.lizmarket.ui.activity.ApplyAfterSalesActivity;
import cc.mibevan.lizmarket.ui.activity.ApplySalesReturnListActivity;
import cc.mibevan.lizmarket.ui.activity.LogisticsCompanyActivity;
import cc.mibevan.lizmarket.ui.activity.MainActivity;
import cc.mibevan.lizmarket.ui.activity.MerchantRefundActivity;
import cc.mibevan.lizmarket.ui.activity.OrderDetailsActivity;
import cc.mibevan.lizmarket.ui.activity.RefundLogisticsInfoActivity;
import cc.mibevan.lizmarket.ui.activity.SalesReturnLogisticsActivity;
import cc.mibevan.lizmarket.ui.activity.ScanCodeActivity;
import cc.mibevan.lizmarket.ui.activity.SubmitAfterSaleActivity;
import cc.mibevan.lizmarket.ui.widgets.SideBar;
import cc.mibevan.lizmarket.ui.widgets.UploadImageView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static cc.mibevan.lizmarket.Login.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** After-sales: apply (refund, return, exchange), follow, send back, revoke, re-apply, records, return tracking, seller sign-for. */
public class AfterSaleTest extends AppTestBase {

    /**
     * Refund path on an order that is paid but not marked shipped. Here the apply screen opens
     * straight from the order details with no choice screen, unlike the shipped orders in the
     * other two tests.
     */
    @Test
    public void aRefundIsCheckedAndSubmittedWithAPictureThenRevoked() throws Exception {
        logIn();
        String id = server.placeOrder(PHONE, "p1", 2, null);
        server.markPaid(id);
        File picture = picture();
        OrderDetailsActivity details = start(OrderDetailsActivity.class, OrderDetailsActivity.startAction(context(), null, id, 1));
        // The order details load asynchronously, so the apply button is clicked only once it has
        // become visible.
        waitUntil(() -> details.findViewById(R.id.order_details_apply_after_sale_tv).getVisibility() == View.VISIBLE);
        click(details, R.id.order_details_apply_after_sale_tv);
        SubmitAfterSaleActivity apply = start(SubmitAfterSaleActivity.class, nextScreen(details));

        // The amount limit arrives with the second step, which is why the maximum is read only
        // after nextStep.
        nextStep(apply);
        String max = text(apply, R.id.submit_after_amount);
        // With the order placed above, the maximum is 118.00 and the freight part shown is 0.00.
        assertEquals("118.00", max);
        assertEquals("（含运费 ¥0.00）", text(apply, R.id.submit_after_freight));
        // The submissions that follow check the validation in order, one failure at a time. First
        // comes an empty amount, then 118.01, which is one cent over the 118.00 maximum. Next
        // comes a missing reason, and last a picture whose upload is still running.
        click(apply, R.id.submit_after_sale_submit_tv);
        assertEquals("请填写退款金额", latestToast());
        type(apply, R.id.submit_after_sale_refund_price_et, "118.01");
        click(apply, R.id.submit_after_sale_submit_tv);
        assertEquals("退款金额不能大于最大退款金额", latestToast());
        type(apply, R.id.submit_after_sale_refund_price_et, "118.00");
        click(apply, R.id.submit_after_sale_submit_tv);
        assertEquals("请选择售后原因", latestToast());
        click(apply, R.id.submit_after_sale_refund_cause_tv);
        choose(0);
        GridLayout grid = apply.findViewById(R.id.submit_after_gl);
        // Attaches the picture file to the first cell of the picture grid, which starts its
        // upload.
        pick(apply, grid.getChildAt(0), picture);
        click(apply, R.id.submit_after_sale_submit_tv);
        assertEquals("图片上传中，请稍后", latestToast());
        // Submitting during the upload is refused, so the test waits for the first cell's state to
        // reach succeed before the final submit.
        waitUntil(() -> ((UploadImageView) grid.getChildAt(0)).state == UploadImageView.succeed);
        click(apply, R.id.submit_after_sale_submit_tv);

        // Submitting goes through the network, so the test waits for the follow screen's Intent
        // instead of expecting it at once.
        AfterSaleIngActivity following = start(AfterSaleIngActivity.class, waitForNextScreen(apply));
        waitUntil(() -> "待商家审核".equals(text(following, R.id.after_sale_ing_refundStatusStr)));
        assertEquals("￥118.00", text(following, R.id.after_sales_ing_refund_price));
        // The ticket is read through the API rather than the screen, to check that exactly one
        // order item was included.
        LMRefundDetailBean ticket = refund(following);
        assertEquals(1, ticket.getApplyDetail().getRefundOrderItem().size());
        click(following, R.id.after_sale_ing_negotiate_layout);
        // The negotiation history opens as a web page whose URL is the web base URL plus the
        // ticket id from the API detail.
        assertEquals(server.webBaseUrl() + "SaleHistory?refundTicketId=" + ticket.getApplyDetail().getRefundTicketId(),
                nextScreen(following).getStringExtra("url"));
        click(following, R.id.item_after_sales_revocation_btn);
        confirmDialog();
        // Confirming the revocation makes the follow screen finish. The revoked status is then
        // read from the API, which still works because refund only needs the finished screen's
        // Intent.
        waitUntil(following::isFinishing);
        assertEquals("撤销申请成功！", latestToast());
        assertEquals("已撤销", refund(following).getRefundBuyerTaskResp().getRefundStatusStr());
    }

    /**
     * Return path on a shipped order. The seller approves on the server, and the buyer sends the
     * goods back with a courier and a scanned tracking number. Then the seller signs for it on the
     * store side, and the buyer's ticket ends as refunded.
     */
    @Test
    public void aReturnIsSentBackByCourierAndTheSellerSignsForIt() {
        logIn();
        String id = server.placeOrder(PHONE, "p1", 1, "王小姐");
        server.markPaid(id);
        server.ship(id);
        OrderDetailsActivity details = start(OrderDetailsActivity.class, OrderDetailsActivity.startAction(context(), null, id, 1));
        waitUntil(() -> details.findViewById(R.id.order_details_apply_after_sale_tv).getVisibility() == View.VISIBLE);
        click(details, R.id.order_details_apply_after_sale_tv);
        ApplyAfterSalesActivity choice = start(ApplyAfterSalesActivity.class, nextScreen(details));
        // For this shipped order the first option is hidden on the choice screen. The second
        // option is the one taken.
        assertEquals(View.GONE, choice.findViewById(R.id.apply_layout1).getVisibility());
        click(choice, R.id.apply_layout2);
        SubmitAfterSaleActivity apply = start(SubmitAfterSaleActivity.class, nextScreen(choice));
        nextStep(apply);
        click(apply, R.id.submit_after_sale_logistics_state_tv);
        // The first popup sets the goods' logistics state and the second sets the reason. The
        // chosen texts are checked on the screen.
        choose(1);
        assertEquals("已收到货", text(apply, R.id.submit_after_sale_logistics_state_tv));
        click(apply, R.id.submit_after_sale_refund_cause_tv);
        choose(2);
        assertEquals("质量问题", text(apply, R.id.submit_after_sale_refund_cause_tv));
        type(apply, R.id.submit_after_sale_refund_price_et, "59.00");
        click(apply, R.id.submit_after_sale_submit_tv);
        Intent followIntent = waitForNextScreen(apply);
        // The approval is made on the server before the follow screen starts, so the screen loads
        // an already approved ticket.
        server.reviewRefund(followIntent.getStringExtra("id"), true);

        AfterSaleIngActivity following = start(AfterSaleIngActivity.class, followIntent);
        // The send-back button appears only once the approved ticket has loaded.
        waitUntil(() -> following.findViewById(R.id.after_sale_ing_submit_tv).getVisibility() == View.VISIBLE);
        click(following, R.id.after_sale_ing_address_details_copy);
        assertEquals("地址已复制到剪贴板", latestToast());
        // Submitting without a courier is refused first, and submitting without a tracking number
        // is refused after that. Each refusal shows its own toast.
        click(following, R.id.after_sale_ing_submit_tv);
        assertEquals(context().getString(R.string.please_choose_delivery_company), latestToast());
        click(following, R.id.after_sales_ing_lc_value);
        Intent courierRequest = nextScreen(following);
        LogisticsCompanyActivity couriers = start(LogisticsCompanyActivity.class, courierRequest);
        ListView courierList = couriers.findViewById(R.id.logistics_company_list_sort_listview);
        waitUntil(() -> courierList.getAdapter().getCount() == 5);
        // The list is shrunk to two rows' height so that jumping to a letter really scrolls. With
        // all five rows on screen, the first visible position would stay 0 whatever letter is
        // touched.
        courierList.getLayoutParams().height = courierList.getChildAt(0).getHeight() * 2;
        courierList.requestLayout();
        settle(100);
        touchLetter(couriers.findViewById(R.id.logistics_company_list_sort_sb), "Y");
        settle(100);
        // After the letter jump, the first visible row is the courier under that letter, and its
        // position is used for the click.
        int yuantong = courierList.getFirstVisiblePosition();
        assertEquals("圆通速递", text(row(courierList, yuantong), R.id.item_logistics_company_name));
        courierList.performItemClick(null, yuantong, yuantong);
        // The picker has finished with its result, which is handed back by hand to the follow
        // screen.
        returnResult(following, courierRequest, couriers);
        assertEquals("圆通速递", text(following, R.id.after_sales_ing_lc_value));
        click(following, R.id.after_sale_ing_submit_tv);
        assertEquals(context().getString(R.string.hint_input_logistic_order_number), latestToast());
        click(following, R.id.after_sales_ing_scan_code_img);
        Intent scan = nextScreen(following);
        assertEquals(ScanCodeActivity.class.getName(), scan.getComponent().getClassName());
        // Stands in for the scanner screen by delivering its result directly under the extra key
        // the follow screen reads.
        Shadows.shadowOf(following).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("RESULT_KEY_CODE_CONTENT", "YT9876543210"));
        click(following, R.id.after_sale_ing_submit_tv);
        // The logistics entry appears once the send-back has been accepted.
        waitUntil(() -> following.findViewById(R.id.after_sale_ing_logistics_layout).getVisibility() == View.VISIBLE);

        click(following, R.id.after_sale_ing_logistics_layout);
        SalesReturnLogisticsActivity returnTracking = start(SalesReturnLogisticsActivity.class, nextScreen(following));
        waitUntil(() -> "YT9876543210".equals(text(returnTracking, R.id.srl_logistics_order_id_tv)));
        assertEquals("圆通速递", text(returnTracking, R.id.srl_logistics_company_tv));
        click(returnTracking, R.id.srl_logistics_order_id_copy_tv);
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the tracking number in the system clipboard as the first item of the
        // primary clip.
        assertEquals("YT9876543210", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Page 2 of the main screen leads to the after-sales records seen from the store side,
        // called sold below.
        MainActivity main = start(MainActivity.class, MainActivity.startAction(context(), 2));
        click(main, R.id.liz_store_order_all_layout);
        ApplySalesReturnListActivity records = start(ApplySalesReturnListActivity.class, nextScreen(main));
        ListView sold = records(records);
        // In a record row this button opens the seller's refund screen, not a revocation.
        click(row(sold, 0), R.id.item_after_sales_revocation_btn);
        MerchantRefundActivity seller = start(MerchantRefundActivity.class, nextScreen(records));
        waitUntil(() -> "签收".equals(text(seller, R.id.merchant_refund_bottom_sign_for_tv)));
        click(seller, R.id.merchant_refund_bottom_logistics_tv);
        // The seller's tracking view shows the same number the buyer scanned.
        RefundLogisticsInfoActivity sellerTracking = start(RefundLogisticsInfoActivity.class, nextScreen(seller));
        waitUntil(() -> "YT9876543210".equals(text(sellerTracking, R.id.refund_logistics_info_logistics_order_id_tv)));
        click(seller, R.id.merchant_refund_bottom_sign_for_tv);
        waitUntil(() -> "已签收".equals(text(seller, R.id.merchant_refund_bottom_sign_for_tv)));
        // After signing, the button shows the signed text and is disabled. The buyer's ticket,
        // read again through the API, reports a successful refund.
        assertFalse(seller.findViewById(R.id.merchant_refund_bottom_sign_for_tv).isEnabled());
        assertEquals("退款成功", refund(following).getRefundBuyerTaskResp().getRefundStatusStr());
    }

    /**
     * Exchange path. The server refuses the application, the ticket is found in the buyer's
     * records from page 4 of the main screen, and the refusal screen leads back to the choice
     * screen.
     */
    @Test
    public void aRefusedExchangeIsFoundInTheRecordsAndAppliedForAgain() {
        logIn();
        String id = server.placeOrder(PHONE, "p1", 1, null);
        server.markPaid(id);
        server.ship(id);
        OrderDetailsActivity details = start(OrderDetailsActivity.class, OrderDetailsActivity.startAction(context(), null, id, 1));
        waitUntil(() -> details.findViewById(R.id.order_details_apply_after_sale_tv).getVisibility() == View.VISIBLE);
        click(details, R.id.order_details_apply_after_sale_tv);
        ApplyAfterSalesActivity choice = start(ApplyAfterSalesActivity.class, nextScreen(details));
        click(choice, R.id.apply_layout3);
        SubmitAfterSaleActivity apply = start(SubmitAfterSaleActivity.class, nextScreen(choice));
        // The exchange form hides the refund amount, so no amount is typed before submitting.
        assertEquals(View.GONE, apply.findViewById(R.id.submit_after_sale_refund_price_layout).getVisibility());
        nextStep(apply);
        click(apply, R.id.submit_after_sale_refund_cause_tv);
        choose(1);
        click(apply, R.id.submit_after_sale_submit_tv);
        // Refuses the new ticket on the server before the records are opened.
        server.reviewRefund(waitForNextScreen(apply).getStringExtra("id"), false);

        MainActivity main = start(MainActivity.class, MainActivity.startAction(context(), 4));
        click(main, R.id.personal_order_refund_layout);
        ApplySalesReturnListActivity records = start(ApplySalesReturnListActivity.class, nextScreen(main));
        ListView bought = records(records);
        View record = row(bought, 0);
        assertEquals("商家已拒绝", text(record, R.id.item_after_sales_state));
        click(record, R.id.item_after_sales_revocation_btn);
        AfterSaleIngActivity following = start(AfterSaleIngActivity.class, nextScreen(records));
        waitUntil(() -> "商家拒绝了您的申请".equals(text(following, R.id.after_sale_ing_refuse_refund_text)));
        // The re-apply button opens the choice screen again, where the third and fourth options
        // are both shown.
        click(following, R.id.after_sale_ing_refuse_refund_btn);

        ApplyAfterSalesActivity again = start(ApplyAfterSalesActivity.class, nextScreen(following));
        waitUntil(() -> again.findViewById(R.id.apply_layout3).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, again.findViewById(R.id.apply_layout4).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** Ticks the first item and goes on to the second step, once the amount limit has arrived. */
    private static void nextStep(SubmitAfterSaleActivity apply) {
        // Clicks the checkbox of the first item row, then goes on to the next step. It returns
        // once the submit button is visible, meaning the second step and its amount limit have
        // loaded.
        ListView items = apply.findViewById(R.id.submit_after_lv);
        click(row(items, 0), R.id.iasp_cb);
        click(apply, R.id.submit_after_sale_next_tv);
        waitUntil(() -> apply.findViewById(R.id.submit_after_sale_submit_tv).getVisibility() == View.VISIBLE);
    }

    /** Chooses the option at this position in the selection popup on screen. */
    private static void choose(int position) {
        RadioGroup options = latestPopup().getContentView().findViewById(R.id.pop_single_selection_radio_group);
        // Only every second child of the radio group is taken as an option, so position n maps to
        // child 2n. For example, choose(2) clicks child 4. idle then lets the click's effects run
        // before the caller checks the screen.
        options.getChildAt(2 * position).performClick();
        idle();
    }

    private static LMRefundDetailBean refund(AfterSaleIngActivity screen) {
        // The ticket id comes from the screen's own Intent, so this works even after the screen
        // has finished.
        String id = screen.getIntent().getStringExtra("id");
        return AppTestBase.<LMContentResponse<LMRefundDetailBean>>fetch(cb -> api().apiRefundDetail(id, cb)).getResultContent();
    }

    /** The records of the tab on screen, once one has arrived. */
    private static ListView records(ApplySalesReturnListActivity records) {
        ViewPager pager = records.findViewById(R.id.after_sale_list_viewpager);
        // A one-element array lets the waiting lambda hand the found list back out.
        ListView[] rows = {null};
        waitUntil(() -> {
            Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
            // The current page's view is null until its fragment has been created, and the wait
            // keeps polling until it exists.
            rows[0] = page.getView() == null ? null : page.getView().findViewById(R.id.after_sales_list);
            // Waits for exactly one record, since each test creates a single ticket.
            return rows[0] != null && rows[0].getAdapter().getCount() == 1;
        });
        return rows[0];
    }

    /** Touches the side bar on the given letter. */
    private static void touchLetter(SideBar bar, String letter) {
        int index = java.util.Arrays.asList(SideBar.LETTERS).indexOf(letter);
        // Aims at the vertical middle of the letter's cell, with the bar's inner height split
        // evenly among the letters. For example, with no padding, a height of 260 and 26 letters,
        // each cell is 10 px, so index 24 gives y = 24.5 * 10 = 245.
        float y = bar.getPaddingTop() + (index + 0.5f) * (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom()) / SideBar.LETTERS.length;
        long now = SystemClock.uptimeMillis();
        // A down event and an up event at the bar's horizontal centre and the same time make a
        // tap. idle then runs the resulting scroll.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        idle();
    }

    /** Hands the result the finished picker set back to the screen that asked for it. */
    private static void returnResult(Activity caller, Intent request, Activity picker) {
        ShadowActivity shadow = Shadows.shadowOf(picker);
        // The picker must have finished, or its result code and Intent would not yet be final.
        assertTrue(picker.isFinishing());
        // The picker's code and Intent are delivered to the caller as the result of the request,
        // which Robolectric does not do by itself.
        Shadows.shadowOf(caller).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
    }
}
