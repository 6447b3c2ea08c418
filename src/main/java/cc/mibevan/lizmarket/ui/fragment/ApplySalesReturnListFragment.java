/*
 * Lists the after-sale refund records for an order in a paged, pull-to-refresh list. orderType
 * picks the source: 0 loads agent refunds and 1 loads buyer refunds. Both loaders hand their
 * results to handleListResponse, which clears or appends itemList, advances pageIndex and closes
 * the refresh indicators. Each row shows the status, user, order number, one thumbnail per
 * refunded item and the amount. The row button opens one of two detail activities, chosen by the
 * record's status code.
 */
package cc.mibevan.lizmarket.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMAfterSaleListBean;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.LMListResponse;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.activity.AfterSaleIngActivity;
import cc.mibevan.lizmarket.ui.activity.MerchantRefundActivity;
import cc.mibevan.lizmarket.utils.GlideUtil;
import cc.mibevan.lizmarket.utils.ViewUtil;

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
 * 申请售后
 */

@SuppressLint("ValidFragment")
public class ApplySalesReturnListFragment extends BaseFragment {

    CommonAdapter<LMAfterSaleListBean> adapter;
    private ListView listView;
    private List<LMAfterSaleListBean> itemList;
    private RelativeLayout emptyLayout;
    private SmartRefreshLayout refreshLayout;
    private int startPage = 0;
    /**
     * Next zero-based page to fetch; refresh resets it to 0 and each non-empty page sets it to
     * index + 1.
     */
    private int pageIndex = 0;
    String orderId;
    String purchaseInsId;
    int orderType;

    /**
     * mContext is used by the adapter and by API error handling, orderId is sent with both list
     * requests, and orderType selects the loader.
     */
    public ApplySalesReturnListFragment(Context mContext, String orderId, String purchaseInsId, int orderType) {
        this.mContext = mContext;
        this.orderId = orderId;
        this.purchaseInsId = purchaseInsId;
        this.orderType = orderType;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_apply_sales_return_refund;
    }

    @Override
    protected void initView(View contentView) {
        listView = (ListView) contentView.findViewById(R.id.after_sales_list);
        refreshLayout = (SmartRefreshLayout) contentView.findViewById(R.id.after_sales_sr);
        emptyLayout = (RelativeLayout) contentView.findViewById(R.id.apply_sales_return_empty_layout);

        initAdapter();
        setListeners();
    }

