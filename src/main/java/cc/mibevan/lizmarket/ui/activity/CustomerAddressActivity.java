/*
 * Lists a customer's addresses and lets the user add one, delete one or, in pick mode, pick one.
 * The two startAction variants choose where the data comes from. With INTENT_TYPE_CUSTOMER_ID,
 * doAfterInit starts a pull-to-refresh that loads the addresses through the customer detail API.
 * With INTENT_TYPE_ADDRESS_DATA, the screen shows a list passed in the intent. The adapter and the
 * refresh callback share one addresses list, which is refilled in place, and adding or deleting
 * ends in another refresh. Changes made by the child screen are passed back to the caller through
 * the KEY_ADD_CUSTOMER_ADDRESS_RESULT extra.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMCustomerDetailBean;
import cc.mibevan.lizmarket.bean.LMPCCBean;
import cc.mibevan.lizmarket.bean.LMUserAddressBean;
import cc.mibevan.lizmarket.bean.net.LMBaseResponse;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.dialog.DialogBuilder;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 客户地址列表
 */
public class CustomerAddressActivity extends BaseToolbarActivity implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        OnRefreshListener {

    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private ViewGroup emptyLayout;
    private CommonAdapter<LMUserAddressBean> addressAdapter;
    /**
     * The adapter was built on this exact list object, so onRefresh clears and refills it;
     * assigning a new list here would leave the adapter showing the old one.
     */
    private List<LMUserAddressBean> addresses;
    /**
     * One of the INTENT_TYPE_* values, or 0 when the extra is absent; 0 matches neither case in
     * doAfterInit, so nothing is loaded and no visibility is set.
     */
    private int intentType;

    /**
     * Sent to the customer detail API on refresh and handed to MyAddressActivity when adding an
     * address.
     */
    private String customerId;
    public static final int INTENT_TYPE_CUSTOMER_ID = 1;
    public static final int INTENT_TYPE_ADDRESS_DATA = 2;
    private LMNetApiManager netApiManager;
    /**
     * When true, tapping a row returns that address to the caller; when false, row taps do nothing
     * and only long-press delete is available.
     */
    private boolean pickMode = false;

