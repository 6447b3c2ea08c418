/*
 * Screen for adding a customer. initView wires the text fields and the save button, and one shared
 * TextWatcher re-runs validateInput on every edit to switch the button between its enabled and
 * disabled backgrounds. Tapping the area field opens a bottom popup address picker, which stores
 * the chosen province, city and district codes and writes the address text into the field. Tapping
 * save validates again, may attach a delivery address, and sends the customer through
 * LMNetApiManager. The callback hides the progress indicator, then either finishes the activity or
 * shows a failure toast.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMUserAddressBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.widgets.AddressPickerView;
import cc.mibevan.lizmarket.utils.BaseUtil;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;
import cc.mibevan.lizmarket.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 添加客户界面
 */

public class AddCustomerActivity extends BaseToolbarActivity implements View.OnClickListener {
    private AppCompatEditText nicknameEdit;
    private AppCompatEditText recipientEdit;
    private AppCompatEditText referenceEdit;
    private AppCompatEditText phoneEdit;
    private AppCompatEditText areaEdit;
    private AppCompatEditText addressDetailEdit;
    private TextView saveButton;
    private LMNetApiManager apiManager;
    /**
     * Built on the first call to showAreaPicker and reused after that, so the same picker view is
     * shown each time.
     */
    private PopupWindow areaPickerPopup;

    /**
     * Both are loaded once in initView. The watcher only swaps which of them is set on saveButton.
     */
    private Drawable enabledButtonBackground;
    private Drawable disabledButtonBackground;

