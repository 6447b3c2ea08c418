/*
 * Shows one order fetched from the server by its purchase-instance id and order id. The screen has
 * receiver, billing and order fields, a set of action buttons chosen by order status, and a list
 * of packages, each with its own nested list of goods. startAction packs the ids into an Intent.
 * initData reads them back and calls loadOrderDetail, whose success callback stores the bean in
 * orderDetail and calls showOrderDetail, which ends in showExpressGroups. Click handlers read
 * orderDetail and send cancel, pay, confirm-receipt or after-sale requests; a successful cancel or
 * confirm calls loadOrderDetail again to redraw the screen.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMOrderDetailBean;
import cc.mibevan.lizmarket.bean.LMPCCBean;
import cc.mibevan.lizmarket.bean.LMPaymentBatch;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.dialog.DialogBuilder;
import cc.mibevan.lizmarket.ui.widgets.LMListView;
import cc.mibevan.lizmarket.utils.GlideUtil;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class OrderDetailsActivity extends BaseToolbarActivity implements View.OnClickListener {

    /**
     * One row per express package; each row holds its own inner goods list, filled in
     * showExpressGroups.
     */
    private ListView productListView;
    private TextView checkLogisticsTv;
    private TextView nameTv, phoneTv, addressTv, productPriceTv, expressPriceTv, totalPriceTv,
            servicePriceTv, earnPriceTv, orderNoTv, orderTimeTv, distributionTv, paymentTypeTv,
            cancelOrderTv, lengthenTv, confirmReceiptTv, paymentTv, expediteTv, waitEvaluateTv,
            applyAfterSaleTv;
    /**
     * Latest bean from a successful load; null until then. Every onClick branch and applyAfterSale
     * read it without a null check, so they rely on the buttons being reachable only after a load
     * has filled it.
     */
    private LMOrderDetailBean orderDetail;
    private ScrollView scrollView;
    /**
     * Read from the Intent in initData and sent with every apiGetOrderDetail call, including the
     * reloads after cancel, confirm and resume.
     */
    private String purchaseInsId, orderId;
    /**
     * Optional group-buy id from the Intent. When it is non-empty, apply-after-sale stays hidden
     * for status 2; in group-buy jump mode it is passed on to PayListActivity.
     */
    private String teamBuyingId;
    /**
     * Compared with JUMP_TYPE_GROUP_BUY. When equal, tapping a goods row opens nothing and payment
     * uses the group-buy PayListActivity overload. It defaults to 0 when the extra is absent.
     */
    private int jumpType;
    /**
     * Not used for display; only forwarded to ApplyAfterSalesActivity.
     */
    private int orderType;
    /**
     * Starts true so onResume loads nothing until initData has done its own first load and cleared
     * it. If mIntent is null, the flag stays true and resumes never load.
     */
    private boolean skipResumeLoad = true;
    /**
     * Both are hidden together for the final order statuses 3 and 4 in showOrderDetail.
     */
    private RelativeLayout bottomLayout, emptyBottomLayout;

    /**
     * Value callers pass as jumpType to mark the group-buy flow. It is a mutable static, so every
     * instance reads the same value.
     */
    public static int JUMP_TYPE_GROUP_BUY = 1;
    private LinearLayout addressLayout;
    /**
     * Row holding the service price; shown only when the order has a non-empty total service
     * amount.
     */
    private LinearLayout servicePriceLayout;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_order_details;
    }

    /**
     * Binds every view once. The scroll view starts hidden so no empty fields are shown before the
     * first load returns content. setClickListeners runs last because it dereferences the button
     * fields found above.
     */
    @Override
    protected void initView() {
        scrollView = (ScrollView) findViewById(R.id.order_details_scrollview);
        scrollView.setVisibility(View.GONE);
        productListView = (ListView) findViewById(R.id.order_details_lv);
        checkLogisticsTv = (TextView) findViewById(R.id.order_details_check_logistics);
        addressLayout = (LinearLayout) findViewById(R.id.order_details_address_layout);
        nameTv = (TextView) findViewById(R.id.order_details_name);
        phoneTv = (TextView) findViewById(R.id.order_details_phone);
        addressTv = (TextView) findViewById(R.id.order_details_address_detail_tv);
        productPriceTv = (TextView) findViewById(R.id.order_details_productPrice);
        expressPriceTv = (TextView) findViewById(R.id.order_details_expressPrice);
        totalPriceTv = (TextView) findViewById(R.id.order_details_totalPrice);
        servicePriceTv = (TextView) findViewById(R.id.order_details_servicePrice);
        earnPriceTv = (TextView) findViewById(R.id.order_details_earnPrice);
        orderNoTv = (TextView) findViewById(R.id.order_details_order_no_tv);
        orderTimeTv = (TextView) findViewById(R.id.order_details_order_time_tv);
        distributionTv = (TextView) findViewById(R.id.order_details_distribution_tv);
        paymentTypeTv = (TextView) findViewById(R.id.order_details_paymentType_tv);
        cancelOrderTv = (TextView) findViewById(R.id.order_details_cancel_order_tv);
        lengthenTv = (TextView) findViewById(R.id.order_details_lengthen_tv);
        confirmReceiptTv = (TextView) findViewById(R.id.order_details_confirm_receipt);
        paymentTv = (TextView) findViewById(R.id.order_details_payment_tv);
        expediteTv = (TextView) findViewById(R.id.order_details_expedite_deliver_goods_tv);
        waitEvaluateTv = (TextView) findViewById(R.id.order_details_wait_evaluate);
        applyAfterSaleTv = (TextView) findViewById(R.id.order_details_apply_after_sale_tv);
        servicePriceLayout = (LinearLayout) findViewById(R.id.order_details_servicePrice_layout);

        bottomLayout = (RelativeLayout) findViewById(R.id.order_details_bottom_layout);
        emptyBottomLayout = (RelativeLayout) findViewById(R.id.order_details_empty_bottom_layout);
        setClickListeners();
    }

    /**
     * Builds the outer adapter over the package list. Each package row gets a fresh inner
     * CommonAdapter for its goods, set on that row's LMListView.
     */
    private void showExpressGroups(final List<LMOrderDetailBean.ExpressGroupInfosBean> mList) {
        CommonAdapter mAdapter = new CommonAdapter<LMOrderDetailBean.ExpressGroupInfosBean>(mContext,
                R.layout.item_order_detail_product_layout, mList) {
            // The library calls this once per visible package row; it only forwards to
            // bindExpressGroup so the binding logic can see mList and the outer fields.
            @Override
            protected void convert(ViewHolder holder, LMOrderDetailBean.ExpressGroupInfosBean item, int position) {
                bindExpressGroup(holder, item, position);
            }

            // Fills one package row. The totals, freight, earnings and comment come from the whole
            // order (orderDetail), not from the package, so every package row shows the same
            // order-level numbers.
            protected void bindExpressGroup(ViewHolder viewHolder, final LMOrderDetailBean.ExpressGroupInfosBean item, int position) {
                if (item != null) {
                    if (orderDetail != null && orderDetail.getBillInfo() != null) {
                        viewHolder.setText(R.id.iao_total_price, orderDetail.getBillInfo().getTotalPrice());
                        // The freight is put into the localized template by replacing the literal
                        // ${num} placeholder with the express price string.
                        viewHolder.setText(R.id.iao_expressPrice,
                                mContext.getString(R.string.str_contain_carriage_RMB).replace("${num}", orderDetail.getBillInfo().getExpressPrice()));
                        viewHolder.setText(R.id.iao_earn_price, getString(R.string.str_earnings_RMB_colon) + orderDetail.getAgentTotalCommission());
                        //留言
                        viewHolder.setText(R.id.item_order_detail_comments_tv, orderDetail.getComments());
                    }

                    // A single package is labelled plainly, while several are numbered from 1. For
                    // example, the row at position 0 of three is labelled with suffix 1 and
                    // position 2 with suffix 3. Both branches show the state view.
                    if (mList.size() == 1) {
                        viewHolder.setText(R.id.affirm_order_item_package_name, "包裹");
                        viewHolder.setVisible(R.id.affirm_order_item_state, true);
                    } else {
                        viewHolder.setText(R.id.affirm_order_item_package_name, "包裹" + (position + 1));
                        viewHolder.setVisible(R.id.affirm_order_item_state, true);
                    }
                    // The per-package bottom summary area is always hidden on this screen.
                    viewHolder.setVisible(R.id.iao_bottom_layout, false);
                    LMListView listView = viewHolder.getView(R.id.affirm_order_item_lv);
                    // The state label and the goods list are set only when the package has at
                    // least one goods item. A null or empty goods list skips both.
                    if (item.getExpressGoodsItems() != null && item.getExpressGoodsItems().size() > 0) {
                        // the package's state follows its first goods item
                        switch (item.getExpressGoodsItems().get(0).getStatus()) {
                            // Status codes 1 to 9 map to state strings. Codes 3 and 4 both show
                            // the closed text. Any other code leaves the label's text as it was.
                            case 1:
                                viewHolder.setText(R.id.affirm_order_item_state_name, mContext.getString(R.string.str_unpaid));
                                break;
                            case 2:
                                viewHolder.setText(R.id.affirm_order_item_state_name, mContext.getString(R.string.str_undelivered));
                                break;
                            case 3:
                                viewHolder.setText(R.id.affirm_order_item_state_name, mContext.getString(R.string.str_closed));
                                break;
                            case 4:
                                viewHolder.setText(R.id.affirm_order_item_state_name, mContext.getString(R.string.str_closed));
                                break;
                            case 5:
                                viewHolder.setText(R.id.affirm_order_item_state_name, mContext.getString(R.string.str_delivered));
                                break;
                            case 6:
                                viewHolder.setText(R.id.affirm_order_item_state_name, mContext.getString(R.string.str_wait_evaluate));
                                break;
                            case 7:
                                viewHolder.setText(R.id.affirm_order_item_state_name, mContext.getString(R.string.str_end));
                                break;
                            case 8:
                                viewHolder.setText(R.id.affirm_order_item_state_name, mContext.getString(R.string.str_group_buy_ing));
                                break;
                            case 9:
                                viewHolder.setText(R.id.affirm_order_item_state_name, mContext.getString(R.string.str_group_buy_defeated));
                                break;
                        }
                        //订单商品列表
                        CommonAdapter commonAdapter = new CommonAdapter<LMOrderDetailBean.ExpressGroupInfosBean.ExpressGoodsItemsBean>
                                (mContext, R.layout.item_affirm_order_product_layout, item.getExpressGoodsItems()) {
                            // Called for each goods row of this package; it forwards to
                            // bindGoodsItem.
                            @Override
                            protected void convert(ViewHolder holder, LMOrderDetailBean.ExpressGroupInfosBean.ExpressGoodsItemsBean item, int position) {
                                bindGoodsItem(holder, item, position);
                            }

                            // Shows the SKU picture, name, quantity prefixed with x (3 becomes x3)
                            // and retail price, then makes the whole row clickable.
                            protected void bindGoodsItem(ViewHolder viewHolder, final LMOrderDetailBean.ExpressGroupInfosBean.ExpressGoodsItemsBean item, int position) {
                                if (item != null) {
                                    ImageView img = viewHolder.getView(R.id.iaop_img);
                                    GlideUtil.load(mContext, item.getSkuPic(), img, null);
                                    viewHolder.setText(R.id.iaop_name, item.getSkuName());
                                    viewHolder.setText(R.id.iaop_quantity, "x" + item.getQuantity());
                                    viewHolder.setText(R.id.iaop_retailPrice, item.getRetailPrice());
                                    viewHolder.setOnClickListener(R.id.iaop_all_layout, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // In group-buy mode the row click does nothing.
                                            // Otherwise it opens the product page by the item's
                                            // product id.
                                            if (jumpType != JUMP_TYPE_GROUP_BUY) {
                                                mContext.startActivity(ProductDetailActivity.startAction(mContext, item.getProductId()));
                                            }
                                        }
                                    });
                                }
                            }
                        };
                        listView.setAdapter(commonAdapter);
                    }
                }
            }

        };
        // Replacing the adapter on each call lets a reload redraw all packages from the new bean.
        productListView.setAdapter(mAdapter);
    }

    //申请售后
    private void applyAfterSale() {
        // Goes straight to a refund submission only when every order item has status 2 and refund
        // status 0; the first item failing either test stops the loop. For example, with three
        // items where the second has refund status 1, the loop breaks and the general after-sale
        // screen opens instead. An empty item list leaves flag true and submits an empty refund
        // list.
        boolean flag = true;
        List<LMOrderDetailBean.ItemsBean> refundList = new ArrayList();
        for (int i = 0; i < orderDetail.getItems().size(); i++) {
            LMOrderDetailBean.ItemsBean itemsBean = orderDetail.getItems().get(i);
            if (itemsBean.getStatus() != 2) {
                flag = false;
                break;
            }
            if (itemsBean.getRefundStatus() != 0) {
                flag = false;
                break;
            }
            refundList.add(itemsBean);
        }
        if (flag) {
            // The refund list holds all items, in order, since reaching this line means none was
            // skipped.
            startActivity(SubmitAfterSaleActivity.startAction(mContext, orderDetail, refundList, SubmitAfterSaleActivity.TYPE_REFUND));
        } else {
            startActivity(ApplyAfterSalesActivity.startAction(mContext, orderDetail, orderType));
        }
    }

    /**
     * All eight action views share this activity as listener; onClick tells them apart by view id.
     */
    private void setClickListeners() {
        cancelOrderTv.setOnClickListener(this);
        lengthenTv.setOnClickListener(this);
        checkLogisticsTv.setOnClickListener(this);
        confirmReceiptTv.setOnClickListener(this);
        paymentTv.setOnClickListener(this);
        expediteTv.setOnClickListener(this);
        waitEvaluateTv.setOnClickListener(this);
        applyAfterSaleTv.setOnClickListener(this);
    }


    /**
     * Each branch reads orderDetail, so the buttons depend on a completed load. The lengthen and
     * expedite buttons only show a toast and make no request.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_details_cancel_order_tv://取消订单
                cancelOrder(orderDetail.getOrderId());
                break;
            case R.id.order_details_payment_tv://付款
                payOrder(orderDetail.getOrderId());
                break;
            case R.id.order_details_check_logistics://查看物流
                // Logistics are looked up by the same id pair used to load this order.
                mContext.startActivity(LogisticsInfoActivity.startAction(mContext, orderDetail.getPurchaseInsId(), orderDetail.getOrderId()));
                break;
            case R.id.order_details_confirm_receipt://确认收货
                confirmReceipt(orderDetail.getOrderId(), orderDetail.getPurchaseInsId());
                break;
            case R.id.order_details_lengthen_tv://延长收货
                ToastUtil.showCenter(mContext, mContext.getString(R.string.toast_lengthen_goods));
                break;
            case R.id.order_details_expedite_deliver_goods_tv://催发货
                ToastUtil.showCenter(mContext, mContext.getString(R.string.toast_expedite_deliver_goods));
                break;
            case R.id.order_details_wait_evaluate:
                // The evaluation screen gets the purchase-instance id and order id of the loaded
                // order.
                mContext.startActivity(GoodsEvaluationActivity.startAction(mContext, orderDetail.getPurchaseInsId(), orderDetail.getOrderId()));
                break;
            case R.id.order_details_apply_after_sale_tv:
                applyAfterSale();
                break;
        }
    }

    /**
     * Styles the toolbar: title text and colour, status bar colour, white toolbar background and
     * back icon.
     */
    @Override
    protected void initWindow() {
        setTitle(R.string.title_order_details);
        setTitleColor(ContextCompat.getColor(mContext, R.color.black_444444));
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(mContext, R.color.alpha_dark));
        setToolbarColor(getResources().getColor(R.color.white));
        setNavigationButton(R.drawable.icon_back);
    }

    /**
     * Reads the order identity and mode flags from the launching Intent, then starts the first
     * load. Extras left out by the shorter startAction give jumpType and orderType the default 0
     * and teamBuyingId null.
     */
    @Override
    protected void initData() {
        if (mIntent != null) {
            purchaseInsId = mIntent.getStringExtra("purchaseInsId");
            orderId = mIntent.getStringExtra("orderId");
            orderType = mIntent.getIntExtra("orderType", 0);
            jumpType = mIntent.getIntExtra("jumpType", 0);
            teamBuyingId = mIntent.getStringExtra("teamBuyingId");
            showProgress();
            loadOrderDetail();
            // Cleared only after the first load has started, so later resumes, such as returning
            // from payment or after-sale screens, fetch a fresh order.
            skipResumeLoad = false;
        }
    }

    /**
     * Reloads on every resume once initData has run, so changes made on screens opened from here
     * show up on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!skipResumeLoad) {
            showProgress();
            loadOrderDetail();
        }
    }

    /**
     * Fetches the order. Both callback paths dismiss the progress indicator first, so every caller
     * shows progress before calling this.
     */
    private void loadOrderDetail() {
        LMNetApiManager.getManager().apiGetOrderDetail(purchaseInsId, orderId, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError apiError, Object response) {
                // The library hands back untyped objects; the casts route them to the typed
                // handlers below.
                handleError(request, apiError, (LMErrorResponse) response);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((LMContentResponse) response);
            }

            // Result code "100" with non-null content counts as success. The scroll view becomes
            // visible, orderDetail is replaced and the whole screen is redrawn. A "100" with null
            // content changes nothing on screen. Any other code goes to the shared response-error
            // handler.
            public void handleResponse(LMContentResponse<LMOrderDetailBean> response) {
                dismissProgress();
                if (response != null && "100".equals(response.getResultCode())) {
                    if (response.getResultContent() != null) {
                        scrollView.setVisibility(View.VISIBLE);
                        orderDetail = response.getResultContent();
                        showOrderDetail(orderDetail);
                    }
                } else {
                    LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                }
            }

            // Transport or API failures are handed to the shared error handler after hiding
            // progress; the screen keeps whatever it last showed.
            public void handleError(Request request, ApiError apiError, LMErrorResponse response) {
                dismissProgress();
                LMNetApiManager.getManager().handleApiError(mContext, apiError, response);
            }
        });
    }

    /**
     * Fills every section from the bean. Sections whose data is null keep their previous text
     * rather than being cleared.
     */
    private void showOrderDetail(final LMOrderDetailBean bean) {
        if (bean.getRecieverInfo() != null) {//收件人信息
            addressLayout.setVisibility(View.VISIBLE);
            nameTv.setText(bean.getRecieverInfo().getRecieverName());
            phoneTv.setText(bean.getRecieverInfo().getRecieverPhone());

            // Province, city and county names come from a local cache keyed by the receiver's
            // region ids. If the lookup returns null, only the street address is shown, with no
            // region prefix.
            LMPCCBean lmpccBean = LMCacheManager.getPCCById(mContext, bean.getRecieverInfo().getProvinceId(),
                    bean.getRecieverInfo().getCityId(), bean.getRecieverInfo().getCountyId());
            String pcm = "";
            if(lmpccBean!=null){
                // Region names are joined with no separator, then the street address is appended.
                pcm = lmpccBean.getProvinceBean().getValue()+lmpccBean.getCityBean().getValue()
                        +lmpccBean.getCountyBean().getValue();
            }
            addressTv.setText(pcm + bean.getRecieverInfo().getRecieverAddr());
        } else {
            addressLayout.setVisibility(View.GONE);
        }

        // All money fields are shown as the currency symbol string followed by the server's value
        // unchanged; no arithmetic is done here.
        if (bean.getBillInfo() != null) {//计费信息
            productPriceTv.setText(getString(R.string.str_rmb_symbol) + bean.getBillInfo().getProductPrice());
            expressPriceTv.setText(getString(R.string.str_rmb_symbol) + bean.getBillInfo().getExpressPrice());
            totalPriceTv.setText(getString(R.string.str_rmb_symbol) + bean.getBillInfo().getTotalPrice());
            // An empty or null service amount hides the whole service row instead of showing a
            // bare currency symbol.
            if(!TextUtils.isEmpty(bean.getTotalServiceAdmount())) {
                servicePriceTv.setText(getString(R.string.str_rmb_symbol) + bean.getTotalServiceAdmount());
                servicePriceLayout.setVisibility(View.VISIBLE);
            }else {
                servicePriceLayout.setVisibility(View.GONE);
            }
            earnPriceTv.setText(getString(R.string.str_rmb_symbol) + bean.getAgentTotalCommission());
        }
        orderNoTv.setText(bean.getOrderNo());
        orderTimeTv.setText(bean.getCreateDate());
        paymentTypeTv.setText(bean.getPaymentName());
        distributionTv.setText(bean.getDeliverName());
        // Each case only turns certain buttons on or off; nothing here resets buttons shown by an
        // earlier call. Status 1 offers cancel and pay. Status 2 offers after-sale only without a
        // team-buying id. Statuses 3 and 4 hide the bottom bars. Status 5 offers logistics,
        // confirm and after-sale, 6 logistics and evaluate, 7 logistics only. Other values change
        // nothing.
        switch (bean.getOrderStatus()) {
            case 1:
                cancelOrderTv.setVisibility(View.VISIBLE);
                paymentTv.setVisibility(View.VISIBLE);
                checkLogisticsTv.setVisibility(View.GONE);
                break;
            case 2:
                applyAfterSaleTv.setVisibility(TextUtils.isEmpty(teamBuyingId) ? View.VISIBLE : View.GONE);
                checkLogisticsTv.setVisibility(View.GONE);
                break;
            case 3:
                bottomLayout.setVisibility(View.GONE);
                emptyBottomLayout.setVisibility(View.GONE);
                checkLogisticsTv.setVisibility(View.GONE);
                break;
            case 4:
                bottomLayout.setVisibility(View.GONE);
                emptyBottomLayout.setVisibility(View.GONE);
                checkLogisticsTv.setVisibility(View.GONE);
                break;
            case 5:
                checkLogisticsTv.setVisibility(View.VISIBLE);
                confirmReceiptTv.setVisibility(View.VISIBLE);
                applyAfterSaleTv.setVisibility(View.VISIBLE);
                break;
            case 6:
                checkLogisticsTv.setVisibility(View.VISIBLE);
                waitEvaluateTv.setVisibility(View.VISIBLE);
                break;
            case 7:
                checkLogisticsTv.setVisibility(View.VISIBLE);
                break;
        }

        // The extend-receipt and expedite buttons follow their own server flags, independent of
        // the status switch above.
        if (bean.isShowExtend()) {
            lengthenTv.setVisibility(View.VISIBLE);
        } else {
            lengthenTv.setVisibility(View.GONE);
        }
        if (bean.isShowPrompt()) {
            expediteTv.setVisibility(View.VISIBLE);
        } else {
            expediteTv.setVisibility(View.GONE);
        }
        // The package list is redrawn last, after orderDetail is set, because its rows read
        // order-level totals from that field.
        showExpressGroups(bean.getExpressGroupInfos());
    }

    //支付订单
    private void payOrder(final String orderId) {
        // The batch payment API takes a list, so the single order id is wrapped in a one-element
        // list.
        showProgress();
        List<String> list = new ArrayList<>();
        list.add(orderId);
        LMNetApiManager.getManager().apiPaymentBatch(list, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError apiError, Object response) {
                handleError(request, apiError, (LMErrorResponse) response);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((LMContentResponse) response);
            }

            // On success the batch id and total charge, turned into a string by concatenation,
            // open the payment screen. Group-buy mode also passes teamBuyingId and the order id.
            // Null content with code "100" opens nothing.
            public void handleResponse(LMContentResponse<LMPaymentBatch> response) {
                dismissProgress();
                if (response != null && "100".equals(response.getResultCode())) {
                    if (response.getResultContent() != null) {
                        LMPaymentBatch lmPaymentBatch = response.getResultContent();
                        if (jumpType == JUMP_TYPE_GROUP_BUY) {
                            mContext.startActivity(PayListActivity.startAction(mContext, lmPaymentBatch.getId(),
                                    lmPaymentBatch.getTotalCharge() + "", teamBuyingId, orderId));
                        } else {
                            mContext.startActivity(PayListActivity.startAction(mContext, lmPaymentBatch.getId(),
                                    lmPaymentBatch.getTotalCharge() + ""));
                        }
                    }
                } else {
                    LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                }
            }

            // Failure leaves the order screen as it is, after hiding progress and delegating the
            // message to the shared handler.
            public void handleError(Request request, ApiError apiError, LMErrorResponse response) {
                dismissProgress();
                LMNetApiManager.getManager().handleApiError(mContext, apiError, response);
            }
        });
    }

    //确认收货
    private void confirmReceipt(final String orderId, final String purchaseInsId) {
        // Asks for confirmation first; the request is sent only from the positive button's
        // listener.
        DialogBuilder.createConfirmDialog(mContext, "",
                mContext.getString(R.string.message_confirmDeliveryGoods),
                mContext.getString(R.string.str_sure),
                mContext.getString(R.string.str_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgress();
                        LMNetApiManager.getManager().apiConfirmDeliveryGoods(orderId, purchaseInsId, new CommonHttpCallback() {
                            @Override
                            public void onError(Request request, ApiError apiError, Object response) {
                                handleError(request, apiError, (LMErrorResponse) response);
                            }

                            @Override
                            public void onResponse(Object response) {
                                handleResponse((LMContentResponse) response);
                            }

                            // On success, every action button is hidden before reloading, because
                            // showOrderDetail only turns buttons on per status and would otherwise
                            // leave confirm and similar buttons visible. Progress is shown again
                            // since loadOrderDetail dismisses it when it returns.
                            public void handleResponse(LMContentResponse response) {
                                dismissProgress();
                                if (response != null && "100".equals(response.getResultCode())) {
                                    showProgress();
                                    cancelOrderTv.setVisibility(View.GONE);
                                    lengthenTv.setVisibility(View.GONE);
                                    confirmReceiptTv.setVisibility(View.GONE);
                                    paymentTv.setVisibility(View.GONE);
                                    expediteTv.setVisibility(View.GONE);
                                    waitEvaluateTv.setVisibility(View.GONE);
                                    applyAfterSaleTv.setVisibility(View.GONE);
                                    loadOrderDetail();
                                    ToastUtil.showCenter(mContext, getString(R.string.message_confirmDeliveryGoods_succeed));
                                } else {
                                    LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                                }
                            }

                            // On failure only progress is dismissed; the buttons stay as they
                            // were, so the user can retry.
                            public void handleError(Request request, ApiError apiError, LMErrorResponse response) {
                                dismissProgress();
                                LMNetApiManager.getManager().handleApiError(mContext, apiError, response);
                            }
                        });
                    }
                },
                null).show();
    }

    //取消订单
    private void cancelOrder(final String orderId) {
        // Same confirm-then-request pattern as confirmReceipt, calling the cancel API with the
        // order id.
        DialogBuilder.createConfirmDialog(mContext, "",
                mContext.getString(R.string.message_decide_to_cancel_the_order),
                mContext.getString(R.string.str_sure),
                mContext.getString(R.string.str_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgress();
                        LMNetApiManager.getManager().apiCancelOrder(orderId, new CommonHttpCallback() {
                            @Override
                            public void onError(Request request, ApiError apiError, Object response) {
                                handleError(request, apiError, (LMErrorResponse) response);
                            }

                            @Override
                            public void onResponse(Object response) {
                                handleResponse((LMContentResponse) response);
                            }

                            // A successful cancel re-shows progress and reloads, so the status
                            // switch redraws the screen for the new status. The success toast is
                            // shown right away, without waiting for the reload.
                            public void handleResponse(LMContentResponse response) {
                                dismissProgress();
                                if (response != null && "100".equals(response.getResultCode())) {
                                    showProgress();
                                    loadOrderDetail();
                                    ToastUtil.showCenter(mContext, mContext.getString(R.string.message_cancel_order_succeed));
                                } else {
                                    LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                                }
                            }

                            // A failed cancel leaves the order and its buttons unchanged.
                            public void handleError(Request request, ApiError apiError, LMErrorResponse response) {
                                dismissProgress();
                                LMNetApiManager.getManager().handleApiError(mContext, apiError, response);
                            }
                        });
                    }
                },
                null).show();
    }

    /**
     * No work after init; the first load happens in initData.
     */
    @Override
    protected void doAfterInit() {

    }

    /**
     * The four overrides below give the base class the view ids of the shared toolbar parts:
     * toolbar, title, navigation button and menu.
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
     * 订单详情
     */
    public static Intent startAction(Context context, String purchaseInsId, String orderId, int orderType) {
        // Short form for ordinary orders. With no jumpType or teamBuyingId extras, jumpType reads
        // as 0 (not group-buy) and teamBuyingId as null, so apply-after-sale can appear for status
        // 2.
        Intent intent = new Intent(context, OrderDetailsActivity.class);
        intent.putExtra("purchaseInsId", purchaseInsId);
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderType", orderType);
        return intent;
    }

    /**
     * 订单详情
     */
    public static Intent startAction(Context context, String purchaseInsId, String orderId, int orderType, int jumpType, String teamBuyingId) {
        // Group-buy form. The jumpType and teamBuyingId given here control row clicks, the
        // after-sale button and the payment route.
        Intent intent = new Intent(context, OrderDetailsActivity.class);
        intent.putExtra("purchaseInsId", purchaseInsId);
        intent.putExtra("jumpType", jumpType);
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderType", orderType);
        intent.putExtra("teamBuyingId", teamBuyingId);
        return intent;
    }
}
