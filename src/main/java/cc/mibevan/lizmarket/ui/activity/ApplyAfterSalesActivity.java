/*
 * Shows an after-sales chooser for one order: four option rows start hidden, and the order's items
 * are sorted into refund, return and exchange lists that decide which rows appear. The order comes
 * from a serialized bean in the launching intent. When that bean is missing or has no items, the
 * order is fetched by order id and purchase id through the network manager and sorted when the
 * reply arrives. Tapping a row opens the submit screen with the matching item list, or the record
 * list for the order, and closes this screen. BaseActivity runs initView before initData, which
 * matters because classifyItems changes the visibility of the rows initView looks up.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMOrderDetailBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class ApplyAfterSalesActivity extends BaseToolbarActivity implements View.OnClickListener {
    public static final int TYPE_REFUND = 1;
    public static final int TYPE_SALES_RETURN = 2;
    LMOrderDetailBean orderDetail;
    /**
     * Items with status 2 whose refund status is 0 or 3; rebuilt by classifyItems and passed to
     * the refund submit screen.
     */
    List<LMOrderDetailBean.ItemsBean> refundItems;
    /**
     * This list and exchangeItems receive the same items: status 5 with refund status 0 or 3.
     */
    List<LMOrderDetailBean.ItemsBean> salesReturnItems;
    List<LMOrderDetailBean.ItemsBean> exchangeItems;
    String orderId;
    String purchaseInsId;
    /**
     * Read with a default of 0 and handed unchanged to the record list screen.
     */
    int orderType;
    private LinearLayout layoutRefund, layoutSalesReturn, layoutExchange, layoutSalesRecord;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_apply_after_sales;
    }

    @Override
    protected void initWindow() {

    }

    @Override
    protected void initView() {
        setTitle(R.string.title_apply_after_sale);
        setTitleColor(ContextCompat.getColor(mContext,R.color.black_444444));
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(mContext,R.color.alpha_dark));
        setToolbarColor(ContextCompat.getColor(mContext,R.color.white));
        setNavigationButton( R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        layoutRefund = (LinearLayout) findViewById(R.id.apply_layout1);
        layoutSalesReturn = (LinearLayout) findViewById(R.id.apply_layout2);
        layoutExchange = (LinearLayout) findViewById(R.id.apply_layout3);
        layoutSalesRecord = (LinearLayout) findViewById(R.id.apply_layout4);
        // All four rows start hidden and classifyItems only ever makes rows visible, so a row
        // appears only if at least one item matched it; with no order data nothing is shown.
        layoutRefund.setVisibility(View.GONE);
        layoutSalesReturn.setVisibility(View.GONE);
        layoutExchange.setVisibility(View.GONE);
        layoutSalesRecord.setVisibility(View.GONE);
        layoutRefund.setOnClickListener(this);
        layoutSalesReturn.setOnClickListener(this);
        layoutExchange.setOnClickListener(this);
        layoutSalesRecord.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Prefers the bean in the intent, and fetches by orderId and purchaseInsId only when the
        // bean is null or its item list is null or empty.
        if (mIntent !=null){
            orderDetail = (LMOrderDetailBean) mIntent.getSerializableExtra("PUTEXTRA_LMORDERDETAILBEAN");
            orderId = mIntent.getStringExtra("orderId");
            purchaseInsId = mIntent.getStringExtra("purchaseInsId");
            // Defaults to 0 when the extra is absent, as with the startAction overload that takes
            // no order type.
            orderType = mIntent.getIntExtra("orderType", 0);
            if (orderDetail != null && orderDetail.getItems() != null && orderDetail.getItems().size() > 0) {
                classifyItems(orderDetail);
            } else {
                loadOrderDetail();
            }
        }
    }

    /**
     * Shows the progress dialog, then asks the network manager for the order; both callback paths
     * dismiss the dialog first.
     */
    private void loadOrderDetail() {
        showProgress();
        LMNetApiManager.getManager().apiGetOrderDetail(purchaseInsId,orderId,new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError e, Object o) {
                handleError(request,e, (LMErrorResponse) o);
            }
            @Override
            public void onResponse(Object o) {
                handleResponse((LMContentResponse) o);
            }
            public void handleResponse(LMContentResponse<LMOrderDetailBean> response){
                dismissProgress();
                // Only result code "100" counts as success; a null response or any other code goes
                // to the manager's generic handler. A success with null content dismisses the
                // dialog and leaves every row hidden.
                if (response!=null&& "100".equals(response.getResultCode())){
                    if (response.getResultContent() !=null){
                        // Stored before sorting so the click handler can pass on the fetched order
                        // and read its ids.
                        orderDetail = response.getResultContent();
                        classifyItems(response.getResultContent());
                    }
                }else {
                    LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                }
            }
            public void handleError(Request request, ApiError error, LMErrorResponse response){
                dismissProgress();
                LMNetApiManager.getManager().handleApiError(mContext, error, response);
            }
        });
    }

    /**
     * The three lists are replaced with new ones on every call, so earlier results are dropped,
     * but row visibility is only set to VISIBLE here and never reset to GONE.
     */
    private void classifyItems(LMOrderDetailBean bean) {
        //对items分类，以便发起售后
         refundItems = new ArrayList<>();
         salesReturnItems = new ArrayList<>();
         exchangeItems = new ArrayList<>();
        for (int i =0; i<bean.getItems().size(); i++) {
            LMOrderDetailBean.ItemsBean itemsBean = bean.getItems().get(i);
            // Example: an item with refund status 0 and status 2 goes to refunds. With status 5 it
            // goes to both returns and exchanges. Any other status adds it to no list. Refund
            // status 3 allows a new request here and also shows the record row below.
            if (itemsBean.getRefundStatus() == 0 || itemsBean.getRefundStatus() == 3) {
                if (itemsBean.getStatus() == 2) {
                    layoutRefund.setVisibility(View.VISIBLE);
                    refundItems.add(itemsBean);
                }
                if (itemsBean.getStatus() == 5) {
                    layoutSalesReturn.setVisibility(View.VISIBLE);
                    layoutExchange.setVisibility(View.VISIBLE);
                    salesReturnItems.add(itemsBean);
                    exchangeItems.add(itemsBean);
                }
            }

            // Any item with refund status 1, 2 or 3 shows the record row; 0 or other values do
            // not.
            if (itemsBean.getRefundStatus() == 2) {
                layoutSalesRecord.setVisibility(View.VISIBLE);
            } else if (itemsBean.getRefundStatus() == 1) {
                layoutSalesRecord.setVisibility(View.VISIBLE);
            } else if (itemsBean.getRefundStatus() == 3) {
                layoutSalesRecord.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void doAfterInit() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply_layout1:
                // This chooser finishes after each choice, so Back skips it.
                startActivity(SubmitAfterSaleActivity.startAction(mContext, orderDetail, refundItems, SubmitAfterSaleActivity.TYPE_REFUND));
                finish();
                break;
            case R.id.apply_layout2:
                startActivity(SubmitAfterSaleActivity.startAction(mContext, orderDetail, salesReturnItems, SubmitAfterSaleActivity.TYPE_SALES_RETURN));
                finish();
                break;
            case R.id.apply_layout3:
                // The exchange row opens the submit screen in its reissue type, using the exchange
                // list.
                startActivity(SubmitAfterSaleActivity.startAction(mContext, orderDetail, exchangeItems, SubmitAfterSaleActivity.TYPE_REISSUE));
                finish();
                break;
            case R.id.apply_layout4:
                // This row becomes visible only after classifyItems has run, and both paths set
                // orderDetail before that, so orderDetail is non-null here.
                startActivity(SingleApplySalesReturnListActivity.startAction(mContext, orderDetail.getOrderId(), orderDetail.getPurchaseInsId(), orderType));
                finish();
                break;
        }
    }

    /**
     * These four overrides give the toolbar base class the view ids of the shared toolbar, its
     * title, navigation and menu.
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
     * Carries the order itself, so initData sorts its items directly when it has any; no order id
     * or purchase id is put in.
     */
    public static Intent startAction(Context mContext, LMOrderDetailBean bean, int orderType) {
        Intent it = new Intent(mContext,ApplyAfterSalesActivity.class);
        it.putExtra("PUTEXTRA_LMORDERDETAILBEAN", bean);
        it.putExtra("orderType", orderType);
        return it;
    }

    /**
     * Carries only ids, so initData finds no bean and always fetches the order.
     */
    public static Intent startAction(Context mContext, String orderId, String purchaseInsId, int orderType) {
        Intent it = new Intent(mContext,ApplyAfterSalesActivity.class);
        it.putExtra("orderId", orderId);
        it.putExtra("purchaseInsId", purchaseInsId);
        it.putExtra("orderType", orderType);
        return it;
    }

    /**
     * Same as the overload above but without an order type, which then reads as 0.
     */
    public static Intent startAction(Context mContext, String orderId, String purchaseInsId) {
        Intent it = new Intent(mContext,ApplyAfterSalesActivity.class);
        it.putExtra("orderId", orderId);
        it.putExtra("purchaseInsId", purchaseInsId);
        return it;
    }
}
