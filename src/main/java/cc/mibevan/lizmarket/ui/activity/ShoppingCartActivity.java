/*
 * Shows the cart as a list and lets the user select rows to order or, in edit mode, to delete. It
 * keeps the selection count, the select-all box, the two-decimal total and the bottom bar in step
 * with each bean's isChecked flag, which all handlers read. initData shows progress and calls
 * loadCartList, whose response handler refills cartList in place and calls resetSelection. The buy
 * button either turns checked beans into order requests and opens AffirmOrderActivity, or confirms
 * and sends a cart deletion. Coming back to the screen after the first load starts a refresh.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMCreateOrderBean;
import cc.mibevan.lizmarket.bean.LMShoppingCartBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.LMListResponse;
import cc.mibevan.lizmarket.bean.net.request.LMCreateOrderRequest;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.adapter.ShoppingCartAdapter;
import cc.mibevan.lizmarket.ui.dialog.DialogBuilder;
import cc.mibevan.lizmarket.utils.StatusBarUtil;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * Serves as the click listener for the empty-state text, the buy button and the footer text
 * registered in bindListeners; onClick tells them apart by view id.
 */
public class ShoppingCartActivity extends BaseToolbarActivity implements View.OnClickListener{

    private LinearLayout emptyLayout;
    private ListView cartListView;
    private LinearLayout bottomLayout;
    private TextView emptyTextView;
    private TextView buyTextView;
    private TextView totalPriceView;
    private CheckBox selectAllCheckBox;
    private TextView selectAllTextView;
    private SmartRefreshLayout refreshLayout;

    /**
     * Inflated once in initView and reused: it is attached as the list footer only when a load
     * finds unavailable items, and detached before every reload and after a delete that leaves
     * none.
     */
    private View disabledFootView;
    private TextView disabledFootTextView;

    private ShoppingCartAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so clearing and refilling it and then
     * calling notifyDataSetChanged updates the list without building a new adapter.
     */
    private List<LMShoppingCartBean> cartList;

    /* 已经勾选商品的数量 */
    private int checkedCount = 0;
    /* 合计金额 */
    float totalPrice = 0.0f;
    /**
     * Stays true until the first load callback returns, success or error, so onResume skips its
     * auto-refresh while the initial load from initData is still the only one.
     */
    private boolean isFirstLoad = true;

