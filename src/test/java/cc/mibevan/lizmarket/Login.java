package cc.mibevan.lizmarket;

import cc.mibevan.lizmarket.bean.LMLoginBean;
import cc.mibevan.lizmarket.bean.net.LMBaseResponse;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.data.cache.UserInfoCache;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;

import okhttp3.Request;

/**
 * Logs in for tests that need a user, through the app's own calls and cache the way
 * LoginEditActivity does: SMS code, apiLoginApp, tokens into UserInfoCache, then apiGetUserId.
 * Use from an AppTestBase test: {@code String userId = Login.as(Login.SEED_PHONE);}
 */
public final class Login {
    /** The stand-in's seed user (a shop owner, invite code 888888). */
    public static final String SEED_PHONE = "13800000000";

    private Login() {
    }

    /** Logs in as the user with this phone (a new user is made for an unknown phone); returns the user id. */
    public static String as(String phone) {
        LMNetApiManager api = LMNetApiManager.getManager();
        final Object[] reply = new Object[1];
        api.apiSendPhoneCodeNoauth(phone, new Callback(reply));
        AppTestBase.waitUntil(() -> reply[0] != null);
        check(reply[0] instanceof LMBaseResponse && "100".equals(((LMBaseResponse) reply[0]).getResultCode()), "send code", reply[0]);

        reply[0] = null;
        api.apiLoginApp(phone, AppTestBase.server.lastSmsCode(phone), new Callback(reply));
        AppTestBase.waitUntil(() -> reply[0] != null);
        check(reply[0] instanceof LMContentResponse && "100".equals(((LMContentResponse) reply[0]).getResultCode()), "login", reply[0]);
        LMLoginBean tokens = ((LMContentResponse<LMLoginBean>) reply[0]).getResultContent();
        UserInfoCache user = LMCacheManager.getCache().getUserInfo();
        user.setAccessToken(tokens.getAccess_token());
        user.setExpiresIn(tokens.getExpires_in());
        user.setRefreshToken(tokens.getRefresh_token());
        user.setScope(tokens.getScope());
        user.setTokenType(tokens.getToken_type());
        user.setLoginTime(System.currentTimeMillis());

        reply[0] = null;
        api.apiGetUserId(new Callback(reply));
        AppTestBase.waitUntil(() -> reply[0] != null);
        check(reply[0] instanceof LMContentResponse && "100".equals(((LMContentResponse) reply[0]).getResultCode()), "user id", reply[0]);
        user.setUserId(((LMContentResponse<String>) reply[0]).getResultContent());
        return user.getUserId();
    }

    private static void check(boolean ok, String step, Object reply) {
        if (!ok) {
            throw new AssertionError("Login " + step + " failed: " + reply);
        }
    }

    /** Keeps the reply, or the ApiError on failure. */
    private static final class Callback extends CommonHttpCallback {
        private final Object[] reply;

        Callback(Object[] reply) {
            this.reply = reply;
        }

        @Override
        public void onResponse(Object response) {
            reply[0] = response;
        }

        @Override
        public void onError(Request request, ApiError error, Object response) {
            reply[0] = error;
        }
    }
}
