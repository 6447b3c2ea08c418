/*
 * Covers the Me tab and its screens against the test server. It checks the personal centre
 * painting a cached preview and then the fresh one, and the intents its entries start. It also
 * covers profile editing that sends only changed fields, WeChat binding through WXEntryActivity,
 * settings, and the feedback page's post captured by a WebView shadow. The last tests cover
 * invitation records after a friend registers with the invite code, and the notification box with
 * its unread counts. Login.as signs a user in. LMCacheManager holds the preview and user info that
 * the screens read and the tests check.
 */
package cc.mibevan.lizmarket.ui;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cc.mibevan.lizijishi.wxapi.WXEntryActivity;
import cc.mibevan.lizmarket.AppTestBase;
import cc.mibevan.lizmarket.Login;
import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMPersonalPreviewBean;
import cc.mibevan.lizmarket.bean.LMUserBean;
import cc.mibevan.lizmarket.bean.net.request.LMUpdateUserInfoRequest;
import cc.mibevan.lizmarket.module.WeChatManager;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.route.LMRouteManager;
import cc.mibevan.lizmarket.ui.activity.ApplySalesReturnListActivity;
import cc.mibevan.lizmarket.ui.activity.FeedbackActivity;
import cc.mibevan.lizmarket.ui.activity.FriendsInvitationRecordActivity;
import cc.mibevan.lizmarket.ui.activity.FundActivity;
import cc.mibevan.lizmarket.ui.activity.H5Activity;
import cc.mibevan.lizmarket.ui.activity.LoginActivity;
import cc.mibevan.lizmarket.ui.activity.MainActivity;
import cc.mibevan.lizmarket.ui.activity.MyAddressListActivity;
import cc.mibevan.lizmarket.ui.activity.MyTeamMainActivity;
import cc.mibevan.lizmarket.ui.activity.NotificationCommissionActivity;
import cc.mibevan.lizmarket.ui.activity.NotificationDeliveryActivity;
import cc.mibevan.lizmarket.ui.activity.NotificationListActivity;
import cc.mibevan.lizmarket.ui.activity.NotificationSystemActivity;
import cc.mibevan.lizmarket.ui.activity.OrderDetailsActivity;
import cc.mibevan.lizmarket.ui.activity.OrderListActivity;
import cc.mibevan.lizmarket.ui.activity.PushNotificationSettingActivity;
import cc.mibevan.lizmarket.ui.activity.RegisterActivity;
import cc.mibevan.lizmarket.ui.activity.SettingActivity;
import cc.mibevan.lizmarket.ui.activity.UserInfoActivity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import okio.Okio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Me tab: personal centre, profile, WeChat binding, settings, feedback, invitations and notifications. */
public class PersonalTest extends AppTestBase {

    /**
     * A second phone, used only for the friend who registers with the seed user's invite code.
     */
    private static final String FRIEND_PHONE = "13900000002";

    @After
    public void weChatRequestBackToLogin() {
        // The static request kind outlives a test and bindAndUnbindWeChat sets it to 2, so it is
        // restored after every test.
        WeChatManager.wechatAuthRequest = 1;
    }