    /**
     * These request codes are handled in onActivityResult; this class itself starts a child only
     * with the add code.
     */
    public static final int REQUEST_ADD_CUSTOMER_ADDRESS = 1000;
    public static final int REQUEST_EDIT_CUSTOMER_ADDRESS = 1001;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_customer_address;
    }

    @Override
    protected void initView() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.customer_address_list_refreshLayout);
        emptyLayout = (ViewGroup) findViewById(R.id.customer_address_list_empty_layout);
        listView = (ListView) findViewById(R.id.customer_address_list_lv);
        refreshLayout.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        findViewById(R.id.customer_address_list_add_btn).setOnClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    protected void initData() {
        netApiManager = LMNetApiManager.getManager();

        // Starts false on each init. Only a child screen's result sets it, and it is reported back
        // as soon as it is set.
        addressChanged = false;
        if(mIntent != null) {
            intentType = mIntent.getIntExtra("intent_type", 0);
            pickMode = mIntent.getBooleanExtra("isPickMode", false);
            customerId = mIntent.getStringExtra("customer_id");
            // The cast is unchecked. The customer-id variant of startAction never sets
            // "address_list", so the extra comes back null there and is replaced by an empty list
            // for the refresh to fill.
            addresses = (List<LMUserAddressBean>) mIntent.getSerializableExtra("address_list");
            if (addresses == null) addresses = new ArrayList<>();
        }

        // Every row is drawn by bindAddressItem from the same addresses list that onRefresh
        // mutates.
        addressAdapter = new CommonAdapter<LMUserAddressBean>(
                mContext, R.layout.item_my_address, addresses
        ) {
            @Override
            protected void convert(ViewHolder holder, LMUserAddressBean item, final int position) {
                bindAddressItem(holder, item, position);
            }

            //绑定收获地址item数据
            protected void bindAddressItem(ViewHolder viewHolder, final LMUserAddressBean item, final int position){
                if(item == null) return;
                viewHolder.setText(R.id.item_my_address_list_name, item.getContactor());
                viewHolder.setText(R.id.item_my_address_list_phone, item.getContactTel());
                // Province, city and county codes are resolved to names through the cache; if the
                // lookup returns null, pccStr stays empty and the row shows only the detail
                // address.
                LMPCCBean pccBean = LMCacheManager.getPCCById(mContext, item.getProvince(), item.getCity(), item.getCounty());
                String pccStr = "";
                if(pccBean != null) {
                    // The three names are joined with no separator, and the detail address is then
                    // appended directly.
                    pccStr = pccBean.getProvinceBean().getValue() +
                            pccBean.getCityBean().getValue() +
                            pccBean.getCountyBean().getValue();
                }
                viewHolder.setText(R.id.item_my_address_list_address, pccStr + item.getDetailAddr());
                viewHolder.setVisible(R.id.item_my_address_edit, false);
                viewHolder.setOnClickListener(R.id.item_my_address_edit, new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                    }
                });
                // The default badge shows only on the address whose primary flag is set.
                viewHolder.setVisible(R.id.item_my_address_default, item.isPrimaryFlag());
            }
        };
        listView.setAdapter(addressAdapter);

    }

    @Override
    protected void initWindow() {
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(mContext, R.color.alpha_dark));
        setTitle(R.string.str_customer_address);
        setTitleColor(ContextCompat.getColor(mContext, R.color.black_444444));
        setToolbarColor(getResources().getColor(R.color.white));
        setNavigationButton(R.drawable.icon_back);
    }

    @Override
    protected void doAfterInit() {
        // Customer-id mode calls autoRefresh, which runs onRefresh and fetches from the server;
        // address-data mode makes no call and only switches between the list and the empty layout
        // for the list already in memory.
        switch (intentType){
            case INTENT_TYPE_CUSTOMER_ID:
                refreshLayout.autoRefresh();
                break;
            case INTENT_TYPE_ADDRESS_DATA:
                if(addresses.isEmpty()){
                    emptyLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }else{
                    listView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }
                break;
        }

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
        switch (v.getId()){
            case R.id.customer_address_list_add_btn:
                // The result comes back under REQUEST_ADD_CUSTOMER_ADDRESS.
                Intent i = new Intent(mContext, MyAddressActivity.class);
                i.putExtra(MyAddressActivity.KEY_ADDRESS_TYPE, MyAddressActivity.CUSTOMER_TYPE);
                i.putExtra(MyAddressActivity.KEY_CUSTOMER_ID, customerId);
                startActivityForResult(i, REQUEST_ADD_CUSTOMER_ADDRESS);
                break;
        }
    }

    private boolean addressChanged;

    /**
     * Sets the result but does not finish, so the screen stays open after a child screen reports
     * back.
     */
    private void reportAddressChanged() {
        // In pick mode RESULT_OK means an address was picked, so nothing is reported.
        if (pickMode) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("KEY_ADD_CUSTOMER_ADDRESS_RESULT", addressChanged);
        setResult(RESULT_OK, intent);
    }

    /**
     * Sets RESULT_OK once more with the current addressChanged flag while the screen is destroyed,
     * in pick mode as well as outside it.
     */
    @Override
    protected void onDestroy() {
        Intent intent = new Intent();
        intent.putExtra("KEY_ADD_CUSTOMER_ADDRESS_RESULT", addressChanged);
        setResult(RESULT_OK, intent);
        super.onDestroy();
    }

    /**
     * Customer-id variant: no list is passed, so the addresses are loaded from the server when the
     * screen opens.
     */
    public static Intent startAction(Context context, boolean isPickMode, String customerId){
        Intent i = new Intent(context, CustomerAddressActivity.class);
        i.putExtra("intent_type", INTENT_TYPE_CUSTOMER_ID);
        i.putExtra("isPickMode", isPickMode);
        i.putExtra("customer_id", customerId);
        return i;
    }

    /**
     * Address-data variant: the list is cast to Serializable, so callers must pass a serializable
     * implementation such as ArrayList, and the screen shows it without a server call.
     */
    public static Intent startAction(Context context, boolean isPickMode, String customerId, List<LMUserAddressBean> addressList){
        Intent i = new Intent(context, CustomerAddressActivity.class);
        i.putExtra("intent_type", INTENT_TYPE_ADDRESS_DATA);
        i.putExtra("isPickMode", isPickMode);
        i.putExtra("customer_id", customerId);
        i.putExtra("address_list", (Serializable) addressList);
        return i;
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        netApiManager.apiGetCustomerDetail(customerId, new CommonHttpCallback<LMContentResponse<LMCustomerDetailBean>>() {
            @Override
            public void onResponse(LMContentResponse<LMCustomerDetailBean> response) {
                // finishRefresh runs before the result check, and again in onError, so the refresh
                // indicator stops on every outcome.
                refreshLayout.finishRefresh();
                if(response == null || !TextUtils.equals("100", response.getResultCode())){
                    netApiManager.handleApiResponseError(mContext, response);
                    return;
                }
                LMCustomerDetailBean customerDetailBean = response.getResultContent();
                List<LMUserAddressBean> beanList = customerDetailBean.getCustomAddrsItem();
                // A null address list from the server is treated as empty, which shows the empty
                // layout instead of the list.
                if(beanList == null) beanList = new ArrayList<>();
                // Cleared and refilled rather than replaced, because the adapter holds a reference
                // to this list.
                addresses.clear();
                addresses.addAll(beanList);
                if(addresses.isEmpty()){
                    emptyLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }else{
                    listView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }
                addressAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Request request, ApiError error, LMErrorResponse errorResponse) {
                refreshLayout.finishRefresh();
                netApiManager.handleApiError(mContext, error, errorResponse);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In pick mode the tapped address is returned under "address" and the screen closes;
        // otherwise the tap is ignored.
        if (pickMode) {
            Intent intent = new Intent();
            intent.putExtra("address", addressAdapter.getItem(position));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private Dialog listDialog;

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Captured as final for the dialog callback, whose own position parameter refers to the
        // dialog entry and shadows this row position.
        final LMUserAddressBean address = addressAdapter.getItem(position);
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.str_del));
        listDialog = DialogBuilder.createListDialog(mContext, list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog holds a single entry, so position 0 is delete, and any other position
                // does nothing.
                switch (position) {
                    case 0:
                        if (addressAdapter != null) {
                            deleteAddress(address);
                        }
                        listDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        listDialog.show();
        return true;
    }

    /**
     * A null bean returns before any progress is shown. On success the whole list is reloaded
     * through autoRefresh instead of the row being removed locally, and failures show a toast or
     * go to handleApiError.
     */
    private void deleteAddress(LMUserAddressBean bean){
        if(bean == null) return;
        showProgress();
        netApiManager.apiDelCustomerAddress(bean.getId(), new CommonHttpCallback<LMBaseResponse>() {
            @Override
            public void onResponse(LMBaseResponse response) {
                dismissProgress();
                if(response == null || !TextUtils.equals("100", response.getResultCode())){
                    ToastUtil.showCenter(mContext, getString(R.string.str_del_failed));
                }else{
                    ToastUtil.showCenter(mContext, getString(R.string.str_del_success));
                    refreshLayout.autoRefresh();
                }
            }

            @Override
            public void onError(Request request, ApiError error, LMErrorResponse errorResponse) {
                dismissProgress();
                netApiManager.handleApiError(mContext, error, errorResponse);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes reload the list on RESULT_OK, copy the child's
        // KEY_ADD_CUSTOMER_ADDRESS_RESULT flag (false when the extra is missing) and pass it on to
        // this screen's caller. A null data intent still triggers the reload but leaves
        // addressChanged unchanged.
        switch (requestCode){
            case REQUEST_ADD_CUSTOMER_ADDRESS:
                if(resultCode == RESULT_OK){
                    refreshLayout.autoRefresh();
                    if(data != null){
                        addressChanged = data.getBooleanExtra("KEY_ADD_CUSTOMER_ADDRESS_RESULT", false);
                        reportAddressChanged();
                    }
                }
                break;
            case REQUEST_EDIT_CUSTOMER_ADDRESS:
                if(resultCode == RESULT_OK){
                    refreshLayout.autoRefresh();
                    if(data != null){
                        addressChanged = data.getBooleanExtra("KEY_ADD_CUSTOMER_ADDRESS_RESULT", false);
                        reportAddressChanged();
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