    /**
     * False means purchase mode and true means delete mode; onClick reads it to choose between
     * ordering and deleting, and setEditView copies it into the adapter.
     */
    private boolean editMode;
    /**
     * Records whether the bottom bar is drawn highlighted, so the row callback calls setBottomView
     * only when the selection goes from none to some or back to none.
     */
    private boolean bottomSelected;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_shopping_cart;
    }

    @Override
    protected void initView() {
        setTitle(R.string.title_shopping_cart);
        setTitleColor(ContextCompat.getColor(mContext, R.color.black_444444));
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(mContext, R.color.alpha_dark));
        setToolbarColor(ContextCompat.getColor(mContext, R.color.white));
        setNavigationButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Passes the current editMode, which setEditView inverts, so each tap toggles: the first
        // tap turns false into true and shows the delete and done labels.
        setMenuButtonText(R.string.str_edit, ContextCompat.getColor(mContext, R.color.black_444444),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setEditView(editMode);
                    }
                });

        cartListView = (ListView) findViewById(R.id.shopping_cart_list_lv);
        buyTextView = (TextView) findViewById(R.id.shopping_cart_buy_tv);
        totalPriceView = (TextView) findViewById(R.id.shopping_cart_total_price_tv);
        selectAllCheckBox = (CheckBox) findViewById(R.id.shopping_cart_all_cb);
        selectAllTextView = (TextView) findViewById(R.id.shopping_cart_all_cb_tv);
        // The check-all label starts at a count of 0 before any data arrives; the selection
        // handlers later refill it with checkedCount.
        selectAllTextView.setText(String.format(getString(R.string.str_check_all), 0));

        emptyLayout = (LinearLayout) findViewById(R.id.shopping_cart_empty_layout);
        emptyTextView = (TextView) findViewById(R.id.shopping_cart_empty_text);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.shopping_cart_srl);

        // Inflated without a parent because it is attached later as a ListView footer, not placed
        // in the activity layout.
        disabledFootView = LayoutInflater.from(mContext).inflate(R.layout.item_shopping_disable_foot, null);
        disabledFootTextView = (TextView) disabledFootView.findViewById(R.id.shopping_disable_foot_tv);
        bottomLayout = (LinearLayout) findViewById(R.id.shopping_cart_bottom_layout);
        initAdapter();
        bindListeners();
    }

    /**
     * 设置选择/编辑状态
     * */
    public void setEditView(boolean edit) {
        // The mode becomes the opposite of the argument, so callers pass the current mode to
        // toggle it. The total is hidden in delete mode and the action button is relabelled, but
        // bean selections are left as they are.
        editMode = !edit;
        if (editMode) {
            totalPriceView.setVisibility(View.GONE);
            buyTextView.setText(getString(R.string.str_del));
            changeMenuButtonText(R.string.str_done);
        } else {
            totalPriceView.setVisibility(View.VISIBLE);
            buyTextView.setText(getString(R.string.str_buy_it_now));
            changeMenuButtonText(R.string.str_edit);
        }
        // The adapter reads isEdit when it draws rows, so the redraw is needed for rows to reflect
        // the new mode.
        adapter.isEdit = editMode;
        adapter.notifyDataSetChanged();
    }

    private void bindListeners() {
        emptyTextView.setOnClickListener(this);
        buyTextView.setOnClickListener(this);
        disabledFootTextView.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadCartList();
            }
        });
        // The adapter reports each row toggle here. checkedCount is adjusted by one per call
        // instead of being recounted, so it stays correct only if every real change is reported
        // exactly once.
        adapter.setOnCheckedChangeListener(new ShoppingCartAdapter.OnCheckedChangeListener() {
            @Override
            public void OnCheckedChangeListener(boolean isChecked, int position) {

                if (isChecked) {
                    checkedCount = checkedCount + 1;
                    // The select-all box is ticked when the number of checked beans equals the
                    // full size of the adapter list.
                    if (getCheckedBeans().size() == adapter.getList().size()) {
                        selectAllCheckBox.setChecked(true);
                    }
                    /* bottom with highlighted colors */
                    if (!bottomSelected) {
                        bottomSelected = true;
                        setBottomView(bottomSelected);
                    }
                } else {
                    checkedCount = checkedCount - 1;
                    selectAllCheckBox.setChecked(false);
                    // Unchecking the last selected row dims the bottom bar again.
                    if (checkedCount == 0) {
                        bottomSelected = false;
                        setBottomView(bottomSelected);
                    }
                }

                // The total is rebuilt from scratch by summing getTotalPrice of every checked
                // bean. A value that Float.parseFloat rejects is logged and adds nothing. For
                // example, checked prices "12.5" and "3" give 15.5.
                totalPrice = 0.0f;
                for (int i = 0; i < adapter.getList().size(); i++) {
                    LMShoppingCartBean bean = adapter.getList().get(i);
                    if (bean.isChecked) {
                        try {
                            totalPrice += (Float.parseFloat(bean.getTotalPrice()));
                        } catch (Exception EX) {
                            EX.printStackTrace();
                        }
                    }
                }
                // The "0.00" pattern always prints two decimals, so 15.5 is shown as "15.50" and
                // zero as "0.00" after the currency prefix.
                DecimalFormat df = new DecimalFormat("0.00");
                String result = df.format(totalPrice);
                totalPriceView.setText(getString(R.string.str_total_RMB) + result);
                selectAllTextView.setText(String.format(getString(R.string.str_check_all), checkedCount));

            }
        });

        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox toggles itself before its click listener runs, so isChecked already
                // holds the new state. checkAllItems marks only purchasable beans, so the count is
                // taken from the beans rather than from the list size.
                if (selectAllCheckBox.isChecked()) {
                    checkAllItems(true);
                    checkedCount = getCheckedBeans().size();

                    /* bottom with highlighted colors */
                    if (!bottomSelected) {
                        bottomSelected = true;
                        setBottomView(bottomSelected);
                    }
                } else {
                    // Clearing sets the count to zero and dims the bar without checking the
                    // previous state.
                    checkedCount = 0;
                    checkAllItems(false);
                    bottomSelected = false;
                    setBottomView(bottomSelected);
                }
                // Same summation as in the row callback, so the total agrees whichever control
                // changed the selection.
                totalPrice = 0.0f;
                for (int i = 0; i < adapter.getList().size(); i++) {
                    LMShoppingCartBean bean = adapter.getList().get(i);
                    if (bean.isChecked) {
                        try {
                            totalPrice += (Float.parseFloat(bean.getTotalPrice()));
                        } catch (Exception EX) {
                            EX.printStackTrace();
                        }
                    }
                }
                DecimalFormat df = new DecimalFormat("0.00");
                String result = df.format(totalPrice);
                totalPriceView.setText(getString(R.string.str_total_RMB) + result);
                selectAllTextView.setText(String.format(getString(R.string.str_check_all), checkedCount));
            }
        });
    }

    private void initAdapter() {
        cartList = new ArrayList<>();
        adapter = new ShoppingCartAdapter(mContext, R.layout.item_shopping_cart, cartList);
        cartListView.setAdapter(adapter);
    }

    /**
     * checked all items by given state
     * */
    private void checkAllItems(boolean isChecked) {
        // Does nothing when the adapter or its list is null or empty.
        if (null == adapter || null == adapter.getList() || adapter.getList().size() <= 0) {
            return;
        }
        for (int i = 0; i < adapter.getList().size(); i++) {
            LMShoppingCartBean bean = adapter.getList().get(i);
            // Only beans that are both in stock and priced validly change; unavailable rows keep
            // whatever flag they had.
            if (bean.isIsEnough() && bean.isIsPriceValid()) {
                bean.isChecked = isChecked;
            }
        }
        // Redraws so the row checkboxes match the updated bean flags.
        adapter.notifyDataSetChanged();
    }

    /**
     * get list of checked items
     * @return list
     * */
    private List<LMShoppingCartBean> getCheckedBeans() {

        // Returns a new list, which is empty rather than null when there is nothing to scan.
        List<LMShoppingCartBean> list = new ArrayList<>();
        if (null == adapter || null == adapter.getList()
                || adapter.getList().size() <= 0) {
            return list;
        }
        for (int i = 0; i < adapter.getList().size(); i++) {
            LMShoppingCartBean bean = adapter.getList().get(i);
            if (bean.isChecked) {
                list.add(bean);
            }
        }
        return list;
    }


    public void setBottomView(boolean isSelectView){
        if(isSelectView){
            // Changes only colours and background; the button's click listener stays active in
            // both states.
            buyTextView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_bg_primary_gradient));
            totalPriceView.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));

        }else{
            buyTextView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_disable_btn));
            totalPriceView.setTextColor(ContextCompat.getColor(mContext, R.color.gray_A1A1A1));
        }


    }

    @Override
    protected void initWindow() {

    }

    @Override
    protected void initData() {
        showProgress();
        loadCartList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the first load, returning to this screen starts the refresh animation, which fires
        // onRefresh and so loadCartList, and clears the current selection.
        if (!isFirstLoad) {
            refreshLayout.autoRefresh();
            resetSelection();
        }
    }

    /**
     * reset selected view and data
     * */
    private void resetSelection() {
        // Returns everything to zero: the select-all box, the count, the bean flags, the "0.00"
        // total label, the count label and the dimmed bottom bar.
        selectAllCheckBox.setChecked(false);
        checkedCount = 0;
        checkAllItems(false);
        bottomSelected = false;
        totalPrice = 0.0f;
        DecimalFormat df = new DecimalFormat("0.00");
        String result = df.format(totalPrice);
        totalPriceView.setText(getString(R.string.str_total_RMB) + result);
        selectAllTextView.setText(String.format(getString(R.string.str_check_all), checkedCount));
        setBottomView(bottomSelected);
    }

    private void loadCartList() {
        // Both callbacks cast the raw object and pass it to a typed helper; both helpers clear
        // isFirstLoad, dismiss the progress indicator and end the pull-to-refresh.
        LMNetApiManager.getManager().apiGetCartList(new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError e, Object errorVo) {
                handleCartError(request, e, (LMErrorResponse) errorVo);
            }

            @Override
            public void onResponse(Object response) {
                handleCartResponse((LMListResponse) response);
            }

            public void handleCartResponse(LMListResponse<LMShoppingCartBean> response) {
                isFirstLoad = false;
                dismissProgress();
                refreshLayout.finishRefresh();
                // The footer is detached first so that adding it again below cannot attach it
                // twice; it comes back only if this response contains unavailable items.
                cartListView.removeFooterView(disabledFootView);
                // A null response or a result code other than "100" counts as failure: the empty
                // view is shown and the manager handles the error message.
                if (null == response || !"100".equals(response.getResultCode())) {
                    if(null != cartList && cartList.size() >= 0) {
                        showEmptyView(true);
                    }
                    LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                    return;
                }

                // A successful but empty result also shows the empty view and returns before the
                // list is touched.
                if (null == response.getResultContent() || response.getResultContent().size() <= 0) {
                    if(null != cartList && cartList.size() >= 0) {
                        showEmptyView(true);
                    }
                    return;
                }
                showEmptyView(false);
                // Available beans go straight into cartList and the rest are collected and
                // appended after them. The first unavailable bean gets isShowHead. For example, [A
                // ok, B unavailable, C unavailable] becomes [A, B with isShowHead, C], and the
                // footer is added.
                cartList.clear();
                List<LMShoppingCartBean> disabledList = new ArrayList<>();
                List<LMShoppingCartBean> shoppingCartBeans = response.getResultContent();
                for (int i = 0; i < shoppingCartBeans.size(); i++) {
                    LMShoppingCartBean cartBean = shoppingCartBeans.get(i);
                    if (cartBean.isIsEnough() && cartBean.isIsPriceValid()) {
                        cartList.add(cartBean);
                    } else {
                        if (disabledList.size() == 0) {
                            cartBean.isShowHead = true;
                        }
                        disabledList.add(cartBean);
                    }
                }

                if (disabledList != null && disabledList.size() > 0) {
                    cartListView.addFooterView(disabledFootView);
                    cartList.addAll(disabledList);
                }
                adapter.notifyDataSetChanged();
                // Resetting after every load makes the counters and flags start from zero for the
                // new list.
                resetSelection();
            }

            public void handleCartError(Request request, ApiError error, LMErrorResponse response) {
                isFirstLoad = false;
                dismissProgress();
                refreshLayout.finishRefresh();
                if(null != cartList && cartList.size() >= 0) {
                    showEmptyView(true);
                }
                LMNetApiManager.getManager().handleApiError(mContext, error, response);
            }
        });
    }

    /**
     * True hides the list and bottom bar and shows the empty layout; false does the reverse.
     */
    private void showEmptyView(boolean vis) {
        if(vis) {
            bottomLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }else {
            bottomLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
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
        switch (v.getId()){
            case R.id.shopping_cart_empty_text:
                // The empty-state text opens CategoryActivity and closes the cart.
                startActivity(new Intent(mContext, CategoryActivity.class));
                finish();
                break;
            case R.id.shopping_cart_buy_tv:

                // In purchase mode the checked beans become an order. In edit mode the ids of
                // checked beans are collected and sent to the confirmation dialog.
                if (!editMode) {
                    createOrder();
                } else {
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < adapter.getList().size(); i++) {
                        LMShoppingCartBean bean = adapter.getList().get(i);
                        if (bean.isChecked) {
                            list.add(bean.getId());
                        }
                    }
                    confirmDelete(list, getString(R.string.str_sure_to_delete_chosen_goods));
                }
                break;
            case R.id.shopping_disable_foot_tv:
                deleteInvalidItems();
                break;
            default:break;
        }
    }

    private void deleteInvalidItems() {
        // Collects the id of every bean that is out of stock or has an invalid price, the same
        // condition that put it in the unavailable section.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < adapter.getList().size(); i++) {
            LMShoppingCartBean bean = adapter.getList().get(i);
            if(!bean.isIsPriceValid() || !bean.isIsEnough()) {
                list.add(bean.getId());
            }
        }
        // Uses a fixed confirmation text instead of a string resource.
        confirmDelete(list, "确认删除所有失效商品吗？");
    }

    /**
     * deleteList is final because the anonymous listeners capture it. Pressing the confirm button
     * shows progress and sends the delete; cancel has no listener.
     */
    private void confirmDelete(final List<String> deleteList, String content) {
        DialogBuilder.createConfirmDialog(mContext, "", content, getString(R.string.str_sure), getString(R.string.str_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress();
                LMNetApiManager.getManager().apiDelCart(deleteList, new CommonHttpCallback() {
                    @Override
                    public void onError(Request request, ApiError e, Object errorVo) {
                        handleDeleteError(request, e, (LMErrorResponse) errorVo);
                    }

                    @Override
                    public void onResponse(Object response) {
                        handleDeleteResponse((LMContentResponse) response);
                    }

                    public void handleDeleteResponse(LMContentResponse<String> response) {
                        dismissProgress();
                        if(null == response || !"100".equals(response.getResultCode())) {
                            LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                            return;
                        }

                        if (null != adapter) {
                            // The adapter receives the same ids that were sent to the server.
                            adapter.delCart(deleteList);
                            // The selection, totals and the selected count are reset after a
                            // delete, since removed rows may have been checked.
                            boolean hasDisabled = false;
                            // Scans the rows that remain; the footer is detached only when no
                            // unavailable row is left.
                            for (int i = 0; i < adapter.getList().size(); i++) {
                                LMShoppingCartBean bean = adapter.getList().get(i);
                                if (!bean.isIsPriceValid() || !bean.isIsEnough()) {
                                    hasDisabled = true;
                                }
                            }
                            if (!hasDisabled) {
                                cartListView.removeFooterView(disabledFootView);
                            }
                            resetSelection();
                        }
                    }

                    public void handleDeleteError(Request request, ApiError error, LMErrorResponse response) {
                        dismissProgress();
                        LMNetApiManager.getManager().handleApiError(mContext, error, response);
                    }
                });
            }
        }, null).show();
    }

    private void createOrder() {
        // Guards only against null; an empty list yields no requests and stops at the size check
        // below.
        if (null == adapter || null == adapter.getList()) {
            return;
        }
        // Final because the callback captures it and passes it to the next screen, so that screen
        // gets the same items as the request.
        final List<LMCreateOrderRequest> requests = new ArrayList<>();
        for (int i = 0; i < adapter.getList().size(); i++) {
            LMShoppingCartBean bean = adapter.getList().get(i);
            if (bean.isChecked) {
                LMCreateOrderRequest request = new LMCreateOrderRequest();
                request.productId = bean.getProductId();
                request.skuId = bean.getSkuId();
                request.quantity = bean.getQuantity();
                requests.add(request);
            }
        }

        // With nothing checked, no request is sent and no progress indicator appears.
        if (requests.size() <= 0) {
            return;
        }

        showProgress();
        // The same value 2 is passed here and later as the "sourceType" extra.
        LMNetApiManager.getManager().apiRequestCreateOrder(2, requests, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError e, Object errorVo) {
                handleOrderError(request, e, (LMErrorResponse) errorVo);
            }

            @Override
            public void onResponse(Object response) {
                handleOrderResponse((LMContentResponse) response);
            }

            public void handleOrderResponse(LMContentResponse<LMCreateOrderBean> response) {
                dismissProgress();
                if (null == response || !"100".equals(response.getResultCode())) {
                    LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                    return;
                }

                LMCreateOrderBean bean = response.getResultContent();
                Intent it = new Intent(mContext, AffirmOrderActivity.class);
                it.putExtra("LMCreateOrderBean", bean);
                // The cast relies on ArrayList being Serializable so the list can travel in the
                // Intent.
                it.putExtra("LMCreateOrderRequestList", (Serializable) requests);
                it.putExtra("sourceType", 2);
                startActivity(it);

            }

            public void handleOrderError(Request request, ApiError error, LMErrorResponse response) {
                dismissProgress();
                LMNetApiManager.getManager().handleApiError(mContext, error, response);
            }
        });
    }
}
