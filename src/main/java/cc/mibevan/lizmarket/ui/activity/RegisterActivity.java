/*
 * Drives the phone-number registration screen. Each edit to the mobile, verification-code or
 * invite-code field is checked, and the result updates the clear buttons and the button states. A
 * successful send-code request starts a 60-second countdown. A successful register request caches
 * the returned tokens, asks for the user ID, then closes this screen and the login screen. Text
 * watchers and the countdown thread never change buttons directly; they post numbered messages to
 * uiHandler, which applies them on the main thread. countdownThread is the shared state that
 * decides whether typing may re-enable sending a code; it is interrupted when a new countdown
 * starts or the screen is destroyed.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMLoginBean;
import cc.mibevan.lizmarket.bean.net.LMBaseResponse;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.module.ActivityCollector;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.data.cache.UserInfoCache;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.dialog.DialogBuilder;
import cc.mibevan.lizmarket.utils.BaseUtil;
import cc.mibevan.lizmarket.utils.JLog;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;

import okhttp3.Request;

/**
 * Handles its own clicks and focus changes, so onClick and onFocusChange dispatch on the view id.
 */
public class RegisterActivity extends BaseToolbarActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Resolved once in initView. lightGrayColor marks a disabled send-code button, grayColor the
     * countdown text, and primaryDarkColor an enabled button.
     */
    private int grayColor;
    private int lightGrayColor;
    private int primaryDarkColor;
    private EditText mobileInput;
    private EditText codeInput;
    private EditText inviteCodeInput;
    private ImageView mobileClearButton;
    private ImageView codeClearButton;
    private ImageView inviteCodeClearButton;
    private TextView sendCodeButton;
    private TextView registerButton;
    /**
     * Set in initData; both network paths in onClick call through it.
     */
    private LMNetApiManager apiManager;
    // 计时线程
    private Thread countdownThread;
    /**
     * All button state changes go through this main-looper handler, because the countdown thread
     * cannot touch views itself. Codes: 1 and 2 disable or enable sending a code (2 only for a
     * valid mobile), 3 shows the countdown with arg1 seconds, 4 and 5 set the register button's
     * enabled or disabled background.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 重新发送验证码按钮无效化
                    sendCodeButton.setEnabled(false);
                    sendCodeButton.setTextColor(lightGrayColor);
                    sendCodeButton.setText(R.string.str_req_verification_code);
                    break;
                // Enabling rechecks the current mobile text instead of trusting the sender. If the
                // number was edited into an invalid one during the countdown, the countdown's
                // final message 2 leaves the button disabled.
                case 2:
                    // 按钮有效化
                    boolean mobileValid = BaseUtil.checkMobile(mobileInput.getText().toString());
                    sendCodeButton.setEnabled(mobileValid);
                    sendCodeButton.setTextColor(mobileValid ? primaryDarkColor : lightGrayColor);
                    sendCodeButton.setText(R.string.str_req_verification_code);
                    break;
                case 3:
                    sendCodeButton.setEnabled(false);
                    sendCodeButton.setTextColor(grayColor);
                    // The string resource holds a ${sec} placeholder; arg1 = 42 puts 42 in its
                    // place.
                    String text = getString(R.string.str_req_again_after_sec);
                    text = text.replace("${sec}", String.valueOf(msg.arg1));
                    sendCodeButton.setText(text);
                    break;
                case 4:
                    // Only the background changes here; the enabled state is not touched. onClick
                    // therefore repeats every input check itself.
                    registerButton.setBackgroundResource(R.drawable.selector_btn_bg_primary_gradient_50rad);
                    break;
                case 5:
                    registerButton.setBackgroundResource(R.drawable.shape_btn_bg_disable_50rad);
                    break;
            }
        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        mobileInput = ((EditText) findViewById(R.id.register_edit_input_mobile));
        codeInput = (EditText) findViewById(R.id.register_edit_input_verification_code);
        inviteCodeInput = (EditText) findViewById(R.id.register_edit_input_invite_code);
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is hidden as soon as the field becomes empty and shown again on
                // the first character.
                mobileClearButton.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
                if (BaseUtil.checkMobile(s.toString())) {
                    // 重新发送验证码按钮可用
                    if (countdownThread == null || !countdownThread.isAlive()) {
                        // Skipped while the countdown thread is alive, so typing a valid number
                        // mid-countdown does not cut the countdown short.
                        uiHandler.sendEmptyMessage(2);
                    }
                } else {
                    // An invalid number disables sending even during a countdown; the countdown's
                    // next message 3 then rewrites the button text.
                    uiHandler.sendEmptyMessage(1);
                }
                // 检测输入
                if (checkInput(
                        s.toString(),
                        codeInput.getText().toString(),
                        inviteCodeInput.getText().toString().trim())) {
                    uiHandler.sendEmptyMessage(4);
                } else {
                    uiHandler.sendEmptyMessage(5);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mobileInput.setOnFocusChangeListener(this);

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Changing the code only affects the register button state, never the send-code
                // button.
                codeClearButton.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
                // 检测输入
                if (checkInput(
                        mobileInput.getText().toString(),
                        s.toString(),
                        inviteCodeInput.getText().toString().trim())) {
                    uiHandler.sendEmptyMessage(4);
                } else {
                    uiHandler.sendEmptyMessage(5);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        codeInput.setOnFocusChangeListener(this);

        inviteCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The invite code is trimmed before checking, so whitespace alone counts as empty.
                inviteCodeClearButton.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
                // 检测输入
                if (checkInput(
                        mobileInput.getText().toString(),
                        codeInput.getText().toString(),
                        s.toString().trim())) {
                    uiHandler.sendEmptyMessage(4);
                } else {
                    uiHandler.sendEmptyMessage(5);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        inviteCodeInput.setOnFocusChangeListener(this);

        mobileClearButton = (ImageView) findViewById(R.id.register_img_mobile_edit_del);
        codeClearButton = (ImageView) findViewById(R.id.register_img_code_edit_del);
        inviteCodeClearButton = (ImageView) findViewById(R.id.register_img_invite_code_edit_del);
        // Each clear icon empties its field in onClick; the resulting text change then hides the
        // icon through the watcher.
        mobileClearButton.setOnClickListener(this);
        codeClearButton.setOnClickListener(this);
        inviteCodeClearButton.setOnClickListener(this);

        sendCodeButton = (TextView) findViewById(R.id.register_btn_req_verification_code);
        registerButton = (TextView) findViewById(R.id.register_btn);
        // 监听事件注册
        sendCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        // 颜色值初始化
        primaryDarkColor = ContextCompat.getColor(this, R.color.colorPrimaryDark);
        grayColor = ContextCompat.getColor(this, R.color.gray_A1A1A1);
        lightGrayColor = ContextCompat.getColor(this, R.color.gray_DADADA);
    }

    @Override
    protected void initWindow() {
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(this, R.color.alpha_dark));
        // 设置工具栏标题、颜色与内容颜色
        setTitle(R.string.str_register);
        setToolbarColor(ContextCompat.getColor(this, R.color.white));
        setTitleColor(ContextCompat.getColor(this, R.color.black_444444));
        // 左上角导航按钮
        setNavigationButton(R.drawable.ic_detail_nav_back_black);
    }

    @Override
    protected void initData() {
        apiManager = LMNetApiManager.getManager();
    }

    @Override
    protected void doAfterInit() {

    }

    /**
     * True only when the mobile passes checkMobile, the code passes checkVerificationCode, and the
     * invite code has a non-blank character. For example, an invite code of three spaces trims to
     * empty and gives false.
     */
    private boolean checkInput(String mobile, String code, String inviteCode) {
        return BaseUtil.checkMobile(mobile)
                && BaseUtil.checkVerificationCode(code)
                && !TextUtils.isEmpty(inviteCode.trim());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_btn:
                // Checks run in a fixed order and stop at the first failure, showing one toast
                // each.
                String mobile = mobileInput.getText().toString().trim();
                // 输入验证
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.showCenter(this, getString(R.string.please_input_mobile));
                    return;
                }
                // 特定输入开启环境切换
                if (mobile.equals("envswitch@sample.example")) {
                    // The flag goes into the profile cache before the dialog opens, and the return
                    // means no registration request is made. This check runs before the mobile
                    // format check, so the entered text need not be a phone number.
                    LMCacheManager.getCache().getProfileCache().setEnvironmentSelectable(true);
                    DialogBuilder.showEnvironmentDialog(mContext);
                    return;
                }
                String code = codeInput.getText().toString().trim();
                // Emptiness of the code is tested before the mobile format. With an empty code and
                // a malformed number, the user therefore sees the input-code prompt first.
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showCenter(this, getString(R.string.please_input_verification_code));
                    return;
                }
                if (!BaseUtil.checkMobile(mobile)) {
                    ToastUtil.showCenter(this, getString(R.string.mobile_is_illegal));
                    return;
                }
                if (!BaseUtil.checkVerificationCode(code)) {
                    ToastUtil.showCenter(this, getString(R.string.verification_code_illegal));
                    return;
                }
                String inviteCode = inviteCodeInput.getText().toString().trim();
                if (TextUtils.isEmpty(inviteCode)) {
                    ToastUtil.showCenter(this, getString(R.string.please_input_invite_code));
                    return;
                }
                // 输入验证完成，调用接口
                register(mobile, code, inviteCode);
                break;
            case R.id.register_btn_req_verification_code:
                // The trimmed mobile is sent without rechecking here. The button only becomes
                // enabled through message 2, which runs checkMobile first.
                mobile = mobileInput.getText().toString().trim();
                sendVerificationCode(mobile);
                break;
            case R.id.register_img_mobile_edit_del:
                // Setting empty text fires the field's watcher, which hides the clear icon and
                // moves both buttons to their disabled states.
                mobileInput.setText("");
                break;
            case R.id.register_img_code_edit_del:
                codeInput.setText("");
                break;
            case R.id.register_img_invite_code_edit_del:
                inviteCodeInput.setText("");
                break;
        }
    }

    private void sendVerificationCode(String mobile) {
        // Every path through both callbacks calls dismissProgress, so the indicator does not stay
        // up after any reply.
        showProgress();
        apiManager.apiSendPhoneCodeForRegisterNoauth(mobile, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError e, Object o) {
                handleError(request, e, (LMErrorResponse) o);
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((LMBaseResponse) o);
            }

            // Maps each error type to a dialog. Any other type dismisses the progress indicator
            // and shows nothing.
            public void handleError(Request request, ApiError error, LMErrorResponse errorResponse) {
                JLog.E(TAG, "onError--->[error]:" + error);
                dismissProgress();
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
                switch (error.getType()) {
                    case ERROR_NETWORK_ERROR:
                        dialogBuilder.setMessage(R.string.error_network)
                                .setCancelable(true).show();
                        break;
                    case ERROR_HTTP_ERROR:
                        // Appends the HTTP status. A 500 reply, for example, shows the network
                        // error text followed by " [code]:500".
                        dialogBuilder.setMessage(getString(R.string.error_network)
                                        + " [code]:"
                                        + error.getResponseCode()
                        ).setCancelable(true).show();
                        break;
                    case ERROR_RESPONSE_IS_NULL:
                    case ERROR_RESPONSE_SPARSE_FAILED:
                        dialogBuilder.setMessage(R.string.error_server_response)
                                .setCancelable(true).show();
                        break;
                    default:
                        break;
                }
            }

            public void handleResponse(LMBaseResponse response) {
                JLog.T(TAG, "onResponse--->" + response);
                dismissProgress();
                // Only "100" counts as success and starts the countdown; every other result leaves
                // the send-code button as it was.
                if ("100".equals(response.getResultCode())) {
                    // success
                    ToastUtil.showCenter(mContext, getString(R.string.send_verification_code_success));
                    // 60S重发
                    if (countdownThread != null && countdownThread.isAlive()) {
                        // The interrupted thread stops at its next loop check and skips its final
                        // enable message. Only the new countdown re-enables the button.
                        countdownThread.interrupt();
                    }
                    countdownThread = new Thread(new CountdownRunnable());
                    countdownThread.start();
                } else if ("02504023".equals(response.getResultCode())) {
                    // Each listed result code has its own string resource; any unlisted code falls
                    // through to the generic failure toast.
                    ToastUtil.showCenter(mContext,
                            getString(R.string.send_verification_code_failed_02504023));
                } else if ("02504019".equals(response.getResultCode())) {
                    ToastUtil.showCenter(mContext,
                            getString(R.string.send_verification_code_failed_02504019));
                } else if ("02504020".equals(response.getResultCode())) {
                    ToastUtil.showCenter(mContext,
                            getString(R.string.send_verification_code_failed_02504020));
                } else if ("02504045".equals(response.getResultCode())) {
                    ToastUtil.showCenter(mContext,
                            getString(R.string.send_verification_code_failed_02504045));
                } else {
                    // fail
                    ToastUtil.showCenter(mContext,
                            getString(R.string.str_req_verification_code_failed));
                }
            }
        });
    }

    private void register(String mobile, String code, String inviteCode) {
        // Called only after onClick has validated all three inputs. The progress indicator is
        // dismissed on every reply.
        showProgress();
        apiManager.apiRegisterApp(mobile, code, inviteCode, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError e, Object o) {
                handleError(request, e, (LMErrorResponse) o);
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((LMContentResponse) o);
            }

            // Same error-to-dialog mapping as the send-code path; on failure the screen stays open
            // so the user can retry.
            public void handleError(Request request, ApiError error, LMErrorResponse errorResponse) {
                dismissProgress();
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
                switch (error.getType()) {
                    case ERROR_NETWORK_ERROR:
                        dialogBuilder.setMessage(R.string.error_network)
                                .setCancelable(true).show();
                        break;
                    case ERROR_HTTP_ERROR:
                        dialogBuilder.setMessage(getString(R.string.error_network)
                                        + " [code]:"
                                        + error.getResponseCode()
                        ).setCancelable(true).show();
                        break;
                    case ERROR_RESPONSE_IS_NULL:
                    case ERROR_RESPONSE_SPARSE_FAILED:
                        dialogBuilder.setMessage(R.string.error_server_response)
                                .setCancelable(true).show();
                        break;
                    default:
                        break;
                }
            }

            public void handleResponse(LMContentResponse<LMLoginBean> response) {
                dismissProgress();
                if ("100".equals(response.getResultCode())) {
                    // success
                    ToastUtil.showCenter(mContext, getString(R.string.register_success));
                    // Tokens are cached before the user ID request is sent. A null result content
                    // skips caching, but the success toast and the ID request still happen.
                    saveLoginInfo(response.getResultContent(), mobile);
                    // 获取用户ID
                    apiManager.apiGetUserId(new CommonHttpCallback() {
                        @Override
                        public void onError(Request request, ApiError e, Object o) {
                            handleError(request, e, (LMErrorResponse) o);
                        }

                        @Override
                        public void onResponse(Object o) {
                            handleResponse((LMContentResponse) o);
                        }

                        public void handleError(Request request, ApiError error,
                                                LMErrorResponse errorResponse) {
                            // 结束当前Activity
                            ActivityCollector.finishActivityByName(LoginActivity.class.getSimpleName());
                            finish();
                        }

                        public void handleResponse(LMContentResponse<String> response) {
                            // The null check guards against a missing response; the user ID is
                            // stored only when the result code is "100".
                            if(response!=null && TextUtils.equals("100",response.getResultCode())){
                                LMCacheManager.getCache().getUserInfo().setUserId(response.getResultContent());
                            }
                            // 结束当前Activity
                            ActivityCollector.finishActivityByName(LoginActivity.class.getSimpleName());
                            finish();
                        }
                    });
                } else if ("03806041".equals(response.getResultCode())) {
                    // Failure codes show a toast and leave the screen open with the inputs intact,
                    // so the user can correct them and press register again.
                    ToastUtil.showCenter(mContext,
                            getString(R.string.login_failed_03806041));
                } else if ("02504021".equals(response.getResultCode())) {
                    ToastUtil.showCenter(mContext,
                            getString(R.string.login_failed_02504021));
                } else if ("02504022".equals(response.getResultCode())) {
                    ToastUtil.showCenter(mContext,
                            getString(R.string.login_failed_02504022));
                } else if ("02504026".equals(response.getResultCode())) {
                    ToastUtil.showCenter(mContext,
                            getString(R.string.login_failed_02504026));
                } else if ("03806008".equals(response.getResultCode())) {
                    ToastUtil.showCenter(mContext,
                            getString(R.string.register_failed_03806008));
                } else {
                    // fail
                    ToastUtil.showCenter(mContext,
                            getString(R.string.register_failed));
                }
            }
        });
    }

    private void saveLoginInfo(LMLoginBean loginInfo, String mobile) {
        // Copies each token field of the response into the shared user cache. The login time is
        // stored as milliseconds since the epoch at the moment of saving.
        if (loginInfo != null) {
            UserInfoCache user = LMCacheManager.getCache().getUserInfo();
            user.setAccessToken(loginInfo.getAccess_token());
            user.setExpiresIn(loginInfo.getExpires_in());
            user.setRefreshToken(loginInfo.getRefresh_token());
            user.setScope(loginInfo.getScope());
            user.setTokenType(loginInfo.getToken_type());
            user.setLoginTime(System.currentTimeMillis());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it posts no further ticks to this destroyed screen.
        if (countdownThread != null && countdownThread.isAlive()) {
            countdownThread.interrupt();
        }
        // Passing null removes every pending message, so handleMessage does not touch the views
        // after destroy.
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * These four methods give the base class the ids of the shared toolbar, its title, its
     * navigation button and its menu area.
     */
    @Override
    protected int getCustomToolbarId() {
        return R.id.base_toolbar;
    }

    @Override
    protected int getCustomTitleRes() {
        return R.id.base_toolbar_title;
    }

    @Override
    protected int getCustomNavigationLayoutRes() {
        return R.id.base_toolbar_navigation;
    }

    @Override
    protected int getCustomMenuLayoutRes() {
        return R.id.base_toolbar_menu;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.register_edit_input_mobile:
                if (hasFocus) {
                    mobileClearButton.setVisibility(TextUtils.isEmpty(mobileInput.getText().toString()) ?
                            View.INVISIBLE : View.VISIBLE);
                } else {
                    mobileClearButton.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.register_edit_input_verification_code:
                if (hasFocus) {
                    codeClearButton.setVisibility(TextUtils.isEmpty(codeInput.getText().toString()) ?
                            View.INVISIBLE : View.VISIBLE);
                } else {
                    codeClearButton.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.register_edit_input_invite_code:
                if (hasFocus) {
                    inviteCodeClearButton.setVisibility(TextUtils.isEmpty(inviteCodeInput.getText().toString()) ?
                            View.INVISIBLE : View.VISIBLE);
                } else {
                    inviteCodeClearButton.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    /**
     * Runs on countdownThread and reports each remaining second to uiHandler as message 3.
     */
    private class CountdownRunnable implements Runnable {
        /**
         * Counter and tick length for one countdown; each sendVerificationCode success builds a
         * fresh instance starting again at 60.
         */
        private int remainingSeconds = 60;
        private int intervalMillis = 1000;

        @Override
        public void run() {
            // The interrupt flag is checked before every tick, so an interrupted countdown posts
            // no further ticks.
            while (remainingSeconds > 0 && !Thread.currentThread().isInterrupted()) {
                Message msg = new Message();
                msg.what = 3;
                // The post-decrement sends the value before lowering it. The first message shows
                // 60 and the last shows 1, after which the counter reaches 0 and the loop ends.
                msg.arg1 = remainingSeconds--;
                uiHandler.sendMessage(msg);
                // SystemClock.sleep does not throw when interrupted but keeps the interrupt flag
                // set, so the loop condition sees the interrupt after the current sleep.
                SystemClock.sleep(intervalMillis);
            }
            // A countdown that was interrupted returns here without message 2. A countdown that
            // runs its full 60 seconds sends message 2, which re-enables the button if the mobile
            // is still valid.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            // 按钮有效化
            uiHandler.sendEmptyMessage(2);
        }
    }
}
