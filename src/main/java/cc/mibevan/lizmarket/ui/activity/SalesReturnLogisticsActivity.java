/*
 * Shows the return shipment of an after-sales order. initView binds the header text views and two
 * list views, then initAdapters attaches adapters to two lists that are later refilled in place.
 * initData reads the "id" and "sourceType" extras that startAction puts and calls
 * loadRefundExpress. Its success handler fills the product rows and the courier header. When the
 * express ticket carries an id, it chains loadLogisticsDetail to fetch the tracking steps, and one
 * progress indicator spans both requests. The copy button puts the shown express number on the
 * clipboard.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMLogisticsDetailBean;
import cc.mibevan.lizmarket.bean.LMSalesReturnLogisticsBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.LMListResponse;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.widgets.LMListView;
import cc.mibevan.lizmarket.utils.DateUtil;
import cc.mibevan.lizmarket.utils.GlideUtil;
import cc.mibevan.lizmarket.utils.JLog;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * Function:销售退货物流
 */

public class SalesReturnLogisticsActivity extends BaseToolbarActivity implements View.OnClickListener {
    /**
     * Both values are read from the launching intent in initData and are only passed on to
     * apiLoadRefundExpress.
     */
    String orderId;
    String sourceType;
    private TextView statusText, companyText, orderIdText, officialTelText;
    private LMListView productListView, logisticsListView;
    /**
     * The adapter wraps refundItems, and the handlers refill that same list object with clear and
     * addAll before notifyDataSetChanged, so the adapter always sees the current rows.
     */
    private CommonAdapter<LMSalesReturnLogisticsBean.RefundOrderItemBean> productAdapter;
    private List<LMSalesReturnLogisticsBean.RefundOrderItemBean> refundItems;

    private CommonAdapter<LMLogisticsDetailBean.DetailsBean> logisticsAdapter;

