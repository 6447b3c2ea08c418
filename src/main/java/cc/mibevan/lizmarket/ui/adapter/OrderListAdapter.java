/*
 * Binds each order to a card showing the buyer, status, action buttons, totals and a nested list
 * of its products, and runs the actions those buttons start. convert first hides every action
 * button, then lets the order status and the extend and prompt flags turn the relevant ones back
 * on, because rows are recycled. Cancel and confirm-receipt ask for confirmation in a dialog, call
 * the network API with the host activity's progress shown, and on result code "100" drop the order
 * from the adapter's list by id and redraw. Payment requests a payment batch for the single order
 * and opens the pay list with the batch's id and total. The context passed in must be a
 * BaseActivity, because the constructor casts it for the progress calls.
 */
package cc.mibevan.lizmarket.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMOrderBean;
import cc.mibevan.lizmarket.bean.LMPaymentBatch;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.activity.BaseActivity;
import cc.mibevan.lizmarket.ui.activity.GoodsEvaluationActivity;
import cc.mibevan.lizmarket.ui.activity.LogisticsInfoActivity;
import cc.mibevan.lizmarket.ui.activity.OrderDetailsActivity;
import cc.mibevan.lizmarket.ui.activity.PayListActivity;
import cc.mibevan.lizmarket.ui.dialog.DialogBuilder;
import cc.mibevan.lizmarket.utils.GlideUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;

import com.bumptech.glide.Glide;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 订单列表adapter
 */

public class OrderListAdapter extends CommonAdapter<LMOrderBean> {
    /**
     * The same object as mContext, cast once. A context of any other type fails here with a
     * ClassCastException.
     */
    private BaseActivity activity;
    /**
     * Read when a card or product row is tapped, not when the row is bound, so a later
     * setOrderType also changes what taps on rows already on screen pass to the details screen.
     */
    private int orderType;

