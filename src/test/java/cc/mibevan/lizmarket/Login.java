package cc.mibevan.lizmarket;

import cc.mibevan.lizmarket.bean.LMLoginBean;
import cc.mibevan.lizmarket.bean.net.LMBaseResponse;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.data.cache.UserInfoCache;

import static cc.mibevan.lizmarket.AppTestBase.api;
import static cc.mibevan.lizmarket.AppTestBase.fetch;

/**
 * Logs in for tests that need a user, through the app's own calls and cache the way
 * LoginEditActivity does: SMS code, apiLoginApp, tokens into UserInfoCache, then (for
 * {@link #as}) apiGetUserId. Use from an AppTestBase test: {@code String userId = Login.as(Login.SEED_PHONE);},
 * or {@code logIn(phone)} (statically imported) when the user id is to stay unasked.
 */
public final class Login {
    /** The stand-in's seed user (a shop owner, invite code 888888). */
    public static final String SEED_PHONE = "13800000000";

    private Login() {
    }

    /** Logs in as the user with this phone (a new user is made for an unknown phone); returns the user id. */
    public static String as(String phone) {
        logIn(phone);
        LMContentResponse<String> id = fetch(cb -> api().apiGetUserId(cb));
        check(id, "user id");
        UserInfoCache user = LMCacheManager.getCache().getUserInfo();
        user.setUserId(id.getResultContent());
        return user.getUserId();
    }

    /** Logs the seed user in, keeping the tokens only. */
    public static void logIn() {
        logIn(SEED_PHONE);
    }

    /** Logs in as the user with this phone (a new user is made for an unknown phone), keeping the tokens only. */
    public static void logIn(String phone) {
        LMBaseResponse sent = fetch(cb -> api().apiSendPhoneCodeNoauth(phone, cb));
        check(sent, "send code");
        LMContentResponse<LMLoginBean> login = fetch(cb -> api().apiLoginApp(phone, AppTestBase.server.lastSmsCode(phone), cb));
        check(login, "login");
        LMLoginBean tokens = login.getResultContent();
        UserInfoCache user = LMCacheManager.getCache().getUserInfo();
        user.setAccessToken(tokens.getAccess_token());
        user.setExpiresIn(tokens.getExpires_in());
        user.setRefreshToken(tokens.getRefresh_token());
        user.setScope(tokens.getScope());
        user.setTokenType(tokens.getToken_type());
        user.setLoginTime(System.currentTimeMillis());
    }

    private static void check(LMBaseResponse reply, String step) {
        if (!"100".equals(reply.getResultCode())) {
            throw new AssertionError("Login " + step + " failed: " + reply);
        }
    }
}
