/*
 * Robolectric tests for the fund screens: the balance summary and tips dialog, settled and
 * to-settle detail lists with paging, identity verification with an Alipay binding, verification
 * status, withdrawal input checks and requests, and withdrawal records. State on the server comes
 * from the fake `server` (placing, paying, shipping and reviewing) and from the app's own api
 * calls through fetch. Screens are driven with click and type, and their intents are followed with
 * nextScreen and start. The withdraw button routes by account state: with no account it opens the
 * identity form, while pending or rejected it opens the status screen, and once approved it opens
 * the withdraw screen. FundActivity.isLoad is static and shared, so it is reset after each test.
 */
package cc.mibevan.lizmarket.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.mibevan.lizmarket.AppTestBase;
import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMOrderDetailBean;
import cc.mibevan.lizmarket.bean.LMSummaryAmountBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.request.LMAccountthirdRequest;
import cc.mibevan.lizmarket.bean.net.request.LMCreateWithDrawRequest;
import cc.mibevan.lizmarket.ui.activity.BindAlipayAccountActivity;
import cc.mibevan.lizmarket.ui.activity.FundActivity;
import cc.mibevan.lizmarket.ui.activity.FundDetailActivity;
import cc.mibevan.lizmarket.ui.activity.IdentificationStatusActivity;
import cc.mibevan.lizmarket.ui.activity.IdentifyWithdrawFundAccountActivity;
import cc.mibevan.lizmarket.ui.activity.MainActivity;
import cc.mibevan.lizmarket.ui.activity.WithdrawDepositActivity;
import cc.mibevan.lizmarket.ui.activity.WithdrawDepositRecordActivity;
import cc.mibevan.lizmarket.ui.dialog.LMWithdrawTipsDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static cc.mibevan.lizmarket.Login.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Funds: summary, details, identity verification with the Alipay account, withdrawal and its records. */
public class FundTest extends AppTestBase {
    /**
     * isLoad is static, so a true set by one test (the status screen's back button sets it) would
     * carry into later ones; resetting it keeps the false check in the refusal test meaningful.
     */
    @After
    public void clearReloadFlag() {
        FundActivity.isLoad = false;
    }

    @Test
    public void myFundsShowTheSummaryAndTheTipsDialog() {
        logIn();
        // This gives 8.00 settled and 5.00 to settle, so the total is 13.00, the withdrawable
        // amount is 8.00 and nothing is withdrawing yet.
        settledAndToSettleCommissions();
        MainActivity main = start(MainActivity.class, MainActivity.startAction(context(), 4));
        click(main, R.id.personal_fund_layout);
        FundActivity fund = openFunds(nextScreen(main));

        assertEquals("13.00", text(fund, R.id.fund_totalAmount_tv));
        assertEquals("5.00", text(fund, R.id.fund_wait_settle_account_amount));
        assertEquals("8.00", text(fund, R.id.fund_withdraw_deposit_available_amount));
        assertEquals("0.00", text(fund, R.id.fund_doing_withdraw_deposit_amount));

        click(fund, R.id.base_toolbar_menu);
        Dialog tips = ShadowDialog.getLatestDialog();
        // The dialog must be both the withdraw-tips dialog and showing; the close button then
        // dismisses it.
        assertTrue(tips instanceof LMWithdrawTipsDialog && tips.isShowing());
        tips.findViewById(R.id.dialog_withdraw_tips_close).performClick();
        assertFalse(tips.isShowing());
    }

