/*
 * Lists group-buy orders of one type, fixed by the constructor, with paging by load-more only.
 * initView finds the views, builds the adapter around the items list and registers the load-more
 * listener. initData shows the activity's progress indicator and calls loadOrders, which fetches
 * page page and, on success, appends to items, increments page and stops load-more once the
 * server's total is reached. Each row shows the first SKU of the order, its labels, its prices,
 * its commission and a status text, and has buttons that open order details or group-buy details.
 */
package cc.mibevan.lizmarket.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMOrderBean;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.LMListResponse;
import cc.mibevan.lizmarket.module.AppEnvironmentControler;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.activity.BaseActivity;
import cc.mibevan.lizmarket.ui.activity.GroupBuyDetailActivity;
import cc.mibevan.lizmarket.ui.activity.H5Activity;
import cc.mibevan.lizmarket.ui.activity.OrderDetailsActivity;
import cc.mibevan.lizmarket.utils.GlideUtil;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 拼团订单 fragment
 *
 */
@SuppressLint("ValidFragment")
public class GroupBuyOrderListFragment extends BaseFragment {

    /**
     * 订单类型
     */
    private int type;

    /**
     * 当前界面所属的activity
     */
    private BaseActivity activity;

    /**
     * 上下文
     */
    private Context context;

    /**
     * 数据源
     */
    private List<LMOrderBean> items;

    /**
     * 分页加载的页码
     */
    private int page = 0;

    /**
     * 订单列表 listview
     */
    private ListView listView;

    /**
     * 刷新控件 SmartRefreshLayout
     */
    private SmartRefreshLayout refreshLayout;

    /**
     * 空数据layout
     */
    private LinearLayout emptyLayout;

    /**
     * The empty-state text; tapping it opens the group-buy web page.
     */
    private TextView emptyText;

    // -----------------构造方法------------------------------

    public GroupBuyOrderListFragment(Context context, int type) {
        // The context is also cast to BaseActivity, so a context that is not a BaseActivity throws
        // ClassCastException here.
        this.context = context;
        this.activity = (BaseActivity) context;
        this.type = type;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_group_buy_order_list;
    }

    @Override
    protected void initData() {
        // The progress indicator is shown only here; both callbacks dismiss it, including after a
        // load-more.
        activity.showProgress();
        loadOrders();
    }

