/*
 * Builds the market home screen from a server-configured list of home components (banner, entrance
 * grid with sale totals, one-plus-two activity tiles with a countdown, horizontal recommendations,
 * a link list and a toolbar tip icon), placed above a paged product grid. Cached home data is
 * sorted on a background thread and rendered first. A pull-to-refresh then asks the server whether
 * the cached md5 is current. A stale version reloads components and the first goods page together,
 * and two flags decide when the refresh indicator closes. A current version reloads only sale
 * totals and goods.
 */
package cc.mibevan.lizmarket.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMEntranceLinkBean;
import cc.mibevan.lizmarket.bean.LMHomeBean;
import cc.mibevan.lizmarket.bean.LMHomeDataBean;
import cc.mibevan.lizmarket.bean.LMHomeSaleBean;
import cc.mibevan.lizmarket.bean.LMHotActivityLinkBean;
import cc.mibevan.lizmarket.bean.LMLinkBean;
import cc.mibevan.lizmarket.bean.LMLinkItemBean;
import cc.mibevan.lizmarket.bean.LMMoreLinkBean;
import cc.mibevan.lizmarket.bean.LMProductBean;
import cc.mibevan.lizmarket.bean.LMProductLinkBean;
import cc.mibevan.lizmarket.bean.LMTipsLinkBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.LMListResponse;
import cc.mibevan.lizmarket.bean.net.request.LMGoodsRequest;
import cc.mibevan.lizmarket.module.data.LMConstants;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.module.route.LMRouteManager;
import cc.mibevan.lizmarket.module.tools.LMSortTools;
import cc.mibevan.lizmarket.ui.activity.CategoryActivity;
import cc.mibevan.lizmarket.ui.activity.LoginActivity;
import cc.mibevan.lizmarket.ui.activity.NotificationListActivity;
import cc.mibevan.lizmarket.ui.activity.ProductDetailActivity;
import cc.mibevan.lizmarket.ui.view.CornerBadgeViewController;
import cc.mibevan.lizmarket.ui.view.LMHomeComponent;
import cc.mibevan.lizmarket.ui.view.NetworkImageHolderView;
import cc.mibevan.lizmarket.ui.widgets.LMGridView;
import cc.mibevan.lizmarket.ui.widgets.LMListView;
import cc.mibevan.lizmarket.ui.widgets.LMRefreshHeader;
import cc.mibevan.lizmarket.utils.DateUtil;
import cc.mibevan.lizmarket.utils.GlideUtil;
import cc.mibevan.lizmarket.utils.ViewUtil;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Request;