    @Test
    public void fundDetailsListSettledAndToSettleSlipsAPageAtATime() {
        logIn();
        settledAndToSettleCommissions();
        // Ten more paid p2 orders give 11 to-settle slips, one more than the first page holds, so
        // paging can be checked.
        for (int i = 0; i < 10; i++) {
            server.markPaid(server.placeOrder(PHONE, "p2", 1, null));
        }
        FundActivity fund = openFunds(null);
        click(fund, R.id.fund_fund_detail_txt);
        FundDetailActivity details = start(FundDetailActivity.class, nextScreen(fund));
        TabLayout tabs = details.findViewById(R.id.fund_detail_tablayout);
        assertEquals(context().getString(R.string.str_settled), tabs.getTabAt(0).getText().toString());
        assertEquals(context().getString(R.string.str_wait_settle), tabs.getTabAt(1).getText().toString());

        ListView settled = waitForSlips(details, 0, 1);
        assertEquals("订单佣金 利之市", text(row(settled, 0), R.id.item_fund_detail_account_info_txt));
        assertTrue(text(row(settled, 0), R.id.item_fund_detail_product_name_txt).endsWith("佣金 ￥8.00"));

        tabs.getTabAt(1).select();
        // The first page stops at 10 of the 11 slips; pulling up must fetch the 11th.
        ListView toSettle = waitForSlips(details, 1, 10);
        pullUp(toSettle);
        waitForSlips(details, 1, 11);
        assertTrue(text(row(toSettle, 10), R.id.item_fund_detail_product_name_txt).endsWith("佣金 ￥5.00"));
    }

    @Test
    public void identityIsSubmittedWithTheAlipayAccountAndBothIdCardSides() throws Exception {
        logIn();
        FundActivity fund = openFunds(null);
        click(fund, R.id.fund_i_want_to_withdraw_deposit_btn);
        IdentifyWithdrawFundAccountActivity form = start(IdentifyWithdrawFundAccountActivity.class, nextScreen(fund));
        type(form, R.id.identification_idcard_name_edit, "王小明");
        // An 18-digit id passes; the 17-digit one in the next test is rejected.
        type(form, R.id.identification_idcard_no_edit, "110101199001011234");

        // Binding happens before the photos; the hint then reads as bound.
        bindAlipay(form, "王小明", "wxm@example.com");
        assertEquals("已绑定", text(form, R.id.identification_bind_alipay_hint_tv));
        File picture = picture();
        pick(form, R.id.identification_add_idcard_photo_front_btn, picture);
        pick(form, R.id.identification_add_idcard_photo_back_btn, picture);

        click(form, R.id.identification_submit_application_btn);
        // Submitting closes the form and opens the status screen, which shows the verifying state.
        waitUntil(form::isFinishing);
        assertEquals(context().getString(R.string.str_submit_success), latestToast());
        IdentificationStatusActivity status = start(IdentificationStatusActivity.class, nextScreen(form));
        assertEquals(View.VISIBLE, status.findViewById(R.id.identification_status_center_verifying_layout).getVisibility());
        LMSummaryAmountBean.AccountThirdsBean account = summary().getAccountThirds().get(0);
        // The server stored the bound account with status "0", the same value submitAccount sends.
        assertEquals("0", account.getStatus());
        assertEquals("wxm@example.com", account.getAccountNo());
    }

    @Test
    public void identityAndAlipayFormsCheckTheirFieldsInOrder() throws Exception {
        logIn();
        // Started with no intent, so the form opens empty for the checks.
        IdentifyWithdrawFundAccountActivity form = start(IdentifyWithdrawFundAccountActivity.class);
        click(form, R.id.identification_submit_application_btn);
        assertEquals("请输入姓名", latestToast());
        type(form, R.id.identification_idcard_name_edit, "王小明");
        click(form, R.id.identification_submit_application_btn);
        assertEquals("请输入身份证号码", latestToast());
        type(form, R.id.identification_idcard_no_edit, "11010119900101123");
        click(form, R.id.identification_submit_application_btn);
        assertEquals("请输入正确的18位身份证号", latestToast());
        type(form, R.id.identification_idcard_no_edit, "110101199001011234");
        click(form, R.id.identification_submit_application_btn);
        // After name and id, the Alipay binding is checked before the photos are.
        assertEquals("请去绑定支付宝信息", latestToast());

        click(form, R.id.identification_bind_alipay_account_layout);
        // The binding screen is started for a result, so the test takes the intent from the
        // for-result queue.
        Intent request = Shadows.shadowOf(form).getNextStartedActivityForResult().intent;
        BindAlipayAccountActivity alipay = start(BindAlipayAccountActivity.class, request);
        click(alipay, R.id.base_toolbar_menu);
        assertEquals("请输入姓名", latestToast());
        type(alipay, R.id.bind_alipay_name_edit, "王小明");
        click(alipay, R.id.base_toolbar_menu);
        assertEquals("请输入账号", latestToast());
        // With the account missing, the binding screen stays open instead of returning.
        assertFalse(alipay.isFinishing());

        bindAlipay(form, "王小明", "wxm@example.com");
        click(form, R.id.identification_submit_application_btn);
        assertEquals("请上传身份证正面照片", latestToast());
        pick(form, R.id.identification_add_idcard_photo_front_btn, picture());
        click(form, R.id.identification_submit_application_btn);
        assertEquals("请上传身份证背面照片", latestToast());
    }

