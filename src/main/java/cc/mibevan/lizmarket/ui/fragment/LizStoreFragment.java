/*
 * Shows a seller's store dashboard: the store logo and name, today's and lifetime sales figures,
 * and count badges for unpaid, undelivered and delivered orders. Taps on the cards and tool items
 * open the matching activities. Views are bound once in initView, and initData fills the logo and
 * name from the cached store data. Each onMyResume either fetches fresh figures through the
 * network manager and writes them back into the shared net-data cache (when a login token exists),
 * or resets every field to placeholders. Two pre-draw listeners measure the scroll view and its
 * content, so scrolling fades the toolbar background in over a fixed distance.
 */
package cc.mibevan.lizmarket.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMLizStorePreviewBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.activity.ApplySalesReturnListActivity;
import cc.mibevan.lizmarket.ui.activity.CustomerManageActivity;
import cc.mibevan.lizmarket.ui.activity.FundActivity;
import cc.mibevan.lizmarket.ui.activity.GroupBuyOrderListActivity;
import cc.mibevan.lizmarket.ui.activity.LoginActivity;
import cc.mibevan.lizmarket.ui.activity.MyStoreActivity;
import cc.mibevan.lizmarket.ui.activity.MyStoreEditActivity;
import cc.mibevan.lizmarket.ui.activity.OrderListActivity;
import cc.mibevan.lizmarket.ui.activity.QueryDeliveryActivity;
import cc.mibevan.lizmarket.ui.view.CornerBadgeViewController;
import cc.mibevan.lizmarket.ui.widgets.CircleImageView;
import cc.mibevan.lizmarket.ui.widgets.LMScrollView;
import cc.mibevan.lizmarket.ui.widgets.OnScrollListener;
import cc.mibevan.lizmarket.utils.BaseUtil;
import cc.mibevan.lizmarket.utils.GlideUtil;
import cc.mibevan.lizmarket.utils.JLog;
import cc.mibevan.lizmarket.utils.ToastUtil;
import cc.mibevan.lizmarket.utils.ViewUtil;

import com.bumptech.glide.request.RequestOptions;

import okhttp3.Request;

public class LizStoreFragment extends BaseFragment implements View.OnClickListener {

    private LMScrollView scrollView;
    private ViewGroup scrollContentLayout;
    private ViewGroup toolbar;
    private ViewGroup myStoreContentLayout;

    /**
     * Scroll distance in pixels over which the toolbar goes from transparent to opaque. It stays 0
     * until both heights below are known, and the scroll listener does nothing while it is 0.
     */
    private int hideHeaderEdge;
    /**
     * Heights captured by the pre-draw listeners; 0 means not yet measured.
     */
    private int scrollViewHeight;
    private int scrollContentHeight;

    //透视度最小值
    private int minHeaderAlpha = 100;

    private TextView todaySaleroomTxt;
    private TextView totalDealPieceTxt; // 总成交笔数
    private TextView totalSaleroomTxt; // 总销售额
    private TextView totalBrokerageTxt; // 总佣金

    private CircleImageView myStoreLogoImg;
    private TextView myStoreNameTxt;

    private RelativeLayout unpaidIconLayout;
    private RelativeLayout undeliveriedIconLayout;
    private RelativeLayout deliveriedIconLayout;

    /**
     * Each controller wraps one order-status icon layout and draws a count badge on it. They are
     * created in initView and updated on each successful store query or logged-out resume.
     */
    private CornerBadgeViewController<RelativeLayout> unpaidBadge;
    private CornerBadgeViewController<RelativeLayout> undeliveriedBadge;
    private CornerBadgeViewController<RelativeLayout> deliveriedBadge;

