/*
 * Screen for supplementary information with one logistics order number field that can be filled by
 * scanning. Tapping the scan icon opens ScanCodeActivity for a result, and onActivityResult writes
 * the returned code content into the field.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.utils.StatusBarUtil;

/**
 * 补充信息界面
 */

public class AdditionalInfoActivity extends BaseToolbarActivity implements View.OnClickListener {

    private AppCompatEditText logisticsOrderIdEdit;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_additional_info;
    }

    @Override
    protected void initView() {
        logisticsOrderIdEdit = (AppCompatEditText) findViewById(R.id.additional_info_logistics_order_id_edit);
        findViewById(R.id.additional_info_logistics_order_id_scan_img).setOnClickListener(this);
    }

    @Override
    protected void initWindow() {
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(this, R.color.alpha_dark));

        setTitle(R.string.title_additional_info);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.additional_info_logistics_order_id_scan_img:
                // The request code routes the answer back to the matching case in
                // onActivityResult, and the title string is handed to the scanner screen.
                startActivityForResult(ScanCodeActivity.startAction(mContext, getString(R.string.title_qrcode_barcode)), ScanCodeActivity.REQUEST_CODE_LOGISTIC_ORDER_NUM_QRCODE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so any Intent returned for this request is used. Other
        // request codes go to the superclass so results meant for it still reach it.
        switch (requestCode) {
            case ScanCodeActivity.REQUEST_CODE_LOGISTIC_ORDER_NUM_QRCODE:
                // 扫码被取消时没有返回数据
                if (data != null) {
                    // If the extra is absent, the result is null.
                    String result = data.getStringExtra(ScanCodeActivity.RESULT_KEY_CODE_CONTENT);
                    logisticsOrderIdEdit.setText(result);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
