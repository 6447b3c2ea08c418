/*
 * Shows the user's own store: a header with background, logo, name and description, a grid of
 * store products loaded page by page, a horizontal product list, and a share popup. initView binds
 * views and builds both adapters, and initData fills the header from cached store info. Each
 * onResume fetches store info again, updating the cache and header, and reloads product page 0,
 * which replaces the grid contents and switches between the empty layout and the product area.
 * onLoadmore appends later pages, sharing the currentPage and totalPage state with onResume, and
 * both loads keep only products whose dataType is 1. Every click goes through one onClick switch
 * that opens the share popup, sends a WeChat share or starts the edit, manage and pick-goods
 * screens.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMLizStoreInfoBean;
import cc.mibevan.lizmarket.bean.LMProductBean;
import cc.mibevan.lizmarket.bean.LMShareUrlBean;
import cc.mibevan.lizmarket.bean.LMStoreProductsListBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.LMPageInfoBean;
import cc.mibevan.lizmarket.bean.net.request.LMShareUrlRequest;
import cc.mibevan.lizmarket.bean.net.request.LMStoreProductsRequest;
import cc.mibevan.lizmarket.module.WeChatManager;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.widgets.CircleImageView;
import cc.mibevan.lizmarket.ui.widgets.LMGridView;
import cc.mibevan.lizmarket.ui.widgets.LMScrollView;
import cc.mibevan.lizmarket.utils.GlideUtil;
import cc.mibevan.lizmarket.utils.PopupWindowUtil;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;
import cc.mibevan.lizmarket.utils.ViewUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * One instance listens for view clicks, grid item clicks, the load-more gesture and
 * horizontal-list item clicks. The two onItemClick overloads tell the grid and the list apart by
 * their signatures.
 */
public class MyStoreActivity extends BaseToolbarActivity implements View.OnClickListener, AdapterView.OnItemClickListener,OnLoadmoreListener,MultiItemTypeAdapter.OnItemClickListener {

    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private ViewGroup secondToolbar;

    /**
     * Header views are filled first from cached store info in initData, then from the network on
     * every onResume.
     */
    private ImageView backgroundImg;
    private CircleImageView logoImg;
    private TextView nameTxt;
    private TextView descriptionTxt;

    /**
     * Wraps the product content and calls onLoadmore for later pages. It is hidden whenever page 0
     * yields no kept products.
     */
    private SmartRefreshLayout refreshLayout;
    private LMScrollView scrollView;
    private RecyclerView todayOnSaleRecycler;
    private LMGridView recommendGridView;
    private ImageView manageBtn;
    /**
     * Shown in place of refreshLayout and manageBtn when the first page leaves no products after
     * filtering.
     */
    private ViewGroup emptyLayout;

    private LinearLayoutManager todayOnSaleLayoutManager;
    /**
     * The adapters are built over these exact list objects, so they must be changed in place and
     * then notified. Assigning a new list to either field would cut it off from its adapter.
     */
    private List<LMProductBean> todayOnSaleProducts;
    /**
     * Backs the grid. It is cleared on each successful page-0 reload, and load-more only appends
     * to it.
     */
    private List<LMProductBean> recommendProducts;

    private CommonAdapter<LMProductBean> todayOnSaleAdapter;
    private com.zhy.adapter.abslistview.CommonAdapter<LMProductBean> recommendAdapter;

    // Share popup window
    private PopupWindow sharePopup;
    private View sharePopupView;

    private LMNetApiManager netApiManager;

    private LMCacheManager cacheManager;

    private TextView suggestTitleTxt;
    private TextView allProductsTitleTxt;

    /**
     * Zero-based index of the last product page requested. It is reset to 0 on every onResume,
     * raised before a load-more request and lowered again if that request fails.
     */
    private int currentPage = 0;
    /**
     * Page count from the last successful response, or 0 when page info is absent. At 0 the
     * load-more test currentPage >= -1 always holds, so no further page is requested.
     */
    private int totalPage = 0;
    /**
     * Rows asked for per page, for both the first load and load-more.
     */
    private final int pageSize = 10;