    @Test
    public void verificationShowsVerifyingThenFailedAndTheFailureIsReappliedFor() {
        logIn();
        // A submitted but unreviewed account makes the withdraw button open the status screen
        // instead of the form.
        submitAccount();
        FundActivity fund = openFunds(null);
        click(fund, R.id.fund_i_want_to_withdraw_deposit_btn);
        IdentificationStatusActivity verifying = start(IdentificationStatusActivity.class, nextScreen(fund));
        assertEquals(View.VISIBLE, verifying.findViewById(R.id.identification_status_center_verifying_layout).getVisibility());
        assertEquals(context().getString(R.string.str_back_to_my_fund), text(verifying, R.id.identification_status_bottom_btn));
        click(verifying, R.id.identification_status_bottom_btn);
        assertTrue(verifying.isFinishing());
        // Going back from the status screen sets isLoad so the funds screen reloads.
        assertTrue(FundActivity.isLoad);

        // After the review fails, a new funds screen is opened, since the old one holds the
        // earlier state.
        server.reviewAccount(PHONE, false);
        FundActivity reloaded = openFunds(null);
        click(reloaded, R.id.fund_i_want_to_withdraw_deposit_btn);
        IdentificationStatusActivity failed = start(IdentificationStatusActivity.class, nextScreen(reloaded));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.identification_status_center_verify_failed_layout).getVisibility());
        assertEquals(context().getString(R.string.str_re_apply), text(failed, R.id.identification_status_bottom_btn));
        click(failed, R.id.identification_status_bottom_btn);
        // Re-applying opens the identity form and closes the status screen.
        assertEquals(IdentifyWithdrawFundAccountActivity.class.getName(), nextScreen(failed).getComponent().getClassName());
        assertTrue(failed.isFinishing());
    }

    @Test
    public void aWithdrawalIsRequestedAndTheFundsShowItWithdrawing() {
        logIn();
        settledAndToSettleCommissions();
        submitAccount();
        server.reviewAccount(PHONE, true);
        // The controller lets the funds screen be stopped while withdrawing and later brought back
        // to reload.
        ActivityController<FundActivity> funds = Robolectric.buildActivity(FundActivity.class).setup();
        FundActivity fund = funds.get();
        waitUntil(() -> fund.findViewById(R.id.fund_scroll_layout).getVisibility() == View.VISIBLE);
        click(fund, R.id.fund_i_want_to_withdraw_deposit_btn);
        WithdrawDepositActivity withdraw = start(WithdrawDepositActivity.class, nextScreen(fund));
        funds.pause().stop();
        // The maximum is only the settled 8.00; the 5.00 still to settle cannot be withdrawn.
        assertEquals("8.00", text(withdraw, R.id.withdraw_deposit_max_amount_txt));
        assertEquals("wxm@example.com", text(withdraw, R.id.withdraw_deposit_account_phone_txt));

        type(withdraw, R.id.withdraw_deposit_amount_edit, "6");
        click(withdraw, R.id.withdraw_deposit_apply_btn);
        waitUntil(withdraw::isFinishing);
        assertEquals("申请提现成功", latestToast());

        // Back in front, the screen reloads; 6 withdrawing leaves 8.00 − 6.00 = 2.00 available.
        funds.restart().start().resume();
        waitUntil(() -> "6.00".equals(text(fund, R.id.fund_doing_withdraw_deposit_amount)));
        assertEquals("2.00", text(fund, R.id.fund_withdraw_deposit_available_amount));
    }

    @Test
    public void theAmountIsCheckedAsItIsTypedAndARefusalClosesTheProgress() {
        logIn();
        settledAndToSettleCommissions();
        submitAccount();
        server.reviewAccount(PHONE, true);
        // The screen is given the summary the funds screen would pass, under the extra key
        // "LMSummaryAmountBean", from which it reads the maximum and account.
        Intent intent = new Intent(context(), WithdrawDepositActivity.class).putExtra("LMSummaryAmountBean", summary());
        WithdrawDepositActivity withdraw = start(WithdrawDepositActivity.class, intent);
        TextView tips = withdraw.findViewById(R.id.withdraw_deposit_amount_disable_tips_txt);
        View apply = withdraw.findViewById(R.id.withdraw_deposit_apply_btn);

        // The amount is checked as it is typed: 0.99 is below 1 yuan and 8.01 is above the 8.00
        // maximum, and both disable the apply button.
        type(withdraw, R.id.withdraw_deposit_amount_edit, "0.99");
        assertEquals(context().getString(R.string.str_amount_must_not_less_than_1_yuan), tips.getText().toString());
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertFalse(apply.isEnabled());
        type(withdraw, R.id.withdraw_deposit_amount_edit, "8.01");
        assertEquals(context().getString(R.string.str_over_the_max_amount_to_withdraw), tips.getText().toString());
        assertFalse(apply.isEnabled());
        // Input is trimmed as typed: the second dot is dropped and only two decimals are kept, so
        // "1.2.345" becomes "1.23" and is valid.
        type(withdraw, R.id.withdraw_deposit_amount_edit, "1.2.345");
        assertEquals("1.23", text(withdraw, R.id.withdraw_deposit_amount_edit));
        assertEquals(View.INVISIBLE, tips.getVisibility());
        assertTrue(apply.isEnabled());
        click(withdraw, R.id.withdraw_deposit_all_out_txt);
        assertEquals("8.00", text(withdraw, R.id.withdraw_deposit_amount_edit));
        assertTrue(apply.isEnabled());

        // The account is rejected after the screen opened, so the refusal only comes from the
        // server on apply.
        server.reviewAccount(PHONE, false);
        click(withdraw, R.id.withdraw_deposit_apply_btn);
        waitUntil(() -> "提现账户未通过审核".equals(latestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(withdraw.isFinishing());
        // The refusal closes the progress dialog, keeps the screen open and leaves isLoad false.
        assertFalse(FundActivity.isLoad);
    }

    @Test
    public void withdrawalRecordsListTheRequests() {
        logIn();
        settledAndToSettleCommissions();
        submitAccount();
        server.reviewAccount(PHONE, true);
        LMSummaryAmountBean summary = summary();
        // The request is built from the summary: the creator and target account come from the
        // first bound account and the source is the summary's own id.
        LMCreateWithDrawRequest request = new LMCreateWithDrawRequest();
        request.setAmount("3");
        request.setCreatorId(summary.getAccountThirds().get(0).getCreatorId());
        request.setFromAccountId(summary.getId());
        request.setPaymentType("4");
        request.setToThirdAccountId(summary.getAccountThirds().get(0).getId());
        fetch(cb -> api().apiCreateWithDraw(request, cb));

        FundActivity fund = openFunds(null);
        click(fund, R.id.fund_withdraw_deposit_record_txt);
        WithdrawDepositRecordActivity records = start(WithdrawDepositRecordActivity.class, nextScreen(fund));
        ListView list = records.findViewById(R.id.withdraw_deposit_record_listview);
        // The adapter counts 2 for the one request; the request's row is at position 1, read
        // below.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        View record = list.getAdapter().getView(1, null, list);
        assertEquals("支付宝: 王小明 wxm@example.com", text(record, R.id.item_withdraw_deposit_record_account_info_txt));
        assertEquals("+3.00", text(record, R.id.item_withdraw_deposit_record_amount_txt));
        assertEquals("处理中", text(record, R.id.item_withdraw_deposit_record_status_txt));
    }

    // ------------------------------------------------------------------ helpers

    static LMSummaryAmountBean summary() {
        // The explicit type argument makes getResultContent return the summary bean.
        return FundTest.<LMContentResponse<LMSummaryAmountBean>>fetch(cb -> api().apiLoadSummaryAmount(cb)).getResultContent();
    }

    /** A settled commission of 8.00 (p1, received) and one of 5.00 still to settle (p2, paid). */
    static void settledAndToSettleCommissions() {
        // The p1 order is paid, shipped and then confirmed as received through the app's call,
        // which needs the purchase id from the order detail; this makes its 8.00 commission
        // settled.
        String received = server.placeOrder(PHONE, "p1", 1, null);
        server.markPaid(received);
        server.ship(received);
        LMOrderDetailBean order = FundTest.<LMContentResponse<LMOrderDetailBean>>fetch(cb -> api().apiGetOrderDetail(null, received, cb)).getResultContent();
        fetch(cb -> api().apiConfirmDeliveryGoods(received, order.getPurchaseInsId(), cb));
        // The p2 order is only paid, so its 5.00 commission stays to settle.
        server.markPaid(server.placeOrder(PHONE, "p2", 1, null));
    }

    /** The identity application the form sends, made through the app's own call. */
    static void submitAccount() {
        // Mirrors what the identity form sends, so tests can skip the form and start from a
        // pending account.
        LMAccountthirdRequest request = new LMAccountthirdRequest();
        request.setIdNo("110101199001011234");
        request.setName("王小明");
        request.setAccountName("王小明");
        request.setAccountNo("wxm@example.com");
        request.setPersonalFlag(true);
        request.setType("4");
        request.setStatus("0");
        request.setWithdrawFlag(true);
        fetch(cb -> api().apiAccountThird(request, cb));
    }

    /** The funds screen (from the given intent, if any), once its summary has arrived. */
    static FundActivity openFunds(Intent intent) {
        FundActivity fund = start(FundActivity.class, intent);
        // Waiting here lets callers read the amounts at once.
        waitUntil(() -> fund.findViewById(R.id.fund_scroll_layout).getVisibility() == View.VISIBLE);
        return fund;
    }

    /** Opens the Alipay binding from the identity form, fills it in and confirms, handing its result back. */
    static void bindAlipay(IdentifyWithdrawFundAccountActivity form, String name, String account) {
        click(form, R.id.identification_bind_alipay_account_layout);
        // The request is kept so the result can be delivered back against the same intent.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(form).getNextStartedActivityForResult();
        BindAlipayAccountActivity alipay = start(BindAlipayAccountActivity.class, request.intent);
        type(alipay, R.id.bind_alipay_name_edit, name);
        type(alipay, R.id.bind_alipay_account_edit, account);
        click(alipay, R.id.base_toolbar_menu);
        // Finishing means the binding screen's checks all passed.
        assertTrue(alipay.isFinishing());
        // The result code and intent are handed back by hand, since the two screens were started
        // separately.
        Shadows.shadowOf(form).receiveResult(request.intent, Shadows.shadowOf(alipay).getResultCode(), Shadows.shadowOf(alipay).getResultIntent());
    }

    /** The list of a tab of the fund details, once the given number of slips has arrived. */
    static ListView waitForSlips(FundDetailActivity details, int tab, int count) {
        ViewPager pager = details.findViewById(R.id.fund_detail_viewpager);
        // The one-element array carries the list out of the lambda, which can only capture
        // effectively final locals; it holds what the last check found.
        ListView[] rows = {null};
        waitUntil(() -> {
            // getItem is the app's adapter; its fragment's view is null until the page is built,
            // so the check just retries.
            View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
            rows[0] = page == null ? null : page.findViewById(R.id.fragment_fund_detail_listview);
            return rows[0] != null && rows[0].getAdapter().getCount() == count;
        });
        return rows[0];
    }

    /** Scrolls the list to its end and drags its refresh layout up, as a user pulls for more. */
    static void pullUp(ListView list) {
        // Selecting the last row puts the list at its end, the position from which pulling up
        // loads more.
        list.setSelection(list.getAdapter().getCount() - 1);
        idle();
        // The list's parent is the layout that receives the drag.
        View layout = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        // The finger drags upward from y 800 to 0 in 10 ms steps and lifts at 50 ms.
        int[] ys = {800, 600, 300, 0};
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 0, 0));
        // Idling lets the pull trigger the next page load before the caller waits for it.
        idle();
    }
}