    public OrderListAdapter(Context context, int layoutId, List<LMOrderBean> datas,int orderType) {
        super(context, layoutId, datas);
        activity = (BaseActivity) mContext;
        this.orderType = orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    @Override
    protected void convert(ViewHolder viewHolder, final LMOrderBean item, final int position) {
        if (item != null) {
            final TextView cancelTv = (TextView) viewHolder.getView(R.id.order_list_cancel_order_tv);
            final TextView lengthenTv = (TextView) viewHolder.getView(R.id.order_list_lengthen_tv);
            final TextView checkLogisticsTv = (TextView) viewHolder.getView(R.id.order_list_check_logistics);
            final TextView confirmReceiptTv = (TextView) viewHolder.getView(R.id.order_list_confirm_receipt);
            final TextView paymentTv = (TextView) viewHolder.getView(R.id.order_list_payment_tv);
            final TextView expediteDeliverGoodsTv = (TextView) viewHolder.getView(R.id.order_list_expedite_deliver_goods_tv);
            final TextView waitEvaluateTv = (TextView) viewHolder.getView(R.id.order_list_wait_evaluate);
            // Every button starts hidden and the bottom bar visible, so a recycled row carries no
            // buttons over from the order it showed before.
            cancelTv.setVisibility(View.GONE);
            lengthenTv.setVisibility(View.GONE);
            checkLogisticsTv.setVisibility(View.GONE);
            confirmReceiptTv.setVisibility(View.GONE);
            paymentTv.setVisibility(View.GONE);
            expediteDeliverGoodsTv.setVisibility(View.GONE);
            waitEvaluateTv.setVisibility(View.GONE);
            viewHolder.setVisible(R.id.order_list_bottom_layout,true);

            // Each branch sets both the logo and the name, so no buyer from a recycled row stays
            // on screen.
            if(item.getBuyerUserInfo() != null){
                if (!TextUtils.isEmpty(item.getBuyerUserInfo().getLogoPath())) {
                    GlideUtil.load(mContext, item.getBuyerUserInfo().getLogoPath(), (ImageView) viewHolder.getView(R.id.item_order_icon_img), null);
                } else {
                    clearBuyerLogo((ImageView) viewHolder.getView(R.id.item_order_icon_img));
                }
                viewHolder.setText(R.id.item_order_username_txt,item.getBuyerUserInfo().getUserName());
            } else {
                clearBuyerLogo((ImageView) viewHolder.getView(R.id.item_order_icon_img));
                viewHolder.setText(R.id.item_order_username_txt, "");
            }

            // Status 1 (unpaid) shows cancel and pay. Status 2 hides the bottom bar. Statuses 3
            // and 4 both show closed with no bar. Status 5 shows logistics and confirm receipt,
            // status 6 shows logistics and evaluate, and status 7 shows logistics only. Any other
            // code sets no status text and leaves every button hidden.
            switch (item.getOrderStatus()) {
                case 1:
                    viewHolder.setText(R.id.item_order_status_txt, mContext.getString(R.string.str_unpaid));
                    cancelTv.setVisibility(View.VISIBLE);
                    paymentTv.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    viewHolder.setText(R.id.item_order_status_txt, mContext.getString(R.string.str_undelivered));
                    viewHolder.setVisible(R.id.order_list_bottom_layout,false);
                    break;
                case 3:
                    viewHolder.setText(R.id.item_order_status_txt, mContext.getString(R.string.str_closed));
                    viewHolder.setVisible(R.id.order_list_bottom_layout,false);
                    break;
                case 4:
                    viewHolder.setText(R.id.item_order_status_txt, mContext.getString(R.string.str_closed));
                    viewHolder.setVisible(R.id.order_list_bottom_layout,false);
                    break;
                case 5:
                    viewHolder.setText(R.id.item_order_status_txt, mContext.getString(R.string.str_delivered));
                    checkLogisticsTv.setVisibility(View.VISIBLE);
                    confirmReceiptTv.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    viewHolder.setText(R.id.item_order_status_txt, mContext.getString(R.string.str_wait_evaluate));
                    checkLogisticsTv.setVisibility(View.VISIBLE);
                    waitEvaluateTv.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    viewHolder.setText(R.id.item_order_status_txt, mContext.getString(R.string.str_end));
                    checkLogisticsTv.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            // Checked after the status switch, so this flag can bring back a bottom bar that
            // statuses 2 to 4 hid. Example: a status 2 order with extend set shows the bar holding
            // only the extend button.
            if (item.isShowExtend()) {
                lengthenTv.setVisibility(View.VISIBLE);
                viewHolder.setVisible(R.id.order_list_bottom_layout,true);
            }else {
                lengthenTv.setVisibility(View.GONE);
            }

            // Like the extend flag, this runs after the switch and can make the bar visible again,
            // here holding the expedite button.
            if (item.isShowPrompt()) {
                viewHolder.setVisible(R.id.order_list_bottom_layout,true);
                expediteDeliverGoodsTv.setVisibility(View.VISIBLE);
            }else {
                expediteDeliverGoodsTv.setVisibility(View.GONE);
            }

            //取消订单
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelOrder(item.getOrderId(),position);
                }
            });

            // Listeners are set again on every bind, so each click acts on the order this row
            // shows now, not the one the view was first built for.
            lengthenTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.showCenter(mContext, mContext.getString(R.string.toast_lengthen_goods));
                }
            });

            checkLogisticsTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The logistics screen gets both the purchase instance id and the order id.
                    // The evaluate and details screens receive the same pair.
                    mContext.startActivity(LogisticsInfoActivity.startAction(mContext,item.getPurchaseInsId(),item.getOrderId()));
                }
            });

            confirmReceiptTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmReceipt(item.getOrderId(),item.getPurchaseInsId(),position);
                }
            });

            paymentTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestPayment(item.getOrderId());
                }
            });

            //可点击，但后续没有功能
            expediteDeliverGoodsTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.showCenter(mContext, mContext.getString(R.string.toast_expedite_deliver_goods));
                }
            });

            waitEvaluateTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(GoodsEvaluationActivity.startAction(mContext,item.getPurchaseInsId(),item.getOrderId()));
                }
            });


            // The nested list of products is rebuilt below on every bind.
            ListView lv = (ListView) viewHolder.getView(R.id.item_order_product_lv);

            viewHolder.setOnClickListener(R.id.item_order_list_all_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(OrderDetailsActivity.startAction(mContext,item.getPurchaseInsId(),item.getOrderId(),orderType));
                }
            });

            // A tap on a product row opens the same details screen, with the same arguments, as a
            // tap on the card.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mContext.startActivity(OrderDetailsActivity.startAction(mContext,item.getPurchaseInsId(),item.getOrderId(),orderType));
                }
            });

            viewHolder.setText(R.id.item_order_number_txt, mContext.getString(R.string.str_order_no_colon) + item.getOrderNo());
            // An empty or null commission blanks the text, so a recycled row keeps no earnings
            // line from before.
            if (TextUtils.isEmpty(item.getAgentTotalCommission())) {
                viewHolder.setText(R.id.item_order_earning_txt, "");
            } else {
                viewHolder.setText(R.id.item_order_earning_txt, mContext.getString(R.string.str_earnings_RMB_colon) + item.getAgentTotalCommission());
            }

            // Without bill info both price texts are blanked for the same recycled-row reason.
            if (item.getBillInfo() != null) {
                viewHolder.setText(R.id.item_order_total_price_txt, item.getBillInfo().getTotalPrice());
                // The carriage string holds a ${num} placeholder that is replaced with the express
                // price.
                viewHolder.setText(R.id.item_order_contain_carriage_txt,
                        mContext.getString(R.string.str_contain_carriage_RMB).replace("${num}", item.getBillInfo().getExpressPrice()));
            } else {
                viewHolder.setText(R.id.item_order_total_price_txt, "");
                viewHolder.setText(R.id.item_order_contain_carriage_txt, "");
            }

            // A new inner adapter is created on every bind and given the order's item list
            // directly.
            CommonAdapter<LMOrderBean.ItemsBean> adapter = new CommonAdapter<LMOrderBean.ItemsBean>(mContext, R.layout.item_order_in_product_list, item.getItems()) {
                @Override
                protected void convert(ViewHolder holder, LMOrderBean.ItemsBean o, int i) {
                    bindProduct(holder, o, i);
                }

                protected void bindProduct(ViewHolder viewHolder, final LMOrderBean.ItemsBean item, final int position) {

                    if (item != null) {
                        GlideUtil.load(mContext, item.getSkuPic(), (ImageView) viewHolder.getView(R.id.item_order_product_pic_txt), null);

                        viewHolder.setText(R.id.item_order_product_name_txt, item.getSkuName());
                        // Quantity shows as "x " followed by the count, for example "x 3".
                        viewHolder.setText(R.id.item_order_product_count_txt, "x " + item.getQuantity());
                        // Price text is the RMB label, one space, then the retail price.
                        viewHolder.setText(R.id.item_order_product_price_txt, String.format(("%s %s"), mContext.getString(R.string.str_RMB), item.getRetailPrice()));
                    }
                }
            };
            lv.setAdapter(adapter);
        }
    }

    /**
     * 付款朋友列表
     */
    private void requestPayment(String orderId) {
        // The progress shown here is dismissed in both handleResponse and handleError, whichever
        // the callback reaches.
        activity.showProgress();

        // The batch API takes a list of order ids, and only this one order goes in.
        List<String> list = new ArrayList<>();
        list.add(orderId);

        LMNetApiManager.getManager().apiPaymentBatch(list, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError e, Object errorContent) {
                handleError(request, e, (LMErrorResponse) errorContent);
            }

            @Override
            public void onResponse(Object content) {
                handleResponse((LMContentResponse) content);
            }

            public void handleResponse(LMContentResponse<LMPaymentBatch> response) {
                activity.dismissProgress();
                // Success is result code "100". A success with no content only closes the progress
                // and opens nothing.
                if (response != null && "100".equals(response.getResultCode())) {
                    if(response.getResultContent()!=null){
                        LMPaymentBatch lmPaymentBatch =  response.getResultContent();
                        // The batch id and its total charge, turned into a string, are what the
                        // pay list receives.
                        mContext.startActivity(PayListActivity.startAction(mContext,lmPaymentBatch.getId()
                        ,String.valueOf(lmPaymentBatch.getTotalCharge())));
                    }
                } else {
                    // Any other result, including a null response, goes to the manager's
                    // response-error handling.
                    LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                }
            }

            public void handleError(Request request, ApiError error, LMErrorResponse errorContent) {
                activity.dismissProgress();
                LMNetApiManager.getManager().handleApiError(mContext, error, errorContent);
            }
        });
    }

    private void confirmReceipt(final String orderId, final String purchaseInsId, final int position){
        // Empty title, the confirm-delivery message, and sure and cancel labels. Only the sure
        // button has a listener, so the request is sent only after the user confirms.
        DialogBuilder.createConfirmDialog(mContext,"",mContext.getString(R.string.message_confirmDeliveryGoods),mContext.getString(R.string.str_sure),
                mContext.getString(R.string.str_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.showProgress();
                        LMNetApiManager.getManager().apiConfirmDeliveryGoods(orderId, purchaseInsId, new CommonHttpCallback() {
                            @Override
                            public void onError(Request request, ApiError e, Object errorContent) {
                                handleError(request, e, (LMErrorResponse) errorContent);
                            }

                            @Override
                            public void onResponse(Object content) {
                                handleResponse((LMContentResponse) content);
                            }

                            public void handleResponse(LMContentResponse response) {
                                // The progress is closed before either outcome is handled.
                                activity.dismissProgress();
                                if (response != null && "100".equals(response.getResultCode())) {
                                    // On success the order with this id is removed and the list
                                    // refreshed.
                                    removeOrderById(orderId);
                                    notifyDataSetChanged();
                                    // The success toast is shown only after the row has been
                                    // removed and the list redrawn.
                                    ToastUtil.showCenter(mContext,mContext.getString(R.string.message_confirmDeliveryGoods_succeed));
                                } else {
                                    // A failed result leaves the order in the list.
                                    LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                                }
                            }

                            public void handleError(Request request, ApiError error, LMErrorResponse errorContent) {
                                activity.dismissProgress();
                                LMNetApiManager.getManager().handleApiError(mContext, error, errorContent);
                            }
                        });
                    }
                },null).show();
    }

    /**
     * Cancels any Glide load still pending on this view from a recycled row before setting the
     * default picture, so a late image cannot replace it.
     */
    private void clearBuyerLogo(ImageView logo) {
        Glide.with(mContext).clear(logo);
        logo.setImageResource(R.drawable.pic_me_profile_defult);
    }

    /**
     * Removes only the first order whose id matches and returns true. Null entries are skipped,
     * and TextUtils.equals lets a null id match another null id. Returns false when nothing
     * matches, leaving the list unchanged.
     */
    private boolean removeOrderById(String orderId) {
        for (int i = 0; i < mDatas.size(); i++) {
            LMOrderBean bean = mDatas.get(i);
            if (bean != null && TextUtils.equals(bean.getOrderId(), orderId)) {
                mDatas.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Same flow as confirmReceipt. Confirm dialog, then the cancel request, then on success
     * removal of the order with that id.
     */
    private void cancelOrder(final String orderId, final int position){
        // The cancel request is sent only from the sure button's listener. The cancel button has
        // no listener here.
        DialogBuilder.createConfirmDialog(mContext,"",mContext.getString(R.string.message_decide_to_cancel_the_order),mContext.getString(R.string.str_sure),
                mContext.getString(R.string.str_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.showProgress();
                        LMNetApiManager.getManager().apiCancelOrder(orderId, new CommonHttpCallback() {
                            @Override
                            public void onError(Request request, ApiError e, Object errorContent) {
                                handleError(request, e, (LMErrorResponse) errorContent);
                            }

                            @Override
                            public void onResponse(Object content) {
                                handleResponse((LMContentResponse) content);
                            }

                            public void handleResponse(LMContentResponse response) {
                                // The progress is closed first on the success path and on the
                                // error path alike.
                                activity.dismissProgress();
                                if (response != null && "100".equals(response.getResultCode())) {
                                    // Removal looks the order up by its id.
                                    removeOrderById(orderId);
                                    notifyDataSetChanged();
                                    ToastUtil.showCenter(mContext,mContext.getString(R.string.message_cancel_order_succeed));
                                } else {
                                    // On a failed result the order stays in the list and the error
                                    // goes to the manager's handler.
                                    LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                                }
                            }

                            public void handleError(Request request, ApiError error, LMErrorResponse errorContent) {
                                activity.dismissProgress();
                                LMNetApiManager.getManager().handleApiError(mContext, error, errorContent);
                            }
                        });
                    }
                },null).show();
    }
}