    /**
     * Backs logisticsAdapter and, like refundItems, is refilled in place rather than replaced
     * after the adapter is built.
     */
    private List<LMLogisticsDetailBean.DetailsBean> logisticsDetails;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_sales_return_logistics;
    }

    @Override
    protected void initView() {
        //设置toolbar 属性
        setTitle(R.string.title_sales_return_logistics);
        setTitleColor(ContextCompat.getColor(mContext, R.color.black_444444));
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(mContext, R.color.alpha_dark));
        setToolbarColor(ContextCompat.getColor(mContext, R.color.white));
        setNavigationButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SalesReturnLogisticsActivity.this.finish();
            }
        });

        statusText = (TextView) findViewById(R.id.srl_logistics_status_tv);
        companyText = (TextView) findViewById(R.id.srl_logistics_company_tv);
        orderIdText = (TextView) findViewById(R.id.srl_logistics_order_id_tv);
        officialTelText = (TextView) findViewById(R.id.srl_offical_tel_num_tv);
        // Only this copy view gets the activity as its click listener, which is why onClick
        // handles just its id.
        findViewById(R.id.srl_logistics_order_id_copy_tv).setOnClickListener(this);

        // initAdapters is called only after both list views are looked up, because it sets an
        // adapter on each and they would still be null before these calls.
        logisticsListView = (LMListView) findViewById(R.id.srl_logistics_lv);
        productListView = (LMListView) findViewById(R.id.srl_product_lv);
        initAdapters();
    }

    private void initAdapters() {
        // refundItems is created only if it does not exist yet, while logisticsDetails below is
        // always given a new list.
        if (refundItems == null) {
            refundItems = new ArrayList<>();
        }
        // A raw CommonAdapter is used, so convert receives a plain Object and casts it to the
        // refund item type before binding.
        productAdapter = new CommonAdapter(mContext, R.layout.item_order_in_product_list
                , refundItems) {
            @Override
            protected void convert(ViewHolder holder, Object o, int i) {
                bindProductItem(holder, (LMSalesReturnLogisticsBean.RefundOrderItemBean) o, i);
            }

            protected void bindProductItem(ViewHolder viewHolder, LMSalesReturnLogisticsBean.RefundOrderItemBean item, int position) {
                // A null item leaves the row's views as they are.
                if (item == null) {
                    return;
                }
                // The image is loaded only when a picture URL is present, and otherwise the
                // ImageView is not touched.
                if (!TextUtils.isEmpty(item.getSkuPic())) {
                    GlideUtil.load(mContext, item.getSkuPic(), (ImageView) viewHolder.getView(R.id.item_order_product_pic_txt)
                            , null);
                }
                viewHolder.setText(R.id.item_order_product_name_txt, item.getSkuName());
                // A quantity of 3, for example, is shown as "x 3".
                viewHolder.setText(R.id.item_order_product_count_txt, "x " + item.getQuantity());
                // The price is the currency string resource, a space, then totalPrice, for example
                // "<currency> 12.50".
                viewHolder.setText(R.id.item_order_product_price_txt, String.format("%s %s", mContext.getString(R.string.str_RMB)
                        , item.getTotalPrice()));
            }
        };
        productListView.setAdapter(productAdapter);

        logisticsDetails = new ArrayList<>();
        logisticsAdapter = new CommonAdapter(mContext, R.layout.item_logistics_info, logisticsDetails) {
            @Override
            protected void convert(ViewHolder holder, Object o, int i) {
                bindLogisticsItem(holder, (LMLogisticsDetailBean.DetailsBean) o, i);
            }

            protected void bindLogisticsItem(ViewHolder viewHolder, LMLogisticsDetailBean.DetailsBean item, int position) {
                // Only the first row gets the highlight dot and the colorAssociate text, and every
                // later row gets the plain dot and gray. The server's order of steps therefore
                // decides which step is highlighted.
                if (position == 0) {
                    viewHolder.setImageResource(R.id.item_logistics_info_img, R.drawable.ic_logistics_highpoint);
                    viewHolder.setTextColor(R.id.item_logistics_info_tv, ContextCompat.getColor(mContext, R.color.colorAssociate));

                } else {
                    viewHolder.setImageResource(R.id.item_logistics_info_img, R.drawable.ic_ic_logistics_point);
                    viewHolder.setTextColor(R.id.item_logistics_info_tv, ContextCompat.getColor(mContext, R.color.gray_A1A1A1));
                }
                viewHolder.setText(R.id.item_logistics_info_tv, item.getComments());
                viewHolder.setText(R.id.item_logistics_info_time_tv, DateUtil.stampToDate(item.getProcessTime()));
            }

        };

        logisticsListView.setAdapter(logisticsAdapter);
    }

    @Override
    protected void initWindow() {

    }

    @Override
    protected void initData() {
        // Without an intent, no request is made and the screen keeps empty lists and blank header
        // text.
        if (mIntent != null) {
            orderId = mIntent.getStringExtra("id");//交易流水ID
            sourceType = mIntent.getStringExtra("sourceType");//售后订单类型
            loadRefundExpress(orderId, sourceType);

        }
    }

    /**
     * 获取物流单信息
     *
     * @param id
     * @param sourceType
     */
    private void loadRefundExpress(String id, String sourceType) {
        // When a ticket id arrives the progress indicator stays up. loadLogisticsDetail dismisses
        // it once the second request finishes. The error branches dismiss it directly.
        showProgress();
        // The anonymous callback sends onError and onResponse to the two named helpers, casting
        // the untyped payloads to LMErrorResponse and LMListResponse.
        LMNetApiManager.getManager().apiLoadRefundExpress(id, sourceType, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError e, Object o) {
                handleRefundError(request, e, (LMErrorResponse) o);
            }

            @Override
            public void onResponse(Object o) {
                handleRefundResponse((LMListResponse) o);
            }

            public void handleRefundResponse(LMListResponse<LMSalesReturnLogisticsBean> response) {
                // Only a non-null response whose result code equals "100" fills the screen. Any
                // other response dismisses the progress and is passed, possibly null, to
                // handleApiResponseError.
                if (response != null && "100".equals(response.getResultCode())) {
                    List<LMSalesReturnLogisticsBean> list = response.getResultContent();
                    if (list != null && list.size() > 0) {
                        // Only the first element of the result list is shown, and any further
                        // elements are ignored.
                        LMSalesReturnLogisticsBean lmSalesReturnLogisticsBean = list.get(0);
                        // Clearing before addAll makes a repeated load replace the rows instead of
                        // appending. A null item list leaves the product list empty.
                        refundItems.clear();
                        if (lmSalesReturnLogisticsBean.getRefundOrderItem() != null) {
                            refundItems.addAll(lmSalesReturnLogisticsBean.getRefundOrderItem());
                        }
                        productAdapter.notifyDataSetChanged();
                        statusText.setText(lmSalesReturnLogisticsBean.getExpressTicket().getStatusValue());
                        companyText.setText(lmSalesReturnLogisticsBean.getExpressTicket().getExpressCourierName());
                        orderIdText.setText(lmSalesReturnLogisticsBean.getExpressTicket().getExpressNo());
                        officialTelText.setText(lmSalesReturnLogisticsBean.getExpressTicket().getExpressCourierPhone());

                        // The tracking request is keyed by the express ticket's own id, not by the
                        // order id. Without that id the chain ends here and the progress is
                        // dismissed.
                        if (!TextUtils.isEmpty(lmSalesReturnLogisticsBean.getExpressTicket().getId())) {
                            loadLogisticsDetail(lmSalesReturnLogisticsBean.getExpressTicket().getId());
                        } else {
                            dismissProgress();
                        }
                    } else {
                        // An empty or null result list ends the load silently: the progress goes
                        // away, no error is shown and the views keep their previous content.
                        dismissProgress();
                    }
                } else {
                    dismissProgress();
                    LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                }
            }

            // On a transport or API failure the progress is dismissed and the error goes to
            // handleApiError, and no retry is made.
            public void handleRefundError(Request request, ApiError error, LMErrorResponse response) {
                dismissProgress();
                LMNetApiManager.getManager().handleApiError(mContext, error, response);
            }
        });
    }

    /**
     * Second request of the chain, made only from handleRefundResponse with the express ticket id.
     * It does not show its own progress; it ends the one started by loadRefundExpress in both
     * outcomes.
     */
    private void loadLogisticsDetail(String id) {
        LMNetApiManager.getManager().apiGetLogisticsDetail(id, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError e, Object o) {
                handleDetailError(request, e, (LMErrorResponse) o);
            }


            @Override
            public void onResponse(Object o) {
                handleDetailResponse((LMContentResponse) o);

            }

            public void handleDetailResponse(LMContentResponse<LMLogisticsDetailBean> response) {
                // Dismissing first means the indicator goes away whichever branch follows.
                dismissProgress();
                if (response != null && (TextUtils.equals("100", response.getResultCode()))) {
                    logisticsDetails.clear();
                    // Null content or null details become an empty list, so the tracking list is
                    // cleared rather than left with old rows.
                    List<LMLogisticsDetailBean.DetailsBean> detailBeans = response.getResultContent() != null ? response.getResultContent().getDetails() : null;
                    if (detailBeans == null) {
                        detailBeans = new ArrayList<>();
                    }
                    // This loop only logs each step and does not change the data.
                    for (LMLogisticsDetailBean.DetailsBean detail : detailBeans) {
                        JLog.E(TAG, "onResponse--->[detail]:" + detail);
                    }
                    logisticsDetails.addAll(detailBeans);
                    logisticsAdapter.notifyDataSetChanged();
                } else {
                    // A non-"100" or null response keeps the previously shown tracking rows and
                    // hands the response to the common error handler.
                    LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                }
            }

            public void handleDetailError(Request request, ApiError error, LMErrorResponse response) {
                dismissProgress();
                LMNetApiManager.getManager().handleApiError(mContext, error, response);
            }
        });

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

    /**
     * Builds the launching intent, and the caller starts it. The keys "id" and "sourceType" must
     * match the ones initData reads.
     */
    public static Intent startAction(Context mContext, String id, String sourceType) {
        Intent intent = new Intent(mContext, SalesReturnLogisticsActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("sourceType", sourceType);
        return intent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.srl_logistics_order_id_copy_tv:
                // Copies whatever orderIdText currently shows, which is the express number after a
                // successful load. If no clipboard service is returned, the click does nothing and
                // no toast appears.
                ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager != null) {
                    ClipData clipData = ClipData.newPlainText("logisticsOrderId", orderIdText.getText().toString());
                    clipboardManager.setPrimaryClip(clipData);
                    ToastUtil.showCenter(mContext, getString(R.string.str_copy_success));
                }
                break;
            default:
                break;
        }
    }
}