    @Test
    public void personalCentrePaintsTheCacheThenTheServerAndOpensEachEntry() {
        // what the last visit cached shows, also when the server refuses
        Login.as(Login.SEED_PHONE);
        // A preview with a different name and a known invite code, so the test can tell a cached
        // paint from a server one.
        LMPersonalPreviewBean cached = new LMPersonalPreviewBean();
        cached.setName("上次的名字");
        cached.setInviteCode("888888");
        LMCacheManager.getCache().getUserInfo().setPersonalPreview(cached);
        server.reset();
        MainActivity offline = start(MainActivity.class, MainActivity.startAction(context(), MainActivity.PAGE_PERSONAL));
        assertEquals("上次的名字", text(offline, R.id.personal_user_nickname_txt));
        assertEquals("888888", text(offline, R.id.personal_user_invite_code_txt));
        // The login-or-register prompt stays hidden: the cached login still counts while the
        // server refuses.
        assertEquals(View.GONE, offline.findViewById(R.id.personal_user_login_or_regist_txt).getVisibility());

        // A fresh login after the reset lets the server answer again.
        Login.as(Login.SEED_PHONE);
        server.placeOrder(Login.SEED_PHONE, "p1", 1, null);
        MainActivity main = start(MainActivity.class, MainActivity.startAction(context(), MainActivity.PAGE_PERSONAL));
        waitUntil(() -> "利之市".equals(text(main, R.id.personal_user_nickname_txt)));
        assertEquals("店主", text(main, R.id.personal_user_partner_level_txt));
        assertEquals("888888", text(main, R.id.personal_user_invite_code_txt));
        // One unpaid order gives the unpaid badge 1, while the undelivered badge stays hidden and
        // reads as null.
        assertEquals("1", badge(main, R.id.personal_order_unpaid_icon_layout));
        assertNull(badge(main, R.id.personal_order_undeliveried_icon_layout));
        // The fresh preview is written back over the cached one.
        assertEquals("利之市", LMCacheManager.getCache().getUserInfo().getPersonalPreview().getName());

        assertEquals(SettingActivity.class.getName(), open(main, R.id.personal_setting_img).getComponent().getClassName());
        assertEquals(UserInfoActivity.class.getName(), open(main, R.id.personal_user_avatar_img).getComponent().getClassName());
        assertEquals(UserInfoActivity.class.getName(), open(main, R.id.personal_user_info_layout).getComponent().getClassName());
        assertEquals(FundActivity.class.getName(), open(main, R.id.personal_fund_layout).getComponent().getClassName());
        assertEquals(ApplySalesReturnListActivity.class.getName(), open(main, R.id.personal_order_refund_layout).getComponent().getClassName());
        assertEquals(MyTeamMainActivity.class.getName(), open(main, R.id.personal_my_team_layout).getComponent().getClassName());
        assertEquals(FriendsInvitationRecordActivity.class.getName(), open(main, R.id.personal_my_invatation_layout).getComponent().getClassName());
        Intent invite = open(main, R.id.personal_friends_invitation_layout);
        assertEquals(H5Activity.class.getName(), invite.getComponent().getClassName());
        // The invitation page URL is the server's web base URL plus "invitation".
        assertEquals(server.webBaseUrl() + "invitation", invite.getStringExtra("url"));
        // Pairs of an entry's view id and the order_status extra its list must receive; for
        // example, the delivered entry gives 5.
        int[][] orderEntries = {{R.id.personal_order_manage_txt, 0}, {R.id.personal_order_unpaid_layout, 1},
                {R.id.personal_order_undeliveried_layout, 2}, {R.id.personal_order_deliveried_layout, 5},
                {R.id.personal_order_wait_evaluation_layout, 6}};
        for (int[] entry : orderEntries) {
            Intent orders = open(main, entry[0]);
            assertEquals(OrderListActivity.class.getName(), orders.getComponent().getClassName());
            // The default of -1 makes a missing extra fail instead of matching 0.
            assertEquals(entry[1], orders.getIntExtra("order_status", -1));
        }
    }

