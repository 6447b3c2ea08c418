/*
 * Drives the account screens under Robolectric: phone and SMS login, registration with an invite
 * code, WeChat login with phone binding, logout, token refresh and the hidden environment switch.
 * Each test starts activities, types and clicks through them, and follows the intents the app
 * fires to its next screen, then checks toasts and the shared UserInfoCache. SMS codes are read
 * back with server.lastSmsCode, so a send must happen before that read. Tests that need a
 * signed-in user call Login.as first. The helpers at the end build a WeChat auth reply for
 * WXEntryActivity, catch the app's System.exit call and record a button's text over time.
 */
package cc.mibevan.lizmarket.ui;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.mibevan.lizijishi.wxapi.WXEntryActivity;
import cc.mibevan.lizmarket.AppTestBase;
import cc.mibevan.lizmarket.Login;
import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.module.AppEnvironmentControler;
import cc.mibevan.lizmarket.module.data.LMSharedPreferenceHolder;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.data.cache.UserInfoCache;
import cc.mibevan.lizmarket.ui.activity.FriendsInvitationRecordActivity;
import cc.mibevan.lizmarket.ui.activity.H5Activity;
import cc.mibevan.lizmarket.ui.activity.LoginActivity;
import cc.mibevan.lizmarket.ui.activity.LoginEditActivity;
import cc.mibevan.lizmarket.ui.activity.MainActivity;
import cc.mibevan.lizmarket.ui.activity.RegisterActivity;
import cc.mibevan.lizmarket.ui.activity.SearchActivity;
import cc.mibevan.lizmarket.ui.activity.SettingActivity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccountTest extends AppTestBase {

    /**
     * A phone other than the seed phone, used where a test registers a user of its own.
     */
    private static final String NEW_PHONE = "13900000001";

    @Test
    public void logInWithPhoneAndSmsCode() {
        // logged out, Home opens the login screen by itself
        MainActivity main = start(MainActivity.class);
        // Login comes from the intent MainActivity fires on its own, so the test waits for it
        // instead of reading it at once.
        LoginActivity login = start(LoginActivity.class, waitForNextScreen(main));
        click(login, R.id.btn_login_with_phone);
        LoginEditActivity edit = start(LoginEditActivity.class, nextScreen(login));
        type(edit, R.id.edit_input_mobile, Login.SEED_PHONE);
        idle();
        TextView send = edit.findViewById(R.id.btn_req_verification_code);
        // Recording starts before the click, so the first countdown tick is captured too.
        List<String> shown = record(send);

        click(edit, R.id.btn_req_verification_code);
        // The button stays off during the countdown, so once it is on again and something has been
        // recorded, the countdown is over.
        waitUntil(() -> send.isEnabled() && !shown.isEmpty());
        assertEquals("验证码已发送", latestToast());
        // a 60 s countdown with the button off, then "get code" again
        assertEquals(61, shown.size());
        // Worked count: 60 countdown texts, from 60 down to 1, each recorded while the button is
        // off, plus the restored label once it is on again, give 61 entries. Index 59 is the
        // 1-second tick and index 60 is the last entry.
        assertEquals("60秒后重新获取 off", shown.get(0));
        assertEquals("1秒后重新获取 off", shown.get(59));
        assertEquals("获取验证码 on", shown.get(60));

        // The code is the one the server last sent to this phone, so it only exists after the send
        // above.
        type(edit, R.id.edit_input_verification_code, server.lastSmsCode(Login.SEED_PHONE));
        click(edit, R.id.btn_login);
        waitUntil(edit::isFinishing);
        assertEquals("登录成功", latestToast());
        UserInfoCache user = LMCacheManager.getCache().getUserInfo();
        assertTrue(user.isTokenExistent());
        // A non-empty id shows the app also asked for the user id after login and stored it.
        assertFalse(user.getUserId().isEmpty());
        // A successful login also closes the LoginActivity that opened the edit screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void phoneLoginChecksInputInOrderAndNamesFailureCodes() {
        LoginEditActivity edit = start(LoginEditActivity.class);
        // no phone check before sending: the server's code gets its own message
        click(edit, R.id.btn_req_verification_code);
        // With an empty phone the request still goes out, and the toast carries the server's
        // failure code in brackets.
        waitUntil(() -> "验证码发送失败（02504019）".equals(latestToast()));
        type(edit, R.id.edit_input_mobile, "1380000");
        idle();
        // Seven digits are too short, so the send button stays off.
        assertFalse(edit.findViewById(R.id.btn_req_verification_code).isEnabled());

        // Checks run in a fixed order: empty phone, then empty code, then phone format, then code
        // format. Each call gets one step further than the one before, so each toast shows which
        // check comes first.
        assertEquals("请输入手机号码", loginToast(edit, "", ""));
        assertEquals("请输入验证码", loginToast(edit, "1380000", ""));
        assertEquals("手机号码格式不正确", loginToast(edit, "1380000", "1234"));
        assertEquals("验证码格式不正确", loginToast(edit, Login.SEED_PHONE, "12"));

        // no code was sent, so the server refuses with 02504021
        type(edit, R.id.edit_input_mobile, Login.SEED_PHONE);
        type(edit, R.id.edit_input_verification_code, "123456");
        click(edit, R.id.btn_login);
        waitUntil(() -> "登录失败（02504021）".equals(latestToast()));
        // A refused login keeps the screen open and stores no token.
        assertFalse(edit.isFinishing());
        assertFalse(LMCacheManager.getCache().getUserInfo().isTokenExistent());
    }

    @Test
    public void registerWithInviteCode() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login_register_tv);
        RegisterActivity register = start(RegisterActivity.class, nextScreen(login));
        type(register, R.id.register_edit_input_mobile, NEW_PHONE);
        idle();
        click(register, R.id.register_btn_req_verification_code);
        // The wait is needed because lastSmsCode is only filled once the server has answered the
        // send.
        waitUntil(() -> "验证码已发送".equals(latestToast()));

        type(register, R.id.register_edit_input_verification_code, server.lastSmsCode(NEW_PHONE));
        // Per Login's comment, 888888 is the seed user's invite code.
        type(register, R.id.register_edit_input_invite_code, "888888");
        click(register, R.id.register_btn);
        waitUntil(register::isFinishing);
        assertEquals("注册成功", latestToast());
        UserInfoCache user = LMCacheManager.getCache().getUserInfo();
        assertTrue(user.isTokenExistent());
        assertFalse(user.getUserId().isEmpty());
        // As with login, a successful registration also closes the LoginActivity behind it.
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerChecksInviteCodeAndNamesFailureCodes() {
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.register_edit_input_mobile, NEW_PHONE);
        type(register, R.id.register_edit_input_verification_code, "123456");
        click(register, R.id.register_btn);
        // An empty invite code is rejected on the screen before any request is sent, so the toast
        // is there at once.
        assertEquals("请输入邀请码", latestToast());

        // An unknown invite code fails with the server's code shown in the register message.
        assertEquals("注册失败（03806008）", registerToast(register, NEW_PHONE, "000000"));
        // Registering a phone that already has a user gets its failure code in the login message.
        assertEquals("登录失败（03806041）", registerToast(register, Login.SEED_PHONE, "888888"));
        assertFalse(register.isFinishing());
    }

    @Test
    public void logInWithWeChatThenBindPhoneOrLogIn() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btn_login_with_wechat);
        // The click checks for the WeChat app first and stops with a toast when it is not there.
        assertEquals("您还没有安装微信", latestToast());
        assertFalse(login.isFinishing());

        // WeChat answers the auth request with a code: not bound yet, so the phone is bound
        LoginActivity withCode = start(LoginActivity.class, weChatAnswers(BaseResp.ErrCode.ERR_OK, "wx-code"));
        Intent bindIntent = waitForNextScreen(withCode);
        // A code for an account that is not bound sends the user to LoginEditActivity in binding
        // mode, with the title set below.
        assertEquals(LoginEditActivity.class.getName(), bindIntent.getComponent().getClassName());
        LoginEditActivity bind = start(LoginEditActivity.class, bindIntent);
        assertEquals("绑定手机号", ((TextView) bind.findViewById(R.id.base_toolbar_title)).getText().toString());
        type(bind, R.id.edit_input_mobile, Login.SEED_PHONE);
        idle();
        click(bind, R.id.btn_req_verification_code);
        waitUntil(() -> "验证码已发送".equals(latestToast()));
        type(bind, R.id.edit_input_verification_code, server.lastSmsCode(Login.SEED_PHONE));
        click(bind, R.id.btn_login);
        waitUntil(bind::isFinishing);
        assertEquals("绑定成功", latestToast());
        // After binding, the app goes on to MainActivity.
        assertEquals(MainActivity.class.getName(), nextScreen(bind).getComponent().getClassName());
        UserInfoCache user = LMCacheManager.getCache().getUserInfo();
        assertTrue(user.isTokenExistent());
        String boundUserId = user.getUserId();
        assertFalse(boundUserId.isEmpty());

        // the next WeChat login logs straight into the bound account
        user.doLogoutClear();
        LoginActivity again = start(LoginActivity.class, weChatAnswers(BaseResp.ErrCode.ERR_OK, "wx-code"));
        waitUntil(again::isFinishing);
        assertEquals("登录成功", latestToast());
        assertTrue(user.isTokenExistent());
        // The same code now leads to the account bound above, with no binding screen in between.
        assertEquals(boundUserId, user.getUserId());
    }

    @Test
    public void weChatAuthCancelledOrDeniedReturnsToLogin() {
        Intent next = weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertEquals("已取消微信授权", latestToast());
        // A cancelled request hands no codeWeChat extra to the next screen.
        assertNull(next.getStringExtra("codeWeChat"));

        next = weChatAnswers(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        // A denied request goes back to LoginActivity, again with no code.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(next.getStringExtra("codeWeChat"));
    }

    @Test
    public void readTheUserAgreement() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login_user_agreement_tv);
        Intent next = nextScreen(login);
        assertEquals(H5Activity.class.getName(), next.getComponent().getClassName());
        // The agreement URL is the server's web base URL with "userProtocol" appended.
        assertEquals(server.webBaseUrl() + "userProtocol", next.getStringExtra("url"));
    }

    @Test
    public void logOutFromSettings() {
        // Logging in first makes Settings show the log out row.
        Login.as(Login.SEED_PHONE);
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.setting_log_out_layout);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出登录吗？", ((TextView) confirm.findViewById(R.id.dialog_msg_tv)).getText().toString());
        clickButton(confirm, "确定");
        // The tokens are already cleared once the confirm button's click has been handled.
        assertFalse(LMCacheManager.getCache().getUserInfo().isTokenExistent());
        assertEquals(LoginActivity.class.getName(), nextScreen(setting).getComponent().getClassName());
        assertTrue(setting.isFinishing());

        // logged out, Settings offers no log out
        setting = start(SettingActivity.class);
        assertEquals(View.GONE, setting.findViewById(R.id.setting_log_out_layout).getVisibility());
    }

    @Test
    public void expiredTokenIsRefreshedOnceWhileOtherCallsWait() {
        // Registering NEW_PHONE with the seed's invite code gives the seed user the single invitee
        // that the list below shows.
        assertEquals("注册成功", registerToast(start(RegisterActivity.class), NEW_PHONE, "888888"));
        Login.as(Login.SEED_PHONE);
        UserInfoCache user = LMCacheManager.getCache().getUserInfo();
        String oldToken = user.getAccessToken();
        // 3 * 3600_000L is 10,800,000 ms, so the login time moves three hours back and the stored
        // token counts as expired on the next authorized call.
        user.setLoginTime(System.currentTimeMillis() - 3 * 3600_000L);

        // the screen sends two authorized calls at once; a second refresh would be refused
        FriendsInvitationRecordActivity records = start(FriendsInvitationRecordActivity.class);
        TextView latestName = records.findViewById(R.id.friends_name_tv);
        TextView count = records.findViewById(R.id.friends_count_tv);
        // Both calls must succeed, one filling the latest friend's name and one the count, which
        // shows each used the refreshed token.
        waitUntil(() -> "用户0001".contentEquals(latestName.getText()) && "1".contentEquals(count.getText()));
        // A new access token and a fresh expiry, with no jump to the login screen, show the
        // refresh worked.
        assertNotEquals(oldToken, user.getAccessToken());
        assertFalse(user.isTokenExpired());
        assertNull(nextScreen(records));
    }

    @Test
    public void refusedRefreshOr401SendsToLogin() {
        Login.as(Login.SEED_PHONE);
        UserInfoCache user = LMCacheManager.getCache().getUserInfo();
        user.setLoginTime(System.currentTimeMillis() - 3 * 3600_000L);
        server.reset(); // the server forgets the refresh token
        FriendsInvitationRecordActivity records = start(FriendsInvitationRecordActivity.class);
        // When the refresh is refused, the app sends the user to login and drops the tokens.
        Intent next = waitForNextScreen(records);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(user.isTokenExistent());

        // A fresh login gives valid tokens again, so after the reset below only the access token
        // is unknown.
        Login.as(Login.SEED_PHONE);
        server.reset(); // the server forgets the access token: 401
        records = start(FriendsInvitationRecordActivity.class);
        next = waitForNextScreen(records);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void switchEnvironmentThroughTheHiddenEntry() {
        Login.as(Login.SEED_PHONE);
        LoginEditActivity edit = start(LoginEditActivity.class);
        // An address of this form typed as the phone, followed by a login click, opens the
        // environment dialog instead of logging in.
        type(edit, R.id.edit_input_mobile, "env-switch@demo.example");
        click(edit, R.id.btn_login);
        ListView list = environmentList();
        assertEquals("ENV_TEST", list.getItemAtPosition(1));
        // Position 1 is ENV_TEST, as checked above; no row view is passed.
        list.performItemClick(null, 1, 1);
        assertEquals("环境已切换，请重新启动应用", latestToast());
        assertEquals(AppEnvironmentControler.AppEnvironment.ENV_TEST, AppEnvironmentControler.getControler().getEnvironment());
        // The default of -1 tells an unwritten key apart from the stored id 1.
        assertEquals(1, LMSharedPreferenceHolder.getHolder().getMainSharedPreferences().getInt("KEY_ENVIRONMENT_ID", -1));
        // Switching the environment also logs the user out.
        assertFalse(LMCacheManager.getCache().getUserInfo().isTokenExistent());

        // a second later the app closes its screens and ends the process
        assertEquals(0, exitStatusWhileIdling());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void environmentSwitchHasEntriesInRegisterAndSearch() {
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.register_edit_input_mobile, "envswitch@sample.example");
        click(register, R.id.register_btn);
        // Register's entry shows the same four-entry list.
        assertEquals(4, environmentList().getCount());
        // The register dialog is closed before the test moves on to the next entry.
        ShadowDialog.getLatestDialog().dismiss();

        SearchActivity search = start(SearchActivity.class);
        type(search, R.id.search_input_et, "debug@shop.example");
        click(search, R.id.search_tv);
        SettingActivity setting = start(SettingActivity.class, nextScreen(search));
        // The debug search text opens Settings with the otherwise hidden environment row visible.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.setting_change_environment_layout).getVisibility());
        click(setting, R.id.setting_change_environment_layout);
        assertEquals(4, environmentList().getCount());
    }

    // ------------------------------------------------------------------------------ helpers

    /** WeChat's answer to the auth request, delivered to WXEntryActivity; returns the screen it opens. */
    private static Intent weChatAnswers(int errCode, String code) {
        // The entry activity is started the way the SDK would start it, and onResp is then called
        // directly with a prepared reply.
        WXEntryActivity entry = start(WXEntryActivity.class);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        entry.onResp(resp);
        // The entry screen always closes after handling the reply; the intent it fires is what the
        // caller checks.
        assertTrue(entry.isFinishing());
        return nextScreen(entry);
    }

    /**
     * Both fields are overwritten on each call, so earlier values never carry over, and the toast
     * read is the one the click just produced.
     */
    private static String loginToast(LoginEditActivity edit, String mobile, String code) {
        type(edit, R.id.edit_input_mobile, mobile);
        type(edit, R.id.edit_input_verification_code, code);
        click(edit, R.id.btn_login);
        return latestToast();
    }

    private static String registerToast(RegisterActivity register, String mobile, String inviteCode) {
        type(register, R.id.register_edit_input_mobile, mobile);
        idle();
        click(register, R.id.register_btn_req_verification_code);
        // the code's reply is shown first, so that it can't come after the register reply
        waitUntil(() -> "验证码已发送".equals(latestToast()));
        type(register, R.id.register_edit_input_verification_code, server.lastSmsCode(mobile));
        type(register, R.id.register_edit_input_invite_code, inviteCode);
        click(register, R.id.register_btn);
        // Waiting for the toast to change from the code message catches the register reply,
        // whether it is a success or a failure.
        waitUntil(() -> !"验证码已发送".equals(latestToast()));
        return latestToast();
    }

    private static ListView environmentList() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The list belongs to the dialog shown last, which must still be open.
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.dialog_list_list);
    }

    private static void clickButton(Dialog dialog, String text) {
        // Only the positive and negative buttons are checked, matched by their text.
        for (int id : new int[]{R.id.dialog_msg_positive_btn, R.id.dialog_msg_negative_btn}) {
            TextView button = dialog.findViewById(id);
            if (text.contentEquals(button.getText())) {
                button.performClick();
                // Idling after the click lets work the click posted run before the caller makes
                // its checks.
                idle();
                return;
            }
        }
        // No button with this text was found.
        throw new AssertionError("no button " + text);
    }

    /** Runs the main looper until the app calls System.exit, which is stopped; returns its status. */
    private static int exitStatusWhileIdling() {
        // The current manager is kept so the finally block can put it back.
        SecurityManager before = System.getSecurityManager();
        // Every permission check passes except exit, which throws ExitStopped with the status
        // instead of ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitStopped(status);
            }
        });
        try {
            // settle(5000) has to run long enough to reach the app's delayed exit.
            settle(5000);
        } catch (RuntimeException e) {
            // ExitStopped is itself a RuntimeException, so the loop starts at e. It finds the
            // exception whether it was thrown directly or wrapped one or more levels deep.
            Throwable t = e;
            while (t != null && !(t instanceof ExitStopped)) {
                t = t.getCause();
            }
            if (t == null) {
                // Any other failure is not an exit and is rethrown as it is.
                throw e;
            }
            return ((ExitStopped) t).status;
        } finally {
            // The old manager is always restored, even when settle throws.
            System.setSecurityManager(before);
        }
        // Reached only when settle returns without the app calling exit.
        throw new AssertionError("the app did not exit");
    }

    /**
     * Extending SecurityException makes it unchecked and a valid exception for checkExit to throw.
     */
    private static final class ExitStopped extends SecurityException {
        final int status;

        ExitStopped(int status) {
            this.status = status;
        }
    }

    /** Every text the view shows from now on, with "on"/"off" for its enabled state. */
    private static List<String> record(TextView view) {
        List<String> shown = new ArrayList<>();
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The enabled state is read at the moment the text changes. The final "on" entry
                // shows the button was already enabled when its label returned.
                shown.add(s + (view.isEnabled() ? " on" : " off"));
            }
        });
        return shown;
    }
}
