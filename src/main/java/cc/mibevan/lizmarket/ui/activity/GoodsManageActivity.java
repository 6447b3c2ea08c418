/*
 * Shows the store's products, including sold-out ones, in a pull-to-refresh list loaded in pages
 * of PAGE_SIZE items. Refresh, reload and load-more each send the same request and differ only in
 * page index, in which spinner they stop, and in whether results replace or extend the shared
 * products list. A toolbar menu button toggles edit mode, which shows a bottom bar for select-all,
 * batch stick-to-top and batch removal. Row callbacks from the adapter run the same actions for
 * one item, or open a popup to change its extra price. Each successful write calls reloadProducts,
 * which re-fetches page 0 and closes the progress dialog the write opened.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ListViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMProductBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.LMListResponse;
import cc.mibevan.lizmarket.bean.net.LMPageInfoBean;
import cc.mibevan.lizmarket.bean.net.request.LMAddToStoreRequest;
import cc.mibevan.lizmarket.bean.net.request.LMStoreProductsRequest;
import cc.mibevan.lizmarket.interfaces.ListOperableItem;
import cc.mibevan.lizmarket.module.data.LMDataUtil;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.adapter.ProductManageListAdapter;
import cc.mibevan.lizmarket.ui.popupwindows.ProductTraisePricePopupWindow;
import cc.mibevan.lizmarket.utils.JLog;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * The activity is the listener for its bottom-bar buttons, the select-all checkbox, the adapter's
 * row callbacks and the refresh layout's refresh and load-more events, so all user input comes
 * back to this class.
 */
public class GoodsManageActivity extends BaseToolbarActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, ProductManageListAdapter.OnProductManageItemOperateListener, OnRefreshLoadmoreListener {

    private SmartRefreshLayout refreshLayout;
    private ListViewCompat listView;
    private ProductManageListAdapter adapter;

    private ViewGroup bottomLayout;
    private CheckBox chooseAllCheckBox;
    private TextView stickTopText;
    private TextView soldOutText;

    private ProductTraisePricePopupWindow pricePopupWindow;

    /**
     * Backing list shared with the adapter. It is created once in initView and then only changed
     * in place with clear and addAll, so the adapter keeps the same instance and only needs
     * notifyDataSetChanged after each change.
     */
    private List<LMProductBean> products;

    private LMNetApiManager apiManager;
    /**
     * Number of products asked for in each page request.
     */
    private final int PAGE_SIZE = 10;
    /**
     * Zero-based index of the last page requested. The first request sends 0, so after two
     * successful load-mores it is 2.
     */
    private int currentPage = 0;
    /**
     * Page count from the last successful response. It is 0 when the response has no page info,
     * which turns load-more off.
     */
    private int totalPage = 0;

