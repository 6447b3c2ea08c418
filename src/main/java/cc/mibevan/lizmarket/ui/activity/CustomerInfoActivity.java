/*
 * Shows one customer's details, lets the nickname, remark and phone be edited, and saves the
 * changes to the server. The customer bean arrives in the intent built by startAction; initData
 * reads it, and every onResume fetches the detail through LMNetApiManager, filling the three edit
 * fields plus the address count, order count and summed order total. Three TextWatchers copy each
 * edit into the current values and call checkModified, which compares them with the saved values
 * from the last load or save. The toolbar menu button toggles between Edit and Save, and leaving
 * edit mode calls saveCustomerInfo, which sends a request only when modified is true.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMCustomerBean;
import cc.mibevan.lizmarket.bean.LMCustomerDetailBean;
import cc.mibevan.lizmarket.bean.LMOrderBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.utils.BaseUtil;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;

import okhttp3.Request;

public class CustomerInfoActivity extends BaseToolbarActivity implements View.OnClickListener {
    private AppCompatEditText nicknameEdit;
    private AppCompatEditText referenceEdit;
    private AppCompatEditText phoneEdit;
    private TextView addressListText;
    private TextView existedOrdersText;
    private TextView totalOrderAmountText;

    /**
     * Customer passed in the intent. Its id keys both the detail request and the update request,
     * so it has to be set before onResume runs.
     */
    private LMCustomerBean customer;
    /**
     * Last successfully loaded detail. It stays null until the first load succeeds, which is why
     * the click handlers check it before opening the address or order screens.
     */
    private LMCustomerDetailBean customerDetail;
    private LMNetApiManager apiManager;

    /**
     * Values as last loaded from or saved to the server; checkModified compares them with the
     * current values below.
     */
    private String savedNickname;
    private String savedReference;
    private String savedPhone;

    /**
     * Live text of the three fields, updated by the watchers on every change.
     */
    private String currentNickname;
    private String currentReference;
    private String currentPhone;

    /**
     * True when any current value differs from its saved value; saveCustomerInfo sends nothing
     * while it is false.
     */
    private boolean modified = false;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_customer_info;
    }

    @Override
    protected void initWindow() {

    }

    @Override
    protected void initView() {
        StatusBarUtil.statusBarColor(CustomerInfoActivity.this, ContextCompat.getColor(this, R.color.alpha_dark));
        setTitle(R.string.title_customer_infomation);
        setTitleColor(ContextCompat.getColor(this, R.color.black_444444));
        setToolbarColor(ContextCompat.getColor(this, R.color.white));
        // The menu button starts as Edit; onClick swaps its text to Save and back.
        setMenuButtonText(R.string.str_edit, ContextCompat.getColor(this, R.color.black_444444), this);
        setNavigationButton(R.drawable.ic_detail_nav_back_black);

        nicknameEdit = (AppCompatEditText) findViewById(R.id.customer_info_nickname_txt);
        referenceEdit = (AppCompatEditText) findViewById(R.id.customer_info_reference_txt);
        phoneEdit = (AppCompatEditText) findViewById(R.id.customer_info_phone_txt);
        nicknameEdit.addTextChangedListener(nicknameWatcher);
        referenceEdit.addTextChangedListener(referenceWatcher);
        phoneEdit.addTextChangedListener(phoneWatcher);

        addressListText = (TextView) findViewById(R.id.customer_info_address_list_txt);
        existedOrdersText = (TextView) findViewById(R.id.customer_info_existed_orders_txt);
        totalOrderAmountText = (TextView) findViewById(R.id.customer_info_total_order_amount_txt);
        addressListText.setOnClickListener(this);
        findViewById(R.id.customer_info_existed_orders_layout).setOnClickListener(this);

        // The counts and total show zero until the detail request answers. The literal ${num}
        // placeholder in each string resource is replaced by the value.
        addressListText.setText(getString(R.string.str_consignee_address_with_count).replace("${num}", String.valueOf(0)));
        existedOrdersText.setText(getString(R.string.str_existed_orders_with_count).replace("${num}", String.valueOf(0)));
        totalOrderAmountText.setText(getString(R.string.str_total_count_RMB).replace("${num}", BaseUtil.formatAmountInt2String(0)));

        // Fields start read only, and only the Edit menu action enables them.
        nicknameEdit.setEnabled(false);
        referenceEdit.setEnabled(false);
        phoneEdit.setEnabled(false);
    }

    private TextWatcher nicknameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // afterTextChanged also fires for programmatic setText, so filling the fields after a
            // load passes through here too.
            currentNickname = editable.toString();
            checkModified();
        }
    };

    private TextWatcher referenceWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            currentReference = editable.toString();
            checkModified();
        }
    };

    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            currentPhone = editable.toString();
            checkModified();
        }
    };

    /**
     * Nulls are turned into empty strings first, so a field the server returned as null matches an
     * empty edit: savedPhone null and currentPhone "" leave modified false. The replaced values
     * stay in the fields afterwards.
     */
    private void checkModified() {
        if (savedNickname == null) {
            savedNickname = "";
        }
        if (currentNickname == null) {
            currentNickname = "";
        }
        if (savedReference == null) {
            savedReference = "";
        }
        if (currentReference == null) {
            currentReference = "";
        }
        if (savedPhone == null) {
            savedPhone = "";
        }
        if (currentPhone == null) {
            currentPhone = "";
        }
        // All three pairs must match for modified to be false; one differing field is enough to
        // set it true.
        if (TextUtils.equals(savedNickname, currentNickname) && TextUtils.equals(savedReference, currentReference) && TextUtils.equals(savedPhone, currentPhone)) {
            modified = false;
        } else {
            modified = true;
        }
    }

    @Override
    protected void initData() {
        // Without an intent, customer stays null.
        if (mIntent != null) {
            customer = (LMCustomerBean) mIntent.getSerializableExtra("customer");
        }
        apiManager = LMNetApiManager.getManager();
    }

    @Override
    protected void doAfterInit() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the counts after returning from the address or order
        // screens. It also resets the three fields to the server values.
        loadCustomerDetail();
    }

    private void loadCustomerDetail() {
        showProgress();
        apiManager.apiGetCustomerDetail(customer.getId(), new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError error, Object response) {
                handleError(request, error, (LMErrorResponse) response);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((LMContentResponse) response);
            }

            public void handleResponse(LMContentResponse<LMCustomerDetailBean> response) {
                dismissProgress();
                // Only result code "100" counts as success. Any other code, or a null response,
                // goes to the manager's response error handler.
                if (response != null && TextUtils.equals("100", response.getResultCode())) {
                    customerDetail = response.getResultContent();

                    savedNickname = customerDetail.getNickName();
                    savedReference = customerDetail.getComments();
                    savedPhone = customerDetail.getUserPhone();

                    // Current values are set equal to the saved ones before setText, so the
                    // watchers fired by setText find nothing modified.
                    currentNickname = savedNickname;
                    currentReference = savedReference;
                    currentPhone = savedPhone;

                    nicknameEdit.setText(savedNickname);
                    referenceEdit.setText(savedReference);
                    phoneEdit.setText(savedPhone);

                    // A null list counts as zero.
                    int addressSum = customerDetail.getCustomAddrsItem() == null ? 0 : customerDetail.getCustomAddrsItem().size();
                    int orderSum = customerDetail.getOrderInfo() == null ? 0 : customerDetail.getOrderInfo().size();

                    addressListText.setText(getString(R.string.str_consignee_address_with_count).replace("${num}", String.valueOf(addressSum)));
                    existedOrdersText.setText(getString(R.string.str_existed_orders_with_count).replace("${num}", String.valueOf(orderSum)));

                    // total amount
                    int totalAmount = 0;
                    // Each order's bill total price is parsed to an int by BaseUtil and added up.
                    // Null orders and orders without bill info add nothing, and with no orders the
                    // total stays 0.
                    if (customerDetail.getOrderInfo() != null) {
                        for (LMOrderBean order : customerDetail.getOrderInfo()) {
                            if (order != null && order.getBillInfo() != null) {
                                int amount = BaseUtil.parseAmountYuanString2Int(order.getBillInfo().getTotalPrice());
                                totalAmount += amount;
                            }
                        }
                    }

                    totalOrderAmountText.setText(getString(R.string.str_total_count_RMB).replace("${num}", BaseUtil.formatAmountInt2String(totalAmount)));

                } else {
                    apiManager.handleApiResponseError(mContext,response);
                }
            }

            public void handleError(Request request, ApiError error, LMErrorResponse response) {
                // The progress indicator is dismissed before the manager handles the error,
                // whatever kind it is.
                dismissProgress();
                apiManager.handleApiError(mContext,error,response);
            }
        });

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

    private boolean editing = false;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.base_toolbar_menu:
                // In edit mode this press means Save: the text returns to Edit, the save runs only
                // if something changed, and the fields lock again. Outside edit mode the press
                // unlocks the fields and shows Save.
                if (editing) {
                    editing = false;
                    setMenuButtonText(R.string.str_edit, ContextCompat.getColor(this, R.color.black_444444), this);
                    saveCustomerInfo();

                    nicknameEdit.setEnabled(false);
                    referenceEdit.setEnabled(false);
                    phoneEdit.setEnabled(false);
                } else {
                    nicknameEdit.setEnabled(true);
                    referenceEdit.setEnabled(true);
                    phoneEdit.setEnabled(true);
                    editing = true;
                    setMenuButtonText(R.string.str_save, ContextCompat.getColor(this, R.color.black_444444), this);
                }
                break;
            case R.id.customer_info_address_list_txt:
                // details are only available after a successful load
                if (customerDetail != null) {
                    // The address screen receives the already loaded address list along with the
                    // customer id.
                    startActivity(CustomerAddressActivity.startAction(mContext,false,customer.getId(),customerDetail.getCustomAddrsItem()));
                }
                break;
            case R.id.customer_info_existed_orders_layout:
                if (customerDetail != null) {
                    // The order results screen opens only when at least one order exists, and it
                    // gets the loaded order list.
                    if (customerDetail.getOrderInfo() != null && customerDetail.getOrderInfo().size() > 0) {
                        startActivity(SearchOrderResultActivity.startAction(mContext, customerDetail.getOrderInfo()));
                    }
                }
                break;
        }
    }

    private void saveCustomerInfo() {
        // Without changes no request is made and no toast appears.
        if (modified) {
            showProgress();
            // The arguments go in the order nickname, phone, remark.
            apiManager.apiUpdateCustomerInfo(customer.getId(), currentNickname, currentPhone, currentReference, new CommonHttpCallback() {
                @Override
                public void onError(Request request, ApiError error, Object response) {
                    handleError(request, error, (LMErrorResponse) response);
                }

                @Override
                public void onResponse(Object response) {
                    handleResponse((LMContentResponse) response);
                }

                public void handleResponse(LMContentResponse<Object> response) {
                    dismissProgress();
                    if (response != null && TextUtils.equals("100",response.getResultCode())) {
                        ToastUtil.showCenter(mContext,getString(R.string.message_save_success));
                        // On success the saved values catch up with the current ones, and
                        // checkModified then clears modified, so pressing Save again without edits
                        // sends nothing. On failure modified stays true, so the next Save sends
                        // the same values again.
                        savedNickname = currentNickname;
                        savedReference = currentReference;
                        savedPhone = currentPhone;
                        checkModified();
                    } else {
                        ToastUtil.showCenter(mContext,getString(R.string.message_save_failed));
                    }
                }

                public void handleError(Request request, ApiError error, LMErrorResponse response) {
                    dismissProgress();
                    ToastUtil.showCenter(mContext,getString(R.string.message_save_failed));
                }
            });
        }
    }


    /**
     * Builds the launch intent. The bean goes under the key "customer", the same key initData
     * reads back with getSerializableExtra.
     */
    public static Intent startAction(Context context, LMCustomerBean customerBean) {
        Intent intent = new Intent(context, CustomerInfoActivity.class);
        intent.putExtra("customer", customerBean);
        return intent;
    }
}
