/*
 * Login screen offering phone login, WeChat login, registration and the user agreement page. When
 * it is opened with a WeChat authorization code in the "codeWeChat" extra, it first asks the
 * server whether that WeChat account is bound. A bound account is logged in by its union id, its
 * tokens are written to the user info cache, and the user id is then fetched before the screen
 * closes. An unbound account is sent to the phone login edit screen with the id the server
 * returned. The progress indicator opened at the start of the query stays up across the bind check
 * and the login, and each ending branch dismisses it.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.mibevan.lizmarket.LizMarketApplication;
import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMLoginBean;
import cc.mibevan.lizmarket.bean.LMWeChatLoginBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.module.AppEnvironmentControler;
import cc.mibevan.lizmarket.module.WeChatManager;
import cc.mibevan.lizmarket.module.data.LMConstants;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.data.cache.UserInfoCache;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.utils.BaseUtil;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;

import okhttp3.Request;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backImage;
    private LinearLayout wechatLoginButton;
    private TextView phoneLoginButton;
    private TextView registerText;
    private TextView userAgreementText;
    private WeChatManager weChatManager;
    /**
     * Code taken from the launching intent; null or empty means no bind query is made.
     */
    private String weChatCode;
    private LMNetApiManager netApiManager;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initWindow() {
        StatusBarUtil.statusBarColor(LoginActivity.this, ContextCompat.getColor(LoginActivity.this, R.color.alpha_dark));
    }

    @Override
    protected void initData() {
        // A missing intent gives "" and a missing extra gives null, and TextUtils.isEmpty in
        // doAfterInit skips the query in both cases.
        weChatCode = mIntent == null ? "" : mIntent.getStringExtra("codeWeChat");
        weChatManager = WeChatManager.getManager();
        netApiManager = LMNetApiManager.getManager();
    }

    @Override
    protected void doAfterInit() {
        if (!TextUtils.isEmpty(weChatCode)) {
            queryWeChatBind();
        }
    }

    @Override
    protected void initView() {
        backImage = (ImageView) findViewById(R.id.img_login_back);
        backImage.setOnClickListener(this);

        registerText = (TextView) findViewById(R.id.login_register_tv);
        registerText.setOnClickListener(this);

        wechatLoginButton = (LinearLayout) findViewById(R.id.btn_login_with_wechat);
        wechatLoginButton.setOnClickListener(this);

        phoneLoginButton = (TextView) findViewById(R.id.btn_login_with_phone);
        phoneLoginButton.setOnClickListener(this);

        userAgreementText = (TextView) findViewById(R.id.login_user_agreement_tv);
        userAgreementText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_with_phone:
                startActivity(LoginEditActivity.startAction(LoginActivity.this, null));
                break;
            case R.id.btn_login_with_wechat:
                // Checked first, so if WeChat is absent the shared request flag below is left
                // unchanged and nothing is sent.
                if (!weChatManager.isWXAppInstalled()) {
                    ToastUtil.showCenter(LoginActivity.this, getString(R.string.str_wechat_not_installed_yet));
                    return;
                }
                // This static flag is shared through WeChatManager and marks the pending
                // authorization as a login; it is set before the request goes out.
                WeChatManager.wechatAuthRequest = LMConstants.WECHAT_AUTH_REQUEST_LOGIN;
                boolean res = weChatManager.request(weChatManager.createWeChatAuthCodeReq());
                // The screen closes only when the request was sent; on a false result it stays
                // open and shows a failure toast.
                if (res) {
                    finish();
                } else {
                    ToastUtil.showCenter(LoginActivity.this, getString(R.string.str_wechat_request_auth_code_failed));
                }
                break;
            case R.id.img_login_back:
                finish();
                break;
            case R.id.login_register_tv:
                startActivity(new Intent(mContext, RegisterActivity.class));
                break;
            case R.id.login_user_agreement_tv:
                // "userProtocol" is appended directly to the base web URL, with no separator added
                // here.
                startActivity(H5Activity.startAction(mContext,
                        AppEnvironmentControler.getControler().getBaseWebViewUrl() + "userProtocol"));
                break;
        }
    }

    /**
     * Progress is shown here and dismissed by every branch except the bound-account branch, which
     * leaves it up for loginWithWeChat.
     */
    private void queryWeChatBind() {
        showProgress();
        netApiManager.apiQueryWeChatBindInfo(weChatCode, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError apiError, Object error) {
                handleBindError(request, apiError, (LMErrorResponse) error);
            }

            @Override
            public void onResponse(Object response) {
                handleBindInfo((LMContentResponse<LMWeChatLoginBean>) response);
            }

            public void handleBindInfo(LMContentResponse<LMWeChatLoginBean> response) {
                // "100" is the success code; putting the literal first means a null result code
                // falls to the login-failed toast instead of throwing.
                if ("100".equals(response.getResultCode())) {
                    if (response.getResultContent().isHasBanded()) {
                        loginWithWeChat(response.getResultContent());
                    } else {
                        dismissProgress();
                        // The unbound id is passed on, where the phone button passes null. This
                        // screen is not finished, so it stays on the back stack.
                        startActivity(LoginEditActivity.startAction(LoginActivity.this, response.getResultContent().getId()));
                    }
                } else {
                    dismissProgress();
                    ToastUtil.showCenter(LoginActivity.this, getString(R.string.login_failed));
                }
            }

            // On a network or API error the progress is dismissed, no message is shown, and the
            // screen stays open.
            public void handleBindError(Request request, ApiError apiError, LMErrorResponse error) {
                dismissProgress();
            }
        });
    }

    /**
     * Runs with the progress from queryWeChatBind still showing; both of its outcomes dismiss it.
     */
    private void loginWithWeChat(LMWeChatLoginBean data) {
        netApiManager.apiLoginAppWithWeChat(data.getUnionId(), new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError apiError, Object error) {
                handleLoginError(request, apiError, (LMErrorResponse) error);
            }

            @Override
            public void onResponse(Object response) {
                handleLoginResponse((LMLoginBean) response);
            }

            public void handleLoginResponse(LMLoginBean response) {
                // Tokens are cached before the user id request starts, so the login holds even if
                // that request fails.
                dismissProgress();
                saveLoginInfo(response);
                netApiManager.apiGetUserId(new CommonHttpCallback() {
                    @Override
                    public void onError(Request request, ApiError apiError, Object o) {
                        handleUserIdError(request, apiError, (LMErrorResponse)o);
                    }

                    @Override
                    public void onResponse(Object object) {
                        handleUserIdResponse((LMContentResponse<String>) object);
                    }

                    public void handleUserIdResponse(LMContentResponse<String> response) {
                        // The response is null-checked, and the user id is stored only for code
                        // "100". Any other code still leads to the success toast and finish,
                        // because the tokens are already saved.
                        if (response != null && TextUtils.equals("100", response.getResultCode())) {
                            LMCacheManager.getCache().getUserInfo().setUserId(response.getResultContent());
                        }
                        ToastUtil.showCenter(LoginActivity.this, getString(R.string.login_success));
                        // The fade transition is set before finish so that it applies to this
                        // screen's exit.
                        overridePendingTransition (R.anim.fade_in_600ms, R.anim.fade_out_600ms);
                        finish();
                    }

                    // A failed user id lookup is still reported as a successful login, since the
                    // token save above has already run.
                    public void handleUserIdError(Request request, ApiError apiError, LMErrorResponse errorResponse) {
                        ToastUtil.showCenter(LoginActivity.this, getString(R.string.login_success));
                        overridePendingTransition (R.anim.fade_in_600ms, R.anim.fade_out_600ms);
                        finish();
                    }
                });
            }

            // On login failure nothing is saved; the progress is dismissed and the screen stays
            // open.
            public void handleLoginError(Request request, ApiError apiError, LMErrorResponse errorResponse) {
                dismissProgress();
            }
        });
    }

    /**
     * A null response leaves the cache untouched. Otherwise each token field is copied, and the
     * login time is stamped with the current wall-clock milliseconds next to expires_in.
     */
    private void saveLoginInfo(LMLoginBean loginInfo) {
        if (loginInfo != null) {
            UserInfoCache userInfoCache = LMCacheManager.getCache().getUserInfo();
            userInfoCache.setAccessToken(loginInfo.getAccess_token());
            userInfoCache.setExpiresIn(loginInfo.getExpires_in());
            userInfoCache.setRefreshToken(loginInfo.getRefresh_token());
            userInfoCache.setScope(loginInfo.getScope());
            userInfoCache.setTokenType(loginInfo.getToken_type());
            userInfoCache.setLoginTime(System.currentTimeMillis());
        }
    }

    /**
     * Passing a null code gives a login screen that makes no bind query.
     */
    public static Intent startAction(Context context, String code) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("codeWeChat", code);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back never simply closes this screen. It quits
        // the app only when BaseUtil.isTwiceBackExit reports true; otherwise it shows a "press
        // again" toast.
        if (BaseUtil.isTwiceBackExit()){
            LizMarketApplication.getApp().quitApp(false);
        } else {
            ToastUtil.showCenter(mContext, getString(R.string.str_click_again_to_quit));
        }
    }

}
