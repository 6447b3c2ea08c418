/*
 * Lets the user withdraw part or all of the balance carried in the intent to the first linked
 * third-party account. initData reads the serialized summary bean, then shows its balance and that
 * account's name and number. The text watcher limits the input to one dot and two decimals, and
 * enables the apply button only while the parsed amount lies between 100 and the parsed balance.
 * The all-out text fills in the whole balance. The apply button sends a withdraw request and
 * closes the screen when the result code is "100".
 */
package cc.mibevan.lizmarket.ui.activity;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMSummaryAmountBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.request.LMCreateWithDrawRequest;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.utils.BaseUtil;
import cc.mibevan.lizmarket.utils.JLog;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;

import okhttp3.Request;

public class WithdrawDepositActivity extends BaseToolbarActivity implements View.OnClickListener {
    private TextView accountNameTxt;

    private TextView accountPhoneTxt;

    private AppCompatEditText amountEdit;

    private TextView maxAmountTxt;

    private TextView amountDisableTipsTxt;

    private TextView allOutTxt;

    private Button applyBtn;

    /**
     * Both are set in initData; accountThird stays null when the bean lists no third-party
     * accounts, and then applyWithdraw sends nothing.
     */
    LMSummaryAmountBean summaryAmount;
    LMSummaryAmountBean.AccountThirdsBean accountThird;
    /**
     * Balance text exactly as received; it is both the upper limit checked by the watcher and the
     * text the all-out click puts into the edit.
     */
    private String balanceAmount;

    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit made here fires the watcher again on the new text, so the delete branches
            // return early and the amount is checked on that next pass.
            String str = s.toString();
            if (str.contains(".")) {
                int len = str.length();
                int index = str.indexOf(".");
                int lastIndex = str.lastIndexOf(".");
                // A second dot is removed, keeping the first: "1.2." has index 1 and lastIndex 3,
                // so position 3 is deleted, leaving "1.2".
                if (index != lastIndex) {
                    s.delete(lastIndex, lastIndex + 1);
                    return;
                }
                // Only one trailing character is dropped per pass: for "3.456", len 5 and
                // lastIndex 1 give 3 decimals, so the last digit goes and the rerun sees "3.45".
                if ((len - lastIndex - 1) > 2) {
                    s.delete(len - 1, len);
                    return;
                }
            }

            int amount = BaseUtil.parseAmountYuanString2Int(s.toString());
            int max = BaseUtil.parseAmountYuanString2Int(balanceAmount);
            JLog.T(TAG, "afterTextChanged--->[amount]:" + amount + " [max]:" + max);
            // When the balance parses to 0, no branch runs, so the tip and the button keep
            // whatever state they had.
            if (max != 0) {
                // Both bounds are inclusive: with a balance parsing to 5000, an input parsing to
                // 50 shows the minimum tip, 6000 shows the over-max tip, and any value from 100 to
                // 5000 hides the tip and enables applying.
                if (amount < 100) {
                    amountDisableTipsTxt.setText(R.string.str_amount_must_not_less_than_1_yuan);
                    amountDisableTipsTxt.setVisibility(View.VISIBLE);
                    applyBtn.setEnabled(false);
                } else if (amount > max) {
                    amountDisableTipsTxt.setText(R.string.str_over_the_max_amount_to_withdraw);
                    amountDisableTipsTxt.setVisibility(View.VISIBLE);
                    applyBtn.setEnabled(false);
                } else {
                    amountDisableTipsTxt.setVisibility(View.INVISIBLE);
                    applyBtn.setEnabled(true);
                }
            }
        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.activity_withdraw_deposit;
    }

    @Override
    protected void initView() {
        accountNameTxt = (TextView) findViewById(R.id.withdraw_deposit_account_name_txt);
        accountPhoneTxt = (TextView) findViewById(R.id.withdraw_deposit_account_phone_txt);
        amountEdit = (AppCompatEditText) findViewById(R.id.withdraw_deposit_amount_edit);
        amountEdit.addTextChangedListener(amountWatcher);

        maxAmountTxt = (TextView) findViewById(R.id.withdraw_deposit_max_amount_txt);

        amountDisableTipsTxt = (TextView) findViewById(R.id.withdraw_deposit_amount_disable_tips_txt);
        amountDisableTipsTxt.setVisibility(View.INVISIBLE);

        allOutTxt = (TextView) findViewById(R.id.withdraw_deposit_all_out_txt);
        allOutTxt.setOnClickListener(this);

        applyBtn = (Button) findViewById(R.id.withdraw_deposit_apply_btn);
        applyBtn.setOnClickListener(this);
    }

    @Override
    protected void initWindow() {
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(this, R.color.alpha_dark));
        setTitle(R.string.str_withdraw_deposit);
        setTitleColor(ContextCompat.getColor(this, R.color.black_444444));
        setToolbarColor(ContextCompat.getColor(this,R.color.white));
        setNavigationButton(R.drawable.ic_detail_nav_back_black);
    }

    @Override
    protected void initData() {
        if (mIntent != null) {
            summaryAmount = (LMSummaryAmountBean) mIntent.getSerializableExtra("LMSummaryAmountBean");
            balanceAmount = summaryAmount.getBalanceAmount();
            maxAmountTxt.setText(balanceAmount);
            // Only the first entry of the account list is used; the name and number views keep
            // their layout text when the list is missing or empty.
            if (summaryAmount != null && summaryAmount.getAccountThirds() != null && summaryAmount.getAccountThirds().size() > 0) {
                accountThird = summaryAmount.getAccountThirds().get(0);
                accountNameTxt.setText(accountThird.getAccountName());
                accountPhoneTxt.setText(accountThird.getAccountNo());
            }
        }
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.withdraw_deposit_all_out_txt:
                // setText goes through the watcher, so the full balance is checked the same way as
                // typed input.
                amountEdit.setText(balanceAmount);
                break;
            case R.id.withdraw_deposit_apply_btn:
                applyWithdraw();
                break;
        }
    }

    private void applyWithdraw() {
        // Without a resolved account, no progress is shown and no request is made.
        if (accountThird == null) {
            return;
        }
        showProgress();
        LMCreateWithDrawRequest request = new LMCreateWithDrawRequest();
        // The amount is sent as the raw edit text, not as the integer the watcher parsed.
        request.setAmount(amountEdit.getText().toString());
        request.setCreatorId(accountThird.getCreatorId());
        request.setFromAccountId(summaryAmount.getId());
        request.setPaymentType("4");
        request.setToThirdAccountId(accountThird.getId());

        // Both callbacks dismiss the progress shown above; the error path does nothing more, while
        // a non-"100" response is handed to handleApiResponseError for reporting.
        LMNetApiManager.getManager().apiCreateWithDraw(request, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError e, Object o) {
                handleApplyError(request, e, (LMErrorResponse) o);
            }

            @Override
            public void onResponse(Object o) {
                handleApplyResponse((LMContentResponse) o);
            }

            public void handleApplyResponse(LMContentResponse response) {
                dismissProgress();
                if (response != null && "100".equals(response.getResultCode())) {
                    // The static flag on FundActivity is raised before this screen finishes.
                    FundActivity.isLoad = true;
                    ToastUtil.showCenter(mContext, "申请提现成功");
                    finish();
                } else {
                    LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                }
            }

            public void handleApplyError(Request request, ApiError error, LMErrorResponse response) {
                dismissProgress();
            }
        });
    }
}