/**
 * Home tab fragment that serves as its own listener for toolbar clicks, product grid item clicks,
 * banner item clicks, and the refresh and load-more gestures of the SmartRefreshLayout.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, OnItemClickListener, OnRefreshLoadmoreListener {
    private SmartRefreshLayout refreshLayout;
    private ScrollView componentScrollView;
    private LinearLayout componentLayout, componentContentLayout;
    private TextView categoryTxt;
    private LinearLayout messageLayout;
    private RelativeLayout messageIconLayout;
    /**
     * Wraps the message icon layout and shows or hides the unread notification count badge on it.
     */
    private CornerBadgeViewController<RelativeLayout> cornerBadgeController;
    /**
     * Tip icon driven by a type 5 home bean. Renders where no type 5 bean appears leave its
     * visibility and click listener as they were.
     */
    private ImageView tipsImg;

    private ViewGroup everydayNewLayout;
    private LMGridView everydayNewGridView;
    private CommonAdapter<LMProductBean> productAdapter;
    /**
     * Backing list of productAdapter, which was built with this list. It is cleared and refilled
     * for the first page and appended to on load more, never reassigned.
     */
    private List<LMProductBean> products;
    private LMNetApiManager netApiManager;
    private LMCacheManager cacheManager;
    /**
     * Components that passed their add method during the current render, in data order. Its size
     * also decides whether the next component gets a top margin.
     */
    private List<LMHomeComponent> components;
    private Handler mainHandler;
    /**
     * At most one countdown runs through this field. The running thread is interrupted before a
     * new one is assigned and in onDestroy.
     */
    private Thread countDownThread;
    /**
     * Sale total views of the most recently rendered entrance component. They stay null until one
     * is rendered, which is why loadSaleData checks them.
     */
    private TextView todaySaleTxt, totalSaleTxt;

    /**
     * Starts as the cached home data and is replaced by each successful, non-null home page
     * response. Its md5 drives the version check in onRefresh, and the identity of its data list
     * guards the initial cached render.
     */
    private LMHomeDataBean homeData;

    /**
     * Set when the home page request and the first goods request finish, in success or failure.
     * loadHomePage closes the refresh indicator only once both are true.
     */
    private boolean homeDataLoaded = false, goodsLoaded = false;

    /**
     * currentPage is the zero-based index of the last requested goods page, and totalPage comes
     * from the last successful page info. While both are 0, the check 0 < -1 keeps load-more
     * disabled.
     */
    private int currentPage = 0, totalPage = 0;
    private final int pageSize = 10;

    /**
     * loginResultReceived becomes true when the login activity returns with any result code.
     * autoRefreshed limits the automatic refresh to once per fragment instance.
     */
    private boolean loginResultReceived = false, autoRefreshed = false;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView(View contentView) {
        // Main-looper handler used to bring background sorts and the delayed scroll back onto the
        // UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
        ViewGroup home_page_toolbar = (ViewGroup) contentView.findViewById(R.id.home_page_toolbar);
        home_page_toolbar.setBackgroundResource(R.drawable.shape_bg_primary_gradient);
        addStatusBarHeight2Toolbar(home_page_toolbar);

        refreshLayout = (SmartRefreshLayout) contentView.findViewById(R.id.fragment_home_refreshLayout);
        componentScrollView = (ScrollView) contentView.findViewById(R.id.fragment_home_component_scrollview);
        componentLayout = (LinearLayout) contentView.findViewById(R.id.fragment_home_component_layout);
        componentContentLayout = (LinearLayout) contentView.findViewById(R.id.fragment_home_component_content_layout);

        LMRefreshHeader header = new LMRefreshHeader(mContext);
        refreshLayout.setRefreshHeader(header, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This fragment receives both pull-to-refresh (onRefresh) and load-more (onLoadmore)
        // callbacks.
        refreshLayout.setOnRefreshLoadmoreListener(this);

        everydayNewLayout = (ViewGroup) contentView.findViewById(R.id.home_page_item_everyday_new_layout);
        everydayNewGridView = (LMGridView) contentView.findViewById(R.id.home_page_item_everyday_new_gridview);

        products = new ArrayList<>();
        final int width = ViewUtil.getScreenWidth(mContext);
        // Two columns share the screen width minus 34 dp. For example, if the dp conversion gives
        // 102 px on a 1080 px screen, each image is (1080 - 102) / 2 = 489 px square.
        final int imgWidth = (width - ViewUtil.dp2px(mContext, 34)) / 2;
        productAdapter = new CommonAdapter<LMProductBean>(mContext, R.layout.item_product_gridview_col2, products) {
            @Override
            protected void convert(ViewHolder holder, LMProductBean item, int position) {
                bindProductItem(holder, item, position);
            }

            protected void bindProductItem(ViewHolder holder, LMProductBean item, int position) {
                String coverPhoto = item.getCoverPhoto();
                ImageView imageView = holder.getView(R.id.product_gridview_col2_pic);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                // Width and height are forced to the same computed value so every grid image is
                // square, whatever the layout file declares.
                lp.width = imgWidth;
                lp.height = imgWidth;
                imageView.setLayoutParams(lp);
                if (!TextUtils.isEmpty(coverPhoto)) {
                    GlideUtil.load(mContext, coverPhoto, imageView, new RequestOptions().placeholder(R.drawable.pic_default_square));
                }
                holder.setVisible(R.id.product_gridview_col2_abroad, item.isAbroadFlag());
                // When the abroad marker is made visible, the title is indented by five tab
                // characters. Without the flag the name is shown unchanged.
                holder.setText(R.id.product_gridview_col2_title, item.isAbroadFlag() ? "\t\t\t\t\t" + item.getName() : item.getName());
                holder.setText(R.id.product_gridview_col2_price, item.getShowPrice());
                // The commission row is hidden when the earn price is empty. The text is still
                // set, so a recycled row never keeps an old value.
                holder.setVisible(R.id.product_gridview_col2_commission_layout, !TextUtils.isEmpty(item.getEarnPrice()));
                holder.setText(R.id.product_gridview_col2_commission, item.getEarnPrice());
            }
        };
        everydayNewGridView.setAdapter(productAdapter);
        everydayNewGridView.setOnItemClickListener(this);

        categoryTxt = (TextView) contentView.findViewById(R.id.home_page_toolbar_category_txt);
        categoryTxt.setOnClickListener(this);
        messageLayout = (LinearLayout) contentView.findViewById(R.id.home_page_toolbar_message_layout);
        messageLayout.setOnClickListener(this);
        messageIconLayout = (RelativeLayout) contentView.findViewById(R.id.home_page_toolbar_message_icon_layout);
        tipsImg = (ImageView) contentView.findViewById(R.id.fragment_home_tips_img);

        cornerBadgeController = new CornerBadgeViewController<>(messageIconLayout);
        // The badge count view is inflated without a parent and handed to the controller together
        // with the id of its text view.
        View cornerBadgeCountView = LayoutInflater.from(mContext).inflate(R.layout.layout_corner_badge_count_small, null);
        cornerBadgeController.setCornerBadgeCount(cornerBadgeCountView, R.id.txt_corner_badge_count);
    }


    @Override
    protected void initData() {
        netApiManager = LMNetApiManager.getManager();
        cacheManager = LMCacheManager.getCache();

        components = new ArrayList<>();

        // Reads the cached home data. A null data list is replaced with an empty one so the sort
        // and render below always receive a list.
        homeData = cacheManager.getNetDataCache().getHomeData();
        // Shows the cached unread count straight away. onMyResume later replaces it with a fresh
        // count from the server.
        int count = cacheManager.getNetDataCache().getUnreadNotificationCount();
        if (count > 0) {
            cornerBadgeController.showCountBadge(count, 99);
        } else {
            cornerBadgeController.dismissCountBadge();
        }
        if (homeData.getData() == null) {
            homeData.setData(new ArrayList<LMHomeBean>());
        }
        final List<LMHomeBean> cachedList = homeData.getData();
        // Sorting by LMSortTools.HOME_BEAN_COMPARATOR runs off the main thread. Only the render is
        // posted back to the main handler.
        new Thread() {
            @Override
            public void run() {
                Collections.sort(cachedList, LMSortTools.HOME_BEAN_COMPARATOR);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If a network load replaced homeData while this sort ran, its list is a
                        // different object. The stale cached list is then not rendered over the
                        // fresh components.
                        if (homeData.getData() == cachedList) {
                            renderComponents(cachedList);
                        }
                    }
                });
            }
        }.start();

        // Without a token, and unless login has already returned, the login screen opens under
        // request code 8192, which onActivityResult matches.
        if (!cacheManager.getUserInfo().isTokenExistent() && !loginResultReceived) {
            startActivityForResult(LoginActivity.startAction(mContext, null), 8192);
        }
    }


    @Override
    protected void onMyResume() {
        super.onMyResume();
        // Requests the unread count on every resume. Errors are ignored, so the badge keeps its
        // previous state.
        netApiManager.apiGetNotificationUnreadCount(new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError e, Object errorResponse) {
                handleUnreadError(request, e, (LMErrorResponse) errorResponse);
            }

            @Override
            public void onResponse(Object response) {
                handleUnreadCount((LMContentResponse<Integer>) response);
            }

            private void handleUnreadCount(LMContentResponse<Integer> response) {
                // Result code "100" means success throughout this class. Any other code, or a null
                // response, leaves the badge and cache unchanged.
                if (response == null || !TextUtils.equals("100", response.getResultCode())) {
                    return;
                }
                int count = response.getResultContent();
                // The count is cached so the next initData can show it before any network call.
                cacheManager.getNetDataCache().setUnreadNotificationCount(count);
                if (count > 0) {
                    cornerBadgeController.showCountBadge(count, 99);
                } else {
                    cornerBadgeController.dismissCountBadge();
                }
            }

            private void handleUnreadError(Request request, ApiError error, LMErrorResponse errorResponse) {

            }
        });
        // The first resume after a token exists, or after login returned, triggers one automatic
        // refresh. Later resumes only update the unread count.
        if (!autoRefreshed && (cacheManager.getUserInfo().isTokenExistent() || loginResultReceived)) {
            refreshLayout.autoRefresh();
            autoRefreshed = true;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 8192:
                // Any result code counts, including a cancelled login, so the auto refresh in
                // onMyResume still runs once.
                loginResultReceived = true;
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }


    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // With no cached data or an empty md5 there is nothing to compare, so the full home page
        // and goods are loaded.
        if (homeData == null || TextUtils.isEmpty(homeData.getMd5())) {
            loadHomePage();
        } else {
            netApiManager.apiCheckDataVersion(LMConstants.DATA_TYPE_HOME, homeData.getMd5(), new CommonHttpCallback() {
                @Override
                public void onError(Request request, ApiError e, Object errorResponse) {
                    handleVersionError(request, e, (LMErrorResponse) errorResponse);
                }

                @Override
                public void onResponse(Object response) {
                    handleVersion((LMContentResponse<JsonObject>) response);
                }

                private void handleVersion(LMContentResponse<JsonObject> response) {
                    if (response == null || !TextUtils.equals("100", response.getResultCode())) {
                        loadHomePage();
                        return;
                    }
                    JsonObject jobj = response.getResultContent();
                    // A missing content object or "update": true means the cached components are
                    // stale and a full reload is needed.
                    if (jobj == null || jobj.get("update").getAsBoolean()) {
                        loadHomePage();
                        return;
                    }
                    // The version is current, so the rendered components stay. Only sale totals
                    // and the first goods page are reloaded, and loadGoods closes the refresh
                    // indicator itself.
                    loadSaleData();
                    loadGoods();
                }

                private void handleVersionError(Request request, ApiError error, LMErrorResponse errorResponse) {
                    // Any failure of the version check falls back to a full reload.
                    loadHomePage();
                }
            });
        }
    }


    /**
     * Fetches today's and total sales into the entrance component's text views. It is called on
     * each entrance render and on the unchanged-version refresh path. A failed or non-"100" result
     * leaves the "--.--" placeholders or the previous values in place.
     */
    private void loadSaleData() {
        netApiManager.apiGetHomeSaleData(new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError e, Object errorResponse) {
                handleSaleError(request, e, (LMErrorResponse) errorResponse);
            }

            @Override
            public void onResponse(Object response) {
                handleSaleData((LMContentResponse<LMHomeSaleBean>) response);
            }

            private void handleSaleData(LMContentResponse<LMHomeSaleBean> response) {
                if (response == null || !TextUtils.equals("100", response.getResultCode())) {
                    return;
                }
                if (todaySaleTxt != null) {
                    // Each value is shown right after the currency string, with no space. The
                    // placeholders set in addEntranceComponent include a space.
                    todaySaleTxt.setText(getString(R.string.str_RMB) + response.getResultContent().getTodaySale());
                }
                if (totalSaleTxt != null) {
                    totalSaleTxt.setText(getString(R.string.str_RMB) + response.getResultContent().getTotalSale());
                }
            }

            private void handleSaleError(Request request, ApiError error, LMErrorResponse errorResponse) {

            }
        });
    }


    /**
     * Starts the home page request and the first goods page request in parallel. Each callback
     * marks its own flag and closes the refresh indicator only when the other flag is also set, so
     * the callbacks may arrive in either order.
     */
    private void loadHomePage() {
        // Both flags are reset before either request starts. Otherwise a flag left over from an
        // earlier load could close the indicator early.
        homeDataLoaded = false;
        goodsLoaded = false;
        netApiManager.apiRequestHomePage(new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError e, Object errorResponse) {
                handleHomeError(request, e, (LMErrorResponse) errorResponse);
            }

            @Override
            public void onResponse(Object response) {
                handleHomeData((LMContentResponse<LMHomeDataBean>) response);
            }

            private void handleHomeData(LMContentResponse<LMHomeDataBean> response) {
                // On a non-success code, the error is reported, the request is marked finished and
                // the previously rendered components stay on screen.
                if (!TextUtils.equals(response.getResultCode(), "100")) {
                    netApiManager.handleApiResponseError(mContext, response);
                    homeDataLoaded = true;
                    if (homeDataLoaded && goodsLoaded) {
                        refreshLayout.finishRefresh(true);
                    }
                    return;
                }
                LMHomeDataBean bean = response.getResultContent();
                // The cache is overwritten before the null check, so a null content also replaces
                // the cached home data while the screen keeps its old components.
                cacheManager.getNetDataCache().setHomeData(bean);
                if (bean == null) {
                    homeDataLoaded = true;
                    if (homeDataLoaded && goodsLoaded) {
                        refreshLayout.finishRefresh(true);
                    }
                    return;
                }
                // homeData is replaced before the background sort starts. That way a still-pending
                // cached render in initData sees a different list and skips itself.
                homeData = bean;
                if (homeData.getData() == null) {
                    homeData.setData(new ArrayList<LMHomeBean>());
                }
                final List<LMHomeBean> list = homeData.getData();
                new Thread() {
                    @Override
                    public void run() {
                        Collections.sort(list, LMSortTools.HOME_BEAN_COMPARATOR);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                renderComponents(list);
                                // homeDataLoaded is set only after rendering, so the refresh
                                // indicator stays open until the new components are on screen.
                                homeDataLoaded = true;
                                if (homeDataLoaded && goodsLoaded) {
                                    refreshLayout.finishRefresh(true);
                                }
                            }
                        });
                    }
                }.start();
            }

            private void handleHomeError(Request request, ApiError error, LMErrorResponse errorResponse) {
                // A failed request still counts as finished, so a goods response that already
                // arrived can close the refresh indicator.
                homeDataLoaded = true;
                if (homeDataLoaded && goodsLoaded) {
                    refreshLayout.finishRefresh(true);
                }
                netApiManager.handleApiError(mContext, error, errorResponse);
            }
        });
        // First page request. The same sort settings are used in loadGoods and onLoadmore, so
        // later pages continue the ordering of the first page.
        LMGoodsRequest requestBean = new LMGoodsRequest();
        requestBean.setSortType(5);
        requestBean.setOrderType(true);
        // Resetting to page 0 here makes a refresh discard any pages that load more had appended.
        currentPage = 0;
        requestBean.setCurrentPage(currentPage);
        requestBean.setPageSize(pageSize);
        CommonHttpCallback<LMListResponse<LMProductBean>> callback = new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError e, Object errorResponse) {
                handleGoodsError(request, e, (LMErrorResponse) errorResponse);
            }

            @Override
            public void onResponse(Object response) {
                handleGoodsData((LMListResponse<LMProductBean>) response);
            }

            private void handleGoodsData(LMListResponse<LMProductBean> response) {
                // The flag is set before the response is examined, so a failed goods request also
                // lets the refresh finish.
                goodsLoaded = true;
                if (homeDataLoaded && goodsLoaded) {
                    refreshLayout.finishRefresh(true);
                }
                if (response == null || !TextUtils.equals(response.getResultCode(), "100")) {
                    netApiManager.handleApiResponseError(mContext, response);
                    everydayNewLayout.setVisibility(View.GONE);
                    // After a failure, currentPage is 0 and totalPage keeps its last value. For
                    // example, a previous totalPage of 3 leaves load-more enabled (0 < 2), while
                    // the initial 0 keeps it disabled.
                    refreshLayout.setEnableLoadmore(currentPage < totalPage - 1);
                    return;
                }
                List<LMProductBean> list = response.getResultContent();
                if (list == null || list.isEmpty()) {
                    everydayNewLayout.setVisibility(View.GONE);
                    refreshLayout.setEnableLoadmore(currentPage < totalPage - 1);
                    return;
                }
                everydayNewLayout.setVisibility(View.VISIBLE);
                // The first page replaces the whole grid, so products from earlier refreshes or
                // load-more pages do not remain.
                products.clear();
                products.addAll(list);
                productAdapter.notifyDataSetChanged();
                // For example, totalPage 3 after page 0 gives 0 < 2, so load-more is enabled. A
                // single page gives 0 < 0, so it is disabled.
                totalPage = response.getPageInfo().getTotalPage();
                refreshLayout.setEnableLoadmore(currentPage < totalPage - 1);
            }

            private void handleGoodsError(Request request, ApiError error, LMErrorResponse errorResponse) {
                everydayNewLayout.setVisibility(View.GONE);
                goodsLoaded = true;
                if (homeDataLoaded && goodsLoaded) {
                    refreshLayout.finishRefresh(true);
                }
                refreshLayout.setEnableLoadmore(false);
                LMNetApiManager.getManager().handleApiError(mContext, error, errorResponse);
            }
        };
        // Logged-in users get the authenticated goods endpoint and others the no-auth one. Both
        // share the same request and callback.
        if (cacheManager.getUserInfo().isTokenExistent()) {
            netApiManager.apiGetGoods(requestBean, callback);
        } else {
            netApiManager.apiGetGoodsNoauth(requestBean, callback);
        }
    }


    /**
     * Reloads only the first goods page for the unchanged-version refresh path. The home data is
     * not reloaded here, so the callbacks close the refresh indicator directly without consulting
     * the two flags.
     */
    private void loadGoods() {
        LMGoodsRequest requestBean = new LMGoodsRequest();
        requestBean.setSortType(5);
        requestBean.setOrderType(true);
        currentPage = 0;
        requestBean.setCurrentPage(currentPage);
        requestBean.setPageSize(pageSize);
        CommonHttpCallback<LMListResponse<LMProductBean>> callback = new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError e, Object errorResponse) {
                handleGoodsError(request, e, (LMErrorResponse) errorResponse);
            }

            @Override
            public void onResponse(Object response) {
                handleGoodsData((LMListResponse<LMProductBean>) response);
            }

            private void handleGoodsData(LMListResponse<LMProductBean> response) {
                // The refresh indicator closes as soon as goods respond. Sale data is loaded in
                // parallel and does not hold it open.
                refreshLayout.finishRefresh(true);
                if (response == null || !TextUtils.equals(response.getResultCode(), "100")) {
                    netApiManager.handleApiResponseError(mContext, response);
                    everydayNewLayout.setVisibility(View.GONE);
                    refreshLayout.setEnableLoadmore(currentPage < totalPage - 1);
                    return;
                }
                List<LMProductBean> list = response.getResultContent();
                if (list == null || list.isEmpty()) {
                    everydayNewLayout.setVisibility(View.GONE);
                    refreshLayout.setEnableLoadmore(currentPage < totalPage - 1);
                    return;
                }
                everydayNewLayout.setVisibility(View.VISIBLE);
                // As in loadHomePage, the first page replaces the grid contents instead of
                // appending.
                products.clear();
                products.addAll(list);
                productAdapter.notifyDataSetChanged();
                totalPage = response.getPageInfo().getTotalPage();
                refreshLayout.setEnableLoadmore(currentPage < totalPage - 1);
            }

            private void handleGoodsError(Request request, ApiError error, LMErrorResponse errorResponse) {
                everydayNewLayout.setVisibility(View.GONE);
                refreshLayout.finishRefresh(true);
                // After a goods error, load-more is disabled outright instead of being recomputed
                // from totalPage.
                refreshLayout.setEnableLoadmore(false);
                LMNetApiManager.getManager().handleApiError(mContext, error, errorResponse);
            }
        };
        if (cacheManager.getUserInfo().isTokenExistent()) {
            netApiManager.apiGetGoods(requestBean, callback);
        } else {
            netApiManager.apiGetGoodsNoauth(requestBean, callback);
        }
    }


    /**
     * Requests the next goods page with the same sort settings and appends it to the grid.
     * currentPage advances before the request and is rolled back on failure, so a later retry asks
     * for the same page again.
     */
    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        LMGoodsRequest requestBean = new LMGoodsRequest();
        requestBean.setSortType(5);
        requestBean.setOrderType(true);
        // Pre-increment: after page 0 this requests page 1, and currentPage already reads 1 while
        // the request is in flight.
        requestBean.setCurrentPage(++currentPage);
        requestBean.setPageSize(pageSize);
        CommonHttpCallback<LMListResponse<LMProductBean>> callback = new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError e, Object errorResponse) {
                handleMoreError(request, e, (LMErrorResponse) errorResponse);
            }

            @Override
            public void onResponse(Object response) {
                handleMoreData((LMListResponse<LMProductBean>) response);
            }

            private void handleMoreData(LMListResponse<LMProductBean> response) {
                refreshLayout.finishLoadmore(true);
                if (response == null || !TextUtils.equals(response.getResultCode(), "100")) {
                    netApiManager.handleApiResponseError(mContext, response);
                    // The page index is rolled back on a non-success result. The grid section is
                    // hidden only if nothing was ever loaded.
                    currentPage--;
                    if (products.isEmpty()) {
                        everydayNewLayout.setVisibility(View.GONE);
                    }
                    return;
                }
                List<LMProductBean> list = response.getResultContent();
                // An empty page leaves currentPage advanced and keeps the current load-more
                // setting.
                if (list == null || list.isEmpty()) {
                    if (products.isEmpty()) {
                        everydayNewLayout.setVisibility(View.GONE);
                    }
                    return;
                }
                everydayNewLayout.setVisibility(View.VISIBLE);
                // Pages are appended, unlike the first-page handlers which clear the list first.
                products.addAll(list);
                productAdapter.notifyDataSetChanged();
                totalPage = response.getPageInfo().getTotalPage();
                // For example, with totalPage 3, loading page 1 keeps load-more enabled (1 < 2),
                // and loading page 2 disables it (2 < 2 is false).
                refreshLayout.setEnableLoadmore(currentPage < totalPage - 1);
                if (refreshLayout.isEnableLoadmore()) {
                    // When more pages remain, a helper thread waits 300 ms off the UI thread, then
                    // posts a 200 px downward smooth scroll of the component scroll view.
                    new Thread() {
                        @Override
                        public void run() {
                            SystemClock.sleep(300);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    componentScrollView.smoothScrollBy(0, 200);
                                }
                            });
                        }
                    }.start();
                }
            }

            private void handleMoreError(Request request, ApiError error, LMErrorResponse errorResponse) {
                // The rollback runs first, so the next load-more attempt requests the failed page
                // again.
                currentPage--;
                if (products.isEmpty()) {
                    everydayNewLayout.setVisibility(View.GONE);
                }
                refreshLayout.finishLoadmore(true);
                LMNetApiManager.getManager().handleApiError(mContext, error, errorResponse);
            }
        };
        if (cacheManager.getUserInfo().isTokenExistent()) {
            netApiManager.apiGetGoods(requestBean, callback);
        } else {
            netApiManager.apiGetGoodsNoauth(requestBean, callback);
        }
    }

    /**
     * Rebuilds the component area from the sorted home beans. Each bean is turned into a component
     * by its type and handed to its add method, which appends it to components only if its data is
     * usable. Views are attached in list order after the loop. A null list leaves the current
     * components untouched.
     */
    private void renderComponents(List<LMHomeBean> data) {
        if (data == null) {
            return;
        }
        // Old views and components are cleared before rebuilding, so repeated renders never
        // duplicate sections.
        componentLayout.removeAllViews();
        components.clear();
        for (LMHomeBean bean : data) {
            if (bean == null) {
                continue;
            }
            LMHomeComponent component;
            // Component type selects the layout and the add method. Types 1, 2, 3, 4 and 7 go into
            // the list, type 5 configures the toolbar tip icon, and other types are ignored.
            switch (bean.getComponentType()) {
                case 1:
                    // Banner height keeps a 1080:460 ratio to the screen width, for example 1080
                    // px wide gives 460 px, and 720 px gives 720 * 460 / 1080 = 306 px after
                    // integer division.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.getScreenWidth(mContext) * 460 / 1080);
                    // Only the first component actually added gets no top margin. Components
                    // rejected by their add method do not count, because the check uses
                    // components.size().
                    params.setMargins(0, components.size() == 0 ? 0 : ViewUtil.dp2px(mContext, 10), 0, 0);
                    component = new LMHomeComponent(mContext, bean, R.layout.item_layout_home_banner, params);
                    addBannerComponent(component);
                    break;
                case 2:
                    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, components.size() == 0 ? 0 : ViewUtil.dp2px(mContext, 10), 0, 0);
                    component = new LMHomeComponent(mContext, bean, R.layout.item_layout_home_4_buttons, params);
                    addEntranceComponent(component);
                    break;
                case 3:
                    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dp2px(mContext, 222));
                    params.setMargins(0, components.size() == 0 ? 0 : ViewUtil.dp2px(mContext, 10), 0, 0);
                    component = new LMHomeComponent(mContext, bean, R.layout.item_layout_home_l1_r2, params);
                    addL1R2Component(component);
                    break;
                case 4:
                    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dp2px(mContext, 286));
                    params.setMargins(0, components.size() == 0 ? 0 : ViewUtil.dp2px(mContext, 10), 0, 0);
                    component = new LMHomeComponent(mContext, bean, R.layout.item_layout_home_recommend, params);
                    addRecommendComponent(component);
                    break;
                case 7:
                    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, components.size() == 0 ? 0 : ViewUtil.dp2px(mContext, 10), 0, 0);
                    component = new LMHomeComponent(mContext, bean, R.layout.item_layout_home_more, params);
                    addMoreComponent(component);
                    break;
                // The tips bean never enters components. It drives tipsImg directly and so adds no
                // margin or view to the list.
                case 5:
                    addTipsComponent(bean);
                    break;
                default:
                    break;
            }
        }
        // Views are attached only after every add method has run, using the layout params chosen
        // for each type above.
        for (LMHomeComponent component : components) {
            componentLayout.addView(component.getComponent(), component.getLayoutParams());
        }
        // Resets the scroll position so a fresh render starts at the top.
        componentScrollView.scrollTo(0, 0);
    }


    /**
     * Fills the banner with each link item's picture URL and routes taps on a page to that item's
     * link URL. A banner with no items is not added to components.
     */
    private void addBannerComponent(LMHomeComponent component) {
        if (component == null || component.getHomeBean() == null || component.getHomeBean().getLinkItems() == null) {
            return;
        }
        final LMHomeBean bean = component.getHomeBean();
        final List<LMLinkItemBean> items = bean.getLinkItems();
        if (items.isEmpty()) {
            return;
        }
        ConvenientBanner home_page_item_banner = (ConvenientBanner) component.getView(R.id.home_page_item_banner);
        List<String> urls = new ArrayList<>();
        for (LMLinkItemBean item : items) {
            urls.add(item.getLink().getPicUrl());
        }
        // Looping is turned off when there is a single page.
        if (items.size() == 1) {
            home_page_item_banner.setCanLoop(false);
        }
        home_page_item_banner.setPages(new CBViewHolderCreator() {
                    @Override
                    public com.bigkoo.convenientbanner.holder.Holder<String> createHolder() {
                        return new NetworkImageHolderView();
                    }
                }, urls)
                .setPointViewVisible(true)
                .setPageIndicator(new int[]{R.drawable.shape_indicator_default_normal, R.drawable.shape_indicator_default_selected})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setOnItemClickListener(this)
                .setManualPageable(true);
        // Position indexes straight into items, which is also the list the picture URLs were built
        // from, so each page maps to its own link item.
        home_page_item_banner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                LMLinkItemBean item = items.get(position);
                if (item == null || item.getLink() == null) {
                    return;
                }
                LMLinkBean link = item.getLink();
                if (TextUtils.isEmpty(link.getLinkUrl())) {
                    return;
                }
                LMRouteManager.parseRoute(mContext, link.getLinkUrl());
            }
        });
        components.add(component);
    }


    /**
     * Binds the entrance grid of icon links and the two sale total views. The grid items route to
     * their link URL when tapped. Empty or missing items keep the component out of the render.
     */
    private void addEntranceComponent(LMHomeComponent component) {
        if (component == null || component.getHomeBean() == null || component.getHomeBean().getLinkItems() == null) {
            return;
        }
        final LMHomeBean bean = component.getHomeBean();
        final List<LMLinkItemBean> items = bean.getLinkItems();
        if (items.isEmpty()) {
            return;
        }
        // The views are stored in fields so that a later loadSaleData, for example from an
        // unchanged-version refresh, updates the most recent entrance component.
        todaySaleTxt = (TextView) component.getView(R.id.home_page_item_bargain_today);
        totalSaleTxt = (TextView) component.getView(R.id.home_page_item_bargain_total);
        todaySaleTxt.setText(String.format("%s %s", mContext.getString(R.string.str_RMB), "--.--"));
        totalSaleTxt.setText(String.format("%s %s", mContext.getString(R.string.str_RMB), "--.--"));
        // Sale data is requested on every render that contains an entrance component, including
        // renders from cached data.
        loadSaleData();

        LMGridView home_page_item_entrance_gridview = (LMGridView) component.getView(R.id.home_page_item_entrance_gridview);
        final CommonAdapter<LMLinkItemBean> entranceAdapter = new CommonAdapter<LMLinkItemBean>(mContext, R.layout.item_layout_home_quick_entrance, items) {
            @Override
            protected void convert(ViewHolder holder, LMLinkItemBean item, int position) {
                bindEntranceItem(holder, item, position);
            }

            protected void bindEntranceItem(ViewHolder viewHolder, LMLinkItemBean item, int position) {
                LMEntranceLinkBean link;
                if (item == null || item.getLink() == null) {
                    return;
                }
                // Links in this component are cast to LMEntranceLinkBean to read the picture URL
                // and title.
                link = (LMEntranceLinkBean) item.getLink();
                String picUrl = link.getPicUrl();
                if (!TextUtils.isEmpty(picUrl)) {
                    GlideUtil.load(mContext, picUrl, (ImageView) viewHolder.getView(R.id.item_home_page_entrance_icon_img), new RequestOptions().placeholder(R.drawable.pic_default_square));
                }
                viewHolder.setText(R.id.item_home_page_entrance_name_txt, link.getTitle());
            }
        };
        home_page_item_entrance_gridview.setAdapter(entranceAdapter);
        home_page_item_entrance_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LMLinkItemBean item = entranceAdapter.getItem(position);
                if (item == null || item.getLink() == null) {
                    return;
                }
                LMRouteManager.parseRoute(mContext, item.getLink().getLinkUrl());
            }
        });

        components.add(component);
    }

    /**
     * Fills the one-left, two-right tile layout: item 0 is the left tile with an optional
     * countdown, and items 1 and 2 are the right tiles. Each tile shows its picture, its non-empty
     * titles and routes taps to its link URL.
     */
    private void addL1R2Component(LMHomeComponent component) {
        if (component == null || component.getHomeBean() == null || component.getHomeBean().getLinkItems() == null) {
            return;
        }
        final LMHomeBean bean = component.getHomeBean();
        final List<LMLinkItemBean> items = bean.getLinkItems();
        // Anything other than exactly three items skips the whole component, since each index has
        // a fixed slot.
        if (items == null || items.size() != 3) {
            return;
        }
        LMLinkItemBean item;
        String picUrl;
        ImageView imgView = null;
        TextView titleTxt = null, subTitleTxt = null;
        for (int i = 0; i < 3; ++i) {
            item = items.get(i);
            picUrl = item.getLink().getPicUrl();
            // Every item link is cast to LMHotActivityLinkBean, which provides the title, subtitle
            // and link URL used below.
            final LMHotActivityLinkBean link = (LMHotActivityLinkBean) item.getLink();
            ViewGroup itemLayout = null;
            switch (i) {
                case 0:
                    itemLayout = (ViewGroup) component.getView(R.id.home_page_item_l1_r2_l_layout);
                    imgView = (ImageView) component.getView(R.id.home_page_item_l1_r2_l_pic);
                    titleTxt = (TextView) component.getView(R.id.home_page_item_l1_r2_l_title_1);
                    subTitleTxt = (TextView) component.getView(R.id.home_page_item_l1_r2_l_title_2);
                    final ViewGroup timeCountDownLayout = (ViewGroup) component.getView(R.id.home_page_item_l1_r2_l_time_count_down_layout);
                    try {
                        // The countdown times come from the startTime and endTime query parameters
                        // of the left tile's link URL.
                        Uri uri = Uri.parse(link.getLinkUrl());
                        long startTime = Long.parseLong(uri.getQueryParameter("startTime"));
                        long endTime = Long.parseLong(uri.getQueryParameter("endTime"));
                        // Non-positive or inverted times hide the countdown. The break here leaves
                        // the switch, not the loop, so the picture, titles and click handling
                        // below are still bound.
                        if (startTime <= 0 || endTime <= 0 || endTime <= startTime) {
                            timeCountDownLayout.setVisibility(View.GONE);
                            break;
                        }
                        timeCountDownLayout.setVisibility(View.VISIBLE);
                        final TextView timeUnavailable = (TextView) component.getView(R.id.home_page_item_l1_r2_l_time_count_down_unavailable_txt);
                        final ViewGroup timeLayout = (ViewGroup) component.getView(R.id.time_count_down_layout);
                        final TextView hourTxt = (TextView) component.getView(R.id.time_count_down_hour);
                        final TextView minuteTxt = (TextView) component.getView(R.id.time_count_down_minute);
                        final TextView secTxt = (TextView) component.getView(R.id.time_count_down_second);
                        // Only one countdown may feed the UI, so the countdown from an earlier
                        // render is interrupted before a new one starts.
                        if (countDownThread != null && countDownThread.isAlive()) {
                            countDownThread.interrupt();
                        }
                        // Message 1 carries the remaining milliseconds and shows the hour, minute
                        // and second fields. Message 2 hides them and shows the "over" text.
                        Handler handler = new Handler(Looper.getMainLooper()) {
                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.what == 1) {
                                    long dltTime = msg.getData().getLong("dltTime");
                                    timeUnavailable.setVisibility(View.GONE);
                                    timeLayout.setVisibility(View.VISIBLE);
                                    // For example, dltTime 3,725,000 ms gives 3725 s, hour 1,
                                    // minute 62.08 % 60 = 2 and second 5, shown as 01:02:05. Hours
                                    // are not wrapped, so 90,000 s shows 25.
                                    int intSecond = (int) (dltTime / 1000);
                                    int intHour = intSecond / 60 / 60;
                                    int intMinute = (int) (intSecond / 60f % 60);
                                    intSecond = (int) (intSecond % 60f);
                                    hourTxt.setText(String.format("%02d", intHour));
                                    minuteTxt.setText(String.format("%02d", intMinute));
                                    secTxt.setText(String.format("%02d", intSecond));
                                } else if (msg.what == 2) {
                                    timeUnavailable.setVisibility(View.VISIBLE);
                                    timeLayout.setVisibility(View.GONE);
                                    timeUnavailable.setText(mContext.getString(R.string.str_overed));
                                }
                            }
                        };
                        // Remaining time is endTime minus the current server time, which DateUtil
                        // derives from the cached server timestamp and the moment it was obtained.
                        // startTime is only used for validation above.
                        countDownThread = new Thread(new CountDownTask(handler, endTime - DateUtil.currentServerTimestamp(cacheManager.getNetDataCache().getServerTimestamp(), cacheManager.getNetDataCache().getWhenGetServerTimestamp())));
                        countDownThread.start();
                    } catch (Exception e) {
                        timeCountDownLayout.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    itemLayout = (ViewGroup) component.getView(R.id.home_page_item_l1_r2_r_1_layout);
                    imgView = (ImageView) component.getView(R.id.home_page_item_l1_r2_r_1_pic);
                    titleTxt = (TextView) component.getView(R.id.home_page_item_l1_r2_r_1_title_1);
                    subTitleTxt = (TextView) component.getView(R.id.home_page_item_l1_r2_r_1_title_2);
                    break;
                case 2:
                    itemLayout = (ViewGroup) component.getView(R.id.home_page_item_l1_r2_r_2_layout);
                    imgView = (ImageView) component.getView(R.id.home_page_item_l1_r2_r_2_pic);
                    titleTxt = (TextView) component.getView(R.id.home_page_item_l1_r2_r_2_title_1);
                    subTitleTxt = (TextView) component.getView(R.id.home_page_item_l1_r2_r_2_title_2);
                    break;
            }
            if (!TextUtils.isEmpty(picUrl)) {
                GlideUtil.load(mContext, picUrl, imgView, new RequestOptions().placeholder(R.drawable.pic_default_square));
            }
            String title = link.getTitle(), subTitle = link.getSubTitle();
            // Empty titles or subtitles are hidden instead of leaving blank lines.
            titleTxt.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            titleTxt.setText(title);
            subTitleTxt.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
            subTitleTxt.setText(subTitle);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (link == null || TextUtils.isEmpty(link.getLinkUrl())) {
                        return;
                    }
                    LMRouteManager.parseRoute(mContext, link.getLinkUrl());
                }
            });
        }
        components.add(component);
    }

    /**
     * Runs on countDownThread and reports the remaining time to a main-looper handler once per
     * second. At the end it sends a single "over" message.
     */
    private class CountDownTask implements Runnable {
        private Handler handler;
        private long remainingTime;

        private CountDownTask(Handler handler, long dltTime) {
            this.handler = handler;
            this.remainingTime = dltTime;
        }

        @Override
        public void run() {
            // For example, starting at 2500 ms, it sends 2500, 1500 and 500, then sends message 2
            // after the third sleep. A start at or below 0 still sends one tick before "over".
            do {
                Message msg = new Message();
                msg.what = 1;
                Bundle bd = new Bundle();
                bd.putLong("dltTime", remainingTime);
                msg.setData(bd);
                handler.sendMessage(msg);
                SystemClock.sleep(1000);
                // SystemClock.sleep restores the interrupt flag, so a replaced countdown stops here
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
            } while ((remainingTime -= 1000) > 0);
            // Reached only when the countdown runs out. An interrupted task returns above without
            // sending the "over" message.
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Grid item taps are dispatched by the parent view id. A product with no id does not open the
     * detail screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.home_page_item_everyday_new_gridview:
                LMProductBean goods = productAdapter.getItem(position);
                if (goods == null || TextUtils.isEmpty(goods.getId())) {
                    return;
                }
                startActivity(ProductDetailActivity.startAction(mContext, goods.getId(), goods.getSourceType()));
                break;
            default:
                break;
        }
    }

    /**
     * Shows the items in a horizontal RecyclerView of product rows. Each row displays a picture,
     * title, price and optional commission, and routes taps to its link URL.
     */
    private void addRecommendComponent(LMHomeComponent component) {
        if (component == null || component.getHomeBean() == null || component.getHomeBean().getLinkItems() == null) {
            return;
        }
        final LMHomeBean bean = component.getHomeBean();
        final List<LMLinkItemBean> items = bean.getLinkItems();
        if (items.isEmpty()) {
            return;
        }
        RecyclerView home_page_item_recommend_recycler = (RecyclerView) component.getView(R.id.home_page_item_recommend_recycler);
        LinearLayoutManager recyclerLinearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        home_page_item_recommend_recycler.setLayoutManager(recyclerLinearLayoutManager);
        home_page_item_recommend_recycler.setAdapter(new com.zhy.adapter.recyclerview.CommonAdapter<LMLinkItemBean>(mContext, R.layout.item_product_recyclerview_row1, items) {
            @Override
            protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, LMLinkItemBean item, int position) {
                bindRecommendItem(holder, item, position);
            }

            protected void bindRecommendItem(com.zhy.adapter.recyclerview.base.ViewHolder holder, LMLinkItemBean item, int position) {
                // Links here are cast to LMProductLinkBean, and a null link leaves the row
                // unbound.
                final LMProductLinkBean link = (LMProductLinkBean) item.getLink();
                if (link == null) {
                    return;
                }
                String picUrl = link.getPicUrl();
                if (!TextUtils.isEmpty(picUrl)) {
                    GlideUtil.load(mContext, picUrl, (ImageView) holder.getView(R.id.product_recyclerview_row1_pic), new RequestOptions().placeholder(R.drawable.pic_default_width_product));
                } else {
                    // Without a URL, any pending Glide load on this recycled view is cleared and
                    // the default picture is set, so it cannot show another item's image.
                    ImageView rowPic = holder.getView(R.id.product_recyclerview_row1_pic);
                    Glide.with(mContext).clear(rowPic);
                    rowPic.setImageResource(R.drawable.pic_default_width_product);
                }
                holder.setText(R.id.product_recyclerview_row1_title, link.getTitle());
                holder.setText(R.id.product_recyclerview_row1_price, link.getPrice());
                String commission = link.getCommission();
                // The commission row is hidden when empty, and its text is set only when present.
                holder.setVisible(R.id.product_recyclerview_row1_commission_layout, !TextUtils.isEmpty(commission));
                if (!TextUtils.isEmpty(commission)) {
                    holder.setText(R.id.product_recyclerview_row1_commission, commission);
                }
                holder.setOnClickListener(R.id.product_recyclerview_row1_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(link.getLinkUrl())) {
                            return;
                        }
                        LMRouteManager.parseRoute(mContext, link.getLinkUrl());
                    }
                });
            }
        });

        components.add(component);
    }

    /**
     * Fills the vertical link list with each item's picture and title. Taps on a row route to that
     * item's link URL when it is not empty.
     */
    private void addMoreComponent(LMHomeComponent component) {
        if (component == null || component.getHomeBean() == null) {
            return;
        }
        final LMHomeBean bean = component.getHomeBean();
        final List<LMLinkItemBean> items = bean.getLinkItems();
        if (items == null || items.isEmpty()) {
            return;
        }
        LMListView home_page_item_more_listview = (LMListView) component.getView(R.id.home_page_item_more_listview);
        final CommonAdapter<LMLinkItemBean> adapter = new CommonAdapter<LMLinkItemBean>(mContext, R.layout.item_home_more_list, items) {
            @Override
            protected void convert(ViewHolder holder, LMLinkItemBean item, int position) {
                bindMoreItem(holder, item, position);
            }

            protected void bindMoreItem(ViewHolder viewHolder, LMLinkItemBean item, int position) {
                // Each link is cast to LMMoreLinkBean for its picture URL and title.
                LMMoreLinkBean link = (LMMoreLinkBean) item.getLink();
                String picUrl = link.getPicUrl();
                if (!TextUtils.isEmpty(picUrl)) {
                    GlideUtil.load(mContext, picUrl, (ImageView) viewHolder.getView(R.id.home_page_item_more_list_pic), new RequestOptions().placeholder(R.drawable.pic_default_width_product));
                }
                viewHolder.setText(R.id.home_page_item_more_list_title, link.getTitle());
            }
        };
        home_page_item_more_listview.setAdapter(adapter);
        home_page_item_more_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LMLinkItemBean linkItemBean = adapter.getItem(position);
                if (linkItemBean == null || linkItemBean.getLink() == null || TextUtils.isEmpty(linkItemBean.getLink().getLinkUrl())) {
                    return;
                }
                LMRouteManager.parseRoute(mContext, linkItemBean.getLink().getLinkUrl());
            }
        });

        components.add(component);
    }

    /**
     * Configures the toolbar tip icon from the first link item of a type 5 bean. The icon is
     * hidden unless both an icon URL and a link URL are present, and tapping it routes to the link
     * URL.
     */
    private void addTipsComponent(LMHomeBean bean) {
        if (bean == null) {
            return;
        }
        List<LMLinkItemBean> items = bean.getLinkItems();
        if (items == null || items.isEmpty()) {
            tipsImg.setVisibility(View.GONE);
            return;
        }
        // Only the first item is used, and any later items are ignored.
        final LMTipsLinkBean link = (LMTipsLinkBean) items.get(0).getLink();
        if (link == null) {
            tipsImg.setVisibility(View.GONE);
            return;
        }
        if (TextUtils.isEmpty(link.getIconUrl()) || TextUtils.isEmpty(link.getLinkUrl())) {
            tipsImg.setVisibility(View.GONE);
            return;
        }
        tipsImg.setVisibility(View.VISIBLE);
        GlideUtil.load(mContext, link.getIconUrl(), tipsImg, null);
        tipsImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LMRouteManager.parseRoute(mContext, link.getLinkUrl());
            }
        });
    }


    /**
     * Toolbar taps: the category text opens CategoryActivity and the message area opens
     * NotificationListActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_page_toolbar_category_txt:
                startActivity(new Intent(mContext, CategoryActivity.class));
                break;
            case R.id.home_page_toolbar_message_layout:
                startActivity(new Intent(mContext, NotificationListActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Required by the banner item-click interface. The body is empty because banner taps are
     * handled by the listener set in addBannerComponent.
     */
    @Override
    public void onItemClick(int position) {

    }

    /**
     * Interrupts a running countdown so it stops sending messages once the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownThread != null && countDownThread.isAlive()) {
            countDownThread.interrupt();
        }
    }

}