    /**
     * Codes of the area confirmed in the popup, null until the user confirms a choice. On save,
     * provinceCode alone decides whether an area has been picked.
     */
    private String provinceCode;
    private String cityCode;
    private String districtCode;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_add_customer;
    }

    @Override
    protected void initView() {
        nicknameEdit = (AppCompatEditText) findViewById(R.id.add_customer_nickname_edit);
        recipientEdit = (AppCompatEditText) findViewById(R.id.add_customer_recipient_edit);
        referenceEdit = (AppCompatEditText) findViewById(R.id.add_customer_reference_edit);
        phoneEdit = (AppCompatEditText) findViewById(R.id.add_customer_phone_edit);
        areaEdit = (AppCompatEditText) findViewById(R.id.add_customer_area_edit);
        addressDetailEdit = (AppCompatEditText) findViewById(R.id.add_customer_address_detail_edit);

        // 添加文本变化监听
        nicknameEdit.addTextChangedListener(textWatcher);
        recipientEdit.addTextChangedListener(textWatcher);
        phoneEdit.addTextChangedListener(textWatcher);
        areaEdit.addTextChangedListener(textWatcher);
        addressDetailEdit.addTextChangedListener(textWatcher);
        phoneEdit.addTextChangedListener(textWatcher);
        areaEdit.setOnClickListener(this);

        saveButton = (TextView) findViewById(R.id.add_customer_save_btn);
        saveButton.setOnClickListener(this);

        disabledButtonBackground = ContextCompat.getDrawable(this, R.drawable.shape_btn_bg_disable_50rad);
        enabledButtonBackground = ContextCompat.getDrawable(this, R.drawable.selector_btn_bg_primary_gradient_50rad);
    }

    @Override
    protected void initWindow() {
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(this, R.color.alpha_dark));

        setTitle(R.string.title_add_customer);
        setTitleColor(ContextCompat.getColor(this, R.color.black_444444));
        setToolbarColor(ContextCompat.getColor(this, R.color.white));
        setNavigationButton(R.drawable.ic_detail_nav_back_black);
    }

    @Override
    protected void initData() {
        // onClick sends the add request through this manager, so it must be set before the save
        // button is tapped.
        apiManager = LMNetApiManager.getManager();
    }

    @Override
    protected void doAfterInit() {
    }

    /**
     * Returns an empty string when the input passes, otherwise the message for the first failed
     * check. Checks run in order: nickname present, phone present, phone format. Recipient, area
     * and address detail are not required. Example: a nickname with an empty phone returns
     * please_input_phone. A phone of only spaces counts as empty because of trim().
     */
    private String validateInput() {
        String tips = "";

        String wechatNickName = nicknameEdit.getText().toString().trim();
        String recipient = recipientEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String area = areaEdit.getText().toString().trim();
        String addressDetail = addressDetailEdit.getText().toString().trim();

        if (TextUtils.isEmpty(wechatNickName)) {
            tips = getString(R.string.please_input_nickname);
        } else if (TextUtils.isEmpty(phone)) {
            tips = getString(R.string.please_input_phone);
        } else if (!BaseUtil.checkMobile(phone)) {
            tips = getString(R.string.please_input_11_correct_phone);
        }

        return tips;
    }

    /**
     * Shared by every watched field. validateInput reads all fields anyway, so it does not matter
     * which one changed.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only the background changes here; taps still reach onClick, which validates again
            // before sending.
            if (TextUtils.isEmpty(validateInput())) {
                saveButton.setBackground(enabledButtonBackground);
            } else {
                saveButton.setBackground(disabledButtonBackground);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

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
            case R.id.add_customer_area_edit:
                // The popup is anchored to the save button's window, and Gravity.BOTTOM places it
                // at the bottom of the screen.
                showAreaPicker(saveButton);
                break;

            case R.id.add_customer_save_btn:
                String tips = validateInput();
                if (TextUtils.isEmpty(tips)) {
                    // Every path through the callback calls dismissProgress to close the indicator
                    // opened here.
                    showProgress();
                    // The delivery address goes with the customer once an area is picked and the
                    // address detail entered.
                    List<LMUserAddressBean> addresses = new ArrayList<>();
                    String addressDetail = addressDetailEdit.getText().toString().trim();
                    // When this test fails, the list stays empty and the customer is sent with no
                    // address. Recipient and phone become the address contact details.
                    if (!TextUtils.isEmpty(provinceCode) && !TextUtils.isEmpty(addressDetail)) {
                        LMUserAddressBean address = new LMUserAddressBean();
                        address.setContactor(recipientEdit.getText().toString().trim());
                        address.setContactTel(phoneEdit.getText().toString().trim());
                        address.setProvince(provinceCode);
                        address.setCity(cityCode);
                        address.setCounty(districtCode);
                        address.setDetailAddr(addressDetail);
                        address.setType("2");
                        addresses.add(address);
                    }
                    // Arguments are nickname, phone, reference and the address list; the recipient
                    // only travels inside the address.
                    apiManager.apiAddCustomer(
                            nicknameEdit.getText().toString().trim(),
                            phoneEdit.getText().toString().trim(),
                            referenceEdit.getText().toString().trim(),
                            addresses,
                            new CommonHttpCallback() {
                                @Override
                                public void onError(Request request, ApiError e, Object response) {
                                    // The raw response is cast to LMErrorResponse, and the failure
                                    // handler shows the generic failure toast whatever the error
                                    // was.
                                    handleAddFailure(request, e, (LMErrorResponse) response);
                                }

                                @Override
                                public void onResponse(Object response) {
                                    handleAddSuccess((LMContentResponse) response);
                                }

                                public void handleAddSuccess(LMContentResponse<Object> response) {
                                    dismissProgress();
                                    // Success needs a non-null response whose result code is
                                    // "100". For example, "100" shows the success toast and closes
                                    // the screen, while any other code or a null response shows
                                    // the failure toast and keeps the form open.
                                    if (response == null || !TextUtils.equals("100", response.getResultCode())) {
                                        ToastUtil.showCenter(mContext, getString(R.string.str_add_customer_failed));
                                    } else {
                                        ToastUtil.showCenter(mContext, getString(R.string.str_add_customer_success));
                                        finish();
                                    }
                                }

                                public void handleAddFailure(Request request, ApiError error, LMErrorResponse response) {
                                    dismissProgress();
                                    ToastUtil.showCenter(mContext, getString(R.string.str_add_customer_failed));
                                }
                            }
                    );
                } else {
                    ToastUtil.showCenter(mContext, tips);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds the popup only on the first call. Every call dims the activity to 0.4 alpha before
     * showing it, and the dismiss listener restores full alpha however the popup closes.
     */
    private void showAreaPicker(View v) {
        if (areaPickerPopup == null) {
            areaPickerPopup = new PopupWindow(AddCustomerActivity.this);
            View addressView = LayoutInflater.from(AddCustomerActivity.this).inflate(R.layout.pop_address_picker, null, false);
            AddressPickerView addressPickerView = (AddressPickerView) addressView.findViewById(R.id.apvAddress);

            addressPickerView.setOnAddressPickerSure(new AddressPickerView.OnAddressPickerSureListener() {
                @Override
                public void onSureClick(String address, String provinceCode, String cityCode, String districtCode) {
                    // The outer instance is named explicitly because the listener's parameters
                    // shadow these fields.
                    AddCustomerActivity.this.provinceCode = provinceCode;
                    AddCustomerActivity.this.cityCode = cityCode;
                    AddCustomerActivity.this.districtCode = districtCode;
                    areaEdit.setText(address);
                    areaPickerPopup.dismiss();
                }
            });

            areaPickerPopup.setAnimationStyle(R.style.AnimPopBottomIn);
            areaPickerPopup.setContentView(addressView);
            areaPickerPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            areaPickerPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            areaPickerPopup.setFocusable(true);
            // The transparent background, together with setOutsideTouchable, lets a touch outside
            // the popup dismiss it.
            areaPickerPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            areaPickerPopup.setOutsideTouchable(true);
            // Touches that reach the content root, rather than being consumed by the picker's
            // children, dismiss the popup. Returning false lets the event carry on.
            addressView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (areaPickerPopup.isShowing()) {
                        areaPickerPopup.dismiss();
                    }
                    return false;
                }
            });
            areaPickerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ViewUtil.setBackgroundAlpha(AddCustomerActivity.this, 1f);
                }
            });
        }
        // Dimming runs on every show, including reuse, because each dismissal resets the alpha to
        // 1.
        ViewUtil.setBackgroundAlpha(AddCustomerActivity.this, 0.4f);
        areaPickerPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }
}
