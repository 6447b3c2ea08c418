/*
 * Shows a refund's courier tracking through two chained requests. initData reads the refund id and
 * source type from the launching intent, packed by startAction, and asks for the refund's express
 * records. The first record of a successful reply goes to requestLogisticsDetail, which fetches
 * tracking steps by that record's express ticket id. The detail reply fills the courier header
 * texts and refills the product and tracking lists in place, switching between the list layout and
 * the empty text. One progress indicator spans both requests, and every exit path in these
 * callbacks dismisses it.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMLogisticsDetailBean;
import cc.mibevan.lizmarket.bean.LMRefundLogistics;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.LMListResponse;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.widgets.LMListView;
import cc.mibevan.lizmarket.utils.GlideUtil;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Request;

public class RefundLogisticsInfoActivity extends BaseToolbarActivity implements View.OnClickListener {

    /**
     * Both values are read from intent extras in initData and passed unchanged to
     * apiRefundExpress.
     */
    String refundId;
    String sourceType;

    private TextView logisticsStatusTv;
    private TextView logisticsCompanyTv;
    private TextView logisticsOrderIdTv;
    private TextView officialTelTv;

    private LMListView productListView;
    private LMListView logisticsListView;
    private LinearLayout listLayout;
    private TextView emptyTv;

    /**
     * Each list is created once and handed to its adapter. Results are therefore copied in with
     * clear and addAll rather than by assigning a new list, which keeps each adapter bound to the
     * object it displays.
     */
    private List<LMRefundLogistics.RefundOrderItemBean> refundItems;
    private List<LMLogisticsDetailBean.DetailsBean> logisticsDetails;

    private CommonAdapter<LMRefundLogistics.RefundOrderItemBean> productAdapter;
    private CommonAdapter<LMLogisticsDetailBean.DetailsBean> logisticsAdapter;

    /**
     * Formats each tracking step's time as date and time to the second in the device's default
     * time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    @Override
    protected int getContentViewId() {
        return R.layout.activity_refund_logistics_info;
    }

    @Override
    protected void initView() {
        setTitle(R.string.title_logistics_info);
        setTitleColor(ContextCompat.getColor(mContext, R.color.black_444444));
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(mContext, R.color.alpha_dark));
        setToolbarColor(ContextCompat.getColor(mContext, R.color.white));
        setNavigationButton(R.drawable.icon_back);
    }

    @Override
    protected void initWindow() {
        // These lookups must come before initAdapters, which attaches adapters to the two list
        // views found here.
        logisticsStatusTv = (TextView) findViewById(R.id.refund_logistics_info_logistics_status_tv);
        logisticsCompanyTv = (TextView) findViewById(R.id.refund_logistics_info_logistics_company_tv);
        logisticsOrderIdTv = (TextView) findViewById(R.id.refund_logistics_info_logistics_order_id_tv);
        officialTelTv = (TextView) findViewById(R.id.refund_logistics_info_offical_tel_num_tv);
        productListView = (LMListView) findViewById(R.id.refund_logistics_info_product_lv);
        logisticsListView = (LMListView) findViewById(R.id.refund_logistics_info_logistics_lv);
        listLayout = (LinearLayout) findViewById(R.id.refund_logistics_info_list_layout);
        emptyTv = (TextView) findViewById(R.id.refund_logistics_info_empty_txt);

        findViewById(R.id.refund_logistics_info_logistics_order_id_copy_tv).setOnClickListener(this);

        initAdapters();
        initPlaceholder();
    }

    private void initAdapters() {
        // Created only when absent, so a list that already exists keeps its identity.
        if (refundItems == null) {
            refundItems = new ArrayList<>();
        }
        productAdapter = new CommonAdapter<LMRefundLogistics.RefundOrderItemBean>(mContext, R.layout.item_order_in_product_list, refundItems) {
            @Override
            protected void convert(ViewHolder holder, LMRefundLogistics.RefundOrderItemBean refundOrderItemBean, int position) {
                bindProductItem(holder, refundOrderItemBean, position);
            }

            protected void bindProductItem(ViewHolder viewHolder, LMRefundLogistics.RefundOrderItemBean item, int position) {
                if (item != null) {
                    // The picture is loaded only when a URL is given.
                    if (!TextUtils.isEmpty(item.getSkuPic())) {
                        GlideUtil.load(mContext, item.getSkuPic(), (ImageView) viewHolder.getView(R.id.item_order_product_pic_txt), null);
                    }
                    viewHolder.setText(R.id.item_order_product_name_txt, item.getSkuName());
                    // Example: quantity 3 shows "x 3", and a total price of 59.7 shows "￥59.7".
                    viewHolder.setText(R.id.item_order_product_count_txt, "x " + item.getQuantity());
                    viewHolder.setText(R.id.item_order_product_price_txt, "￥" + item.getTotalPrice());
                }
            }

        };
        productListView.setAdapter(productAdapter);

        logisticsDetails = new ArrayList<>();
        logisticsAdapter = new CommonAdapter<LMLogisticsDetailBean.DetailsBean>(mContext, R.layout.item_logistics_info, logisticsDetails) {
            @Override
            protected void convert(ViewHolder viewHolder, LMLogisticsDetailBean.DetailsBean item, int position) {
                // The step at position 0 gets the highlight icon and accent colour, and all later
                // steps get the grey point icon and grey text. Both branches set the icon and the
                // colour, so a reused row view never keeps an earlier highlight.
                if (position == 0) {
                    viewHolder.setImageResource(R.id.item_logistics_info_img, R.drawable.ic_logistics_highpoint);
                    viewHolder.setTextColor(R.id.item_logistics_info_tv, ContextCompat.getColor(mContext, R.color.colorAssociate));
                } else {
                    viewHolder.setImageResource(R.id.item_logistics_info_img, R.drawable.ic_ic_logistics_point);
                    viewHolder.setTextColor(R.id.item_logistics_info_tv, ContextCompat.getColor(mContext, R.color.gray_A1A1A1));
                }
                viewHolder.setText(R.id.item_logistics_info_tv, item.getComments());
                // The process time is passed to Date(long), so it is read as milliseconds since
                // the epoch.
                viewHolder.setText(R.id.item_logistics_info_time_tv, dateFormat.format(new Date(item.getProcessTime())));
            }
        };
        logisticsListView.setAdapter(logisticsAdapter);
    }

    private void initPlaceholder() {

    }

    @Override
    protected void initData() {
        // Without an intent nothing is requested, and both lists stay empty.
        if (mIntent != null) {
            refundId = mIntent.getStringExtra("id");
            sourceType = mIntent.getStringExtra("sourceType");

            requestRefundExpress();
        }
    }

    private void requestRefundExpress() {
        // On success the progress stays visible, because requestLogisticsDetail dismisses it after
        // the second request.
        showProgress();
        LMNetApiManager.getManager().apiRefundExpress(refundId, sourceType, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError e, Object extra) {
                handleRefundExpressError(request, e, (LMErrorResponse) extra);
            }

            @Override
            public void onResponse(Object response) {
                handleRefundExpressResponse((LMListResponse) response);
            }

            public void handleRefundExpressResponse(LMListResponse<LMRefundLogistics> response) {
                // Success needs result code "100" and at least one record, and only the first
                // record is used. Any other reply, including null, closes the progress and goes to
                // the shared response-error handler.
                if (response != null && "100".equals(response.getResultCode()) && response.getResultContent() != null && response.getResultContent().size() > 0) {
                    LMRefundLogistics bean = response.getResultContent().get(0);
                    requestLogisticsDetail(bean);
                } else {
                    dismissProgress();
                    LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                }
            }

            public void handleRefundExpressError(Request request, ApiError e, LMErrorResponse errorResponse) {
                dismissProgress();
                LMNetApiManager.getManager().handleApiError(mContext, e, errorResponse);
            }
        });
    }



    private void requestLogisticsDetail(final LMRefundLogistics bean) {
        // The detail request needs both an express ticket and a non-empty ticket id.
        if (bean.getExpressTicket() != null && !TextUtils.isEmpty(bean.getExpressTicket().getId())) {
            LMNetApiManager.getManager().apiGetLogisticsDetail(bean.getExpressTicket().getId(), new CommonHttpCallback() {
                @Override
                public void onError(Request request, ApiError e, Object extra) {
                    handleLogisticsDetailError(request, e, (LMErrorResponse) extra);
                }

                @Override
                public void onResponse(Object response) {
                    handleLogisticsDetailResponse((LMContentResponse) response);
                }

                public void handleLogisticsDetailResponse(LMContentResponse<LMLogisticsDetailBean> response) {
                    dismissProgress();
                    // The header texts come from the refund record's ticket, not from the detail
                    // reply, and are set only on a "100" reply.
                    if (response != null && TextUtils.equals("100", response.getResultCode())) {
                        if (bean != null) {
                            logisticsStatusTv.setText(bean.getExpressTicket().getStatusValue());
                            logisticsCompanyTv.setText(bean.getExpressTicket().getExpressCourierName());
                            logisticsOrderIdTv.setText(bean.getExpressTicket().getExpressNo());
                            officialTelTv.setText(bean.getExpressTicket().getExpressCourierPhone());
                        }
                        // Product rows come from the refund record itself; a null item list leaves
                        // the product list empty.
                        refundItems.clear();
                        if (bean.getRefundOrderItem() != null) {
                            refundItems.addAll(bean.getRefundOrderItem());
                        }
                        productAdapter.notifyDataSetChanged();

                        logisticsDetails.clear();
                        // A missing content or details list counts as zero steps, so the empty
                        // text is shown.
                        List<LMLogisticsDetailBean.DetailsBean> detailBeans = response.getResultContent() != null ? response.getResultContent().getDetails() : null;
                        if (detailBeans == null) {
                            detailBeans = new ArrayList<>();
                        }
                        logisticsDetails.addAll(detailBeans);
                        logisticsAdapter.notifyDataSetChanged();

                        // These two lines keep exactly one of the empty text and the list layout
                        // visible.
                        emptyTv.setVisibility(logisticsDetails.isEmpty() ? View.VISIBLE : View.GONE);
                        listLayout.setVisibility(logisticsDetails.isEmpty() ? View.GONE : View.VISIBLE);
                    } else {
                        // On a reply other than "100", the header and both lists keep their
                        // previous contents.
                        LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                    }

                }

                public void handleLogisticsDetailError(Request request, ApiError e, LMErrorResponse errorResponse) {
                    dismissProgress();
                    // A failed detail request hides the lists and shows the empty text before
                    // passing the error to the shared handler.
                    emptyTv.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                    LMNetApiManager.getManager().handleApiError(mContext, e, errorResponse);

                }
            });
        } else {
            // No express ticket to query: stop the progress shown by requestRefundExpress
            dismissProgress();
        }

    }



    @Override
    protected void doAfterInit() {

    }

    /**
     * Ids of the toolbar, title, navigation and menu views in the layout; they must match ids
     * declared there.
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
     * Only builds the intent; the caller must start it. The extra keys "id" and "sourceType" must
     * match those read in initData.
     */
    public static Intent startAction(Context mContext, String id, String sourceType) {
        Intent it = new Intent(mContext, RefundLogisticsInfoActivity.class);
        it.putExtra("id", id);
        it.putExtra("sourceType", sourceType);
        return it;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refund_logistics_info_logistics_order_id_copy_tv:
                // Copies whatever the order-number text shows, which only a successful detail
                // reply sets. The copy and its toast happen only when the clipboard service is
                // returned.
                ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager != null) {
                    ClipData clipData = ClipData.newPlainText("logisticsOrderId", logisticsOrderIdTv.getText().toString());
                    clipboardManager.setPrimaryClip(clipData);
                    ToastUtil.showCenter(mContext, getString(R.string.str_copy_success));
                }
                break;
            default:
                break;
        }

    }
}
