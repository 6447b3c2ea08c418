/*
 * Shows the user's addresses in a paged, pull-to-refresh list and lets the user add, edit, delete
 * or pick one. initView binds the views, builds the adapter over addressList and registers the
 * listeners. initData fetches page 0, and the loadData callback appends each page, advances
 * pageIndex and turns load-more off once the total is reached. A long press deletes a row through
 * a one-item dialog, and selectedPosition remembers which row the delete callback removes. Add and
 * edit open MyAddressActivity with JUMP_ADDRESS, and an OK result reloads from page 0. When
 * listType is not ONESELF_TYPE, tapping a row returns that address to the host activity.
 */
package cc.mibevan.lizmarket.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMPCCBean;
import cc.mibevan.lizmarket.bean.LMUserAddressBean;
import cc.mibevan.lizmarket.bean.net.LMBaseResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.LMListResponse;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.activity.MyAddressActivity;
import cc.mibevan.lizmarket.ui.dialog.DialogBuilder;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 地址列表
 */
@SuppressLint("ValidFragment")
public class AddressListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code for MyAddressActivity launches from the add button and the row edit button;
     * onActivityResult matches it to reload the list.
     */
    public static final int JUMP_ADDRESS = 1001;

    /**
     * listType value under which tapping a row does nothing; any other value, including the
     * default 0 before setType is called, makes a tap return the address.
     */
    public static final int ONESELF_TYPE = 1;

    /**
     * Host activity, used to set the pick result and finish; assigned by the context constructor
     * or by onAttach.
     */
    private Activity activity;

    private CommonAdapter<LMUserAddressBean> adapter;
    private List<LMUserAddressBean> addressList;
    private LMNetApiManager apiManager;
    /**
     * Row index of the last long-pressed item, read later by the delete dialog and by the delete
     * success callback to remove that row.
     */
    int selectedPosition;
    /**
     * Next zero-based page to request; refresh and an edit result reset it to 0, and each
     * non-empty page sets it to index + 1.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    /**
     * Passed as KEY_ADDRESS_TYPE to MyAddressActivity on add and on edit.
     */
    public int mCuttentType;
    private ListView listView;
    private TextView addButton;
    private SmartRefreshLayout refreshLayout;
    private RelativeLayout emptyLayout;
    /**
     * Compared with ONESELF_TYPE on row tap; set through setType.
     */
    private int listType;

    /**
     * The given context must be an Activity, or the cast throws ClassCastException.
     */
    public AddressListFragment(Context context) {
        mContext = context;
        activity = (Activity) mContext;
    }

    /**
     * No-argument form used when the system re-creates the fragment; activity then comes from
     * onAttach.
     */
    public AddressListFragment() {
    }

    /**
     * Sets activity from the attaching context, so it is filled in even when the no-argument
     * constructor was used; that context must be an Activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    protected void initView(View contentView) {
        addButton = (TextView) contentView.findViewById(R.id.my_address_list_add_btn);
        listView = (ListView) contentView.findViewById(R.id.my_address_list_lv);
        refreshLayout = (SmartRefreshLayout) contentView.findViewById(R.id.my_address_list_refreshLayout);
        emptyLayout = (RelativeLayout) contentView.findViewById(R.id.my_address_list_empty_layout);
        // The adapter is built only after listView is found above; the progress shown at the end
        // is dismissed by the loadData callbacks.
        initAdapter();

        setListeners();

        showProgress();
    }

    /**
     * Switches between the empty placeholder and the refresh layout holding the list; after each
     * call exactly one of the two is visible.
     */
    private void showEmpty(boolean isVisible) {
        if (isVisible) {
            emptyLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_address_list;
    }

    @Override
    protected void initData() {
        // loadData, deleteAddress and their callbacks all use apiManager, so it must be set before
        // the first request.
        apiManager = LMNetApiManager.getManager();

        loadData(pageIndex);


    }

    /**
     * Requests page index with pageSize rows. On result code "100", a non-empty page replaces
     * addressList when index is 0 and is appended otherwise; other codes go to
     * handleApiResponseError and failed requests to handleApiError.
     */
    public void loadData(final int index) {

        apiManager.apiGetUserAddressList(2, index, pageSize, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError error, Object errorResponse) {
                handleError(request, error, (LMErrorResponse) errorResponse);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((LMListResponse) response);
            }

            public void handleResponse(LMListResponse<LMUserAddressBean> response) {

                // The list is shown first; the empty-page branch below may switch back to the
                // placeholder.
                showEmpty(false);
                dismissProgress();

                if ("100".equals(response.getResultCode())) {

                    if (null != response.getResultContent() && response.getResultContent().size() > 0) {

                        if (index == 0) {
                            addressList.clear();
                        }
                        addressList.addAll(response.getResultContent());
                        adapter.notifyDataSetChanged();

                        // Example: index 2 with pageSize 10 sets pageIndex to 3; with 25 total
                        // records, 30 >= 25 disables load more. Without page info, load more stays
                        // enabled.
                        pageIndex = index + 1;

                        if (null != response.getPageInfo() &&
                                pageIndex * pageSize >= response.getPageInfo().getTotalRecords()) {
                            refreshLayout.setEnableLoadmore(false);
                        } else {
                            refreshLayout.setEnableLoadmore(true);
                        }

                    } else {
                        // An empty first page clears the list. An empty later page shows the empty
                        // layout only when nothing has been loaded before. Earlier pages stay
                        // visible.
                        if (index == 0) {
                            addressList.clear();
                            adapter.notifyDataSetChanged();
                        }
                        if (addressList == null || addressList.size() <= 0) {
                            showEmpty(true);
                        }
                    }
                } else {
                    apiManager.handleApiResponseError(mContext, response);
                }
            }

            // On a failed request, rows already loaded stay visible and the placeholder appears
            // only when nothing has been loaded.
            public void handleError(Request request, ApiError error, LMErrorResponse errorResponse) {
                dismissProgress();
                if (addressList != null && addressList.size() > 0) {
                    showEmpty(false);
                } else {
                    showEmpty(true);
                }
                apiManager.handleApiError(mContext, error, errorResponse);
            }
        });
    }

    private void setListeners() {
        addButton.setOnClickListener(this);
        // 下啦刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The indicator is closed at once, before the reload finishes.
                refreshLayout.finishRefresh();
                pageIndex = 0;
                loadData(pageIndex);
            }
        });

        // 加载更多
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The indicator is closed at once; pageIndex already points to the page after the
                // last one received.
                refreshLayout.finishLoadmore();
                loadData(pageIndex);
            }
        });

        // Entries for the long-press dialog; position 0 is the delete action.
        final List<String> list = new ArrayList<>();
        list.add(getString(R.string.str_del));

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                // actionDialog is kept in a field so the inner click handler can dismiss it.
                actionDialog = DialogBuilder.createListDialog(mContext, list, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {

                            case 0:
                                if (null != adapter) {
                                    // The item is looked up by selectedPosition when the dialog
                                    // entry is clicked, not at the moment of the long press.
                                    deleteAddress(adapter.getItem(selectedPosition));
                                }
                                actionDialog.dismiss();
                                break;

                        }
                    }
                });
                actionDialog.show();
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking mode: the chosen bean is returned under the key LMUserAddressBean with
                // RESULT_OK, and the host activity closes.
                if (listType != ONESELF_TYPE) {
                    LMUserAddressBean selectBean = adapter.getItem(position);
                    if (null != selectBean) {
                        Intent it = new Intent();
                        it.putExtra("LMUserAddressBean", selectBean);

                        activity.setResult(Activity.RESULT_OK, it);
                        activity.finish();
                    }
                }
            }
        });
    }

    Dialog actionDialog;

    private void initAdapter() {
        addressList = new ArrayList<>();
        // The adapter wraps addressList itself, so each change to the list needs
        // notifyDataSetChanged before it shows.
        adapter = new CommonAdapter<LMUserAddressBean>(mContext, R.layout.item_my_address, addressList) {
            @Override
            protected void convert(ViewHolder holder, LMUserAddressBean addressBean, int position) {
                bindItem(holder, addressBean, position);
            }

            protected void bindItem(ViewHolder viewHolder, final LMUserAddressBean item, final int position) {
                if (item != null) {
                    viewHolder.setText(R.id.item_my_address_list_name, item.getContactor());
                    viewHolder.setText(R.id.item_my_address_list_phone, item.getContactTel());

                    // The address text is the province, city and county names joined with no
                    // separator, followed by the detail address; if the lookup returns null, only
                    // the detail is shown.
                    LMPCCBean lmpccBean = LMCacheManager.getPCCById(mContext, item.getProvince(), item.getCity(), item.getCounty());
                    String pcm = "";
                    if (lmpccBean != null) {
                        pcm = lmpccBean.getProvinceBean().getValue() + lmpccBean.getCityBean().getValue() + lmpccBean.getCountyBean().getValue();
                    }
                    viewHolder.setText(R.id.item_my_address_list_address, pcm + item.getDetailAddr());

                    // The edit button sends this row's bean and mCuttentType, and a RESULT_OK
                    // return reloads page 0.
                    viewHolder.setOnClickListener(R.id.item_my_address_edit, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, MyAddressActivity.class);
                            Bundle mBundle = new Bundle();
                            mBundle.putSerializable("LM_USER_ADDRESS_BEAN", item);
                            intent.putExtras(mBundle);
                            intent.putExtra("KEY_ADDRESS_TYPE", mCuttentType);
                            startActivityForResult(intent, JUMP_ADDRESS);
                        }
                    });

                    viewHolder.setVisible(R.id.item_my_address_default, item.isPrimaryFlag());
                    // Hides the divider under the last row only.
                    viewHolder.setVisible(R.id.adapter_bottom_line, position != mDatas.size() - 1);
                }
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Deletes on the server first. addressList loses the row at selectedPosition only after a
     * "100" result, and then the placeholder shows if no rows remain. A null bean sends no
     * request.
     */
    private void deleteAddress(LMUserAddressBean bean) {
        if (null != bean) {
            showProgress();
            apiManager.apiDelUserAddress(bean.getId(), new CommonHttpCallback() {
                @Override
                public void onError(Request request, ApiError error, Object errorResponse) {
                    handleError(request, error, (LMErrorResponse) errorResponse);
                }

                @Override
                public void onResponse(Object response) {
                    handleBaseResponse((LMBaseResponse) response);
                }

                public void handleBaseResponse(LMBaseResponse response) {
                    dismissProgress();
                    if ("100".equals(response.getResultCode())) {
                        addressList.remove(selectedPosition);
                        adapter.notifyDataSetChanged();

                        if (addressList != null && addressList.size() > 0) {
                            showEmpty(false);
                        } else {
                            showEmpty(true);
                        }

                    } else {
                        apiManager.handleApiResponseError(mContext, response);
                    }
                }

                public void handleError(Request request, ApiError error, LMErrorResponse errorResponse) {
                    dismissProgress();
                    apiManager.handleApiError(mContext, error, errorResponse);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with JUMP_ADDRESS triggers a reload from page 0; a cancelled result
        // leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case JUMP_ADDRESS:
                    pageIndex = 0;
                    loadData(pageIndex);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_address_list_add_btn:
                Intent intent = new Intent(mContext, MyAddressActivity.class);
                intent.putExtra("KEY_ADDRESS_TYPE", mCuttentType);
                startActivityForResult(intent, JUMP_ADDRESS);
                break;
        }
    }

    /**
     * Sets the mode checked by the row click handler, so it must be called before rows are tapped.
     */
    public void setType(int type) {
        listType = type;
    }

}
