/*
 * Shows one shipment of an order: its status, courier, tracking number and courier phone, the
 * goods it contains, and a timeline of tracking events fetched from the server. The host hands in
 * the shipment with setExpressGroupInfo, which fills the goods list that initAdapters binds to its
 * adapter; initData then fills the header text. The timeline loads on pull-to-refresh. The first
 * load starts automatically once the view exists, from setUserVisibleHint or, when a visible hint
 * arrived earlier, from onMyResume. The tracking number can be copied to the clipboard.
 */
package cc.mibevan.lizmarket.ui.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMLogisticsDetailBean;
import cc.mibevan.lizmarket.bean.LMOrderDetailBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.widgets.LMListView;
import cc.mibevan.lizmarket.utils.GlideUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Request;

public class LogisticsInfoFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener {

    private SmartRefreshLayout refreshLayout;
    private TextView statusTxt;
    private TextView companyTxt;
    private TextView orderIdTxt;
    private TextView officialTelTxt;
    private LMListView productListView;
    private LMListView logisticsListView;
    private LinearLayout listLayout;
    private TextView emptyTxt;

    /**
     * The shipment shown by this page; it may be set before the view exists. With null, the header
     * keeps its layout text and the timeline shows the empty text.
     */
    private LMOrderDetailBean.ExpressGroupInfosBean expressGroupInfo;

    /**
     * firstLoadPending stays true until the first automatic refresh is started.
     * visibleHintReceived records that the fragment has been reported visible at least once.
     */
    private boolean firstLoadPending = true;
    private boolean visibleHintReceived = false;

    /**
     * productItems is the list the goods adapter holds, so it is cleared and refilled in place
     * rather than replaced; logisticsDetails is owned by the timeline adapter in the same way.
     */
    private List<LMOrderDetailBean.ExpressGroupInfosBean.ExpressGoodsItemsBean> productItems;
    private List<LMLogisticsDetailBean.DetailsBean> logisticsDetails;
    private CommonAdapter<LMOrderDetailBean.ExpressGroupInfosBean.ExpressGoodsItemsBean> productAdapter;
    private CommonAdapter<LMLogisticsDetailBean.DetailsBean> logisticsAdapter;

    private LMNetApiManager netApiManager;


    /**
     * Formats each event's processTime, which is read as epoch milliseconds through new
     * Date(long).
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_logistics_info;
    }

    @Override
    protected void initView(View contentView) {
        refreshLayout = contentView.findViewById(R.id.logistics_detail_refresh_layout);
        statusTxt = contentView.findViewById(R.id.logistics_info_logistics_status_tv);
        companyTxt = contentView.findViewById(R.id.logistics_info_logistics_company_tv);
        orderIdTxt = contentView.findViewById(R.id.logistics_info_logistics_order_id_tv);
        officialTelTxt = contentView.findViewById(R.id.logistics_info_offical_tel_num_tv);
        productListView = contentView.findViewById(R.id.logistics_info_product_lv);
        logisticsListView = contentView.findViewById(R.id.logistics_info_logistics_lv);
        listLayout = contentView.findViewById(R.id.logistics_info_list_layout);
        emptyTxt = contentView.findViewById(R.id.logistics_info_empty_txt);
        contentView.findViewById(R.id.logistics_info_logistics_order_id_copy_tv).setOnClickListener(this);
        initAdapters();
        initRefreshListener();
    }

    @Override
    protected void initData() {
        netApiManager = LMNetApiManager.getManager();
        // Header fields come only from the ticket info; if the shipment or its ticket is missing,
        // they keep their layout text.
        if(expressGroupInfo != null && expressGroupInfo.getExpressTicketInfo() != null) {
            statusTxt.setText(expressGroupInfo.getExpressTicketInfo().getStatusValue());
            companyTxt.setText(expressGroupInfo.getExpressTicketInfo().getExpressCourier().getName());
            orderIdTxt.setText(expressGroupInfo.getExpressTicketInfo().getExpressNo());
            officialTelTxt.setText(expressGroupInfo.getExpressTicketInfo().getExpressCourier().getContactPhone());
        }
    }

    /**
     * Can be called before or after the view is built. The list is created here if needed and
     * reused later by initAdapters, and the adapter is notified only if it already exists. Returns
     * this so the call can be chained after construction.
     */
    public LogisticsInfoFragment setExpressGroupInfo(LMOrderDetailBean.ExpressGroupInfosBean expressGroupInfo) {
        this.expressGroupInfo = expressGroupInfo;
        if(null == productItems) {
            productItems = new ArrayList<>();
        } else {
            productItems.clear();
        }
        if(null != this.expressGroupInfo) {
            productItems.addAll(this.expressGroupInfo.getExpressGoodsItems());
            if(null != productAdapter) {
                productAdapter.notifyDataSetChanged();
            }
        }
        return this;
    }