    @Test
    public void loggedOutPersonalCentreOffersLogInOrRegister() {
        MainActivity main = start(MainActivity.class, MainActivity.startAction(context(), MainActivity.PAGE_PERSONAL));
        assertEquals(View.VISIBLE, main.findViewById(R.id.personal_user_login_or_regist_txt).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.personal_user_info_layout).getVisibility());
        // Logged out, no badge shows even though the layout exists.
        assertNull(badge(main, R.id.personal_order_unpaid_icon_layout));
        // the login entry, and the two entries with a login gate
        for (int id : new int[]{R.id.personal_user_login_or_regist_txt, R.id.personal_fund_layout, R.id.personal_order_refund_layout}) {
            // Each of these entries opens the login screen instead of its own screen.
            assertEquals(LoginActivity.class.getName(), open(main, id).getComponent().getClassName());
        }
    }

    @Test
    public void copyMyInviteCode() {
        Login.as(Login.SEED_PHONE);
        MainActivity main = start(MainActivity.class, MainActivity.startAction(context(), MainActivity.PAGE_PERSONAL));
        // Waits for the loaded code so the copy takes that value.
        waitUntil(() -> "888888".equals(text(main, R.id.personal_user_invite_code_txt)));
        click(main, R.id.personal_user_invite_code_copy_txt);
        assertEquals("复制成功", latestToast());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("888888", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void editMyProfileSendsOnlyWhatChanged() throws Exception {
        String userId = Login.as(Login.SEED_PHONE);
        UserInfoActivity info = start(UserInfoActivity.class);
        waitUntil(() -> "利之市".equals(text(info, R.id.user_info_nickname_edit)));
        // The counter shows the nickname's character count out of 10: three characters give 3/10.
        assertEquals("3/10", text(info, R.id.user_info_nickname_count_txt));
        assertEquals(Login.SEED_PHONE, text(info, R.id.user_info_contact_phone_edit));
        assertTrue(((RadioButton) info.findViewById(R.id.user_info_sex_male_radio_btn)).isChecked());
        // The save button's text colour marks whether anything changed; this is the colour when
        // nothing has.
        int unchanged = saveColour(info);

        // nothing changed: save sends nothing (no progress shown); typing the old name back is no change either
        type(info, R.id.user_info_nickname_edit, "小利");
        // Two characters give 2/10.
        assertEquals("2/10", text(info, R.id.user_info_nickname_count_txt));
        // Any change recolours save, and typing the old name back restores the unchanged colour.
        assertNotEquals(unchanged, saveColour(info));
        type(info, R.id.user_info_nickname_edit, "利之市");
        assertEquals(unchanged, saveColour(info));
        click(info, R.id.base_toolbar_menu);
        // The latest dialog, if any, is not showing, so save started no request.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        File picture = picture();
        // Picking a new photo uploads it and counts as a change once the upload ends.
        pick(info, info.findViewById(R.id.user_info_click_change_photo), picture);
        waitUntil(() -> unchanged != saveColour(info));
        type(info, R.id.user_info_nickname_edit, "小利");
        click(info, R.id.user_info_sex_female_radio_btn);

        // meanwhile the contact phone is changed elsewhere; this screen's save must not undo it
        LMUpdateUserInfoRequest elsewhere = new LMUpdateUserInfoRequest();
        elsewhere.setContactTel("13911112222");
        // Changes the contact phone on the server directly, bypassing this screen.
        fetch(cb -> LMNetApiManager.getManager().apiUpdateUserInfo(userId, elsewhere, cb));

        click(info, R.id.base_toolbar_menu);
        waitUntil(() -> "保存成功".equals(latestToast()));
        // After a successful save, save goes back to the unchanged colour.
        assertEquals(unchanged, saveColour(info));

        UserInfoActivity again = start(UserInfoActivity.class);
        // A new screen shows the phone changed elsewhere, so the save sent no phone field.
        waitUntil(() -> "13911112222".equals(text(again, R.id.user_info_contact_phone_edit)));
        assertEquals("小利", text(again, R.id.user_info_nickname_edit));
        assertTrue(((RadioButton) again.findViewById(R.id.user_info_sex_female_radio_btn)).isChecked());
        LMUserBean.LMUserInfo saved = LMCacheManager.getCache().getUserInfo().getUserInfo().getUserinfo();
        // The saved logo path points at the test server's media files.
        assertTrue(saved.getLogoPath(), saved.getLogoPath().startsWith(server.baseUrl() + "media/"));
        try (InputStream uploaded = new URL(saved.getLogoPath()).openStream()) {
            // The bytes served at that path equal the picked file, so the upload arrived
            // unchanged.
            assertArrayEquals(Files.readAllBytes(picture.toPath()), Okio.buffer(Okio.source(uploaded)).readByteArray());
        }
    }

    @Test
    public void bindAndUnbindWeChat() {
        Login.as(Login.SEED_PHONE);
        UserInfoActivity info = start(UserInfoActivity.class);
        waitUntil(() -> "去绑定".equals(text(info, R.id.user_info_wechat_bind_status_txt)));
        click(info, R.id.user_info_wechat_bind_status_layout);
        // Without WeChat installed, the bind tap only shows a toast.
        assertEquals("您还没有安装微信", latestToast());

        // WeChat, had it been there, answers the bind request with a code
        WeChatManager.wechatAuthRequest = 2;
        WXEntryActivity entry = start(WXEntryActivity.class);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-bind-code";
        // Called directly, as WeChat would call it with its answer.
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        // The profile screen that asked for the bind updates to the bound state.
        waitUntil(() -> "解除绑定".equals(text(info, R.id.user_info_wechat_bind_status_txt)));
        assertEquals("绑定成功", latestToast());

        // the bound state comes from the server
        UserInfoActivity again = start(UserInfoActivity.class);
        waitUntil(() -> "解除绑定".equals(text(again, R.id.user_info_wechat_bind_status_txt)));
        // Tapping while bound unbinds.
        click(again, R.id.user_info_wechat_bind_status_layout);
        waitUntil(() -> "去绑定".equals(text(again, R.id.user_info_wechat_bind_status_txt)));
        assertEquals("解除绑定成功", latestToast());
        // A third screen confirms that the server kept the unbound state.
        UserInfoActivity third = start(UserInfoActivity.class);
        waitUntil(() -> "去绑定".equals(text(third, R.id.user_info_wechat_bind_status_txt)));
    }

    @Test
    public void settingsShowVersionAndEnvironmentAndOpenTheirScreens() {
        Login.as(Login.SEED_PHONE);
        SettingActivity setting = start(SettingActivity.class);
        // Logged in, settings show the version and environment, hide the environment switcher and
        // show log out.
        assertEquals("Ver 1.1.5", text(setting, R.id.setting_current_version_txt));
        assertEquals("ENV_PRODUCT", text(setting, R.id.setting_current_environment_txt));
        assertEquals(View.GONE, setting.findViewById(R.id.setting_change_environment_layout).getVisibility());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.setting_log_out_layout).getVisibility());

        Intent addresses = open(setting, R.id.setting_my_address_layout);
        assertEquals(MyAddressListActivity.class.getName(), addresses.getComponent().getClassName());
        // The address list is opened with type 1.
        assertEquals(1, addresses.getIntExtra("type", -1));
        Intent push = open(setting, R.id.setting_push_notification_layout);
        assertEquals(PushNotificationSettingActivity.class.getName(), push.getComponent().getClassName());
        // Started so that the push settings screen's creation runs under the test.
        start(PushNotificationSettingActivity.class, push);
        assertEquals(FeedbackActivity.class.getName(), open(setting, R.id.setting_feedback_layout).getComponent().getClassName());
        // rows with no behaviour in the source
        for (int id : new int[]{R.id.setting_clear_cache_layout, R.id.setting_check_update_layout, R.id.setting_about_us_layout}) {
            click(setting, id);
            assertNull(nextScreen(setting));
        }
        // None of the taps finished the settings screen.
        assertFalse(setting.isFinishing());
    }

    @Test
    @Config(shadows = PostRecordingWebView.class)
    public void feedbackPostsTheUsersDataToTheFeedbackPage() throws Exception {
        String userId = Login.as(Login.SEED_PHONE);
        MainActivity main = start(MainActivity.class, MainActivity.startAction(context(), MainActivity.PAGE_PERSONAL));
        waitUntil(() -> "利之市".equals(text(main, R.id.personal_user_nickname_txt)));
        SettingActivity setting = start(SettingActivity.class, open(main, R.id.personal_setting_img));
        FeedbackActivity feedback = start(FeedbackActivity.class, open(setting, R.id.setting_feedback_layout));
        assertEquals("意见反馈", text(feedback, R.id.base_toolbar_title));

        assertEquals("https://support.qq.com/product/23576", PostRecordingWebView.url);
        // LinkedHashMap keeps the field order for the keys assert below.
        Map<String, String> form = new LinkedHashMap<>();
        // The body is split into pairs on "&" and each pair on its first "=", so "a=b%3Dc" gives
        // key a and value "b=c".
        for (String pair : new String(PostRecordingWebView.body, StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        // The exact fields, in the order they are posted.
        assertEquals(Arrays.asList("nickname", "avatar", "openid", "clientInfo", "imei", "clientVersion", "os", "osVersion", "netType"),
                Arrays.asList(form.keySet().toArray()));
        assertEquals("利之市", form.get("nickname"));
        // The avatar is the cached preview's logo path.
        assertEquals(LMCacheManager.getCache().getUserInfo().getPersonalPreview().getLogoPath(), form.get("avatar"));
        // openid carries the signed-in user's id.
        assertEquals(userId, form.get("openid"));
    }

    @Test
    public void seeMyInvitations() {
        Login.as(Login.SEED_PHONE);
        FriendsInvitationRecordActivity records = start(FriendsInvitationRecordActivity.class);
        // Before any friend registers, the empty layout shows and the count is 0.
        waitUntil(() -> records.findViewById(R.id.friends_empty_layout).getVisibility() == View.VISIBLE);
        assertEquals("0", text(records, R.id.friends_count_tv));

        // a friend registers with my invite code
        LMCacheManager.getCache().getUserInfo().doLogoutClear();
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.register_edit_input_mobile, FRIEND_PHONE);
        click(register, R.id.register_btn_req_verification_code);
        waitUntil(() -> "验证码已发送".equals(latestToast()));
        // The verification code is read from the server for that phone.
        type(register, R.id.register_edit_input_verification_code, server.lastSmsCode(FRIEND_PHONE));
        type(register, R.id.register_edit_input_invite_code, "888888");
        click(register, R.id.register_btn);
        waitUntil(register::isFinishing);
        // Clears the session again before logging back in as the seed user.
        LMCacheManager.getCache().getUserInfo().doLogoutClear();

        Login.as(Login.SEED_PHONE);
        FriendsInvitationRecordActivity again = start(FriendsInvitationRecordActivity.class);
        ListView list = again.findViewById(R.id.friends_invitation_record_listview);
        // Waits for both the row and the name in the header.
        waitUntil(() -> list.getAdapter().getCount() == 1 && "用户0002".equals(text(again, R.id.friends_name_tv)));
        assertEquals("1", text(again, R.id.friends_count_tv));
        assertEquals(View.GONE, again.findViewById(R.id.friends_empty_layout).getVisibility());
        // getView with a null convertView builds a fresh row straight from the adapter.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("用户0002", text(row, R.id.friends_invitation_record_user_name_txt));
        assertEquals(FRIEND_PHONE, text(row, R.id.friends_invitation_record_phone_txt));
        // The friend's level shows in parentheses.
        assertEquals("(1)", text(row, R.id.friends_invitation_record_user_level_txt));
    }

    @Test
    public void readNotificationsFromTheMessageBox() {
        Login.as(Login.SEED_PHONE);
        String orderId = server.placeOrder(Login.SEED_PHONE, "p1", 1, null);
        server.markPaid(orderId);
        // Paying and shipping the order adds a delivery notice beside the system and commission
        // ones.
        server.ship(orderId);

        // Home's message icon, with the unread count, opens the message box; so does its route
        MainActivity main = start(MainActivity.class);
        // The home toolbar badge shows 3, one unread notice of each kind.
        waitUntil(() -> "3".equals(text(main.findViewById(R.id.home_page_toolbar_message_icon_layout), R.id.txt_corner_badge_count)));
        Intent box = open(main, R.id.home_page_toolbar_message_layout);
        assertEquals(NotificationListActivity.class.getName(), box.getComponent().getClassName());
        // The route starts the message box directly.
        LMRouteManager.parseRoute(main, "mibevan://message_box");
        assertEquals(NotificationListActivity.class.getName(), nextScreen(main).getComponent().getClassName());

        // The controller is kept so the box can be paused and resumed later to reload its counts.
        ActivityController<NotificationListActivity> boxController = Robolectric.buildActivity(NotificationListActivity.class, box).setup();
        NotificationListActivity kinds = boxController.get();
        ListView kindList = kinds.findViewById(R.id.notification_category_listview);
        waitUntil(() -> kindList.getAdapter().getCount() == 3);
        // Each kind row joins its title, latest subject and unread count.
        assertEquals("系统通知 欢迎加入利之市 1", kindRow(kindList, 0));
        assertEquals("发货通知 订单已发货 1", kindRow(kindList, 1));
        assertEquals("佣金通知 佣金到账提醒 1", kindRow(kindList, 2));

        // delivery: its list, read on opening, and the item's route to the order
        NotificationDeliveryActivity delivery = start(NotificationDeliveryActivity.class, openRow(kinds, kindList, 1));
        ListView deliveries = delivery.findViewById(R.id.notification_list_listview);
        waitUntil(() -> hasRows(deliveries));
        View row = deliveries.getAdapter().getView(0, null, deliveries);
        assertTrue(text(row, R.id.base_notification_content_txt).endsWith(" 已发货"));
        // The item click follows the notice's route to the order.
        deliveries.performItemClick(row, 0, 0);
        Intent order = nextScreen(delivery);
        assertEquals(OrderDetailsActivity.class.getName(), order.getComponent().getClassName());
        // The order screen receives the shipped order's id.
        assertEquals(orderId, order.getStringExtra("orderId"));

        // back in the box, the delivery kind has nothing unread
        boxController.pause().resume();
        // A trailing space with no count means the delivery kind has nothing unread.
        waitUntil(() -> "发货通知 订单已发货 ".equals(kindRow(kindList, 1)));
        // The system kind is untouched and still unread.
        assertEquals("系统通知 欢迎加入利之市 1", kindRow(kindList, 0));

        NotificationCommissionActivity commission = start(NotificationCommissionActivity.class, openRow(kinds, kindList, 2));
        ListView commissions = commission.findViewById(R.id.notification_list_listview);
        waitUntil(() -> hasRows(commissions));
        // Row 1 is read from the adapter by position.
        View commissionRow = commissions.getAdapter().getView(1, null, commissions);
        assertEquals("佣金到账提醒", text(commissionRow, R.id.notification_commissition_account_info_txt));
        // A commission amount is shown as a gain, prefixed with +.
        assertTrue(text(commissionRow, R.id.notification_commissition_amount_txt).startsWith("+"));

        NotificationSystemActivity system = start(NotificationSystemActivity.class, openRow(kinds, kindList, 0));
        ListView systems = system.findViewById(R.id.notification_list_listview);
        waitUntil(() -> hasRows(systems));
        View systemRow = systems.getAdapter().getView(0, null, systems);
        assertEquals("欢迎加入利之市", text(systemRow, R.id.base_notification_title_txt));
        systems.performItemClick(systemRow, 0, 0);
        Intent home = nextScreen(system);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The welcome notice routes to the main screen's home page.
        assertEquals(MainActivity.PAGE_HOME, home.getIntExtra("page", -1));
        systems.performItemClick(null, systems.getAdapter().getCount() - 1, 0);   // the footer: no more
        // Clicking the footer opens nothing.
        assertNull(nextScreen(system));
    }

    // ------------------------------------------------------------------------------ helpers

    /** Records what a WebView is asked to post. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Static and never cleared, so they hold the last post of any test that used the shadow.
         */
        static String url;
        static byte[] body;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            PostRecordingWebView.url = url;
            PostRecordingWebView.body = postData;
        }
    }

    /**
     * Clicks the view and returns the intent started next, failing with nothing opened when there
     * is none.
     */
    private static Intent open(Activity screen, int id) {
        click(screen, id);
        Intent next = nextScreen(screen);
        assertTrue("nothing opened", next != null);
        return next;
    }

    /** The count badge's text in this icon layout, or null when it is not shown. */
    private static String badge(Activity screen, int iconLayoutId) {
        View icon = screen.findViewById(iconLayoutId);
        View count = icon.findViewById(R.id.txt_corner_badge_count);
        // The icon layout's last child is taken as the badge, and its visibility decides between
        // the count text and null.
        View badge = ((ViewGroup) icon).getChildAt(((ViewGroup) icon).getChildCount() - 1);
        return badge.getVisibility() == View.VISIBLE ? ((TextView) count).getText().toString() : null;
    }

    private static int saveColour(UserInfoActivity info) {
        ViewGroup menu = info.findViewById(R.id.base_toolbar_menu);
        // The menu's first child is a TextView, and its current text colour is the save state.
        return ((TextView) menu.getChildAt(0)).getCurrentTextColor();
    }

    /** Title, latest subject and the unread count when it shows. */
    private static String kindRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        View count = row.findViewById(R.id.notification_category_count_txt);
        // A hidden count leaves the string ending in a space, as in "title subject ".
        return text(row, R.id.notification_category_title_txt) + " " + text(row, R.id.notification_category_content_txt) + " "
                + (count.getVisibility() == View.VISIBLE ? text(row, R.id.notification_category_count_txt) : "");
    }

    private static Intent openRow(Activity screen, ListView list, int position) {
        // The position is passed as both the position and the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return nextScreen(screen);
    }

    private static boolean hasRows(ListView list) {
        // Only counts beyond the header and footer views are real rows; with one footer, a count
        // of 1 is still false.
        return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
    }
}
