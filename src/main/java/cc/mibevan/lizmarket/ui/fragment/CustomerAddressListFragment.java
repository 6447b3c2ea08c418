/*
 * Shows the user's customers sorted by pinyin, with a letter side bar for jumping and a footer
 * showing the total count. An entry mode chosen at construction decides what a tap does. In
 * address-choose mode, tapping a customer opens that customer's address screen for a result; the
 * chosen address is passed back to the host activity, which then finishes. In customer-manage
 * mode, tapping opens the customer info screen. Each time the fragment resumes, the list is
 * reloaded from the server through the pull-to-refresh layout, and the customers list is cleared
 * and refilled in place before the adapter is notified.
 */
package cc.mibevan.lizmarket.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMCustomerBean;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.LMListResponse;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.activity.AddCustomerActivity;
import cc.mibevan.lizmarket.ui.activity.CustomerAddressActivity;
import cc.mibevan.lizmarket.ui.activity.CustomerInfoActivity;
import cc.mibevan.lizmarket.ui.adapter.LMCustomerSortAdapter;
import cc.mibevan.lizmarket.ui.widgets.SideBar;
import cc.mibevan.lizmarket.utils.PinYinUtil;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Request;

/**
 * The annotation silences lint's ValidFragment check, which concerns the constructors below that
 * take arguments.
 */
@SuppressLint("ValidFragment")
public class CustomerAddressListFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, OnRefreshListener {

    /**
     * Request code for the customer address screen, matched in onActivityResult.
     */
    public final static int REQUEST_CUSTOMER_ADDRESS = 1000;
    /**
     * 客户地址选择方式,用户选择客户送货地址
     */
    public static final int ENTRANCE_TYPE_ADDRESS_CHOOSE = 0;
    /**
     * 从客户管理进入,用户可以添加，或者查看客户地址
     */
    public static final int ENTRANCE_TYPE_CUSTOMER_MANAGE = 1;
    private ViewGroup emptyLayout;
    private ViewGroup contentLayout;
    private SmartRefreshLayout refreshLayout;
    private ListView customerListView;
    private View footerView;
    private TextView customerNumText;
    private SideBar sideBar;
    private TextView letterText;
    private LMCustomerSortAdapter adapter;
    private LMCacheManager cacheManager;
    private LMNetApiManager apiManager;
    private List<LMCustomerBean> customers;
    private TextView addButton;
    /**
     * Address-choose is the default, and the no-argument constructor leaves it in place.
     */
    private int entranceType = ENTRANCE_TYPE_ADDRESS_CHOOSE;

    /**
     * @param context
     * @param type    {@link CustomerAddressListFragment#ENTRANCE_TYPE_ADDRESS_CHOOSE}
     *                {@link CustomerAddressListFragment#ENTRANCE_TYPE_CUSTOMER_MANAGE}
     */
    public CustomerAddressListFragment(Context context, int type) {
        // Context and mode are kept only as plain fields set here.
        mContext = context;
        entranceType = type;
    }

    public CustomerAddressListFragment(Context context) {
        this(context, ENTRANCE_TYPE_ADDRESS_CHOOSE);
    }

    /**
     * Leaves entranceType at address-choose and mContext to whatever BaseFragment provides.
     */
    public CustomerAddressListFragment() {
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_customer_address_list;
    }