    private void initAdapters() {
        // Keeps a list already filled by setExpressGroupInfo, so goods handed in before the view
        // existed are shown.
        if(productItems == null) {
            productItems = new ArrayList<>();
        }
        productAdapter = new CommonAdapter<LMOrderDetailBean.ExpressGroupInfosBean.ExpressGoodsItemsBean>(mContext, R.layout.item_order_in_product_list, productItems) {
            @Override
            protected void convert(ViewHolder holder, LMOrderDetailBean.ExpressGroupInfosBean.ExpressGoodsItemsBean expressGoodsItemsBean, int position) {
                bindProductItem(holder, expressGoodsItemsBean, position);
            }

            protected void bindProductItem(ViewHolder viewHolder, LMOrderDetailBean.ExpressGroupInfosBean.ExpressGoodsItemsBean expressGoodsItemsBean, int position) {
                if(null != expressGoodsItemsBean) {
                    // The image is only loaded for a non-empty URL. Quantity shows as "x " plus
                    // the number, and price as the RMB string, a space and the retail price.
                    if(! TextUtils.isEmpty(expressGoodsItemsBean.getSkuPic())) {
                        GlideUtil.load(mContext, expressGoodsItemsBean.getSkuPic(), (ImageView) viewHolder.getView(R.id.item_order_product_pic_txt), null);
                    }
                    viewHolder.setText(R.id.item_order_product_name_txt, expressGoodsItemsBean.getSkuName());
                    viewHolder.setText(R.id.item_order_product_count_txt, "x " + expressGoodsItemsBean.getQuantity());
                    viewHolder.setText(R.id.item_order_product_price_txt, String.format("%s %s", mContext.getString(R.string.str_RMB), expressGoodsItemsBean.getRetailPrice()));
                }
            }
        };
        productListView.setAdapter(productAdapter);

        // The timeline always starts empty; onRefresh fills it.
        logisticsDetails = new ArrayList<>();
        logisticsAdapter = new CommonAdapter<LMLogisticsDetailBean.DetailsBean>(mContext, R.layout.item_logistics_info, logisticsDetails) {
            @Override
            protected void convert(ViewHolder holder, LMLogisticsDetailBean.DetailsBean detailsBean, int position) {
                bindLogisticsItem(holder, detailsBean, position);
            }

            protected void bindLogisticsItem(ViewHolder viewHolder, LMLogisticsDetailBean.DetailsBean detailsBean, int position) {
                // The first entry gets the highlight icon and accent colour, and every later one
                // gets the plain point icon and grey. Both branches set both properties, so a
                // reused row never keeps the other style.
                if(position == 0) {
                    viewHolder.setImageResource(R.id.item_logistics_info_img, R.drawable.ic_logistics_highpoint);
                    viewHolder.setTextColor(R.id.item_logistics_info_tv, ContextCompat.getColor(mContext, R.color.colorAssociate));
                } else {
                    viewHolder.setImageResource(R.id.item_logistics_info_img, R.drawable.ic_ic_logistics_point);
                    viewHolder.setTextColor(R.id.item_logistics_info_tv, ContextCompat.getColor(mContext, R.color.gray_A1A1A1));
                }
                viewHolder.setText(R.id.item_logistics_info_tv, detailsBean.getComments());
                viewHolder.setText(R.id.item_logistics_info_time_tv, dateFormat.format(new Date(detailsBean.getProcessTime())));
            }
        };
        logisticsListView.setAdapter(logisticsAdapter);
    }

