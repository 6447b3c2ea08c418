/*
 * Shows a checkout screen where the user picks Alipay or WeChat Pay for a batch whose id and price
 * come from the launching intent. It then asks the server for prepayment data and hands that data
 * to the chosen payment SDK. Clicks leave only the last tapped method checked, and
 * onCheckedChanged records it and enables the pay button. Alipay runs on a worker thread and posts
 * its result map to a main-looper handler, which opens a success screen or shows a dialog; WeChat
 * completion arrives as a broadcast that closes the screen. When both team-buying extras are
 * present, the success and leave destinations switch to the group-buy screens.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cc.mibevan.lizmarket.BuildConfig;
import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.WXPayParameterBean;
import cc.mibevan.lizmarket.bean.LMPrepaymentBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.request.LMPrepaymentRequest;
import cc.mibevan.lizmarket.module.WeChatManager;
import cc.mibevan.lizmarket.module.data.LMConstants;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.dialog.DialogBuilder;
import cc.mibevan.lizmarket.utils.JLog;
import cc.mibevan.lizmarket.utils.PermissionUtil;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * 支付界面
 */
public class PayListActivity extends BaseToolbarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Message.what used by the Alipay worker thread to tag its result, so the handler can pick it
     * out from any other message.
     */
    private static final int PAY_ALIPAY_RESULT_SIGN = 0x01;
    private ViewGroup wechatLayout;
    private ViewGroup alipayLayout;
    private TextView priceText;
    private TextView payButton;

    private CheckBox alipayCheckBox;
    private CheckBox wechatCheckBox;

    /**
     * Set only by onCheckedChanged, from the LMConstants values, and sent unchanged as both the
     * request pay type and the bill's payment type.
     */
    private int paymentMethod = 0; // 0：未选择，3：微信支付，4：支付宝支付

    private LMNetApiManager apiManager;
    /**
     * Read from the "batch_id" extra and sent as the prepayment request's batch id.
     */
    private String batchId;
    /**
     * Shown as-is in the price label and sent unchanged as the single bill's amount string.
     */
    private String realChargePrice;
    private WeChatManager weChatManager;
    private MyBroadcastReceiver broadcastReceiver;
    /**
     * Both this and orderId non-empty marks a team-buying order, which changes the success screen,
     * the WeChat request payload and the leave destination.
     */
    private String teamBuyingId;
    private String orderId;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_pay_list;
    }

    @Override
    protected void initView() {

        this.setTitle(R.string.title_cashier_desk);
        this.setTitleColor(ContextCompat.getColor(this.mContext, R.color.black_444444));

        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(this.mContext, R.color.alpha_dark));
        this.setToolbarColor(ContextCompat.getColor(this.mContext, R.color.white));
        this.setNavigationButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 提示离开
                PayListActivity.this.showBackDialog();
            }
        });

        this.priceText = (TextView) findViewById(R.id.payment_method_price);
        this.payButton = (TextView) findViewById(R.id.pay_list_pay_tv);
        this.alipayCheckBox = (CheckBox) findViewById(R.id.pay_list_alipay_cb);
        this.wechatCheckBox = (CheckBox) findViewById(R.id.pay_list_wechat_cb);
        this.alipayLayout = (ViewGroup) findViewById(R.id.pay_list_alipay_layout);
        this.wechatLayout = (ViewGroup) findViewById(R.id.pay_list_wechat_layout);

        this.alipayLayout.setOnClickListener(this);
        this.wechatLayout.setOnClickListener(this);
        this.payButton.setOnClickListener(this);

        this.alipayCheckBox.setOnClickListener(this);
        this.wechatCheckBox.setOnClickListener(this);

        this.alipayCheckBox.setOnCheckedChangeListener(this);
        this.wechatCheckBox.setOnCheckedChangeListener(this);

        // Hides the WeChat row when the WeChat app isn't installed, leaving Alipay as the visible
        // choice.
        this.wechatLayout.setVisibility(WeChatManager.getManager().isWXAppInstalled() ?
                View.VISIBLE : View.GONE);

        // Finishes this screen when a broadcast with this action arrives; it is registered here
        // and unregistered in onDestroy.
        broadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cc.mibevan.lizmarket.WXPayEntryActivity");
        registerReceiver(broadcastReceiver, intentFilter);


        initListeners();

    }

    private void initListeners() {

    }

    @Override
    protected void initWindow() {

    }

    @Override
    protected void initData() {

        this.apiManager = LMNetApiManager.getManager();
        this.weChatManager = WeChatManager.getManager();

        // The "" and "0.00" fallbacks apply only when mIntent itself is null; an intent that lacks
        // the extra yields null instead.
        this.batchId = null == mIntent ? "" : mIntent.getStringExtra("batch_id");
        this.realChargePrice = null == mIntent ? "0.00" :
                mIntent.getStringExtra("real_charge_price");
        this.priceText.setText(this.realChargePrice);

        // Only the four-argument startAction puts these extras, so a normal purchase reads both as
        // null.
        teamBuyingId = mIntent.getStringExtra("teamBuyingId");
        orderId = mIntent.getStringExtra("orderId");

        // Bound to the main looper so the result posted from the Alipay worker thread is handled
        // on the UI thread, where activities and dialogs can be started.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case PAY_ALIPAY_RESULT_SIGN:
                        // 支付宝返回码
                        @SuppressWarnings("unchecked")
                        Map<String, String> result = (Map<String, String>) msg.obj;
                        JLog.E(TAG, "PAY_ALIPAY_RESULT--->[result]:" + result.toString());
                        String resultStatus = result.get("resultStatus");

                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // If either id is empty, the generic success screen opens; for
                            // example, an orderId with a null teamBuyingId still goes to
                            // PaySuccessActivity.
                            if (TextUtils.isEmpty(teamBuyingId) || TextUtils.isEmpty(orderId)) {
                                PayListActivity.this.startActivity(new Intent(mContext,
                                        PaySuccessActivity.class));
                            } else {
                                PayListActivity.this.startActivity(GroupBuyOrderSuccessActivity.startAction
                                        (PayListActivity.this.mContext, teamBuyingId, orderId));
                            }
                            // Closing the cashier after launching the success screen keeps back
                            // navigation from returning to a paid order.
                            finish();
                        } else if (TextUtils.equals(resultStatus, "6001")) {

                            // 用户中途取消
                            ToastUtil.showCenter(mContext, PayListActivity.this.getString(R.string.str_pay_cancel));

                        } else {

                            // 其他返回码：提示对应的支付结果
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                            builder.setTitle(R.string.str_tips);
                            // A status outside the listed codes still shows the dialog, but with
                            // only the title and no message.
                            if (TextUtils.equals(resultStatus, "4000")) {

                                // 订单支付失败
                                builder.setMessage(R.string.str_pay_failed);

                            } else if (TextUtils.equals(resultStatus, "8000")) {

                                // 正在处理中
                                builder.setMessage(R.string.str_pay_processing);
                            } else if (TextUtils.equals(resultStatus, "5000")) {

                                // 重复请求
                                builder.setMessage(R.string.str_pay_reapply);
                            } else if (TextUtils.equals(resultStatus, "6002")) {

                                // 网络连接出错
                                builder.setMessage(R.string.error_network);
                            } else if (TextUtils.equals(resultStatus, "6004")) {

                                // 支付异常
                                builder.setMessage(R.string.str_pay_exception);
                            }

                            // Confirming closes the dialog and the screen for every status except
                            // success and cancel; a cancel only shows a toast and keeps the screen
                            // open for another try.
                            builder.setPositiveButton(R.string.str_sure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                    finish();
                                }
                            })
                                    .show();
                        }

                        // Returning here means super.handleMessage runs only for other what
                        // values.
                        return;
                }

                super.handleMessage(msg);
            }
        };

    }

    @Override
    protected void doAfterInit() {

    }

    @Override
    public void onClick(View v) {

        // A tap on the checkbox itself and a tap on its surrounding row lead to the same
        // selection.
        switch (v.getId()) {

            case R.id.pay_list_alipay_cb:
            case R.id.pay_list_alipay_layout:

                // Setting both boxes explicitly keeps them mutually exclusive, and
                // setChecked(true) fires onCheckedChanged, which records the method. Alipay is set
                // first, so the later uncheck of WeChat does not overwrite it.
                this.alipayCheckBox.setChecked(true);
                this.wechatCheckBox.setChecked(false);
                break;
            case R.id.pay_list_wechat_cb:
            case R.id.pay_list_wechat_layout:

                this.alipayCheckBox.setChecked(false);
                this.wechatCheckBox.setChecked(true);
                break;

            case R.id.pay_list_pay_tv:

                // 去支付
                requestPrepayment(this.paymentMethod);
                break;
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Unchecking neither clears paymentMethod nor disables the button; the other box is
        // checked in the same click, so the method always follows the newly checked box.
        switch (buttonView.getId()) {
            case R.id.pay_list_alipay_cb:

                if (isChecked) {

                    this.paymentMethod = LMConstants.PAYMENT_METHOD_ALIPAY;
                    this.payButton.setEnabled(true);
                }
                break;
            case R.id.pay_list_wechat_cb:

                if (isChecked) {

                    this.paymentMethod = LMConstants.PAYMENT_METHOD_WECHAT;
                    this.payButton.setEnabled(true);
                }
                break;
        }
    }

    /**
     * Sends a request with a single bill line, carrying the app id from the build config, trade
     * type "APP", and the given method both at the top level and on the bill.
     */
    private void requestPrepayment(int paymentMethod) {

        // The progress indicator is dismissed in both the response and the error callbacks.
        showProgress(false, false);
        LMPrepaymentRequest requestBean = new LMPrepaymentRequest();
        requestBean.setAppid(BuildConfig.WECHAT_APP_ID);
        requestBean.setBatchId(batchId);
        requestBean.setPayType(paymentMethod);
        requestBean.setTradeType("APP");

        LMPrepaymentRequest.BillDetailsBean bill = new LMPrepaymentRequest.BillDetailsBean();
        bill.setAmount(realChargePrice);
        bill.setPaymentType(paymentMethod);

        List<LMPrepaymentRequest.BillDetailsBean> bills = new ArrayList<>();
        bills.add(bill);
        requestBean.setBillDetails(bills);

        apiManager.apiPrepayment(requestBean, new CommonHttpCallback<LMContentResponse<LMPrepaymentBean>>() {
            @Override
            public void onError(Request request, ApiError e, LMErrorResponse errorResponse) {
                handlePrepaymentError(request, e, errorResponse);
            }

            @Override
            public void onResponse(LMContentResponse<LMPrepaymentBean> response) {
                handlePrepaymentResponse(response);
            }

            public void handlePrepaymentResponse(LMContentResponse<LMPrepaymentBean> response) {

                dismissProgress();

                // A result code other than "100" goes to the shared error handler; with "100" but
                // null content, nothing happens beyond hiding the progress indicator.
                if (!TextUtils.equals("100", response.getResultCode())) {
                    apiManager.handleApiResponseError(PayListActivity.this.mContext, response);
                } else {

                    LMPrepaymentBean bean = response.getResultContent();
                    if (null != bean) {

                        // The branch follows the pay type returned by the server, not the local
                        // paymentMethod.
                        switch (bean.getPayType()) {

                            case LMConstants.PAYMENT_METHOD_ALIPAY:

                                // Kept in a field so onRequestPermissionResult can start Alipay
                                // with the same order string after the permission is granted.
                                orderStr = bean.getOrderStr();
                                if (PermissionUtil.checkPermission(mContext, Manifest.permission.READ_PHONE_STATE)) {
                                    startAlipay(orderStr);
                                } else {
                                    PermissionUtil.requestPermissions(PayListActivity.this, new String[] {Manifest.permission.READ_PHONE_STATE},
                                            LMConstants.PERMISSION_REQUEST_CODE_READ_PHONE_STATE);
                                }
                                break;
                            case LMConstants.PAYMENT_METHOD_WECHAT:
                                // Stays empty for a normal order; for team buying, the two ids are
                                // serialized by Gson and passed as the last argument of the WeChat
                                // payment request.
                                String json = "";
                                if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(teamBuyingId)) {
                                    WXPayParameterBean parameterBean = new WXPayParameterBean();
                                    parameterBean.orderId = orderId;
                                    parameterBean.teamBuyingId = teamBuyingId;
                                    json = new Gson().toJson(parameterBean);
                                }

                                weChatManager.request(weChatManager.createPaymentReq(bean.getAppid(), bean.getPartnerid(),
                                        bean.getPrepayid(), bean.getNoncestr(), bean.getTimestamp(), bean.getSign(), json));
                                break;
                        }
                    }
                }
            }

            // Hides the progress indicator, then hands the failure to the API manager's shared
            // error handling.
            public void handlePrepaymentError(Request request, ApiError error, LMErrorResponse errorResponse) {
                dismissProgress();
                apiManager.handleApiError(PayListActivity.this.mContext, error, errorResponse);
            }
        });
    }

    /**
     * 拦截回退事件
     *
     * @param keyCode 按键码
     * @param event 按键事件
     * @return 事件结果
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back shows the leave confirmation and skips super, so the activity's default back
        // handling does not close the screen on its own.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showBackDialog();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Confirmation closes the cashier and opens the group-buy order list when both team-buying ids
     * are set, otherwise OrderListActivity with arguments 0 and 1. Cancel passes null, so it only
     * dismisses the dialog.
     */
    public void showBackDialog() {
        DialogBuilder.createConfirmDialog(mContext
                , ""
                , mContext.getString(R.string.message_confirm_leaving_pay_list)
                , mContext.getString(R.string.str_sure)
                , mContext.getString(R.string.str_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                if (!TextUtils.isEmpty(teamBuyingId) && !TextUtils.isEmpty(orderId)) {
                    startActivity(new Intent(mContext, GroupBuyOrderListActivity.class));
                } else {
                    startActivity(OrderListActivity.startAction(mContext, 0, 1));
                }
            }
        }, null).show();
    }

    @Override
    protected void onRequestPermissionResult(int requestCode, @NonNull String permission, boolean isGrant) {
        // Reacts only to the phone-state request made before Alipay; a denial just logs, leaving
        // the user on this screen with no payment started.
        if (LMConstants.PERMISSION_REQUEST_CODE_READ_PHONE_STATE == requestCode && Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            if (isGrant){
                JLog.saveLog(TAG, "Grant permission: " + permission);
                startAlipay(orderStr);
            }else {
                JLog.saveLog(TAG, "Deny permission: " + permission);
            }
        }
    }

    /**
     * Holds the latest Alipay order string from the server; it starts empty until a prepayment
     * response arrives.
     */
    private String orderStr = "";

    /**
     * A new thread is started for each call, because payV2 blocks until the Alipay flow returns.
     */
    private void startAlipay(final String orderStr) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // 构造支付宝支付任务
                PayTask alipay = new PayTask(PayListActivity.this);
                Map<String, String> result = alipay.payV2(orderStr, true);
                // The raw result map is posted to mHandler, which casts it back and reads
                // "resultStatus".
                Message msg = new Message();
                msg.what = PAY_ALIPAY_RESULT_SIGN;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        thread.start();
    }

    /**
     * The four overrides below give the base toolbar activity the view ids of the shared toolbar,
     * title, navigation and menu.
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
    protected void onDestroy() {
        // Unregisters the receiver registered in initView before the base teardown runs.
        if (null != broadcastReceiver) {
            unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }


    /**
     * Closes the cashier when the WeChat result broadcast arrives; the action is checked again
     * because only the initView filter limits what is delivered.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cc.mibevan.lizmarket.WXPayEntryActivity".equals(action)) {
                finish();
            }
        }
    }


    /**
     * 带有拼团id的跳转
     *
     * @param context               上下文
     * @param batchId               批次号
     * @param realChargePrice       实际的价格
     * @param teamBuyingId          拼团的id
     * @param orderId               拼团的订单id
     * @return                      启动的intent
     */
    public static Intent startAction(Context context, @NonNull String batchId
            , @NonNull String realChargePrice, @NonNull String teamBuyingId, @NonNull String orderId) {
        // Team-buying entry: the two extra ids route success to GroupBuyOrderSuccessActivity and
        // leaving to the group-buy order list.
        Intent intent = new Intent(context, PayListActivity.class);
        intent.putExtra("batch_id", batchId);
        intent.putExtra("real_charge_price", realChargePrice);
        intent.putExtra("teamBuyingId", teamBuyingId);
        intent.putExtra("orderId", orderId);
        return intent;
    }

    /**
     * 普通的跳转
     *
     * @param context               上下文
     * @param batchId               批次号
     * @param realChargePrice       实际的价格
     * @return                      启动的intent
     */
    public static Intent startAction(Context context, @NonNull String batchId
            , @NonNull String realChargePrice) {
        // Normal entry: without the team-buying extras, success opens PaySuccessActivity and
        // leaving opens the general order list.
        Intent intent = new Intent(context, PayListActivity.class);
        intent.putExtra("batch_id", batchId);
        intent.putExtra("real_charge_price", realChargePrice);
        return intent;
    }
}