    /**
     * Both managers are assigned in initData. onMyResume and onClick dereference cacheManager, so
     * they rely on initData having run first.
     */
    private LMNetApiManager netApiManager;
    private LMCacheManager cacheManager;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_liz_store;
    }

    @Override
    protected void initView(View contentView) {
        toolbar = contentView.findViewById(R.id.liz_store_toolbar);
        // The toolbar starts fully transparent; the scroll listener raises the alpha as the page
        // scrolls.
        toolbar.getBackground().setAlpha(0);
        addStatusBarHeight2Toolbar(toolbar);

        scrollView = contentView.findViewById(R.id.liz_store_scrollview);
        scrollContentLayout = contentView.findViewById(R.id.liz_store_scrollview_content_layout);

        scrollView.setOnScrollListener(scrollListener);
        // Both listeners stay registered and run before every frame, and returning true lets the
        // frame draw. Whichever height arrives last lets calculateHideHeaderEdge compute the edge,
        // and that method's own guard keeps later frames from recomputing it.
        scrollContentLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                scrollContentHeight = scrollContentLayout.getHeight(); //获取contentView的高度
                calculateHideHeaderEdge();
                return true;
            }
        });

        scrollView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                scrollViewHeight = scrollView.getHeight(); //获取scrollView的高度
                calculateHideHeaderEdge();
                return true;
            }
        });
        // Every clickable region routes to onClick, which switches on the view id; ids with no
        // matching case there fall through to default and do nothing.
        myStoreContentLayout = contentView.findViewById(R.id.liz_store_my_store_content_layout);
        myStoreContentLayout.setOnClickListener(this);
        contentView.findViewById(R.id.liz_store_today_sale_card_layout).setOnClickListener(this);
        contentView.findViewById(R.id.liz_store_order_manage_content_layout).setOnClickListener(this);
        contentView.findViewById(R.id.liz_store_order_unpaid_layout).setOnClickListener(this); // 待付款
        contentView.findViewById(R.id.liz_store_order_undeliveried_layout).setOnClickListener(this); // 待发货
        contentView.findViewById(R.id.liz_store_order_deliveried_layout).setOnClickListener(this); // 配送中
        contentView.findViewById(R.id.liz_store_order_all_layout).setOnClickListener(this); // 全部订单

        contentView.findViewById(R.id.item_liz_store_lnktools_fund).setOnClickListener(this); // 资金
        contentView.findViewById(R.id.item_liz_store_lnktools_customer_manage).setOnClickListener(this); // 客户管理
        contentView.findViewById(R.id.item_liz_store_query_deliveries).setOnClickListener(this); // 物流查询
        contentView.findViewById(R.id.item_liz_store_lnktools_liz_college).setOnClickListener(this); // LIZ学院
        contentView.findViewById(R.id.item_liz_store_lnktools_store_info).setOnClickListener(this); // 店铺信息
        contentView.findViewById(R.id.item_liz_store_lnktools_group_buy_order).setOnClickListener(this); // 拼购订单
        contentView.findViewById(R.id.item_liz_store_lnktools_business_adviser).setOnClickListener(this); // 业务顾问

        // The order-management title text opens the order list with status 0.
        contentView.findViewById(R.id.liz_store_order_manage_txt).setOnClickListener(this);

        todaySaleroomTxt = contentView.findViewById(R.id.liz_store_today_saleroom);
        totalDealPieceTxt = contentView.findViewById(R.id.liz_store_total_deal_piece_txt);
        totalSaleroomTxt = contentView.findViewById(R.id.liz_store_total_saleroom_txt);
        totalBrokerageTxt = contentView.findViewById(R.id.liz_store_total_brokerage_txt);
        myStoreLogoImg = contentView.findViewById(R.id.liz_store_my_store_logo_img);
        myStoreNameTxt = contentView.findViewById(R.id.liz_store_my_store_name_txt);

        unpaidIconLayout = contentView.findViewById(R.id.liz_store_order_unpaid_icon_layout);
        undeliveriedIconLayout = contentView.findViewById(R.id.liz_store_order_undeliveried_icon_layout);
        deliveriedIconLayout = contentView.findViewById(R.id.liz_store_order_deliveried_icon_layout);

        // Each badge gets its own freshly inflated count view with no parent, passed together with
        // the id of the text view inside it that shows the number. Inflating once per badge keeps
        // the three views separate instances.
        unpaidBadge = new CornerBadgeViewController<>(unpaidIconLayout);
        unpaidBadge.setCornerBadgeCount(LayoutInflater.from(mContext).inflate(R.layout.layout_corner_badge_count_with_white_stroke_small, null), R.id.txt_corner_badge_count);

        undeliveriedBadge = new CornerBadgeViewController<>(undeliveriedIconLayout);
        undeliveriedBadge.setCornerBadgeCount(LayoutInflater.from(mContext).inflate(R.layout.layout_corner_badge_count_with_white_stroke_small, null), R.id.txt_corner_badge_count);

        deliveriedBadge = new CornerBadgeViewController<>(deliveriedIconLayout);
        deliveriedBadge.setCornerBadgeCount(LayoutInflater.from(mContext).inflate(R.layout.layout_corner_badge_count_with_white_stroke_small, null), R.id.txt_corner_badge_count);
    }

    @Override
    protected void initData() {
        netApiManager = LMNetApiManager.getManager();
        cacheManager = LMCacheManager.getCache();
        // Shows the last store preview saved by onMyResume, so the logo and name appear before the
        // network reply; the sales figures keep their layout text until then.
        LMLizStorePreviewBean cacheLizStoreInfoBean = cacheManager.getNetDataCache().getLizStorePreviewBean();
        if(null != cacheLizStoreInfoBean) {
            // The logo loads only for a non-empty URL; the placeholder covers the time until the
            // image arrives.
            if(!TextUtils.isEmpty(cacheLizStoreInfoBean.getStoreLogo())) {
                GlideUtil.load(mContext, cacheLizStoreInfoBean.getStoreLogo(), myStoreLogoImg, new RequestOptions().placeholder(R.drawable.pic_default_square));
            }
            myStoreNameTxt.setText(cacheLizStoreInfoBean.getStoreName());
        }
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();
        // The store is only queried when a login token exists; otherwise the else branch below
        // blanks every figure and badge and asks the user to log in.
        if(cacheManager.getUserInfo().isTokenExistent()) {
            netApiManager.apiQueryLizStoreInfo(new CommonHttpCallback() {
                @Override
                public void onError(Request request, ApiError error, Object response) {
                    handleErrorResponse(request, error, (LMErrorResponse) response);
                }

                @Override
                public void onResponse(Object response) {
                    handleContentResponse((LMContentResponse<LMLizStorePreviewBean>) response);
                }

                public void handleContentResponse(LMContentResponse<LMLizStorePreviewBean> lmContentResponse) {
                    // Result code "100" is the success case. A null response or any other code
                    // goes to handleApiResponseError and leaves the screen as it was.
                    if(null != lmContentResponse && TextUtils.equals("100", lmContentResponse.getResultCode())) {
                        LMLizStorePreviewBean lizStoreInfoBean = lmContentResponse.getResultContent();
                        if(null != lizStoreInfoBean) {
                            // Saves the fresh preview so that initData can show the logo and name
                            // from it.
                            cacheManager.getNetDataCache().setLizStorePreviewBean(lizStoreInfoBean);
                            // 更新界面
                            todaySaleroomTxt.setText(BaseUtil.formatAmountYuanStringWithThousands(lizStoreInfoBean.getTodaySale()));
                            totalDealPieceTxt.setText(String.valueOf(lizStoreInfoBean.getTotalQuantity()));
                            // Both lifetime totals get a "￥ " prefix, unlike today's sale above,
                            // which is formatted the same way with thousands separators but has no
                            // prefix.
                            totalSaleroomTxt.setText("￥ " + BaseUtil.formatAmountYuanStringWithThousands(lizStoreInfoBean.getTotalSale()));
                            totalBrokerageTxt.setText("￥ " + BaseUtil.formatAmountYuanStringWithThousands(lizStoreInfoBean.getTotalCashBack()));

                            // Each status count shows a badge only when it is positive, with 99
                            // passed as the second argument. Zero or negative counts remove the
                            // badge, so a number from an earlier resume does not linger.
                            if(0 < lizStoreInfoBean.getUnpaid()) {
                                unpaidBadge.showCountBadge(lizStoreInfoBean.getUnpaid(), 99);
                            } else {
                                unpaidBadge.dismissCountBadge();
                            }
                            if(0 < lizStoreInfoBean.getUndelivered()) {
                                undeliveriedBadge.showCountBadge(lizStoreInfoBean.getUndelivered(), 99);
                            } else {
                                undeliveriedBadge.dismissCountBadge();
                            }
                            if(0 < lizStoreInfoBean.getDelivered()) {
                                deliveriedBadge.showCountBadge(lizStoreInfoBean.getDelivered(), 99);
                            } else {
                                deliveriedBadge.dismissCountBadge();
                            }

                            // A failure while starting the logo load is swallowed so that the
                            // store name below is still set.
                            try {
                                if(! TextUtils.isEmpty(lizStoreInfoBean.getStoreLogo())) {
                                    GlideUtil.load(mContext, lizStoreInfoBean.getStoreLogo(), myStoreLogoImg, new RequestOptions().placeholder(R.drawable.pic_default_square));
                                }
                            }catch (Exception e) {
                            }
                            myStoreNameTxt.setText(lizStoreInfoBean.getStoreName());
                        }
                    } else {
                        netApiManager.handleApiResponseError(mContext, lmContentResponse);
                    }
                }

                // Network-level failures are handed to the manager's generic handler; the
                // displayed figures are not touched.
                public void handleErrorResponse(Request request, ApiError error, LMErrorResponse lmErrorResponse) {
                    netApiManager.handleApiError(mContext, error, lmErrorResponse);
                }
            });
        } else {
            // Placeholders for the logged-out state replace any figures a previous logged-in
            // resume displayed.
            todaySaleroomTxt.setText("--.--");
            totalDealPieceTxt.setText("-");
            totalSaleroomTxt.setText("￥ --.--");
            totalBrokerageTxt.setText("￥ --.--");
            myStoreLogoImg.setImageResource(R.drawable.ic_lizstore_mystore_defult);
            myStoreNameTxt.setText(R.string.str_default_store_name);
            unpaidBadge.dismissCountBadge();
            deliveriedBadge.dismissCountBadge();
            undeliveriedBadge.dismissCountBadge();
            ToastUtil.showCenter(mContext, getString(R.string.str_please_login_first));
        }
    }

    /**
     * 计算滑动隐藏距离阈值
     */
    private synchronized void calculateHideHeaderEdge() {
        // Runs only once both heights are known and no positive edge exists yet. The edge is the
        // scrollable range capped at 100dp. For example, content 3000px, scroll view 1800px and
        // 100dp = 300px at density 3 give min(1200, 300) = 300. When the content is no taller than
        // the scroll view, the result is 0 or negative, so the guard lets later frames compute it
        // again.
        if(scrollViewHeight != 0 && scrollContentHeight != 0 && hideHeaderEdge <= 0) {
            hideHeaderEdge = Math.min(scrollContentHeight - scrollViewHeight, ViewUtil.dp2px(mContext, 100));
            JLog.T(TAG, "calculateEdge--->[HIDE_HEADER_EDGE_PX]: " + hideHeaderEdge + " [scrollViewHeight]: " + scrollViewHeight + " [scrollContentHeight]: " + scrollContentHeight);
        }
    }

    private OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // Scroll events are ignored until the edge has been computed.
            if(0 != hideHeaderEdge) {
                // The fraction of the edge scrolled is capped at 1. At exactly 0 the background is
                // fully transparent; any other value maps into minHeaderAlpha..255, so the alpha
                // jumps to at least 100 as soon as the page moves. For example, with edge 300 and
                // scrollY 150 the fraction is 0.5, giving 100 + (int)(155 × 0.5) = 177; scrollY
                // 600 caps at 1, giving 255.
                float alphaPercent = scrollY * 1.0f / hideHeaderEdge;
                alphaPercent = Math.min(alphaPercent, 1.0f);
                toolbar.getBackground().setAlpha(0 == alphaPercent ? 0 : minHeaderAlpha + (int)((255-minHeaderAlpha) * alphaPercent));
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_liz_store_lnktools_customer_manage:
                startActivity(new Intent(mContext, CustomerManageActivity.class));
                break;
            case R.id.item_liz_store_query_deliveries:
                startActivity(new Intent(mContext, QueryDeliveryActivity.class));
                break;
            case R.id.item_liz_store_lnktools_store_info:
                startActivity(new Intent(mContext, MyStoreEditActivity.class));
                break;
            case R.id.item_liz_store_lnktools_fund:
                startActivity(new Intent(mContext, FundActivity.class));
                break;
            case R.id.item_liz_store_lnktools_group_buy_order:
                startActivity(new Intent(mContext, GroupBuyOrderListActivity.class));
                break;
            case R.id.liz_store_my_store_content_layout:
                // The my-store page needs a login; without a token only a toast is shown.
                if(!cacheManager.getUserInfo().isTokenExistent()) {
                    ToastUtil.showCenter(mContext, getString(R.string.str_please_login_first));
                    return;
                }
                startActivity(new Intent(mContext, MyStoreActivity.class));
                break;
            case R.id.liz_store_order_unpaid_layout: // 待付款
                // OrderListActivity is started with status 1 for unpaid, 2 for undelivered and 5
                // for delivered, one per badge section. The second argument is 0 in every call
                // here.
                startActivity(OrderListActivity.startAction(mContext, 1, 0));
                break;
            case R.id.liz_store_order_undeliveried_layout: // 待发货
                startActivity(OrderListActivity.startAction(mContext, 2, 0));
                break;
            case R.id.liz_store_order_deliveried_layout: // 配送中
                startActivity(OrderListActivity.startAction(mContext, 5, 0));
                break;
            case R.id.liz_store_order_all_layout: // 全部订单
                // Reads the token through LMCacheManager.getCache() rather than the field.
                // Logged-out users are sent to LoginActivity instead of seeing a toast.
                if (LMCacheManager.getCache().getUserInfo().isTokenExistent()) {
                    startActivity(ApplySalesReturnListActivity.startAction(mContext, "", "", 0));
                } else {
                    startActivity(LoginActivity.startAction(mContext, null));
                }

                break;
            case R.id.liz_store_order_manage_txt: // 订单管理
                startActivity(OrderListActivity.startAction(mContext, 0, 0));
                break;
            default:
                break;
        }
    }
}