    /**
     * Switches between the placeholder and the list container; after each call exactly one of the
     * two is visible.
     */
    private void showEmpty(boolean isVis) {
        if (isVis) {
            emptyLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setListeners() {
        // Both listeners leave their indicators open; handleListResponse or the loaders'
        // handleError closes them when the request ends.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                pageIndex = 0;
                loadList(pageIndex);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadList(pageIndex);
            }
        });
    }

    /**
     * The progress shown here is dismissed by whichever callback ends the first request.
     */
    @Override
    protected void initData() {
        showProgress();
        loadList(pageIndex);
    }

    /**
     * orderType 0 loads agent refunds and 1 loads buyer refunds; any other value sends no request.
     */
    private void loadList(int index) {
        if (orderType == 0) {
            loadAgentRefundList(index);
        } else if (orderType == 1) {
            loadBuyerRefundList(index);
        }
    }

    /**
     * Fetches page index of size rows for orderId; a reply goes to the shared handleListResponse.
     */
    private void loadBuyerRefundList(final int index) {
        LMNetApiManager.getManager().apiRefundBuyerList(index, size, orderId, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError error, Object errorResponse) {
                handleError(request, error, (LMErrorResponse) errorResponse);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((LMListResponse) response);
            }

            public void handleResponse(LMListResponse<LMAfterSaleListBean> response) {
                handleListResponse(response, index);
            }

            // On failure, loaded rows stay and the placeholder appears only when none exist; then
            // progress and both indicators are closed.
            public void handleError(Request request, ApiError error, LMErrorResponse errorResponse) {
                if (itemList == null || itemList.size() <= 0) {
                    showEmpty(true);
                }
                dismissProgress();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                LMNetApiManager.getManager().handleApiError(mContext, error, errorResponse);
            }
        });
    }

    /**
     * Same flow as the buyer loader, but against the agent refund list.
     */
    private void loadAgentRefundList(final int index) {
        LMNetApiManager.getManager().apiRefundAgentList(index, size, orderId, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError error, Object errorResponse) {
                handleError(request, error, (LMErrorResponse) errorResponse);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((LMListResponse) response);
            }

            public void handleResponse(LMListResponse<LMAfterSaleListBean> response) {
                handleListResponse(response, index);
            }

            public void handleError(Request request, ApiError error, LMErrorResponse errorResponse) {
                if (itemList == null || itemList.size() <= 0) {
                    showEmpty(true);
                }
                dismissProgress();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                LMNetApiManager.getManager().handleApiError(mContext, error, errorResponse);
            }
        });
    }

    /**
     * Closes the progress and both indicators before any branch runs, so none of them stays open
     * after a reply.
     */
    private void handleListResponse(LMListResponse<LMAfterSaleListBean> response, int index) {
        dismissProgress();
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadmore();
        if (response != null && "100".equals(response.getResultCode())) {
            if (null != response.getResultContent() && response.getResultContent().size() > 0) {
                showEmpty(false);
                if (index == 0) {
                    itemList.clear();
                    // A fresh first page turns load more back on, since an earlier last page may
                    // have switched it off.
                    refreshLayout.setEnableLoadmore(true);
                }
                itemList.addAll(response.getResultContent());
                adapter.notifyDataSetChanged();
                // Example: index 1 with size 10 sets pageIndex to 2; with 18 total records, 20 >=
                // 18 disables load more. Without page info, the setting is left as it is.
                pageIndex = index + 1;
                if (null != response.getPageInfo() &&
                        pageIndex * size >= response.getPageInfo().getTotalRecords()) {
                    refreshLayout.setEnableLoadmore(false);
                }
            } else {
                // An empty first page clears the list. The empty layout shows only when no rows
                // remain.
                if (index == 0 && itemList != null) {
                    itemList.clear();
                    adapter.notifyDataSetChanged();
                }
                if (itemList == null || itemList.size() <= 0) {
                    showEmpty(true);
                }
            }
        } else {
            // A null response or a code other than "100" keeps the rows already shown and shows
            // the placeholder only when there are none.
            if (itemList == null || itemList.size() <= 0) {
                showEmpty(true);
            }
            LMNetApiManager.getManager().handleApiResponseError(mContext, response);
        }
    }

    private void initAdapter() {
        itemList = new ArrayList<>();
        adapter = new CommonAdapter<LMAfterSaleListBean>(mContext, R.layout.item_after_sales, itemList) {
            @Override
            protected void convert(ViewHolder holder, LMAfterSaleListBean saleBean, int position) {
                bindItem(holder, saleBean, position);
            }

            // Reads item fields directly, so each bound item must be non-null.
            protected void bindItem(ViewHolder viewHolder, final LMAfterSaleListBean item, final int position) {
                viewHolder.setText(R.id.item_after_sales_state, item.getStatusValue());

                ImageView img = viewHolder.getView(R.id.item_after_sales_head_img);
                // An empty logo path falls back to the default profile picture, so a recycled row
                // does not keep the previous logo.
                if (!TextUtils.isEmpty(item.getLogoPath())) {
                    GlideUtil.load(mContext, item.getLogoPath(), img, null);
                } else {
                    img.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.pic_me_profile_defult));
                }

                viewHolder.setText(R.id.item_after_sales_user_name, item.getUserName());
                viewHolder.setText(R.id.item_after_sales_order_no, getString(R.string.str_order_no) + item.getOrderNo());

                LinearLayout imgLayout = (LinearLayout) viewHolder.getView(R.id.item_after_sales_img_layout);
                // Rows are recycled, so old thumbnails are removed first; then one 65dp square
                // image with a 10dp right margin is added for each refund order item.
                imgLayout.removeAllViews();
                for (int i = 0; i < item.getRefundOrderItem().size(); i++) {
                    ImageView skuImg = new ImageView(mContext);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewUtil.dp2px(mContext, 65f),
                            ViewUtil.dp2px(mContext, 65f));
                    lp.setMargins(0, 0, ViewUtil.dp2px(mContext, 10f), 0);
                    skuImg.setLayoutParams(lp);
                    GlideUtil.load(mContext, item.getRefundOrderItem().get(i).getSkuPic(), skuImg, null);
                    imgLayout.addView(skuImg);
                }

                viewHolder.setText(R.id.item_after_sales_refund_amount, item.getRefundAmount());

                TextView btn = viewHolder.getView(R.id.item_after_sales_revocation_btn);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Status 0 to 4, 10 and 12 open AfterSaleIngActivity, and 5 to 9 and 11
                        // open MerchantRefundActivity; any other status does nothing. Both
                        // activities receive the record id.
                        int state = item.getStatus();
                        switch (state) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 10:
                            case 12:
                                startActivity(AfterSaleIngActivity.startAction(mContext, item.getId()));
                                break;
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 11:
                                startActivity(MerchantRefundActivity.startAction(mContext, item.getId()));
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }

}