    @Override
    protected int getContentViewId() {
        return R.layout.activity_my_store;
    }

    /**
     * Binds views, wires listeners and builds both adapters over the still-empty lists. The share
     * popup is built last so its buttons also route to onClick.
     */
    @Override
    protected void initView() {
        appBarLayout = (AppBarLayout) findViewById(R.id.my_store_appbarlayout);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.my_store_collapsingToolbarlayout);

        backgroundImg = (ImageView) findViewById(R.id.my_store_background_img);
        logoImg = (CircleImageView) findViewById(R.id.my_store_logo_img);
        nameTxt = (TextView) findViewById(R.id.my_store_name_txt);
        descriptionTxt = (TextView) findViewById(R.id.my_store_description_txt);

        secondToolbar = (ViewGroup) findViewById(R.id.my_store_second_toolbar);

        // Add click listener for the manage button in second toolbar
        manageBtn = (ImageView) findViewById(R.id.my_store_manage);
        // Kept as a field because its visibility follows whether the product list is empty.
        manageBtn.setOnClickListener(this);

        // The empty view of my store
        emptyLayout = (ViewGroup) findViewById(R.id.my_store_empty_layout);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.my_store_smart_refresh_layout);
        // Only a load-more listener is registered here; full reloads happen in onResume.
        refreshLayout.setOnLoadmoreListener(this);
        scrollView = (LMScrollView) findViewById(R.id.my_store_smart_refresh_scrollview);
        todayOnSaleRecycler = (RecyclerView) findViewById(R.id.my_store_today_on_sale_recycler);
        recommendGridView = (LMGridView) findViewById(R.id.my_store_recommend_gridview);

        suggestTitleTxt = (TextView) findViewById(R.id.my_store_suggest_products_title_txt);
        allProductsTitleTxt = (TextView) findViewById(R.id.my_store_all_products_title_txt);

        todayOnSaleLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        todayOnSaleRecycler.setLayoutManager(todayOnSaleLayoutManager);

        findViewById(R.id.my_store_pick_goods).setOnClickListener(this);
        findViewById(R.id.my_store_info_layout).setOnClickListener(this);

        todayOnSaleProducts = new ArrayList<>();
        recommendProducts = new ArrayList<>();


        // Each row of the horizontal list shows a cover picture, name, display price and earn
        // price.
        todayOnSaleAdapter = new CommonAdapter<LMProductBean>(this, R.layout.item_product_recyclerview_row1,
                todayOnSaleProducts) {

            @Override
            protected void convert(ViewHolder holder, LMProductBean item, int position) {
                String picUrl = item.getCoverPhoto();
                // With no cover URL, any pending load on the recycled row is cleared and the
                // default picture is shown.
                if (!TextUtils.isEmpty(picUrl)) {
                    GlideUtil.load(mContext, picUrl, (ImageView) holder.getView(R.id.product_recyclerview_row1_pic),
                            new RequestOptions().placeholder(R.drawable.pic_default_width_product));
                } else {
                    ImageView rowPic = holder.getView(R.id.product_recyclerview_row1_pic);
                    Glide.with(mContext).clear(rowPic);
                    rowPic.setImageResource(R.drawable.pic_default_width_product);
                }
                holder.setText(R.id.product_recyclerview_row1_title, item.getName());
                holder.setText(R.id.product_recyclerview_row1_price, item.getShowPrice());
                holder.setText(R.id.product_recyclerview_row1_commission, item.getEarnPrice());
            }
        };

        todayOnSaleRecycler.setAdapter(todayOnSaleAdapter);


        // Worked example: a 1080 px wide screen where dp2px(34) returns 102 gives (1080 - 102) / 2
        // = 489 px for each grid picture.
        int imgWidth = ViewUtil.getScreenWidth(mContext);
        imgWidth = (imgWidth - ViewUtil.dp2px(mContext, 34))/2;
        // A final copy, so the anonymous grid adapter can capture the width.
        final int finalImgWidth = imgWidth;


        recommendAdapter = new com.zhy.adapter.abslistview.CommonAdapter<LMProductBean>(this, R.layout.item_product_gridview_col2,
                recommendProducts) {
            @Override
            protected void convert(com.zhy.adapter.abslistview.ViewHolder holder, LMProductBean item, int position) {
                String picUrl = item.getCoverPhoto();
                ImageView picImg = holder.getView(R.id.product_gridview_col2_pic);

                RelativeLayout.LayoutParams picParams = (RelativeLayout.LayoutParams) picImg.getLayoutParams();
                // Every grid picture is forced square at the computed width, whatever size the
                // item layout declares.
                picParams.width = finalImgWidth;
                picParams.height = finalImgWidth;

                picImg.setLayoutParams(picParams);

                if (!TextUtils.isEmpty(picUrl)) {
                    GlideUtil.load(mContext, picUrl, picImg, new RequestOptions().placeholder(R.drawable.pic_default_square));
                } else {
                    // Clears any pending load on the recycled cell first, so an older request
                    // cannot overwrite the default picture.
                    Glide.with(mContext).clear(picImg);
                    picImg.setImageResource(R.drawable.pic_default_square);
                }
                holder.setVisible(R.id.product_gridview_col2_abroad, item.isAbroadFlag());
                // When the abroad badge is visible, the title is prefixed with a tab character.
                holder.setText(R.id.product_gridview_col2_title, item.isAbroadFlag() ? "\t" + item.getName() : item.getName());
                holder.setText(R.id.product_gridview_col2_price, item.getShowPrice());
                holder.setText(R.id.product_gridview_col2_commission, item.getEarnPrice());
            }
        };

        recommendGridView.setAdapter(recommendAdapter);

        // The list uses the MultiItemTypeAdapter listener and the grid uses the AdapterView
        // listener.
        todayOnSaleAdapter.setOnItemClickListener(this);
        recommendGridView.setOnItemClickListener(this);

        initSharePopup();
    }

    private void initSharePopup() {
        // Inflated with a null parent, so the root's layout params are ignored. The popup size is
        // passed to createPop instead: full width and content height.
        sharePopupView = LayoutInflater.from(this).inflate(R.layout.pop_share_base, null);

        sharePopupView.findViewById(R.id.share_to_wechat_friends_btn).setOnClickListener(this);
        sharePopupView.findViewById(R.id.share_to_wechat_moments_btn).setOnClickListener(this);
        sharePopupView.findViewById(R.id.share_create_img_btn).setOnClickListener(this);
        sharePopupView.findViewById(R.id.share_cancel_btn).setOnClickListener(this);

        sharePopup = PopupWindowUtil.createPop(this, sharePopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initWindow() {
        // The status bar is translucent, and the toolbar is padded by its height and made
        // transparent so the content beneath shows through.
        StatusBarUtil.translucentStatusBar(this, true);
        addStatusBarHeight2Toolbar(mToolbar, true);
        setToolbarColor(Color.TRANSPARENT);
        setTitle(R.string.title_my_store);
        setNavigationButton(R.drawable.ic_nav_back_white);
        // onClick matches this button by R.id.base_toolbar_menu, the same id that
        // getCustomMenuLayoutRes returns.
        setMenuButton(R.drawable.ic_nav_share, this);
    }

    @Override
    protected void initData() {
        // onResume uses netApiManager, so it depends on this assignment having run first.
        netApiManager = LMNetApiManager.getManager();
        cacheManager = LMCacheManager.getCache();

        // Cached info lets the header show before any network reply arrives. With nothing cached,
        // the header stays as the layout defines it.
        LMLizStoreInfoBean storeInfo = cacheManager.getNetDataCache().getLizStoreInfoBean();
        if (storeInfo != null) {
            // Exceptions thrown while starting the image loads are swallowed, so the name and
            // description below are still set.
            try {
                if (!TextUtils.isEmpty(storeInfo.getStoreBackground())) {
                    GlideUtil.load(mContext, storeInfo.getStoreBackground(), backgroundImg, new RequestOptions().placeholder(R.drawable.pic_banner_default));
                }
                if (!TextUtils.isEmpty(storeInfo.getStoreLogo())) {
                    GlideUtil.load(mContext, storeInfo.getStoreLogo(), logoImg, new RequestOptions().placeholder(R.drawable.pic_default_square));
                }
            } catch (Exception ignore) {
            }
            nameTxt.setText(storeInfo.getStoreName());
            descriptionTxt.setText(storeInfo.getStoreDescription());
        }
    }

    @Override
    protected void doAfterInit() {
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, issuing one store-info request and one first-page
        // product request.
        super.onResume();

        // background-info
        netApiManager.apiGetStoreInfo(new CommonHttpCallback<LMContentResponse<LMLizStoreInfoBean>>() {

            // On failure the header keeps whatever it already shows.
            @Override
            public void onError(Request request, ApiError e, LMErrorResponse response) {
            }

            @Override
            public void onResponse(LMContentResponse<LMLizStoreInfoBean> response) {
                // Only result code "100" is handled as success; anything else is ignored silently
                // here.
                if (response != null && TextUtils.equals("100", response.getResultCode())) {
                    LMLizStoreInfoBean storeInfo = response.getResultContent();

                    if (storeInfo != null) {
                        // Caches the fresh info, so the next initData starts from it.
                        cacheManager.getNetDataCache().setLizStoreInfoBean(storeInfo);
                        if (!TextUtils.isEmpty(storeInfo.getStoreBackground())) {
                            GlideUtil.load(mContext, storeInfo.getStoreBackground(), backgroundImg, new RequestOptions().placeholder(R.drawable.pic_banner_default));
                        }
                        if (!TextUtils.isEmpty(storeInfo.getStoreLogo())) {
                            GlideUtil.load(mContext, storeInfo.getStoreLogo(), logoImg, new RequestOptions().placeholder(R.drawable.pic_default_square));
                        }
                        nameTxt.setText(storeInfo.getStoreName());
                        descriptionTxt.setText(storeInfo.getStoreDescription());
                    }
                }
            }

        });

        // The progress indicator covers only the product request; store info loads without it.
        showProgress();
        // start to get-all-products
        final LMStoreProductsRequest productsRequest = new LMStoreProductsRequest();
        productsRequest.setOrderType(true);
        productsRequest.setPageSize(pageSize);
        // Each resume starts paging over from page 0.
        currentPage = 0;
        productsRequest.setCurrentPage(currentPage);
        netApiManager.apiGetStoreAllProducts(productsRequest, new CommonHttpCallback<LMContentResponse<LMStoreProductsListBean>>() {
            @Override
            public void onError(Request request, ApiError e, LMErrorResponse response) {
                dismissProgress();
                netApiManager.handleApiError(mContext, e, response);
            }

            @Override
            public void onResponse(LMContentResponse<LMStoreProductsListBean> response) {
                dismissProgress();
                if (response != null && TextUtils.equals("100", response.getResultCode())) {

                    LMPageInfoBean pageInfoBean = response.getPageInfo();
                    totalPage = pageInfoBean == null ? 0 : pageInfoBean.getTotalPage();

                    // The list is cleared only once a successful reply arrives, so on failure the
                    // old items stay visible.
                    recommendProducts.clear();
                    // A missing content object or missing rows both become an empty list.
                    List<LMProductBean> mList = response.getResultContent() == null ? null : response.getResultContent().getRowDatas();
                    if (mList == null) {
                        mList = new ArrayList();
                    }
                    // 只保留 dataType 为 1 的商品
                    List<LMProductBean> deleteLMProductBeans = new ArrayList<>();
                    int n = mList.size();
                    for (int i = 0; i < n; i++) {
                        LMProductBean product = mList.get(i);
                        if (product != null && product.dataType() != 1) {
                            deleteLMProductBeans.add(product);
                        }
                    }

                    if (!deleteLMProductBeans.isEmpty()) {
                        mList.removeAll(deleteLMProductBeans);
                    }

                    recommendProducts.addAll(mList);
                    if (response.getResultContent() != null) {
                        allProductsTitleTxt.setText(response.getResultContent().getTitle());
                    }
                    // Emptiness is judged after filtering, so a page containing only non-1 items
                    // shows the empty layout even though the server returned rows.
                    if (recommendProducts.isEmpty()) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        manageBtn.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.GONE);
                    } else {
                        refreshLayout.setVisibility(View.VISIBLE);
                        manageBtn.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }
                    recommendAdapter.notifyDataSetChanged();
                } else {
                    // A null reply or any result code other than "100" goes to the shared
                    // response-error handler.
                    netApiManager.handleApiResponseError(mContext, response);
                }

            }

        });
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_toolbar_menu:
                // 设置右侧menu的点击事件
                sharePopup.setAnimationStyle(R.style.AnimPopBottomIn);
                sharePopup.showAtLocation(sharePopupView, Gravity.BOTTOM, 0, 0);
                // Applies alpha 0.4 to the activity through ViewUtil while the popup is open.
                ViewUtil.setBackgroundAlpha((Activity)mContext, 0.4f);
                break;
            case R.id.share_to_wechat_friends_btn:
                // 分享到微信好友
                showProgress();
                LMShareUrlRequest shareUrlRequest = new LMShareUrlRequest();
                // The share URL is requested with share type 1; the progress shown above ends in
                // every callback path.
                shareUrlRequest.setShareType(1);
                netApiManager.apiGetShareUrl(shareUrlRequest, new CommonHttpCallback<LMContentResponse<LMShareUrlBean>>() {
                    @Override
                    public void onError(Request request, ApiError e, LMErrorResponse response) {
                        dismissProgress();
                        ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                    }

                    @Override
                    public void onResponse(LMContentResponse<LMShareUrlBean> response) {
                        if (response != null && TextUtils.equals("100", response.getResultCode())) {
                            // A bundled drawable is decoded as the share thumbnail, and the title
                            // is the store name currently on screen.
                            Bitmap logoImg = BitmapFactory.decodeResource(getResources(),R.drawable.pic_share_store);
                            dismissProgress();
                            // scene 0: WeChat chat session
                            if (response.getResultContent().getType() == 1) {
                                WeChatManager.getManager().request(WeChatManager.getManager().createShareWeChatMiniProgramReq(response.getResultContent().getUri(),logoImg, nameTxt.getText().toString(), 0));
                            } else if (response.getResultContent().getType() == 2) {
                                WeChatManager.getManager().request(WeChatManager.getManager().createShareWeChatWebH5Req(response.getResultContent().getUri(), nameTxt.getText().toString(), logoImg, 0));
                            }
                        } else {
                            dismissProgress();
                            ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                        }
                    }
                });
                break;
            case R.id.share_to_wechat_moments_btn:
                // 分享到微信朋友圈
                ToastUtil.showCenter(mContext, getString(R.string.str_not_support_yet));

                break;
            case R.id.share_create_img_btn:
                // 生成分享图片
                ToastUtil.showCenter(mContext, getString(R.string.str_not_support_yet));

                break;
            case R.id.share_cancel_btn:
                // 取消分享
                sharePopup.dismiss();
                break;
            // 编辑店铺
            case R.id.my_store_info_layout:
                // Opens the store edit screen.
                startActivity(new Intent(mContext, MyStoreEditActivity.class));
                break;
            // 管理店铺
            case R.id.my_store_manage:
                // Opens goods management; this button is hidden while the store has no products.
                startActivity(new Intent(mContext, GoodsManageActivity.class));
                break;
            // 选品赚钱
            case R.id.my_store_pick_goods:
                // Opens the category screen for picking goods.
                startActivity(new Intent(mContext, CategoryActivity.class));
                break;
            default:
                break;
        }
    }


    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {

        // Pages are zero-based, so with totalPage 3 the pages are 0, 1 and 2. At currentPage 2 the
        // test 2 >= 2 ends loading without a request.
        if (currentPage >= totalPage - 1) {
            refreshLayout.finishLoadmore(true);
        } else {
            // start to get-all-products
            final LMStoreProductsRequest productsRequest = new LMStoreProductsRequest();
            productsRequest.setOrderType(true);
            productsRequest.setPageSize(pageSize);
            // Pre-increment, so the request carries the next page and currentPage already points
            // at it while the request is in flight.
            productsRequest.setCurrentPage(++currentPage);
            netApiManager.apiGetStoreAllProducts(productsRequest, new CommonHttpCallback<LMContentResponse<LMStoreProductsListBean>>() {
                @Override
                public void onError(Request request, ApiError e, LMErrorResponse response) {
                    refreshLayout.finishLoadmore(true);
                    // Rolls back, so the next gesture asks for the same page again.
                    currentPage--;
                    netApiManager.handleApiError(mContext, e, response);
                }

                @Override
                public void onResponse(LMContentResponse<LMStoreProductsListBean> response) {
                    // The load-more gesture is finished on every reply, whether or not it
                    // succeeded.
                    refreshLayout.finishLoadmore(true);
                    if (response != null && TextUtils.equals("100", response.getResultCode())) {

                        LMPageInfoBean pageInfoBean = response.getPageInfo();
                        // totalPage is refreshed from each page, so the load-more limit follows
                        // the latest server count.
                        totalPage = pageInfoBean == null ? 0 : pageInfoBean.getTotalPage();

                        List<LMProductBean> mList = response.getResultContent() == null ? null : response.getResultContent().getRowDatas();
                        if (mList == null) {
                            mList = new ArrayList();
                        }
                        // 只保留 dataType 为 1 的商品
                        List<LMProductBean> deleteLMProductBeans = new ArrayList<>();
                        int n = mList.size();
                        for (int i = 0; i < n; i++) {
                            LMProductBean product = mList.get(i);
                            if (product != null && product.dataType() != 1) {
                                deleteLMProductBeans.add(product);
                            }
                        }

                        if (!deleteLMProductBeans.isEmpty()) {
                            mList.removeAll(deleteLMProductBeans);
                        }

                        // Kept items are appended to the existing grid data; the same dataType
                        // filter as the first load applies.
                        recommendProducts.addAll(mList);
                        recommendAdapter.notifyDataSetChanged();
                    } else {
                        // A non-success reply also rolls back the page index.
                        currentPage--;
                        netApiManager.handleApiResponseError(mContext, response);
                    }

                }

            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The position maps straight onto the grid adapter's items; a null item does nothing.
        LMProductBean bean = recommendAdapter.getItem(i);
        if (bean != null) {
            startActivity(ProductDetailActivity.startAction(mContext, bean.getId(), bean.getSourceType()));
        }
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int i) {
        // The list position indexes the adapter's backing list, which is todayOnSaleProducts.
        LMProductBean bean = todayOnSaleAdapter.getDatas().get(i);
        if (bean != null) {
            startActivity(ProductDetailActivity.startAction(mContext, bean.getId(), bean.getSourceType()));
        }
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int i) {
        // Returning false leaves long presses unconsumed.
        return false;
    }
}