    private void initRefreshListener() {
        refreshLayout.setOnRefreshListener(this);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a true hint marks the fragment as having been visible; a later false does not clear
        // the flag.
        if (!visibleHintReceived && isVisibleToUser) {
            // 标记已经触发过显示感应
            visibleHintReceived = true;
        }
        // Starts the first refresh as soon as the view exists, whether the hint is true or false.
        // When the hint comes before initView, refreshLayout is still null, and onMyResume starts
        // the load instead if a true hint was seen.
        if (firstLoadPending && refreshLayout != null) {
            refreshLayout.autoRefresh();
            firstLoadPending = false;
        }
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();
        // 第一次加载，并且本身即用户可见时，在onMyResume中执行加载数据
        if (visibleHintReceived && firstLoadPending) {
            refreshLayout.autoRefresh();
            firstLoadPending = false;
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // With no shipment or no ticket id there is nothing to query, so the refresh ends and the
        // empty text replaces the list.
        if(expressGroupInfo == null || expressGroupInfo.getExpressTicketInfo() == null || TextUtils.isEmpty(expressGroupInfo.getExpressTicketInfo().getId())) {
            refreshLayout.finishRefresh(true);
            emptyTxt.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
            return;
        }
        String expressId = expressGroupInfo.getExpressTicketInfo().getId();
        netApiManager.apiGetLogisticsDetail(expressId, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError error, Object response) {
                handleErrorResponse(request, error, (LMErrorResponse) response);
            }

            @Override
            public void onResponse(Object response) {
                handleContentResponse((LMContentResponse<LMLogisticsDetailBean>) response);
            }

            public void handleContentResponse(LMContentResponse<LMLogisticsDetailBean> lmContentResponse) {
                // The refresh indicator is stopped before the result is checked, so it ends on
                // success and on server-side error codes alike.
                refreshLayout.finishRefresh(true);
                // On code "100" the timeline is replaced with the returned details, and a null
                // content or a null details list counts as empty. The empty text shows exactly
                // when no entries remain. Other codes leave the previous list and visibility
                // unchanged.
                if(null != lmContentResponse && TextUtils.equals("100", lmContentResponse.getResultCode())) {
                    logisticsDetails.clear();
                    List<LMLogisticsDetailBean.DetailsBean> detailsBeans = lmContentResponse.getResultContent() != null ? lmContentResponse.getResultContent().getDetails() : null;
                    if(null == detailsBeans) {
                        detailsBeans = new ArrayList<LMLogisticsDetailBean.DetailsBean>();
                    }
                    logisticsDetails.addAll(detailsBeans);
                    logisticsAdapter.notifyDataSetChanged();
                    emptyTxt.setVisibility(logisticsDetails.isEmpty() ? View.VISIBLE : View.GONE);
                    listLayout.setVisibility(!logisticsDetails.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    netApiManager.handleApiResponseError(mContext, lmContentResponse);
                }
            }

            public void handleErrorResponse(Request request, ApiError error, LMErrorResponse lmErrorResponse) {
                // A transport failure hides the list and shows the empty text, even if an earlier
                // refresh had loaded entries.
                refreshLayout.finishRefresh(true);
                emptyTxt.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.GONE);
                netApiManager.handleApiError(mContext, error, lmErrorResponse);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logistics_info_logistics_order_id_copy_tv:
                ClipboardManager clipboardManager = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // When no clipboard service is returned, nothing is copied and no toast appears.
                if(null != clipboardManager) {
                    // Copies whatever the tracking-number view currently shows, which is its
                    // layout text when initData set none.
                    ClipData clipData = ClipData.newPlainText("logisticsOrderId", orderIdTxt.getText().toString());
                    clipboardManager.setPrimaryClip(clipData);
                    ToastUtil.showCenter(mContext, getString(R.string.str_copy_success));
                }
                break;
            default:
                break;
        }
    }
}