    @Override
    protected void initView(View contentView) {
        emptyLayout = (ViewGroup) contentView.findViewById(R.id.customer_address_empty_layout);
        contentLayout = (ViewGroup) contentView.findViewById(R.id.customer_address_content_layout);
        refreshLayout = (SmartRefreshLayout) contentView.findViewById(R.id.custom_address_list_sort_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        customerListView = (ListView) contentView.findViewById(R.id.custom_address_list_sort_lv);
        sideBar = (SideBar) contentView.findViewById(R.id.custom_address_list_sort_sb);
        letterText = (TextView) contentView.findViewById(R.id.custom_address_list_sort_tv);
        addButton = (TextView) contentView.findViewById(R.id.customer_address_add_btn);
        addButton.setOnClickListener(this);
        sideBar.setTextView(letterText);
        footerView = LayoutInflater.from(mContext).inflate(R.layout.layout_customer_address_list_footer, null);
        // The footer stays hidden until the first successful refresh fills in the count and shows
        // it.
        footerView.setVisibility(View.GONE);
        customerNumText = (TextView) footerView.findViewById(R.id.customer_list_footer_customer_num_txt);
        // Added after the adapter's rows, so the footer sits at position adapter.getCount(), which
        // onItemClick excludes.
        customerListView.addFooterView(footerView);
        // The add button's label follows the mode; any other type value keeps the layout's own
        // text.
        if (entranceType == ENTRANCE_TYPE_ADDRESS_CHOOSE)
            addButton.setText(R.string.str_add_delivery_address);
        else if (ENTRANCE_TYPE_CUSTOMER_MANAGE == entranceType)
            addButton.setText(R.string.str_plus_add_customer);

        initList();
        initListeners();
    }

    private void initListeners() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Uses only the letter's first character. A result of -1 means no customer is
                // filed under it, so the list does not scroll.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    customerListView.setSelection(position);
                }
            }
        });
        customerListView.setOnItemClickListener(this);
    }

    private void initList() {
        // The list starts empty, so the footer count reads 0 until onRefresh brings data.
        customers = new ArrayList<>();
        adapter = new LMCustomerSortAdapter(mContext, customers);
        Collections.sort(customers, PinYinUtil.PinYinComparator);
        customerListView.setAdapter(adapter);
        // The ${num} placeholder in the string resource is replaced with the current customer
        // count.
        customerNumText.setText(getString(R.string.str_total_num_customer).replace("${num}", String.valueOf(customers.size())));
        customerListView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        cacheManager = LMCacheManager.getCache();
        apiManager = LMNetApiManager.getManager();
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();
        // autoRefresh fires onRefresh, so every return to this fragment reloads the list, for
        // example after adding a customer.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.customer_address_add_btn:
                // Both modes share the add-customer flow; any other type value makes the button do
                // nothing.
                if (ENTRANCE_TYPE_CUSTOMER_MANAGE == entranceType
                        || entranceType == ENTRANCE_TYPE_ADDRESS_CHOOSE)
                    //增加客户,增加客户地址流程相同
                    startActivity(new Intent(mContext, AddCustomerActivity.class));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Keeps footer taps out. For example, with three customers the footer is position 3, and 3
        // <= 2 fails.
        if (position <= adapter.getCount() - 1) {
            LMCustomerBean item = adapter.getItem(position);
            if (item != null) {
                // Address-choose expects a result under REQUEST_CUSTOMER_ADDRESS, while manage
                // mode just opens the info screen.
                if (entranceType == ENTRANCE_TYPE_ADDRESS_CHOOSE)
                    startActivityForResult(CustomerAddressActivity.startAction(mContext, true, item.getId()), REQUEST_CUSTOMER_ADDRESS);
                else if (ENTRANCE_TYPE_CUSTOMER_MANAGE == entranceType)
                    startActivity(CustomerInfoActivity.startAction(mContext, item));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CUSTOMER_ADDRESS:
                // Passes the "address" extra back under the key "LMUserAddressBean" to whoever
                // started the host activity, then finishes it. Choosing an address therefore
                // closes the whole picker flow.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (mActivity != null) {
                        Intent result = new Intent();
                        result.putExtra("LMUserAddressBean", data.getSerializableExtra("address"));
                        mActivity.setResult(Activity.RESULT_OK, result);
                        mActivity.finish();
                    }
                }
                break;
            // Only other request codes reach the superclass; REQUEST_CUSTOMER_ADDRESS is fully
            // handled here.
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        apiManager.apiGetCustomerList(new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError e, Object errorResponse) {
                handleListError(request, e, (LMErrorResponse) errorResponse);
            }

            @Override
            public void onResponse(Object response) {
                handleListResponse((LMListResponse<LMCustomerBean>) response);
            }

            public void handleListResponse(LMListResponse<LMCustomerBean> response) {
                // The refresh indicator is stopped first on both the success and failure paths.
                refreshLayout.finishRefresh(true);
                if (response == null || !TextUtils.equals("100", response.getResultCode())) {
                    apiManager.handleApiResponseError(mContext, response);
                } else {
                    customers.clear();
                    List<LMCustomerBean> list = response.getResultContent();
                    // A null content list is treated as empty, so the old customers are still
                    // cleared.
                    if (list == null)
                        list = new ArrayList<LMCustomerBean>();
                    customers.addAll(list);
                    // Re-sorting keeps the side bar's section positions in step with the refreshed
                    // data.
                    Collections.sort(customers, PinYinUtil.PinYinComparator);
                    adapter.notifyDataSetChanged();
                    // getString needs the fragment to be attached. If the response arrives after
                    // detach, the count and footer are skipped, but the list still updates.
                    if (isAdded()) {
                        customerNumText.setText(getString(R.string.str_total_num_customer).replace("${num}", String.valueOf(customers.size())));
                        footerView.setVisibility(View.VISIBLE);
                    }
                    // An empty result swaps the list for the empty layout, and any customers bring
                    // the list back.
                    if (customers.isEmpty()) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        customerListView.setVisibility(View.GONE);
                    } else {
                        customerListView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }
                }
            }

            public void handleListError(Request request, ApiError error, LMErrorResponse response) {
                refreshLayout.finishRefresh(true);
                apiManager.handleApiError(mContext, error, response);
            }
        });
    }
}
