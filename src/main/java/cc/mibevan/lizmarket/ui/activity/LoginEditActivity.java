/*
 * Drives a phone-number login screen. The same screen binds a phone number when a non-empty
 * "wechatId" extra is passed in. Text watchers and the countdown thread never touch the send-code
 * and login buttons directly; they post message codes 1–5 to a main-looper Handler, which applies
 * the button state. Clicking login validates the fields and calls one of two login requests. A
 * success saves the token data in the user cache, fetches the user id, then closes this screen and
 * the LoginActivity. Requesting a code starts a 60-second background countdown that keeps the
 * send-code button disabled until it ends or the activity is destroyed.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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
import cc.mibevan.lizmarket.module.AppEnvironmentControler;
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
 * 手机登录，手机验证码输入界面的Activity
 */
public class LoginEditActivity extends BaseToolbarActivity
        implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Both fields are read as raw text by the text watchers but trimmed in onClick, so a number
     * with surrounding spaces can leave the login button dimmed yet still pass the click checks.
     */
    private EditText mobileEdit;
    private EditText codeEdit;

    /**
     * Each clear icon is VISIBLE only while its field is focused and non-empty; both the text
     * watchers and onFocusChange maintain this.
     */
    private ImageView mobileClearView;
    private ImageView codeClearView;

    /**
     * The send-code button's enabled state, colour and label are changed only by handler messages
     * 1, 2 and 3; the login button's background is changed only by messages 4 and 5.
     */
    private TextView sendCodeButton;
    private TextView loginButton;

    /**
     * Resolved in initView, so no handler message that reads these colours may be processed before
     * initView has run.
     */
    private int enabledTextColor;
    private int countdownTextColor;
    private int invalidTextColor;

    /**
     * initData replaces this with the intent extra, which can be null when the extra is missing;
     * every later test uses TextUtils.isEmpty, which treats null and "" alike as the plain-login
     * case.
     */
    private String wechatId = "";

    /**
     * Assigned in initData and used for all three requests: send code, login and user id.
     */
    private LMNetApiManager apiManager;

    private AppEnvironmentControler environmentControler;

    /**
     * Bound to the main looper so that messages posted from the countdown thread update the views
     * on the UI thread; messages posted by the watchers are also deferred to a later looper pass
     * rather than run inline.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message codes used across this class: 1 disables the send-code button, 2 enables it
            // when the mobile number is valid, 3 shows the countdown, 4 lights the login button,
            // 5 dims it.
            switch (msg.what) {
                // Rechecks the mobile field at handling time, not at posting time; e.g. when the
                // countdown ends with "123" typed, the button is re-labelled but stays disabled in
                // the invalid grey.
                case 2:
                    // 获取验证码按钮使能
                    boolean mobileValid = BaseUtil.checkMobile(mobileEdit.getText().toString());
                    sendCodeButton.setEnabled(mobileValid);
                    sendCodeButton.setTextColor(mobileValid ? enabledTextColor : invalidTextColor);
                    sendCodeButton.setText(R.string.str_req_verification_code);
                    break;

                case 1:
                    // 获取验证码按钮禁用
                    sendCodeButton.setEnabled(false);
                    sendCodeButton.setTextColor(invalidTextColor);
                    sendCodeButton.setText(R.string.str_req_verification_code);
                    break;

                case 3:
                    // 更新倒计时时间
                    sendCodeButton.setEnabled(false);
                    sendCodeButton.setTextColor(countdownTextColor);
                    // The string resource holds a "${sec}" placeholder that is replaced textually;
                    // with arg1 = 42 the placeholder becomes "42".
                    String countdownText = getString(R.string.str_req_again_after_sec);
                    countdownText = countdownText.replace("${sec}", String.valueOf(msg.arg1));
                    sendCodeButton.setText(countdownText);
                    break;

                case 4:
                    // 登录按钮点亮
                    loginButton.setBackgroundResource(R.drawable.selector_btn_bg_primary_gradient_50rad);
                    break;

                case 5:
                    // 登录按钮反之
                    loginButton.setBackgroundResource(R.drawable.shape_btn_bg_disable_50rad);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Holds at most one running countdown: a new successful send interrupts the old thread before
     * replacing it, and onDestroy interrupts whichever one is alive.
     */
    private Thread countdownThread;            // 倒计时线程

    /**
     * Each instance starts at 60 seconds; a fresh instance is created per successful send, so a
     * restart always counts from the full value.
     */
    private class CountdownRunnable implements Runnable {
        private int remainingSeconds = 60;
        private int intervalMillis = 1000;

        @Override
        public void run() {
            // Trace: the first pass posts arg1 = 60 and leaves 59, and the last pass posts arg1 =
            // 1 and leaves 0. That makes 60 updates about 1000 ms apart before the loop exits.
            while (remainingSeconds > 0) {
                // 被中断时停止倒计时（SystemClock.sleep会保留中断标记）
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                Message countdownMessage = new Message();
                countdownMessage.what = 3;
                countdownMessage.arg1 = remainingSeconds--;
                uiHandler.sendMessage(countdownMessage);
                SystemClock.sleep(intervalMillis);
            }
            // Sent only on a normal finish; an interrupted run returns early, so the button is not
            // reset by a thread that has been replaced.
            uiHandler.sendEmptyMessage(2);
        }
    }

    @Override
    protected int getContentViewId() {
        // Layout inflated by the base activity; it must contain every view id looked up in
        // initView.
        return R.layout.activity_login_edit;
    }

    @Override
    protected void initWindow() {
        // 修改状态栏颜色
        StatusBarUtil.statusBarColor(this,
                ContextCompat.getColor(this, R.color.alpha_dark));
        // 修改标题栏的背景色和字体颜色
        setToolbarColor(ContextCompat.getColor(this, R.color.white));
        setTitleColor(ContextCompat.getColor(this, R.color.black_444444));
        // 修改导航按钮
        setNavigationButton(R.drawable.icon_login_input_back);
    }

    @Override
    protected void initData() {
        if (mIntent != null) {
            wechatId = mIntent.getStringExtra("wechatId");
        }
        if (!TextUtils.isEmpty(wechatId)) {
            setTitle(R.string.title_bind_phone_number);
        } else {
            setTitle(R.string.login_with_phone);
        }
        // 初始化各种LMManager
        apiManager = LMNetApiManager.getManager();
        // Assigned from its shared instance.
        environmentControler = AppEnvironmentControler.getControler();
    }

    @Override
    protected void doAfterInit() {

    }

    @Override
    protected void initView() {
        mobileEdit = (EditText) findViewById(R.id.edit_input_mobile);
        codeEdit = (EditText) findViewById(R.id.edit_input_verification_code);
        // 手机号码输入验证，作用于获取验证码按钮以及登录按钮的使能与点亮
        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Toggles the clear icon on every edit, using the new text.
                mobileClearView.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
                // 获取验证码按钮的使能（倒计时中不改变按钮）
                if ((countdownThread != null) && countdownThread.isAlive()) {
                    // 倒计时结束时按钮状态由消息2根据手机号码决定
                } else if (BaseUtil.checkMobile(s.toString())) {
                    // Reached only when no countdown thread is alive; while one runs, the button
                    // keeps its countdown state and message 2 from the thread settles it at the
                    // end.
                    uiHandler.sendEmptyMessage(2);
                } else {
                    uiHandler.sendEmptyMessage(1);
                }
                // 登录按钮点亮
                if (isInputValid(s.toString(), codeEdit.getText().toString())) {
                    // The login button is lit only when both the mobile and the code pass their
                    // format checks; each edit re-evaluates both fields.
                    uiHandler.sendEmptyMessage(4);
                } else {
                    uiHandler.sendEmptyMessage(5);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The activity itself handles focus changes, sharing one onFocusChange for both fields.
        mobileEdit.setOnFocusChangeListener(this);
        // 验证码输入验证，作用于登录按钮的点亮
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same clear-icon rule as the mobile field, applied to the code field.
                codeClearView.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
                // 登录按钮点亮
                if (isInputValid(mobileEdit.getText().toString(), s.toString())) {
                    uiHandler.sendEmptyMessage(4);
                } else {
                    uiHandler.sendEmptyMessage(5);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        codeEdit.setOnFocusChangeListener(this);

        // Both clear icons route to onClick, which empties the matching field; the resulting text
        // change then runs the watcher above.
        mobileClearView = (ImageView) findViewById(R.id.img_mobile_edit_del);
        codeClearView = (ImageView) findViewById(R.id.img_code_edit_del);
        mobileClearView.setOnClickListener(this);
        codeClearView.setOnClickListener(this);

        sendCodeButton = (TextView) findViewById(R.id.btn_req_verification_code);
        loginButton = (TextView) findViewById(R.id.btn_login);

        // Both buttons are handled by onClick; the login button stays clickable while dimmed,
        // because only its background changes.
        sendCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        // Enabled, countdown and invalid text colours used by handler messages 1 to 3.
        enabledTextColor = ContextCompat.getColor(this, R.color.colorPrimaryDark);
        countdownTextColor = ContextCompat.getColor(this, R.color.gray_A1A1A1);
        invalidTextColor = ContextCompat.getColor(this, R.color.gray_DADADA);
    }

    @Override
    protected int getCustomToolbarId() {
        // Toolbar, title and navigation view ids supplied to the base toolbar activity.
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

    /**
     * Used only for the login-button highlight; onClick runs the same two checks separately on
     * trimmed text to give a specific toast.
     */
    private boolean isInputValid(String mobile, String code) {
        return BaseUtil.checkMobile(mobile) && BaseUtil.checkVerificationCode(code);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                // 登录按钮
                String mobile = mobileEdit.getText().toString().trim();
                // Validation order: empty mobile, then the special environment value, then empty
                // code, then mobile format, then code format. The first failure shows a toast and
                // stops.
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.showCenter(this, getString(R.string.please_input_mobile));
                    break;
                }
                // 环境选择
                if (mobile.equals("env-switch@demo.example")) {
                    // Checked before the code field, so typing this exact value and pressing login
                    // opens the environment dialog with no code entered; it also sets a selectable
                    // flag in the profile cache and skips any login.
                    LMCacheManager.getCache().getProfileCache().setEnvironmentSelectable(true);
                    DialogBuilder.showEnvironmentDialog(mContext);
                    break;
                }
                String code = codeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showCenter(this, getString(R.string.please_input_verification_code));
                    break;
                }
                if (!BaseUtil.checkMobile(mobile)) {
                    ToastUtil.showCenter(this, getString(R.string.mobile_is_illegal));
                    break;
                }
                if (!BaseUtil.checkVerificationCode(code)) {
                    ToastUtil.showCenter(this, getString(R.string.verification_code_illegal));
                    break;
                }
                if (TextUtils.isEmpty(wechatId)) {
                    // An empty or null wechatId means a plain login; otherwise the number is bound
                    // with the wechat id.
                    login(mobile, code);
                } else {
                    loginWithWechat(mobile, code, wechatId);
                }
                break;

            // No local validation here; the button only becomes enabled through message 2, which
            // requires a valid mobile number.
            case R.id.btn_req_verification_code:
                // 发送验证码按钮
                requestVerificationCode(mobileEdit.getText().toString().trim());
                break;

            // Setting empty text triggers the field's watcher, which hides the icon and posts
            // message 5 to dim the login button.
            case R.id.img_code_edit_del:
                // 清除验证码EdiText中内容
                codeEdit.setText("");
                break;

            case R.id.img_mobile_edit_del:
                // 清除手机号码EdiText中内容
                mobileEdit.setText("");
                break;
        }
    }

    /**
     * Shows progress and asks the server to send a code; every outcome path dismisses the progress
     * before giving feedback.
     */
    private void requestVerificationCode(String mobile) {
        showProgress();
        apiManager.apiSendPhoneCodeNoauth(mobile, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError error, Object errorResponse) {
                // The untyped callback arguments are cast here to the response types this screen
                // expects.
                handleError(request, error, (LMErrorResponse) errorResponse);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((LMBaseResponse) response);
            }

            public void handleResponse(LMBaseResponse response) {
                // Only result code "100" counts as success and starts the countdown; each other
                // listed code maps to its own message resource, and any remaining code gets a
                // generic failure toast.
                JLog.T(TAG, "onResponse--->" + response);
                dismissProgress();

                // 确认是否请求验证码成功
                if ("100".equals(response.getResultCode())) {
                    // 发送验证码成功
                    ToastUtil.showCenter(LoginEditActivity.this,
                            getString(R.string.send_verification_code_success));
                    // 启动倒计时
                    if ((countdownThread != null) && countdownThread.isAlive()) {
                        // Stops a countdown still running from an earlier send so that two threads
                        // never post updates together.
                        countdownThread.interrupt();
                    }
                    countdownThread = new Thread(new CountdownRunnable());
                    // The new thread immediately posts message 3 with 60, which disables the
                    // button.
                    countdownThread.start();
                } else if ("02504023".equals(response.getResultCode())) {
                    // 发送验证码失败
                    ToastUtil.showCenter(LoginEditActivity.this,
                            getString(R.string.send_verification_code_failed_02504023));
                } else if ("02504019".equals(response.getResultCode())) {
                    // 发送验证码失败
                    ToastUtil.showCenter(LoginEditActivity.this,
                            getString(R.string.send_verification_code_failed_02504019));
                } else if ("02504020".equals(response.getResultCode())) {
                    // 发送验证码失败
                    ToastUtil.showCenter(LoginEditActivity.this,
                            getString(R.string.send_verification_code_failed_02504020));
                } else if ("02504045".equals(response.getResultCode())) {
                    // 发送验证码失败
                    ToastUtil.showCenter(LoginEditActivity.this,
                            getString(R.string.send_verification_code_failed_02504045));
                } else {
                    // 发送验证码失败
                    ToastUtil.showCenter(LoginEditActivity.this,
                            getString(R.string.str_req_verification_code_failed));
                }
            }

            // Shows a cancelable dialog for network, HTTP (with the response code appended) and
            // empty or unparsable responses; any other error type just dismisses progress with no
            // dialog.
            public void handleError(Request request, ApiError error, LMErrorResponse errorResponse) {
                JLog.E(TAG, "onError--->[error]:" + error);
                dismissProgress();
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginEditActivity.this);

                switch (error.getType()) {
                    case ERROR_NETWORK_ERROR:
                        builder.setMessage(R.string.error_network).setCancelable(true).show();
                        break;

                    case ERROR_HTTP_ERROR:
                        builder.setMessage(getString(R.string.error_network) + " [code]:" + error.getResponseCode())
                                .setCancelable(true)
                                .show();
                        break;

                    case ERROR_RESPONSE_IS_NULL:
                    case ERROR_RESPONSE_SPARSE_FAILED:
                        builder.setMessage(R.string.error_server_response).setCancelable(true).show();
                        break;
                }
            }
        });
    }

    /**
     * mobile is final because the success callback passes it to saveLoginInfo.
     */
    private void login(final String mobile, String code) {
        showProgress();
        apiManager.apiLoginApp(mobile, code, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError error, Object errorResponse) {
                handleError(request, error, (LMErrorResponse) errorResponse);
            }

            @Override
            public void onResponse(Object response) {
                // The cast assumes the login response carries an LMLoginBean as its content.
                handleResponse((LMContentResponse<LMLoginBean>) response);
            }

            // On "100" it shows a toast, saves the token data and chains a user-id request; the
            // screen stays open until that second request returns.
            public void handleResponse(LMContentResponse<LMLoginBean> response) {
                dismissProgress();

                // 确认是否登录成功
                if ("100".equals(response.getResultCode())) {
                    // 登陆成功
                    ToastUtil.showCenter(LoginEditActivity.this, getString(R.string.login_success));
                    // 保存登录信息
                    saveLoginInfo(response.getResultContent(), mobile);
                    // 获取userId
                    apiManager.apiGetUserId(new CommonHttpCallback() {
                        @Override
                        public void onError(Request request, ApiError error, Object errorResponse) {
                            // Delegates to the local handleError below, which closes the screens
                            // without storing a user id.
                            handleError(request, error, (LMErrorResponse) errorResponse);
                        }

                        @Override
                        public void onResponse(Object response) {
                            handleResponse((LMContentResponse<String>) response);
                        }

                        // The user id is stored only on a non-null "100" response; this screen and
                        // LoginActivity close either way, so login completes even without an id.
                        public void handleResponse(LMContentResponse<String> response) {
                            if ((response != null) && TextUtils.equals("100", response.getResultCode())) {
                                LMCacheManager.getCache().getUserInfo().setUserId(response.getResultContent());
                            }
                            // Looks up the open LoginActivity by its simple class name and
                            // finishes it, so going back does not return to it.
                            ActivityCollector.finishActivityByName(LoginActivity.class.getSimpleName());
                            finish();
                        }

                        // A failed user-id request still finishes both screens, keeping the tokens
                        // already saved.
                        public void handleError(Request request, ApiError error, LMErrorResponse response) {
                            ActivityCollector.finishActivityByName(LoginActivity.class.getSimpleName());
                            finish();
                        }
                    });
                } else if ("03806041".equals(response.getResultCode())) {
                    // 登陆失败
                    ToastUtil.showCenter(LoginEditActivity.this,
                            getString(R.string.login_failed_03806041));
                } else if ("02504021".equals(response.getResultCode())) {
                    // 登陆失败
                    ToastUtil.showCenter(LoginEditActivity.this,
                            getString(R.string.login_failed_02504021));
                } else if ("02504022".equals(response.getResultCode())) {
                    // 登陆失败
                    ToastUtil.showCenter(LoginEditActivity.this,
                            getString(R.string.login_failed_02504022));
                } else if ("02504026".equals(response.getResultCode())) {
                    // 登陆失败
                    ToastUtil.showCenter(LoginEditActivity.this,
                            getString(R.string.login_failed_02504026));
                } else {
                    // 登陆失败
                    ToastUtil.showCenter(LoginEditActivity.this,
                            getString(R.string.login_failed));
                }
            }

            // Same error-to-dialog mapping as in requestVerificationCode, kept as a separate copy.
            public void handleError(Request request, ApiError error, LMErrorResponse errorResponse) {
                dismissProgress();
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginEditActivity.this);

                switch (error.getType()) {
                    case ERROR_NETWORK_ERROR:
                        builder.setMessage(R.string.error_network).setCancelable(true).show();
                        break;

                    case ERROR_HTTP_ERROR:
                        builder.setMessage(getString(R.string.error_network) + " [code]:" + error.getResponseCode())
                                .setCancelable(true)
                                .show();
                        break;

                    case ERROR_RESPONSE_IS_NULL:
                    case ERROR_RESPONSE_SPARSE_FAILED:
                        builder.setMessage(R.string.error_server_response).setCancelable(true).show();
                        break;
                }
            }
        });
    }

    /**
     * Same flow as login, except wechatId is sent with the request, the success toast says the
     * number is bound, and MainActivity is opened after a successful user-id response.
     */
    private void loginWithWechat(final String mobile, String code, String wechatId) {
        showProgress();
        apiManager.apiLoginApp(mobile, code, wechatId, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError error, Object errorResponse) {
                handleError(request, error, (LMErrorResponse) errorResponse);
            }

            @Override
            public void onResponse(Object response) {
                // Same cast as the plain login, assuming LMLoginBean content.
                handleResponse((LMContentResponse<LMLoginBean>) response);

            }

            // Result codes and their toast resources match those in login.
            public void handleResponse(LMContentResponse<LMLoginBean> response) {
                dismissProgress();

                // 确认是否登录成功
                if ("100".equals(response.getResultCode())) {
                    // 登陆成功
                    ToastUtil.showCenter(LoginEditActivity.this, getString(R.string.bind_success));
                    // 保存登录信息
                    saveLoginInfo(response.getResultContent(), mobile);
                    // 获取userId
                    apiManager.apiGetUserId(new CommonHttpCallback() {
                        @Override
                        public void onError(Request request, ApiError error, Object errorResponse) {
                            handleError(request, error, (LMErrorResponse) errorResponse);
                        }

                        @Override
                        public void onResponse(Object response) {
                            handleResponse((LMContentResponse<String>) response);
                        }

                        public void handleResponse(LMContentResponse<String> response) {
                            if ((response != null) && TextUtils.equals("100", response.getResultCode())) {
                                LMCacheManager.getCache().getUserInfo().setUserId(response.getResultContent());
                            }
                            ActivityCollector.finishActivityByName(LoginActivity.class.getSimpleName());
                            // MainActivity is opened only on this response path; the error path
                            // below finishes without opening it.
                            startActivity(MainActivity.startAction(LoginEditActivity.this, MainActivity.PAGE_IDLE));
                            finish();
                        }

                        // Finishes this screen and LoginActivity without opening MainActivity.
                        public void handleError(Request request, ApiError error, LMErrorResponse response) {
                            ActivityCollector.finishActivityByName(LoginActivity.class.getSimpleName());
                            finish();
                        }
                    });
                } else if ("03806041".equals(response.getResultCode())) {
                    // 登陆失败
                    ToastUtil.showCenter(LoginEditActivity.this, getString(R.string.login_failed_03806041));
                } else if ("02504021".equals(response.getResultCode())) {
                    // 登陆失败
                    ToastUtil.showCenter(LoginEditActivity.this, getString(R.string.login_failed_02504021));
                } else if ("02504022".equals(response.getResultCode())) {
                    // 登陆失败
                    ToastUtil.showCenter(LoginEditActivity.this, getString(R.string.login_failed_02504022));
                } else if ("02504026".equals(response.getResultCode())) {
                    // 登陆失败
                    ToastUtil.showCenter(LoginEditActivity.this, getString(R.string.login_failed_02504026));
                } else {
                    // 登陆失败
                    ToastUtil.showCenter(LoginEditActivity.this, getString(R.string.login_failed));
                }
            }

            // Same error-to-dialog mapping as in login.
            public void handleError(Request request, ApiError error, LMErrorResponse errorResponse) {
                dismissProgress();
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginEditActivity.this);

                switch (error.getType()) {
                    case ERROR_NETWORK_ERROR:
                        builder.setMessage(R.string.error_network).setCancelable(true).show();
                        break;

                    case ERROR_HTTP_ERROR:
                        builder.setMessage(getString(R.string.error_network) + " [code]:" + error.getResponseCode())
                                .setCancelable(true)
                                .show();
                        break;

                    case ERROR_RESPONSE_IS_NULL:
                    case ERROR_RESPONSE_SPARSE_FAILED:
                        builder.setMessage(R.string.error_server_response).setCancelable(true).show();
                        break;
                }
            }
        });
    }

    /**
     * A null bean saves nothing, yet callers still go on to request the user id and close the
     * screen.
     */
    private void saveLoginInfo(LMLoginBean loginInfo, String mobile) {
        if (loginInfo != null) {
            UserInfoCache user = LMCacheManager.getCache().getUserInfo();
            user.setAccessToken(loginInfo.getAccess_token());
            user.setExpiresIn(loginInfo.getExpires_in());
            user.setRefreshToken(loginInfo.getRefresh_token());
            user.setScope(loginInfo.getScope());
            user.setTokenType(loginInfo.getToken_type());
            // The wall-clock time of the successful login is stored next to expiresIn.
            user.setLoginTime(System.currentTimeMillis());      // 保存成功登陆的时间
        }
    }

    /**
     * Builds the launch intent; a null or empty wechatId gives plain login, any other value gives
     * number binding.
     */
    public static Intent startAction(Context context, String wechatId) {
        Intent intent = new Intent(context, LoginEditActivity.class);
        intent.putExtra("wechatId", wechatId);
        return intent;
    }

    @Override
    protected void onDestroy() {
        // Interrupting lets the countdown loop return at its next check instead of posting more
        // updates and a final message 2.
        super.onDestroy();
        if ((countdownThread != null) && countdownThread.isAlive()) {
            countdownThread.interrupt();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.edit_input_mobile:
                if (hasFocus) {
                    mobileClearView.setVisibility(TextUtils.isEmpty(mobileEdit.getText().toString())
                            ? View.INVISIBLE : View.VISIBLE);
                } else {
                    // Hidden even when the field still holds text.
                    mobileClearView.setVisibility(View.INVISIBLE);
                }
                break;

            case R.id.edit_input_verification_code:
                if (hasFocus) {
                    codeClearView.setVisibility(TextUtils.isEmpty(codeEdit.getText().toString())
                            ? View.INVISIBLE : View.VISIBLE);
                } else {
                    // Same rule for the code field's icon.
                    codeClearView.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }
}
