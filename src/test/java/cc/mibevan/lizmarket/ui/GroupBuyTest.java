/*
 * Robolectric tests that drive the app's group-buy screens against the test server and check what
 * each screen shows and which screen it opens next. openGroupBuyProduct opens a product through
 * its deep link. buyPopup opens the SKU popup. checkOut goes from that popup through order
 * confirmation and the address book to the cashier, and checkOutAndPay then completes an Alipay
 * payment. Group countdowns run on worker threads that sleep in real time through
 * RealSleepSystemClock. The @After method stopCountdowns sets that shadow's shared testEnded flag
 * and interrupts those threads, so no countdown outlives its test.
 */
package cc.mibevan.lizmarket.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cc.mibevan.lizmarket.AppTestBase;
import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMUserAddressBean;
import cc.mibevan.lizmarket.bean.net.LMBaseResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.module.route.LMRouteManager;
import cc.mibevan.lizmarket.ui.activity.AddressBookActivity;
import cc.mibevan.lizmarket.ui.activity.AffirmOrderActivity;
import cc.mibevan.lizmarket.ui.activity.GroupBuyDetailActivity;
import cc.mibevan.lizmarket.ui.activity.GroupBuyOrderListActivity;
import cc.mibevan.lizmarket.ui.activity.GroupBuyOrderSuccessActivity;
import cc.mibevan.lizmarket.ui.activity.GroupBuyProductDetailActivity;
import cc.mibevan.lizmarket.ui.activity.H5Activity;
import cc.mibevan.lizmarket.ui.activity.LoginActivity;
import cc.mibevan.lizmarket.ui.activity.OrderDetailsActivity;
import cc.mibevan.lizmarket.ui.activity.PayListActivity;
import cc.mibevan.lizmarket.ui.dialog.LMGroupBuyGetRewardDialog;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import static cc.mibevan.lizmarket.Login.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Group buys (jobs.md §8): viewing, opening and joining groups, sharing, after payment, orders, a group's page. */
@Config(shadows = GroupBuyTest.RealSleepSystemClock.class)
public class GroupBuyTest extends AppTestBase {
    /**
     * The group countdowns tick on worker threads with SystemClock.sleep, which Robolectric
     * answers at once by moving its clock on. Off the main thread this one sleeps for real, as
     * on a device, so a countdown posts one tick a second. Once its test has ended, a countdown
     * stops in its sleep rather than tick on into the next tests.
     */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class RealSleepSystemClock extends ShadowPausedSystemClock {
        /**
         * Written by the test thread in stopCountdowns and read by countdown threads between
         * sleeps; volatile so they see the write without any locking.
         */
        static volatile boolean testEnded;

        /**
         * On the main looper this defers to the paused clock. On any other thread it waits on the
         * wall clock until the full time has passed, unless testEnded is set.
         */
        @Implementation
        protected static void sleep(long millis) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowPausedSystemClock.sleep(millis);
                return;
            }
            // The deadline is fixed once, so a wake-up after 300 of 1000 ms recomputes left as
            // about 700 and sleeps again rather than starting over.
            long end = System.currentTimeMillis() + millis;
            boolean interrupted = false;
            for (long left = millis; left > 0; left = end - System.currentTimeMillis()) {
                try {
                    Thread.sleep(left);
                } catch (InterruptedException e) {
                    // An interrupt alone does not cut the tick short; the loop goes on to the
                    // deadline unless testEnded is set.
                    interrupted = true;
                }
                // stopCountdowns sets the flag before it interrupts, so the woken thread reaches
                // this check and throws out of the countdown instead of sleeping on.
                if (testEnded) {
                    throw new IllegalStateException("countdown stopped: its test has ended");
                }
            }
            // The swallowed interrupt is restored so that code after the sleep can still see it.
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }

        /**
         * Only the parent clock's state is reset here; testEnded is cleared by stopCountdowns
         * instead.
         */
        @Resetter
        public static void reset() {
            ShadowPausedSystemClock.reset();
        }
    }

    /** Opens the product's buy popup once the given SKU shows in it. */
    private View buyPopup(GroupBuyProductDetailActivity screen, String sku) {
        // The popup fills in after it opens, so the given SKU label showing is taken as the sign
        // it is ready to use.
        click(screen, R.id.group_buy_detail_buy);
        View popup = popup();
        waitUntil(() -> withText(popup, sku) != null);
        return popup;
    }

    private GroupBuyProductDetailActivity openGroupBuyProduct(String productId) {
        // Goes through the app's route parser, as a tapped link would. A non-empty product name
        // marks the detail load as finished.
        Intent route = LMRouteManager.parseRouteIntent(RuntimeEnvironment.getApplication(), "mibevan://groupon?pid=" + productId);
        final GroupBuyProductDetailActivity screen = start(GroupBuyProductDetailActivity.class, route);
        waitUntil(() -> text(screen, R.id.group_buy_detail_name).length() > 0);
        return screen;
    }

    /** The view in the tree whose text is the given one, or null. */
    private static View withText(View root, String text) {
        // Depth-first in child order, so the first exact, whole-text match wins. A null root
        // matches nothing and yields null; a null text throws when a TextView is met.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Adds an address through the app's own call, as the address form does. */
    private void addAddress() {
        // Every field the address form would send is filled, and the address is marked primary.
        LMUserAddressBean address = new LMUserAddressBean();
        address.setContactor("张三");
        address.setContactTel(PHONE);
        address.setProvince("110000");
        address.setCity("110100");
        address.setCounty("110101");
        address.setDetailAddr("长安街1号");
        address.setPrimaryFlag(true);
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals.
        final boolean[] added = new boolean[1];
        // onError does nothing, so a failed call leaves the flag false and the wait below is never
        // satisfied.
        LMNetApiManager.getManager().apiAddUserAddress(address, new CommonHttpCallback<LMBaseResponse>() {
            @Override
            public void onError(Request request, ApiError error, LMErrorResponse response) {
            }

            @Override
            public void onResponse(LMBaseResponse response) {
                added[0] = true;
            }
        });
        waitUntil(() -> added[0]);
    }

    /**
     * In the open SKU popup of the screen: picks 混合装 and confirms, then checks out with the
     * address from the address book. Returns the cashier the checkout opens.
     */
    private Intent checkOut(Activity screen, View popup) {
        ((View) withText(popup, "混合装").getParent()).performClick();
        // Runs after the option row was clicked through its parent; clicking the confirm button
        // without a choice only shows a toast, as the picker test shows.
        popup.findViewById(R.id.ppz_btn2).performClick();
        Intent next = waitForNextScreen(screen);
        assertEquals(AffirmOrderActivity.class.getName(), next.getComponent().getClassName());

        final AffirmOrderActivity affirm = start(AffirmOrderActivity.class, next);
        // The empty-address layout is the one clicked, so the caller must leave no address chosen
        // yet but must have run addAddress, or the list below stays empty.
        click(affirm, R.id.affirm_order_address_empty_layout);
        // The pick intent is kept because receiveResult needs it to match the request.
        Intent pick = nextScreen(affirm);
        final AddressBookActivity book = start(AddressBookActivity.class, pick);
        final ListView addresses = book.findViewById(R.id.my_address_list_lv);
        waitUntil(() -> addresses.getAdapter() != null && addresses.getAdapter().getCount() > 0);
        addresses.performItemClick(null, 0, 0);
        // Separately started activities do not pass results to each other here. The book's result
        // intent is handed to the order screen as the answer to pick.
        Shadows.shadowOf(affirm).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(book).getResultIntent());
        click(affirm, R.id.affirm_order_submit_order);
        next = waitForNextScreen(affirm);
        assertEquals(PayListActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Checks out as above and pays by Alipay (the test's own calls stand for the payment).
     * Returns the screen the cashier opens.
     */
    private Intent checkOutAndPay(Activity screen, View popup) {
        Intent pay = checkOut(screen, popup);
        // Granted before the cashier starts.
        Shadows.shadowOf(context()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        final PayListActivity cashier = start(PayListActivity.class, pay);
        click(cashier, R.id.pay_list_alipay_layout);
        // The batch is marked paid and the PayTask result queued before the pay button is clicked,
        // so both are in place when the payment runs.
        server.markPaid(pay.getStringExtra("batch_id"));
        Map<String, String> paid = new HashMap<>();
        paid.put("resultStatus", "9000");
        PayTask.setNextResult(paid);
        click(cashier, R.id.pay_list_pay_tv);
        return waitForNextScreen(cashier);
    }

    /** Stops the countdowns of the group screens this test opened. */
    @After
    public void stopCountdowns() throws InterruptedException {
        // Set before any interrupt, so each interrupted countdown throws instead of resuming its
        // sleep.
        RealSleepSystemClock.testEnded = true;
        // A thread counts as a countdown if any frame of its stack is in a nested or anonymous
        // class of either group screen, which is what the "$" suffix matches.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith(GroupBuyDetailActivity.class.getName() + "$")
                        || frame.getClassName().startsWith(GroupBuyOrderSuccessActivity.class.getName() + "$")) {
                    thread.getKey().interrupt();
                    // Waits at most 5 seconds; a thread still alive after that is left running.
                    // The break keeps a thread from being interrupted or joined twice.
                    thread.getKey().join(5_000);
                    break;
                }
            }
        }
        // Cleared so that countdowns in the next test sleep normally.
        RealSleepSystemClock.testEnded = false;
    }

    @Test
    public void groupBuyProductShowsBriefSkusTeamsCommentsAndRecommendations() {
        // The group is opened by PHONE before login, so the product lists it as the one open team.
        server.openGroup("act1", PHONE);
        logIn(PHONE);
        final GroupBuyProductDetailActivity screen = openGroupBuyProduct("p3");
        assertEquals("69.00", text(screen, R.id.group_buy_detail_price));
        assertEquals("89.00", text(screen, R.id.group_buy_markPrice));
        assertEquals("719", text(screen, R.id.time_count_down_hour));
        assertEquals(server.webBaseUrl() + "goodDetail?id=gb1&type=1",
                Shadows.shadowOf((WebView) screen.findViewById(R.id.group_buy_detail_web_view)).getLastLoadedUrl());

        ListView teams = screen.findViewById(R.id.group_buy_detail_other_lv);
        // The teams arrive after the main details, so the row is awaited.
        waitUntil(() -> teams.getChildCount() == 1);
        View team = teams.getChildAt(0);
        assertEquals("利之市", ((TextView) team.findViewById(R.id.item_group_buy_info_name)).getText().toString());
        assertEquals("还差1人成团", ((TextView) team.findViewById(R.id.item_group_buy_info_number)).getText().toString());
        // Only the prefix is checked, because the countdown keeps ticking once a second.
        assertTrue(((TextView) team.findViewById(R.id.item_group_buy_info_time)).getText().toString().startsWith("剩余23:5"));

        waitUntil(() -> screen.findViewById(R.id.group_buy_detail_comment_layout).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.group_buy_detail_recommend_layout).getVisibility() == View.VISIBLE);
        assertEquals("商品评价(0)", text(screen, R.id.group_buy_detail_comment_count));
        assertTrue(((GridView) screen.findViewById(R.id.group_buy_detail_recommend_gv)).getAdapter().getCount() > 0);

        // Clicking the main buy button while a team is open labels the confirm button 一键参团.
        click(screen, R.id.group_buy_detail_buy);
        View popup = popup();
        waitUntil(() -> withText(popup, "混合装") != null && withText(popup, "盐焗味") != null);
        assertEquals("一键参团", ((TextView) popup.findViewById(R.id.ppz_btn2)).getText().toString());
    }

    @Test
    public void openingANewGroupGoesThroughCheckoutToTheGroupBuySuccessScreen() {
        // No group is opened on the server first, so paying starts a new group.
        logIn(PHONE);
        addAddress();
        GroupBuyProductDetailActivity screen = openGroupBuyProduct("p3");
        View popup = buyPopup(screen, "混合装");
        Intent success = checkOutAndPay(screen, popup);
        assertEquals(GroupBuyOrderSuccessActivity.class.getName(), success.getComponent().getClassName());
    }

    @Test
    public void joiningAnOpenGroupFillsIt() {
        // The group is opened by PHONE and joined by another user, so it is not joining their own
        // group.
        String groupId = server.openGroup("act1", PHONE);
        logIn("13900000001");
        addAddress();
        GroupBuyProductDetailActivity screen = openGroupBuyProduct("p3");
        ListView teams = screen.findViewById(R.id.group_buy_detail_other_lv);
        waitUntil(() -> teams.getChildCount() == 1);
        // Joining goes through the team row's own button, which labels the confirm button 我要参团
        // rather than 一键参团.
        teams.getChildAt(0).findViewById(R.id.item_group_buy_info_btn).performClick();
        View popup = popup();
        waitUntil(() -> withText(popup, "混合装") != null);
        assertEquals("我要参团", ((TextView) popup.findViewById(R.id.ppz_btn2)).getText().toString());

        Intent success = checkOutAndPay(screen, popup);
        // The success screen must be for the joined group, not for a new one.
        assertEquals(groupId, success.getStringExtra("group_buy_id"));
    }

    @Test
    public void groupBuyPickerAsksForTheOptionsAndAnActivity() {
        logIn(PHONE);
        // Product p2 is used here; with it, confirming ends in the 缺少活动ID toast and opens no
        // screen.
        GroupBuyProductDetailActivity screen = openGroupBuyProduct("p2");
        View popup = buyPopup(screen, "120ml");
        // Confirming before any option is picked only shows a toast.
        popup.findViewById(R.id.ppz_btn2).performClick();
        assertEquals("请选择商品属性", latestToast());

        ((View) withText(popup, "120ml").getParent()).performClick();
        popup.findViewById(R.id.ppz_btn2).performClick();
        assertEquals("缺少活动ID", latestToast());
        assertNull(nextScreen(screen));
    }

    @Test
    public void sharingAGroupBuyProductOpensAnEmptyGroupAndAsksWeChat() {
        logIn(PHONE);
        GroupBuyProductDetailActivity screen = openGroupBuyProduct("p3");
        click(screen, R.id.group_buy_detail_share_img_layout);
        View popup = popup();
        popup.findViewById(R.id.share_to_wechat_friends_btn).performClick();
        // Sharing to WeChat creates a group on the server before the send, and that group has no
        // members.
        waitUntil(() -> weChatRefusedASend());
        assertEquals(1, server.groupIds().size());
        assertEquals(0, server.groupMembers(server.groupIds().get(0)));

        // Making the share picture creates a further group, so there are two.
        popup.findViewById(R.id.share_create_img_btn).performClick();
        waitUntil(() -> "保存至相册".equals(latestToast()));
        assertEquals(2, server.groupIds().size());
        // a share link that is a web page: the saved picture carries its QR code
        ShadowToast.reset();
        // Toasts were reset first, so the wait below needs a new 保存至相册 toast, not the earlier one.
        server.shareWebPages();
        popup.findViewById(R.id.share_create_img_btn).performClick();
        waitUntil(() -> "保存至相册".equals(latestToast()));
    }

    @Test
    public void afterPayingSharesAreCountedAndTheRewardLeadsToMoreGroupBuys() {
        logIn(PHONE);
        addAddress();
        GroupBuyProductDetailActivity screen = openGroupBuyProduct("p3");
        View popup = buyPopup(screen, "混合装");
        // Same checkout as the open-group test, followed onto the success screen it opens.
        final GroupBuyOrderSuccessActivity success = start(GroupBuyOrderSuccessActivity.class, checkOutAndPay(screen, popup));
        waitUntil(() -> success.findViewById(R.id.group_buy_order_success_content_scroll).getVisibility() == View.VISIBLE
                && PHONE.equals(text(success, R.id.group_buy_order_success_delivery_phone_txt)));
        assertEquals("每日坚果礼盒 30袋", text(success, R.id.group_buy_product_name_txt));
        assertEquals("拼团成功还需要1人，快去邀请好友参团吧", text(success, R.id.group_buy_order_success_info_txt));
        assertEquals("23", text(success, R.id.time_count_down_hour));
        assertEquals("再分享2个微信群，即可获得2.00元奖励", text(success, R.id.group_buy_order_success_share_btn));

        click(success, R.id.group_buy_order_success_share_btn);
        // a share link that is a web page: the saved picture carries its QR code
        server.shareWebPages();
        popup().findViewById(R.id.share_create_img_btn).performClick();
        waitUntil(() -> "保存至相册".equals(latestToast()));
        popup().findViewById(R.id.share_to_wechat_friends_btn).performClick();
        waitUntil(() -> weChatRefusedASend());
        // A confirmed share lowers the remaining count from 2 to 1.
        weChatAnswersShare(BaseResp.ErrCode.ERR_OK);
        waitUntil(() -> "再分享1个微信群，即可获得2.00元奖励".equals(text(success, R.id.group_buy_order_success_share_btn)));
        // The test expects a cancelled share to count too, which unlocks 领取奖励.
        weChatAnswersShare(BaseResp.ErrCode.ERR_USER_CANCEL);
        waitUntil(() -> "领取奖励".equals(text(success, R.id.group_buy_order_success_share_btn)));

        // Claiming the reward opens the reward dialog and turns the button back to 分享到微信.
        click(success, R.id.group_buy_order_success_share_btn);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof LMGroupBuyGetRewardDialog);
        Dialog reward = ShadowDialog.getLatestDialog();
        assertEquals("2.00", ((TextView) reward.findViewById(R.id.dialog_group_buy_reward_amount_txt)).getText().toString());
        assertEquals("分享到微信", text(success, R.id.group_buy_order_success_share_btn));
        // Continuing from the dialog leads to the TeamWork web page.
        reward.findViewById(R.id.dialog_group_buy_reward_continue_txt).performClick();
        Intent more = nextScreen(success);
        assertEquals(server.webBaseUrl() + "TeamWork", more.getStringExtra("url"));
        H5Activity page = start(H5Activity.class, more);
        assertEquals(server.webBaseUrl() + "TeamWork",
                Shadows.shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void leavingTheCashierListsMyGroupBuyOrders() {
        logIn(PHONE);
        addAddress();
        GroupBuyProductDetailActivity screen = openGroupBuyProduct("p3");
        View popup = buyPopup(screen, "混合装");
        Intent pay = checkOut(screen, popup);
        PayListActivity cashier = start(PayListActivity.class, pay);
        // Back on the cashier asks for confirmation in a dialog, and 确定 leaves the cashier for the
        // group order list.
        cashier.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        Intent next = nextScreen(cashier);
        assertEquals(GroupBuyOrderListActivity.class.getName(), next.getComponent().getClassName());

        final GroupBuyOrderListActivity orders = start(GroupBuyOrderListActivity.class, next);
        final ListView mine = orders.findViewById(R.id.group_buy_order_lv);
        // The single unpaid order from this checkout is the only row expected.
        waitUntil(() -> mine.getChildCount() == 1);
        View order = mine.getChildAt(0);
        assertEquals("每日坚果礼盒 30袋", ((TextView) order.findViewById(R.id.item_group_buy_sku_name)).getText().toString());
        assertEquals("拼团价￥69.00", ((TextView) order.findViewById(R.id.item_group_buy_retail_price)).getText().toString());
        assertEquals("待付款", ((TextView) order.findViewById(R.id.item_group_buy_state)).getText().toString());
        assertTrue(withText(order, "2人团") != null);
        order.findViewById(R.id.item_group_buy_order_detail_btn).performClick();
        next = nextScreen(orders);
        assertEquals(OrderDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The order's detail and group buttons each open a screen for this order and its group,
        // matched by the ids the cashier was given.
        assertEquals(pay.getStringExtra("orderId"), next.getStringExtra("orderId"));
        order.findViewById(R.id.item_group_buy_group_buy_detail_btn).performClick();
        next = nextScreen(orders);
        assertEquals(GroupBuyDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(pay.getStringExtra("teamBuyingId"), next.getStringExtra("group_buy_id"));

        ((TabLayout) orders.findViewById(R.id.group_buy_list_TabLayout)).getTabAt(1).select();
        ViewPager pager = orders.findViewById(R.id.group_buy_list_viewpager);
        final View customers = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        waitUntil(() -> customers.findViewById(R.id.group_buy_order_empty_layout).getVisibility() == View.VISIBLE);
        // The empty-state text opens TeamWork and closes the order list.
        customers.findViewById(R.id.product_list_empty_text).performClick();
        assertEquals(server.webBaseUrl() + "TeamWork", nextScreen(orders).getStringExtra("url"));
        assertTrue(orders.isFinishing());
    }

    @Test
    public void aGroupShowsItsProgressIsSharedAndOnceDoneLeadsToMoreGroupBuys() {
        String groupId = server.openGroup("act1", PHONE);
        // A different user views the group opened by PHONE, so it shows as still one member short.
        logIn("13900000002");
        Intent open = GroupBuyDetailActivity.startAction(RuntimeEnvironment.getApplication(), groupId);
        final GroupBuyDetailActivity group = start(GroupBuyDetailActivity.class, open);
        waitUntil(() -> group.findViewById(R.id.group_buy_detail_content_scroll).getVisibility() == View.VISIBLE
                && "23".equals(text(group, R.id.time_count_down_hour)));
        assertEquals("利之市", text(group, R.id.group_buy_detail_originator_name_txt));
        assertEquals("每日坚果礼盒 30袋", text(group, R.id.group_buy_product_name_txt));
        assertEquals("还差1个，快叫上好友一起拼团吧", text(group, R.id.group_buy_detail_info_txt));
        // Two member headers are expected for a two-person group that has one member.
        assertEquals(2, ((RecyclerView) group.findViewById(R.id.group_buy_detail_member_header_recycler)).getAdapter().getItemCount());
        assertEquals("分享到微信群，提高成团率", text(group, R.id.group_buy_detail_btn));
        click(group, R.id.group_buy_detail_btn);
        View popup = popup();
        popup.findViewById(R.id.share_to_wechat_friends_btn).performClick();
        waitUntil(() -> weChatRefusedASend());
        // a share link that is a web page: the saved picture carries its QR code
        server.shareWebPages();
        popup.findViewById(R.id.share_create_img_btn).performClick();
        waitUntil(() -> "保存至相册".equals(latestToast()));

        // After joinGroup the group is full; a fresh screen from the same intent loads that state
        // and changes its button to 查看更多拼团.
        server.joinGroup(groupId, "13900000002");
        final GroupBuyDetailActivity done = start(GroupBuyDetailActivity.class, open);
        waitUntil(() -> "查看更多拼团".equals(text(done, R.id.group_buy_detail_btn)));
        click(done, R.id.group_buy_detail_btn);
        assertEquals(server.webBaseUrl() + "TeamWork", nextScreen(done).getStringExtra("url"));
        assertTrue(done.isFinishing());
    }

    @Test
    public void loggedOutVisitorsAreSentToLogIn() {
        Intent route = LMRouteManager.parseRouteIntent(RuntimeEnvironment.getApplication(), "mibevan://groupon?pid=p3");
        // With no login the bottom bar is swapped for the log-in bar.
        final GroupBuyProductDetailActivity screen = start(GroupBuyProductDetailActivity.class, route);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_group_buy_detail_no_login_bottom).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_group_buy_detail_bottom).getVisibility());
        // The brief, the recommendations and the comments are signed-in loads: each sends the visitor to log in.
        final int[] sent = {0};
        // Each signed-in load sends the visitor to log in separately; the loop drains every screen
        // opened so far and counts them until all three have arrived.
        waitUntil(() -> {
            while (nextScreen(screen) != null) {
                sent[0]++;
            }
            return sent[0] == 3;
        });
        click(screen, R.id.ll_group_buy_detail_no_login_bottom);
        assertEquals(LoginActivity.class.getName(), nextScreen(screen).getComponent().getClassName());
        // Choosing a size also sends a logged-out visitor to log in.
        click(screen, R.id.group_buy_detail_size_tv);
        assertEquals(LoginActivity.class.getName(), nextScreen(screen).getComponent().getClassName());
    }
}