    /**
     * Whether the list is in edit mode. Only menuClickListener flips it, and it decides the menu
     * label, the adapter mode and whether the bottom bar is shown.
     */
    private boolean editMode = false;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_goods_manage;
    }

    @Override
    protected void initView() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.goods_manage_goods_refresh_layout);
        listView = (ListViewCompat) findViewById(R.id.goods_manage_goods_listview);
        bottomLayout = (ViewGroup) findViewById(R.id.goods_manage_bottom_layout);
        chooseAllCheckBox = (CheckBox) findViewById(R.id.goods_manage_choose_all_checkbox);
        stickTopText = (TextView) findViewById(R.id.goods_manage_stick_top_txt);
        soldOutText = (TextView) findViewById(R.id.goods_manage_sold_out_txt);

        refreshLayout.setOnRefreshLoadmoreListener(this);
        chooseAllCheckBox.setOnCheckedChangeListener(this);
        stickTopText.setOnClickListener(this);
        soldOutText.setOnClickListener(this);

        products = new ArrayList<>();
        // The adapter gets the same products instance that the fetch callbacks later clear and
        // fill.
        adapter = new ProductManageListAdapter(this, products, 15);
        adapter.setOnProductManageItemOperateListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initWindow() {
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(this, R.color.alpha_dark));
        setToolbarColor(ContextCompat.getColor(this, R.color.white));

        setTitle(R.string.str_goods_manage);
        setTitleColor(ContextCompat.getColor(this, R.color.black_444444));
        setNavigationButton(R.drawable.ic_nav_back_black);
        setMenuButtonText(R.string.str_edit, ContextCompat.getColor(this, R.color.black_444444), menuClickListener);
    }

    @Override
    protected void initData() {
        apiManager = LMNetApiManager.getManager();
    }

    @Override
    protected void doAfterInit() {
        // Starts the first load through the refresh layout, so the listener set in initView runs
        // onRefresh and the refresh animation shows while page 0 loads.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onRefresh(final RefreshLayout refreshlayout) {
        // A refresh always starts again from page 0, whatever load-more has already fetched.
        currentPage = 0;
        LMStoreProductsRequest productsRequest = new LMStoreProductsRequest();
        productsRequest.setOrderType(true);
        productsRequest.setPageSize(PAGE_SIZE);
        productsRequest.setCurrentPage(currentPage);
        apiManager.apiGetStoreAllProductsIncludeSoldOut(productsRequest,
                new CommonHttpCallback() {
                    @Override
                    public void onError(Request request, ApiError e, Object originalResponse) {
                        LMErrorResponse error = (LMErrorResponse) originalResponse;
                        handleListError(request, e, error);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResponse(Object originalResponse) {
                        LMListResponse<LMProductBean> listResponse
                                = (LMListResponse<LMProductBean>) originalResponse;
                        handleListResponse(listResponse);
                    }

                    public void handleListResponse(LMListResponse<LMProductBean> listResponse) {
                        // The refresh spinner is stopped before the result is checked, so it ends
                        // on success and on an error result alike.
                        refreshLayout.finishRefresh(true);
                        if (listResponse != null
                                && TextUtils.equals("100", listResponse.getResultCode())) {
                            LMPageInfoBean pageInfoBean = listResponse.getPageInfo();
                            totalPage = (null == pageInfoBean) ? 0
                                    : pageInfoBean.getTotalPage();

                            // Load-more stays on only while pages remain. With totalPage 3, after
                            // page 0 it checks 0 < 2 and stays on. After page 2 it checks 2 < 2
                            // and turns off. With totalPage 0 it checks 0 < -1 and is off.
                            refreshLayout.setEnableLoadmore(currentPage < (totalPage - 1) );

                            // A refresh replaces the list. Products are cleared only on a
                            // successful result, and a null content list becomes an empty one, so
                            // a success with no content leaves an empty list.
                            products.clear();
                            List<LMProductBean> list = (null == listResponse.getResultContent()) ? null
                                    : listResponse.getResultContent();
                            if (null == list) {
                                list = new ArrayList<>();
                            }
                            products.addAll(list);
                            // Runs over the whole list after every change, so the adapter always
                            // sees it in this processed form.
                            LMDataUtil.markTypeHeadAndSort(products);
                            adapter.notifyDataSetChanged();
                        } else {
                            // On a result code other than "100", or a null response, the list is
                            // left as it was and the response goes to the manager's shared error
                            // handling.
                            apiManager.handleApiResponseError(mContext, listResponse);
                        }
                    }

                    public void handleListError(Request request, ApiError e, LMErrorResponse error) {
                        refreshLayout.finishRefresh(true);
                        apiManager.handleApiError(mContext, e, error);
                    }
                });

    }

    /**
     * Same page-0 request and same handling as onRefresh, but used after stick-to-top, removal and
     * price edits. Those actions open a progress dialog, so this version closes that dialog when
     * the fetch ends instead of stopping the pull-to-refresh animation.
     */
    private void reloadProducts() {
        currentPage = 0;
        LMStoreProductsRequest productsRequest = new LMStoreProductsRequest();
        productsRequest.setOrderType(true);
        productsRequest.setPageSize(PAGE_SIZE);
        productsRequest.setCurrentPage(currentPage);
        apiManager.apiGetStoreAllProductsIncludeSoldOut(productsRequest,
                new CommonHttpCallback() {
                    @Override
                    public void onError(Request request, ApiError e, Object originalResponse) {
                        LMErrorResponse error = (LMErrorResponse) originalResponse;
                        handleListError(request, e, error);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResponse(Object originalResponse) {
                        LMListResponse<LMProductBean> listResponse
                                = (LMListResponse<LMProductBean>) originalResponse;
                        handleListResponse(listResponse);
                    }

                    public void handleListResponse(LMListResponse<LMProductBean> listResponse) {
                        // Closes the progress dialog opened by the write action that led here, on
                        // both the success and the failure path.
                        dismissProgress();
                        if (listResponse != null
                                && TextUtils.equals("100", listResponse.getResultCode())) {
                            LMPageInfoBean pageInfoBean = listResponse.getPageInfo();
                            totalPage = (null == pageInfoBean) ? 0
                                    : pageInfoBean.getTotalPage();

                            refreshLayout.setEnableLoadmore(currentPage < (totalPage - 1) );

                            products.clear();
                            List<LMProductBean> list = (null == listResponse.getResultContent()) ? null
                                    : listResponse.getResultContent();
                            if (null == list) {
                                list = new ArrayList<>();
                            }
                            products.addAll(list);
                            LMDataUtil.markTypeHeadAndSort(products);
                            adapter.notifyDataSetChanged();
                        } else {
                            apiManager.handleApiResponseError(mContext, listResponse);
                        }
                    }

                    public void handleListError(Request request, ApiError e, LMErrorResponse error) {
                        dismissProgress();
                        apiManager.handleApiError(mContext, e, error);
                    }
                });

    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // The page index is moved forward before the request, so the request asks for the next
        // page. Each failure path moves it back, so the next attempt asks for the same page again.
        currentPage ++;
        LMStoreProductsRequest productsRequest = new LMStoreProductsRequest();
        productsRequest.setOrderType(true);
        productsRequest.setPageSize(PAGE_SIZE);
        productsRequest.setCurrentPage(currentPage);
        apiManager.apiGetStoreAllProductsIncludeSoldOut(productsRequest,
                new CommonHttpCallback() {
                    @Override
                    public void onError(Request request, ApiError e, Object originalResponse) {
                        LMErrorResponse error = (LMErrorResponse) originalResponse;
                        handleListError(request, e, error);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResponse(Object originalResponse) {
                        LMListResponse<LMProductBean> listResponse
                                = (LMListResponse<LMProductBean>) originalResponse;
                        handleListResponse(listResponse);
                    }

                    public void handleListResponse(LMListResponse<LMProductBean> listResponse) {
                        refreshLayout.finishLoadmore(true);
                        if (listResponse != null
                                && TextUtils.equals("100", listResponse.getResultCode())) {
                            LMPageInfoBean pageInfoBean = listResponse.getPageInfo();
                            totalPage = (null == pageInfoBean) ? 0
                                    : pageInfoBean.getTotalPage();
                            // Load-more is re-checked with the new totalPage and the page just
                            // loaded. For example, with totalPage 2, after loading page 1 it
                            // checks 1 < 1 and switches off.
                            refreshLayout.setEnableLoadmore(currentPage < (totalPage - 1) );

                            List<LMProductBean> list = (null == listResponse.getResultContent()) ? null
                                    : listResponse.getResultContent();
                            if (null == list) {
                                list = new ArrayList<>();
                            }
                            // New results are appended without clearing, so products holds every
                            // page loaded since the last refresh. The list is then processed as a
                            // whole again.
                            products.addAll(list);
                            LMDataUtil.markTypeHeadAndSort(products);
                            adapter.notifyDataSetChanged();
                        } else {
                            // Undoes the increment made in onLoadmore when the server answers with
                            // a non-success result.
                            currentPage --;
                            apiManager.handleApiResponseError(mContext, listResponse);
                        }
                    }

                    public void handleListError(Request request, ApiError e, LMErrorResponse error) {
                        refreshLayout.finishLoadmore(true);
                        // Undoes the increment made in onLoadmore when the request fails, keeping
                        // currentPage equal to the last page actually loaded.
                        currentPage --;
                        apiManager.handleApiError(mContext, e, error);
                    }
                });
    }

    /**
     * These four methods give the base class the ids of the toolbar, its title, its navigation
     * area and its menu area inside this layout.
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

    /**
     * Row taps are only logged.
     */
    @Override
    public void onItemClick(int position) {
        JLog.T(TAG, "onItemClick--->[pos]:" + position);

    }

    @Override
    public void onItemCheckChanged(int position, boolean isChecked) {
        JLog.T(TAG, "onItemCheckChanged--->[pos]:" + position + " [checked]:" + isChecked);
        // Stores the row's checked state on the bean itself, which is what the batch buttons read
        // later in onClick.
        adapter.getItem(position).setChecked(isChecked);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onOperate(int position, int tag) {
        JLog.T(TAG, "onOperate--->[pos]:" + position + " [operation]:" + tag);
        switch (tag) {
            // Single-row stick-to-top: sends a one-element id list through the same API call that
            // the bottom-bar button uses.
            case OP_FLAG_STICK_TOP:
                List<String> productIds = new ArrayList<>();
                productIds.add(adapter.getItem(position).getId());
                // The progress dialog stays open through the write and, on success, through the
                // following reloadProducts, which closes it. The failure paths close it here.
                showProgress();
                apiManager.apiStickStoreProduct(productIds, new CommonHttpCallback() {
                    @Override
                    public void onError(Request request, ApiError e, Object originalResponse) {
                        LMErrorResponse error = (LMErrorResponse) originalResponse;
                        handleContentError(request, e, error);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResponse(Object originalResponse) {
                        LMContentResponse<String> response = (LMContentResponse<String>) originalResponse;
                        handleContentResponse(response);
                    }

                    public void handleContentResponse(LMContentResponse<String> response) {
                        if (response != null
                                && TextUtils.equals("100", response.getResultCode())) {
                            ToastUtil.showCenter(mContext, getString(R.string.message_stick_top_success));
                            // No dismissProgress here, because reloadProducts closes the dialog
                            // when the refreshed list arrives.
                            reloadProducts();
                        } else {
                            dismissProgress();
                            ToastUtil.showCenter(mContext, getString(R.string.message_stick_top_failed));
                        }
                    }

                    public void handleContentError(Request request, ApiError e, LMErrorResponse error) {
                        dismissProgress();
                        apiManager.handleApiError(mContext, e, error);
                    }
                });
                break;
            // The sold-out row action calls apiRemoveStoreProduct with just this row's id.
            case OP_FLAG_SOLD_OUT:
                List<String> productIds2 = new ArrayList<>();
                productIds2.add(adapter.getItem(position).getId());
                showProgress();
                apiManager.apiRemoveStoreProduct(productIds2, new CommonHttpCallback() {
                    @Override
                    public void onError(Request request, ApiError e, Object originalResponse) {
                        LMErrorResponse error = (LMErrorResponse) originalResponse;
                        handleContentError(request, e, error);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResponse(Object originalResponse) {
                        LMContentResponse<String> response = (LMContentResponse<String>) originalResponse;
                        handleContentResponse(response);
                    }

                    public void handleContentResponse(LMContentResponse<String> response) {
                        if (response != null
                                && TextUtils.equals("100", response.getResultCode())) {
                            ToastUtil.showCenter(mContext, getString(R.string.message_remove_product_success));
                            reloadProducts();
                        } else {
                            dismissProgress();
                            ToastUtil.showCenter(mContext, getString(R.string.message_remove_product_failed));
                        }
                    }

                    public void handleContentError(Request request, ApiError e, LMErrorResponse error) {
                        dismissProgress();
                        apiManager.handleApiError(mContext, e, error);
                    }
                });
                break;
            case OP_FLAG_RAISE_PRICE:
                // Opens the price popup for this row's product. No request is sent until the user
                // confirms in the popup.
                showRaisePricePopup(2, adapter.getItem(position));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // With an empty list the checkbox change does nothing, not even a redraw.
        if (products != null && !products.isEmpty()) {
            for (ListOperableItem data : products) {
                    // Only items whose dataType() is 1 follow the select-all box. Items of any
                    // other type keep their checked state.
                    if (data.dataType() == 1) {
                        data.setChecked(isChecked);
                    }
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void showRaisePricePopup(int type, final LMProductBean product) {
        // The popup is created on first use and then reused for every later product.
        if (null == pricePopupWindow) {
            pricePopupWindow = new ProductTraisePricePopupWindow(mContext);
        }
        ProductTraisePricePopupWindow.Data data = new ProductTraisePricePopupWindow.Data();
        data.imgUrl = product.getCoverPhoto();
        data.productName = product.getName();
        data.showPrice = product.getShowPrice();
        data.costPrice = product.getCostPrice();
        data.earnPrice = product.getEarnPrice();
        data.markPrice = product.getMarketPrice();
        data.extraPrice = product.getExtraPrice();
        data.sourceType = product.getSourceType();
        data.inventory = product.getInventory();
        // The popup gets a fresh copy of this product's name, image, prices, source type and
        // inventory each time it is shown, so reusing it does not carry over the previous product.
        pricePopupWindow.initData(type, data);
        // The listener is replaced on each call, so onRaisePrice captures the product that was
        // passed this time and not an earlier one.
        pricePopupWindow.setOnProductPopupWindowListener(new ProductTraisePricePopupWindow.OnProductPopupWindowListener() {
            @Override
            public void onShare(int tag, String extraPrice) {
            }

            @Override
            public void onRaisePrice(String extraPrice) {
                showProgress();
                LMAddToStoreRequest request = new LMAddToStoreRequest();
                request.setExtraPrice(extraPrice);
                request.setProductId(product.getId());
                // Sends the product id and the extra price string from the popup. On success the
                // list is reloaded so the new price shows.
                apiManager.apiEditProductExtralPrice(product.getId(), extraPrice, new CommonHttpCallback() {
                    @Override
                    public void onError(Request request, ApiError e, Object originalResponse) {
                        LMErrorResponse error = (LMErrorResponse) originalResponse;
                        handleRaiseError(request, e, error);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResponse(Object originalResponse) {
                        LMContentResponse<Object> response = (LMContentResponse<Object>) originalResponse;
                        handleRaiseResponse(response);
                    }

                    public void handleRaiseResponse(LMContentResponse<Object> response) {
                        if (response != null
                                && TextUtils.equals("100", response.getResultCode())) {
                            ToastUtil.showCenter(mContext, getString(R.string.message_raise_price_success));
                            reloadProducts();
                        } else {
                            dismissProgress();
                            ToastUtil.showCenter(mContext, getString(R.string.message_raise_price_failed));
                        }
                    }

                    // Unlike the other actions, a failed price request only shows the
                    // price-failure toast and does not go through apiManager.handleApiError.
                    public void handleRaiseError(Request request, ApiError e, LMErrorResponse error) {
                        dismissProgress();
                        ToastUtil.showCenter(mContext, getString(R.string.message_raise_price_failed));
                    }
                });
            }
        });
        // The popup is shown anchored to the bottom bar view.
        pricePopupWindow.show(bottomLayout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goods_manage_stick_top_txt :
                List<String> productIds = new ArrayList<>();
                // Collects the ids of every checked product across all pages loaded so far, using
                // the flags set by row checks and by select-all.
                for (LMProductBean product : products) {
                    if (product.isChecked()) {
                        productIds.add(product.getId());
                    }
                }

                showProgress();
                apiManager.apiStickStoreProduct(productIds, new CommonHttpCallback() {
                    @Override
                    public void onError(Request request, ApiError e, Object originalResponse) {
                        LMErrorResponse error = (LMErrorResponse) originalResponse;
                        handleContentError(request, e, error);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResponse(Object originalResponse) {
                        LMContentResponse<String> response = (LMContentResponse<String>) originalResponse;
                        handleContentResponse(response);
                    }

                    public void handleContentResponse(LMContentResponse<String> response) {
                        if (response != null
                                && TextUtils.equals("100", response.getResultCode())) {
                            ToastUtil.showCenter(mContext, getString(R.string.message_stick_top_success));
                            // As with the single-row action, reloadProducts closes the progress
                            // dialog once the list is fetched again.
                            reloadProducts();
                        } else {
                            dismissProgress();
                            ToastUtil.showCenter(mContext, getString(R.string.message_stick_top_failed));
                        }
                    }

                    public void handleContentError(Request request, ApiError e, LMErrorResponse error) {
                        dismissProgress();
                        apiManager.handleApiError(mContext, e, error);
                    }
                });
                break;
            case R.id.goods_manage_sold_out_txt :
                List<String> productIds2 = new ArrayList<>();
                // Same collection of checked ids as the stick-to-top case, here sent to the
                // removal API.
                for (LMProductBean product : products) {
                    if (product.isChecked()) {
                        productIds2.add(product.getId());
                    }
                }

                showProgress();
                apiManager.apiRemoveStoreProduct(productIds2, new CommonHttpCallback() {
                    @Override
                    public void onError(Request request, ApiError e, Object originalResponse) {
                        LMErrorResponse error = (LMErrorResponse) originalResponse;
                        handleContentError(request, e, error);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResponse(Object originalResponse) {
                        LMContentResponse<String> response = (LMContentResponse<String>) originalResponse;
                        handleContentResponse(response);
                    }

                    public void handleContentResponse(LMContentResponse<String> response) {
                        if (response != null
                                && TextUtils.equals("100", response.getResultCode())) {
                            ToastUtil.showCenter(mContext, getString(R.string.message_remove_product_success));
                            reloadProducts();
                        } else {
                            dismissProgress();
                            ToastUtil.showCenter(mContext, getString(R.string.message_remove_product_failed));
                        }
                    }

                    public void handleContentError(Request request, ApiError e, LMErrorResponse error) {
                        dismissProgress();
                        apiManager.handleApiError(mContext, e, error);
                    }
                });
                break;
        }
    }

    /**
     * Toolbar menu handler that switches edit mode on and off. It is a field, so it already exists
     * when initWindow first registers it.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tap flips the mode. The branches below then set the label, the adapter mode and
            // the bottom bar to match the new state.
            editMode = !editMode;
            if (editMode) {
                // The button text is reset to the done label, and this same listener is passed
                // again, so the next tap comes back here.
                setMenuButtonText(R.string.str_done,
                        ContextCompat.getColor(mContext, R.color.black_444444), menuClickListener);
                if (adapter != null) {
                    adapter.changeMode(editMode);
                }
                // The batch action bar is visible only in edit mode and is hidden again when the
                // user leaves it.
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                setMenuButtonText(R.string.str_edit,
                        ContextCompat.getColor(mContext, R.color.black_444444), menuClickListener);
                if (adapter != null) {
                    adapter.changeMode(editMode);
                }
                bottomLayout.setVisibility(View.GONE);
            }
        }
    };
}
