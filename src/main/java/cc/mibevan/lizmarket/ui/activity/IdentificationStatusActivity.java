/*
 * Shows the result of an identity-verification application in one of two states, pending or
 * rejected, chosen by the integer FLAG_STATUS extra. initView reads that flag, shows the matching
 * center layout and labels the bottom button to suit it. onClick then uses the same stored status
 * to decide what the button does. A pending result just closes the screen, while a rejected one
 * reopens the application form. Callers should build the launch intent with startAction so the
 * extra key matches the one initView reads.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;

/**
 * 身份认证申请状态,包括:申请中和未通过<br/>
 */
public class IdentificationStatusActivity extends BaseToolbarActivity implements View.OnClickListener {
    /**
     * Values carried in the FLAG_STATUS extra; 0 means the application is still being checked and
     * 1 means it was rejected.
     */
    public static final int FLAG_IDENTIFICATION_STATUS_VERIFING = 0x0;
    public static final int FLAG_IDENTIFICATION_STATUS_FAILED = 0x1;

    private ViewGroup verifyingLayout;
    private ViewGroup failedLayout;
    private Button bottomButton;
    /**
     * Set once in initView; if mIntent is null the int default 0 applies, which equals the pending
     * flag, so the screen falls back to the pending view.
     */
    private int status;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_identification_status;
    }

    @Override
    protected void initView() {
        if (mIntent != null) {
            // A missing extra also yields the pending flag, the same as the null-intent case.
            status = mIntent.getIntExtra("FLAG_STATUS", FLAG_IDENTIFICATION_STATUS_VERIFING);
        }
        bottomButton = (Button) findViewById(R.id.identification_status_bottom_btn);
        bottomButton.setOnClickListener(this);
        verifyingLayout = (ViewGroup) findViewById(R.id.identification_status_center_verifying_layout);
        failedLayout = (ViewGroup) findViewById(R.id.identification_status_center_verify_failed_layout);
        // Each layout is visible only for its own flag value; any other value hides both while
        // keeping their space, and the button keeps whatever text the layout gives it.
        verifyingLayout.setVisibility(status == FLAG_IDENTIFICATION_STATUS_VERIFING ? View.VISIBLE : View.INVISIBLE);
        failedLayout.setVisibility(status == FLAG_IDENTIFICATION_STATUS_FAILED ? View.VISIBLE : View.INVISIBLE);
        if (status == FLAG_IDENTIFICATION_STATUS_VERIFING) {
            bottomButton.setText(R.string.str_back_to_my_fund);
        } else if (status == FLAG_IDENTIFICATION_STATUS_FAILED) {
            bottomButton.setText(R.string.str_re_apply);
        }
    }

    @Override
    protected void initWindow() {
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(this, R.color.alpha_dark));
        setTitle(R.string.str_identification_result);
        setTitleColor(ContextCompat.getColor(this, R.color.black_444444));
        setToolbarColor(ContextCompat.getColor(this, R.color.white));
        setNavigationButton(R.drawable.ic_detail_nav_back_black);
    }

    @Override
    protected void initData() {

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
            case R.id.base_toolbar_menu:
                // Only reached if the toolbar menu view has this activity as its click listener.
                ToastUtil.showCenter(mContext, "Show tips");
                break;
            case R.id.identification_status_bottom_btn:
                // Branches on the status read in initView, not on the button text, so text and
                // action stay in step only while both come from the same flag.
                switch (status) {
                    case FLAG_IDENTIFICATION_STATUS_VERIFING:
                        // Raises FundActivity's static isLoad flag before closing this screen.
                        FundActivity.isLoad = true;
                        finish();
                        break;
                    case FLAG_IDENTIFICATION_STATUS_FAILED:
                        // On rejection the form is opened again and this screen is finished, so
                        // pressing back from the form skips this result page.
                        startActivity(new Intent(mContext, IdentifyWithdrawFundAccountActivity.class));
                        finish();
                        break;
                    default:
                        break;
                }

                break;
            default:
                break;
        }
    }

    /**
     * Only builds the intent; the caller must start it, for example with a flag of
     * FLAG_IDENTIFICATION_STATUS_FAILED to show the rejected view.
     */
    public static Intent startAction(Context context, int flag) {
        Intent intent = new Intent(context, IdentificationStatusActivity.class);
        intent.putExtra("FLAG_STATUS", flag);
        return intent;
    }
}
