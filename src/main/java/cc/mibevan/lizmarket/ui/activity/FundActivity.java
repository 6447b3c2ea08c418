/*
 * Shows the account's fund summary amounts and routes taps to fund details, withdrawal records, a
 * tips dialog or the withdrawal flow. initData loads the summary behind a progress indicator, and
 * the scroll view stays hidden until a response arrives. The loaded summary is kept in a field
 * that onClick reads to decide where the withdraw and record buttons lead, so before loading
 * finishes those taps do nothing. Other code can set the static isLoad flag to have the summary
 * fetched again on the next onResume.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMSummaryAmountBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.dialog.LMWithdrawTipsDialog;
import cc.mibevan.lizmarket.utils.StatusBarUtil;

import okhttp3.Request;

/**
 * 资金
 */
public class FundActivity extends BaseToolbarActivity implements View.OnClickListener {
    //为true时在onResume中重新加载数据
    public static boolean isLoad = false;
    private ScrollView scrollLayout;
    private TextView totalAmountText;
    private TextView settleAmountText;
    private TextView balanceAmountText;
    private TextView withdrawingAmountText;
    private TextView withdrawButton;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_fund;
    }

    @Override
    protected void initView() {
        scrollLayout = (ScrollView) findViewById(R.id.fund_scroll_layout);
        // Kept hidden until handleSummaryResponse runs, so the amount fields are not shown before
        // data arrives; the network-error path never reveals it.
        scrollLayout.setVisibility(View.GONE);
        totalAmountText = (TextView) findViewById(R.id.fund_totalAmount_tv);
        settleAmountText = (TextView) findViewById(R.id.fund_wait_settle_account_amount);
        balanceAmountText = (TextView) findViewById(R.id.fund_withdraw_deposit_available_amount);
        withdrawingAmountText = (TextView) findViewById(R.id.fund_doing_withdraw_deposit_amount);
        findViewById(R.id.fund_withdraw_deposit_record_txt).setOnClickListener(this);
        findViewById(R.id.fund_fund_detail_txt).setOnClickListener(this);
        withdrawButton = (TextView) findViewById(R.id.fund_i_want_to_withdraw_deposit_btn);
        withdrawButton.setOnClickListener(this);
    }

    @Override
    protected void initWindow() {
        //让导航栏颜色和状态栏颜色一致
        StatusBarUtil.statusBarColor(this,ContextCompat.getColor(this,R.color.alpha_dark));

        setTitle(R.string.str_fund);
        setTitleColor(ContextCompat.getColor(this, R.color.black_444444));
        setToolbarColor(ContextCompat.getColor(this, R.color.white));
        setNavigationButton(R.drawable.ic_detail_nav_back_black);
        // The menu button reports to this same onClick, which tells it apart by
        // R.id.base_toolbar_menu, the id given in getCustomMenuLayoutRes.
        setMenuButton(R.drawable.ic_nav_tips, this);
    }

    @Override
    protected void initData() {
        loadSummaryAmount();
    }

    /**
     * Last successfully loaded summary; null until the first success, and never cleared by a later
     * failure, so a failed reload keeps the earlier data for onClick.
     */
    LMSummaryAmountBean summary;

    private void loadSummaryAmount() {
        // Shown on every load, including reloads from onResume; both the response and error
        // handlers dismiss it.
        showProgress();
        LMNetApiManager.getManager().apiLoadSummaryAmount(new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError rawError, Object errorData) {
                handleSummaryError(request, rawError, (LMErrorResponse) errorData);
            }

            @Override
            public void onResponse(Object data) {
                handleSummaryResponse((LMContentResponse) data);
            }

            public void handleSummaryResponse(LMContentResponse<LMSummaryAmountBean> response) {
                dismissProgress();
                // Made visible on any response, successful or not.
                scrollLayout.setVisibility(View.VISIBLE);
                if (response != null && "100".equals(response.getResultCode())) {
                    if (response.getResultContent() != null) {
                        summary = response.getResultContent();
                        totalAmountText.setText(summary.getTotalAmount());
                        settleAmountText.setText(summary.getSettleAmount());
                        balanceAmountText.setText(summary.getBalanceAmount());
                        withdrawingAmountText.setText(summary.getWithdrawingAmount());
                    }
                } else {
                    LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                }
            }

            public void handleSummaryError(Request request, ApiError rawError, LMErrorResponse errorResponse) {
                dismissProgress();
                LMNetApiManager.getManager().handleApiError(mContext, rawError, errorResponse);
            }
        });
    }

    @Override
    protected void doAfterInit() {

    }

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
    protected void onResume() {
        super.onResume();
        // isLoad is static and so shared across instances; clearing it after starting the reload
        // means one raised flag yields a single extra request.
        if (isLoad) {
            //刷新数据
            loadSummaryAmount();
            isLoad = false;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.base_toolbar_menu:
                // The dialog is created on the first tap and reused on later taps.
                if (withdrawTipsDialog == null) {
                    withdrawTipsDialog = new LMWithdrawTipsDialog(mContext,
                            R.style.ProgressDialogTheme_Base);
                }
                withdrawTipsDialog.show();
                break;
            case R.id.fund_fund_detail_txt:
                startActivity(new Intent(mContext, FundDetailActivity.class));
                break;
            case R.id.fund_i_want_to_withdraw_deposit_btn:
                // Until a summary has loaded, the withdraw button does nothing.
                if (summary == null) {
                    // 数据尚未加载
                    break;
                }
                // A null or empty account list sends the user to the account identification screen
                // first.
                if (summary != null && summary.getAccountThirds() != null && summary.getAccountThirds().size() <= 0) {
                    startActivity(new Intent(mContext, IdentifyWithdrawFundAccountActivity.class));
                } else {
                    if (summary.getAccountThirds() == null) {
                        startActivity(new Intent(mContext, IdentifyWithdrawFundAccountActivity.class));
                    } else {
                        // Only the first account decides the route: "0" opens the status screen
                        // with the VERIFING flag, "1" opens withdrawal with the summary, "2" opens
                        // the status screen with the FAILED flag, and any other value starts
                        // nothing.
                        LMSummaryAmountBean.AccountThirdsBean accountThirdsBean =
                                summary.getAccountThirds().get(0);
                        if (accountThirdsBean.getStatus().equals("0")) {
                            //没认证
                            startActivity(IdentificationStatusActivity.startAction(mContext,IdentificationStatusActivity.FLAG_IDENTIFICATION_STATUS_VERIFING));
                        } else if (accountThirdsBean.getStatus().equals("1")) {
                            //审核通过
                            intent = new Intent(mContext, WithdrawDepositActivity.class);
                            // The whole summary travels as an extra under the key
                            // "LMSummaryAmountBean", so putExtra needs the bean to be Serializable
                            // or Parcelable.
                            intent.putExtra("LMSummaryAmountBean", summary);
                            startActivity(intent);
                        } else if (accountThirdsBean.getStatus().equals("2")) {
                            //审核中
                            startActivity(IdentificationStatusActivity.startAction(mContext, IdentificationStatusActivity.FLAG_IDENTIFICATION_STATUS_FAILED));
                        } else if (accountThirdsBean.getStatus().equals("3")) {
                            //审核不通过
                        }
                    }
                }
                break;
            case R.id.fund_withdraw_deposit_record_txt:
                // The record screen needs the summary's id, so taps are ignored until a summary
                // with a non-empty id has loaded.
                if (summary != null && !TextUtils.isEmpty(summary.getId())) {
                    startActivity(WithdrawDepositRecordActivity.startAction(mContext, summary.getId()));
                }
                break;
        }
    }

    private LMWithdrawTipsDialog withdrawTipsDialog;
}