    @Override
    protected void initView(View contentView) {
        listView = (ListView) contentView.findViewById(R.id.group_buy_order_lv);
        refreshLayout = (SmartRefreshLayout) contentView.findViewById(R.id.group_buy_order_srl);
        emptyLayout = (LinearLayout) contentView.findViewById(R.id.group_buy_order_empty_layout);
        emptyText = (TextView) contentView.findViewById(R.id.product_list_empty_text);

        emptyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到H5 拼团页面
                startActivity(H5Activity.startAction(context, AppEnvironmentControler.getControler().getBaseWebViewUrl() + "TeamWork"));
                activity.finish();
            }
        });

        initAdapter();

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                //保留原来页的数据
                loadOrders();
            }
        });
    }

    /**
     * 显示空view 并隐藏刷新控件
     *
     * @param isShow 空view显示状态
     */
    private void showEmptyLayout(boolean isShow) {
        if (isShow) {
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /*
   adapter
   */
    CommonAdapter<LMOrderBean> adapter;

    /**
     * Creates items here, so items is null until this runs; the adapter holds this same list,
     * which loadOrders fills in place.
     */
    private void initAdapter() {
        items = new ArrayList<>();
        adapter = new CommonAdapter<LMOrderBean>(context, R.layout.item_group_buy_order, items) {
            @Override
            protected void convert(ViewHolder viewHolder, LMOrderBean item, int position) {
                bindItem(viewHolder, item, position);
            }

            protected void bindItem(ViewHolder viewHolder, LMOrderBean item, int position) {
                if (item != null) {
                    //拼团详情
                    TextView tv = viewHolder.getView(R.id.item_group_buy_mark_price);
                    ImageView img = viewHolder.getView(R.id.item_group_buy_img);
                    //加删除线
                    tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    //设置信息
                    if (item.getItems() != null && item.getItems().size() > 0) {
                        LMOrderBean.ItemsBean itemsBean = item.getItems().get(0);
                        GlideUtil.load(mContext, itemsBean.getSkuPic(), img, null);
                        viewHolder.setText(R.id.item_group_buy_sku_name, itemsBean.getSkuName());

                        //标签TagView
                        TagFlowLayout flowLayout = viewHolder.getView(R.id.tem_group_buy_fl);

                        if (itemsBean.getLabels() != null && itemsBean.getLabels().size() > 0) {
                            flowLayout.setAdapter(new TagAdapter<LMOrderBean.LabelsBean>(itemsBean.getLabels()) {
                                @Override
                                public View getView(com.zhy.view.flowlayout.FlowLayout parent, int position, LMOrderBean.LabelsBean labelsBean) {
                                    return createTagView(parent, position, labelsBean);
                                }

                                /**
                                 *  标签TagView
                                 */
                                public View createTagView(com.zhy.view.flowlayout.FlowLayout parent, int position, LMOrderBean.LabelsBean labelsBean) {
                                    TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_group_buy_lables_tag, parent, false);
                                    tv.setText(labelsBean.getDisplayValue());
                                    return tv;
                                }
                            });
                        } else {
                            // Rows are reused by the ListView, so clearing the tag layout keeps an
                            // earlier order's labels from showing on an order that has none.
                            flowLayout.removeAllViews();
                        }
                        tv.setText("单买价￥" + itemsBean.getMarketPrice());
                        viewHolder.setText(R.id.item_group_buy_retail_price, "拼团价￥" + itemsBean.getRetailPrice());
                    }
                    //预赚金额
                    viewHolder.setText(R.id.item_group_buy_earn_price, item.getAgentTotalCommission());

                    //详情按钮
                    viewHolder.setOnClickListener(R.id.item_group_buy_order_detail_btn, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //跳转到订单详情
                            Intent it;
                            // Maps the list type to the detail screen's order type: type 7 gives
                            // 0, type 6 gives 1, and any other type falls back to 0.
                            int orderType = 0;
                            if (type == 7) {
                                orderType = 0;
                            } else if (type == 6) {
                                orderType = 1;
                            }
                            it = OrderDetailsActivity.startAction(mContext, item.getPurchaseInsId(), item.getOrderId(), orderType, OrderDetailsActivity.JUMP_TYPE_GROUP_BUY, item.getActivityInstanceId());

                            startActivity(it);
                        }
                    });

                    viewHolder.setOnClickListener(R.id.item_group_buy_group_buy_detail_btn, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //跳转到拼团详情页面，拼团失败时不跳转
                            if (item.getOrderStatus() != 9) {
                                startActivity(GroupBuyDetailActivity.startAction(mContext, item.getActivityInstanceId()));
                            }

                        }
                    });

                    //拼团状态
                    switch (item.getOrderStatus()) {
                        case 1:
                            //待付款
                            viewHolder.setText(R.id.item_group_buy_state, mContext.getString(R.string.str_unpaid));
                            break;
                        case 2:
                            //待发货
                            viewHolder.setText(R.id.item_group_buy_state, mContext.getString(R.string.str_undelivered));
                            break;
                        case 3:
                            //已关闭
                            viewHolder.setText(R.id.item_group_buy_state, mContext.getString(R.string.str_closed));
                            break;
                        case 4:
                            //已关闭
                            viewHolder.setText(R.id.item_group_buy_state, mContext.getString(R.string.str_closed));
                            break;
                        case 5:
                            //已配送
                            viewHolder.setText(R.id.item_group_buy_state, mContext.getString(R.string.str_delivered));
                            break;
                        case 6:
                            //待评价
                            viewHolder.setText(R.id.item_group_buy_state, mContext.getString(R.string.str_wait_evaluate));
                            break;
                        case 7:
                            //已结束
                            viewHolder.setText(R.id.item_group_buy_state, mContext.getString(R.string.str_end));
                            break;
                        case 8:
                            //拼团进行中
                            viewHolder.setText(R.id.item_group_buy_state, mContext.getString(R.string.str_group_buy_ing));
                            break;
                        case 9:
                            //拼团失败
                            viewHolder.setText(R.id.item_group_buy_state, mContext.getString(R.string.str_group_buy_defeated));
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * 加载拼团订单
     */
    private void loadOrders() {
        // Sends the list type, the current page and the page size size; the result is handled by
        // handleSuccess or handleFailure below.
        LMNetApiManager.getManager().apiLoadTeamBuyOrders(type, page, size, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError e, Object response) {
                handleFailure(request, e, (LMErrorResponse) response);
            }

            @Override
            public void onResponse(Object response) {
                handleSuccess((LMListResponse) response);
            }

            /**
             * 请求成功的处理方法
             * @param response
             */
            public void handleSuccess(LMListResponse<LMOrderBean> response) {
                activity.dismissProgress();
                refreshLayout.finishLoadmore();
                // Only result code "100" is success; anything else shows the empty view if nothing
                // is loaded yet and passes the response to the shared error handler.
                if (response != null && "100".equals(response.getResultCode())) {
                    List<LMOrderBean> list = response.getResultContent();
                    if (list != null && list.size() > 0) {
                        showEmptyLayout(false);
                        //刷新的时候 先清除原有数据
                        if (page == 0) {
                            items.clear();
                        }
                        items.addAll(response.getResultContent());
                        adapter.notifyDataSetChanged();

                        // Worked example: with a page size of 10 and totalRecords 25, the third
                        // page makes page 3, and 3 * 10 = 30 >= 25, so load-more is turned off;
                        // nothing in this class turns it back on.
                        page++;

                        //判断是否需要继续分页加载
                        if (response.getPageInfo() != null) {
                            if (page * size >= response.getPageInfo().getTotalRecords()) {
                                refreshLayout.setEnableLoadmore(false);
                            }
                        }
                    } else {
                        // An empty page leaves page unchanged and load-more enabled, and shows the
                        // empty view only if no rows were loaded before.
                        if (items == null || items.size() <= 0) {
                            showEmptyLayout(true);
                        }
                    }
                } else {
                    if (items == null || items.size() <= 0) {
                        showEmptyLayout(true);
                    }
                    LMNetApiManager.getManager().handleApiResponseError(context, response);
                }

            }

            public void handleFailure(Request request, ApiError error, LMErrorResponse response) {
                activity.dismissProgress();
                // Passing false ends the load-more animation as failed, and the rows already
                // loaded stay on screen.
                refreshLayout.finishLoadmore(false);
                LMNetApiManager.getManager().handleApiError(context, error, response);
            }
        });
    }
}
