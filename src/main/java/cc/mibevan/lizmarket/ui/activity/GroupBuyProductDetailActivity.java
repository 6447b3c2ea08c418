/*
 * Displays one group-buy product and lets a signed-in user pick a SKU, join or open a team, and
 * share the product. initData sends four independent requests: the brief, the SKU list,
 * recommendations and comments. Their callbacks fill the views, and bindProductData is the hub
 * that stores productBean, loads the web detail page, sets the activity time bar and starts the
 * team countdown thread. Two countdowns run side by side: countDownRunnable on the main handler
 * recomputes the activity's remaining time from server time, while CountDownTask decrements each
 * team's diffTime on a background thread and asks teamHandler to redraw. Sharing first creates an
 * empty group on the server, then fetches a share URL and either sends a WeChat request or
 * composes a picture with a QR code.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMCommentBean;
import cc.mibevan.lizmarket.bean.LMGroupBuyDetailBean;
import cc.mibevan.lizmarket.bean.LMGroupBuyProductBean;
import cc.mibevan.lizmarket.bean.LMProductBean;
import cc.mibevan.lizmarket.bean.LMProductSkuBean;
import cc.mibevan.lizmarket.bean.LMShareUrlBean;
import cc.mibevan.lizmarket.bean.ProductSizeBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.LMListResponse;
import cc.mibevan.lizmarket.bean.net.request.LMShareUrlRequest;
import cc.mibevan.lizmarket.interfaces.OnCreateImageListener;
import cc.mibevan.lizmarket.module.AppEnvironmentControler;
import cc.mibevan.lizmarket.module.LMShareHelper;
import cc.mibevan.lizmarket.module.WeChatManager;
import cc.mibevan.lizmarket.module.data.LMConstants;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.javascript.LMH5JavaScriptInterface;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.callback.FileDownloadCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.adapter.CommentAdapter;
import cc.mibevan.lizmarket.ui.popupwindows.ProductDetailSizePop;
import cc.mibevan.lizmarket.ui.popupwindows.ProductTraisePricePopupWindow;
import cc.mibevan.lizmarket.ui.view.NetworkImageHolderView;
import cc.mibevan.lizmarket.ui.widgets.GradationScrollView;
import cc.mibevan.lizmarket.ui.widgets.LMListView;
import cc.mibevan.lizmarket.ui.widgets.ScrollViewContainer;
import cc.mibevan.lizmarket.utils.BitmapUtil;
import cc.mibevan.lizmarket.utils.DateUtil;
import cc.mibevan.lizmarket.utils.FileUtil;
import cc.mibevan.lizmarket.utils.GlideUtil;
import cc.mibevan.lizmarket.utils.JLog;
import cc.mibevan.lizmarket.utils.PopupWindowUtil;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;
import cc.mibevan.lizmarket.utils.ViewUtil;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the page buttons and the share-sheet buttons that onClick
 * switches on, GradationScrollView.ScrollViewListener to fade the header while scrolling, and the
 * banner's OnItemClickListener to open the image viewer.
 */
public class GroupBuyProductDetailActivity extends BaseActivity implements View.OnClickListener, GradationScrollView.ScrollViewListener, OnItemClickListener {

    private LMListView teamListView;
    private LMListView commentListView;
    private TextView sizeTv;
    private PopupWindow sharePopup;
    private LinearLayout backLayout;
    private LinearLayout shareLayout;
    private LinearLayout offsetLayout;
    private TextView titleTv;
    private View titleLine;
    private ScrollViewContainer scrollContainer;
    private RelativeLayout rootLayout;
    private GradationScrollView scrollView;
    private ImageView statusBarBgImg;
    private ImageView backImg;
    private ImageView shareImg;
    private View sharePopupView;
    private ConvenientBanner banner;
    private List<String> bannerUrls;
    private ArrayList<String> imageList = new ArrayList<>();
    /**
     * banner 索引
     */
    private TextView bannerIndexTv;
    private ProductDetailSizePop sizePop;
    private TextView nameTv;
    private TextView salesVolumeTv;
    private TextView priceTv;
    private TextView earnTv;
    private LinearLayout commentLayout;
    private WebView webView;
    private LinearLayout noLoginBottomLayout;
    private TextView marketPriceTv;
    private LinearLayout bottomLayout;
    private TextView sellBtn;
    /**
     * 快速购买
     */
    private TextView buyBtn;
    private TextView expressPriceTv;
    private TextView dispatchPlaceTv;
    private TextView inventoryTv;
    /**
     * Null until loadProductBrief succeeds and bindProductData stores it; onResume, showSizePopup
     * and shareProduct check it before use.
     */
    private LMGroupBuyProductBean productBean;
    private GridView recommendGrid;
    private LMNetApiManager netApi;
    private LMCacheManager cacheManager;
    private TextView commentCountTv;
    private TextView goodRateTv;

    private LinearLayout recommendLayout;
    private TagFlowLayout lablesFlow;

    /**
     * Both are read from dimension resources in initView, in pixels as getDimension returns them.
     */
    float titleHeight;
    float headHeight;
    /**
     * 拼团信息适配器
     */
    CommonAdapter<LMGroupBuyProductBean.TeamsBean> teamAdapter;
    /**
     * Backing list of teamAdapter; CountDownTask changes its items' diffTime and timeFlag on its
     * own thread while the adapter reads them on the main thread.
     */
    List<LMGroupBuyProductBean.TeamsBean> teamList;
    /**
     * 推荐商品适配器
     */
    CommonAdapter<LMProductBean> recommendAdapter;
    /**
     * Owned by recommendAdapter; the load callback clears and refills it, then notifies the
     * adapter.
     */
    List<LMProductBean> recommendList;
    /**
     * 评论列表适配器
     */
    CommentAdapter commentAdapter;
    /**
     * Owned by commentAdapter and refilled the same way by loadComments.
     */
    List<LMCommentBean.RateRespListBean> commentList;
    private LinearLayout ruleLayout;
    private LinearLayout timeLayout;
    private LinearLayout timeIngLayout;
    private TextView timeStatusTv;
    private TextView hourTv;
    private TextView minuteTv;
    private TextView secondTv;
    /**
     * Sku选项Map集合
     */
    ArrayMap<String, ArrayList<ProductSizeBean>> skuOptionMap;
    private LinearLayout soldOutLayout;
    private ProductTraisePricePopupWindow traisePricePop;
    private LMH5JavaScriptInterface h5Interface;
    /**
     * Built by the SKU-select listener and null until a SKU is chosen, which keeps the dismiss
     * listener from touching sizeTv before any selection.
     */
    private String selectedSkuText;
    /**
     * Read from the intent with a default of 0; startAction never sets it, so pages opened through
     * startAction request SKUs with 0.
     */
    private int sourceType;
    /**
     * The id extra; it keys the brief, SKU, recommendation and comment requests and is passed on
     * to CommentActivity.
     */
    private String productId;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_group_buy_product_detail;
    }

    /**
     * Looks up every view, sizes the banner and drag-tips strip, creates the SKU popup, then
     * builds the three adapters, the listeners and the share popup. sizePop and the adapters must
     * exist before bindListeners, which registers listeners on the popup and reads
     * recommendAdapter in the grid click handler.
     */
    @Override
    protected void initView() {
        scrollView = findViewById(R.id.group_buy_scrollview);
        statusBarBgImg = findViewById(R.id.group_buy_detail_status_bar_background);
        // The status-bar backdrop starts fully transparent; updateHeaderAlpha raises it as the
        // page scrolls.
        statusBarBgImg.setImageAlpha(0);
        rootLayout = findViewById(R.id.ll_group_buy_detail);
        offsetLayout = findViewById(R.id.group_buy_detail_offset);
        scrollContainer = findViewById(R.id.sv_container);
        titleTv = findViewById(R.id.group_buy_detail_title_tv);
        titleLine = findViewById(R.id.group_buy_detail_title_line);

        soldOutLayout = findViewById(R.id.group_buy_detail_bottom_sell_out);
        backImg = findViewById(R.id.group_buy_detail_back_img);
        shareImg = findViewById(R.id.group_buy_detail_share_img);
        backLayout = findViewById(R.id.group_buy_detail_back_img_layout);
        shareLayout = findViewById(R.id.group_buy_detail_share_img_layout);
        banner = findViewById(R.id.group_buy_detail_banner);
        bannerIndexTv = (TextView) findViewById(R.id.group_buy_detail_banner_tv);
        // Width and height both take the screen width, making the banner a square as wide as the
        // screen.
        ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
        layoutParams.width = ViewUtil.getScreenWidth(mContext);
        layoutParams.height = ViewUtil.getScreenWidth(mContext);
        banner.setLayoutParams(layoutParams);
        sizeTv = (TextView) findViewById(R.id.group_buy_detail_size_tv);
        sellBtn = (TextView) findViewById(R.id.group_buy_detail_sell);
        buyBtn = (TextView) findViewById(R.id.group_buy_detail_buy);
        commentListView = (LMListView) findViewById(R.id.group_buy_detail_comment_lv);
        commentLayout = (LinearLayout) findViewById(R.id.group_buy_detail_comment_layout);
        nameTv = (TextView) findViewById(R.id.group_buy_detail_name);
        salesVolumeTv = (TextView) findViewById(R.id.group_buy_detail_sales_volume);
        priceTv = (TextView) findViewById(R.id.group_buy_detail_price);
        earnTv = (TextView) findViewById(R.id.group_buy_detail_earn_tv);
        webView = (WebView) findViewById(R.id.group_buy_detail_web_view);
        noLoginBottomLayout = (LinearLayout) findViewById(R.id.ll_group_buy_detail_no_login_bottom);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_group_buy_detail_bottom);
        expressPriceTv = findViewById(R.id.group_buy_detail_express_price);
        dispatchPlaceTv = findViewById(R.id.group_buy_detail_dispatch_place);
        inventoryTv = findViewById(R.id.group_buy_detail_inventory_tv);
        commentCountTv = findViewById(R.id.group_buy_detail_comment_count);
        goodRateTv = findViewById(R.id.group_buy_detail_comment_good_reputation);
        recommendGrid = findViewById(R.id.group_buy_detail_recommend_gv);
        recommendLayout = (LinearLayout) findViewById(R.id.group_buy_detail_recommend_layout);
        ruleLayout = (LinearLayout) findViewById(R.id.group_buy_detail_rule_layout);
        marketPriceTv = (TextView) findViewById(R.id.group_buy_markPrice);
        lablesFlow = (TagFlowLayout) findViewById(R.id.group_buy_fl);
        teamListView = (LMListView) findViewById(R.id.group_buy_detail_other_lv);
        // setFlags replaces the whole flag set, so antialiasing is passed together with the
        // strike-through used for the market price.
        marketPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        timeLayout = (LinearLayout) findViewById(R.id.group_buy_detail_product_time_layout);
        timeIngLayout = (LinearLayout) findViewById(R.id.group_buy_detail_product_time_ing_layout);
        timeStatusTv = (TextView) findViewById(R.id.group_buy_detail_product_time_tv);
        hourTv = (TextView) findViewById(R.id.time_count_down_hour);
        minuteTv = (TextView) findViewById(R.id.time_count_down_minute);
        secondTv = (TextView) findViewById(R.id.time_count_down_second);

        titleHeight = getResources().getDimension(R.dimen.title_height);
        headHeight = getResources().getDimension(R.dimen.head_height);

        View tipsLayout = findViewById(R.id.group_buy_detail_drag_tips_layout);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tipsLayout.getLayoutParams();
        // The strip is the status bar height plus 50dp in pixels, e.g. a 72 px status bar at 3x
        // density gives 72 + 150 = 222 px.
        lp.height = ViewUtil.getStatusBarHeight(mContext) + ViewUtil.dp2px(mContext, 50);
        tipsLayout.setLayoutParams(lp);

        sizePop = new ProductDetailSizePop(mContext);
        // Created eagerly because bindListeners, bindSkuOptions and bindProductData call it
        // without a null check; showSizePopup recreates it only if it is null.
        sizePop.setType(ProductDetailSizePop.TYPE_POP_GROUP_BUY);

        initCommentList();
        initRecommendAdapter();
        initTeamAdapter();
        bindListeners();
        initSharePopup();
    }

    /**
     * Inflates the share sheet once with no parent, since it lives in a PopupWindow, and routes
     * its four buttons to this activity's onClick. The popup is full width and as tall as its
     * content.
     */
    private void initSharePopup() {
        sharePopupView = LayoutInflater.from(this).inflate(R.layout.pop_share_base, null);
        sharePopupView.findViewById(R.id.share_to_wechat_friends_btn).setOnClickListener(this);
        sharePopupView.findViewById(R.id.share_to_wechat_moments_btn).setOnClickListener(this);
        sharePopupView.findViewById(R.id.share_create_img_btn).setOnClickListener(this);
        sharePopupView.findViewById(R.id.share_cancel_btn).setOnClickListener(this);
        sharePopup = PopupWindowUtil.createPop(this, sharePopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Each row shows the team owner, the time left and how many more people are needed. The
     * countdown thread never rebuilds rows; teamHandler's notifyDataSetChanged makes convert rerun
     * and reread diffTime.
     */
    private void initTeamAdapter() {
        teamList = new ArrayList<>();
        teamAdapter = new CommonAdapter<LMGroupBuyProductBean.TeamsBean>(mContext, R.layout.item_group_buy_info, teamList) {
            @Override
            protected void convert(ViewHolder holder, LMGroupBuyProductBean.TeamsBean item, int position) {
                bindItem(holder, item, position);
            }

            protected void bindItem(ViewHolder viewHolder, final LMGroupBuyProductBean.TeamsBean item, int position) {
                if (item != null) {
                    ImageView img = viewHolder.getView(R.id.item_group_buy_info_img);
                    GlideUtil.load(mContext, item.getTeamOwnerHeadUrl(), img, null);

                    viewHolder.setText(R.id.item_group_buy_info_name, item.getTeamOwnerName());

                    TextView timeTv = viewHolder.getView(R.id.item_group_buy_info_time);
                    // getTime reads the diffTime set in bindProductData and decremented each
                    // second by CountDownTask.
                    timeTv.setText(getTime(item.diffTime));

                    TextView tv = viewHolder.getView(R.id.item_group_buy_info_number);
                    // Html.fromHtml colours only the missing count and its unit red, e.g. a lessNo
                    // of 2 makes the segment 2人 red inside the sentence.
                    tv.setText(Html.fromHtml("还差<font color='#F03340'>" + item.getLessNo() + "人</font>成团"));

                    viewHolder.setOnClickListener(R.id.item_group_buy_info_btn, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Joining a listed team: the popup gets this row's team id and the
                            // join label, while the bottom buy button passes an empty id.
                            sizePop.setTeamId(item.getTeamId());
                            sizePop.setBtn2Text("我要参团");
                            showSizePopup();
                        }
                    });
                }
            }
        };
        teamListView.setAdapter(teamAdapter);
    }

    //团剩余时间
    public long diffTime(long endTime) {
        // Returns milliseconds until endTime, measured against the current time that DateUtil
        // derives from the two cached server-time values; it is negative once endTime has passed,
        // and anything below 1000 makes getTime show the finished label.
        long currentTime = DateUtil.currentServerTimestamp(cacheManager.getNetDataCache().getServerTimestamp(),
                cacheManager.getNetDataCache().getWhenGetServerTimestamp());
        return endTime - currentTime;
    }

    /**
     * 初始化推荐列表
     */
    private void initRecommendAdapter() {
        // Each cell shows the cover, name, earn price as returned, and the show price with a yuan
        // sign prefixed, e.g. 59.00 appears as ￥59.00.
        recommendList = new ArrayList<>();
        recommendAdapter = new CommonAdapter<LMProductBean>(mContext, R.layout.item_recommend_product_layout, recommendList) {
            @Override
            protected void convert(ViewHolder holder, LMProductBean item, int position) {
                bindItem(holder, item, position);
            }

            protected void bindItem(ViewHolder viewHolder, LMProductBean item, int position) {
                if (item != null) {
                    ImageView img = viewHolder.getView(R.id.item_recommend_product_img);
                    GlideUtil.load(mContext, item.getCoverPhoto(), img, null);
                    viewHolder.setText(R.id.item_recommend_product_name, item.getName());
                    viewHolder.setText(R.id.item_recommend_product_earnPrice, item.getEarnPrice());
                    viewHolder.setText(R.id.item_recommend_product_price, "￥" + item.getShowPrice());
                }
            }
        };
        recommendGrid.setAdapter(recommendAdapter);
    }

    /**
     * 初始化WebView
     */
    private void initWebView() {
        // Configures the detail WebView; the URL itself is loaded later by bindProductData once
        // the brief arrives.
        WebSettings settings = webView.getSettings();
        webView.setWebChromeClient(new WebChromeClient());
        // LOAD_CACHE_ELSE_NETWORK serves any cached copy, even an expired one, and only goes to
        // the network when nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Wide viewport plus overview mode scale the page to the view width, and the single-column
        // algorithm lays text out in one column.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);


        // The access token reaches the page by appending a JSON object to the user agent, e.g.
        // token abc yields the default agent followed by ; {"token":"abc"}. With a null token
        // JSONObject.put removes the key, so the suffix becomes ; {}.
        StringBuffer userAgent = new StringBuffer(settings.getUserAgentString());
        JSONObject json = new JSONObject();
        try {
            json.put("token", cacheManager.getUserInfo().getAccessToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        userAgent.append("; " + json.toString());
        settings.setUserAgentString(userAgent.toString());

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling refuses any page with a certificate error, so that page does not load
                // rather than loading with the error ignored.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                JLog.E("onPageFinished", url);
                super.onPageFinished(view, url);
            }
        });
        // The bridge is built with h5Callback and attached to this WebView; destroyH5Interface
        // releases it in onDestroy.
        h5Interface = LMH5JavaScriptInterface.createInstance(this, h5Callback);
        registerH5Interface();
    }

    private void registerH5Interface() {
        h5Interface.registerJavascriptInterface(webView);
    }

    private void destroyH5Interface() {
        // The null check covers an activity whose bridge was never created, as when mIntent was
        // null and initData skipped initWebView.
        if (h5Interface != null) {
            h5Interface.destroy();
        }
    }

    /**
     * Tapping any comment row opens the full comment list for productId, the same as tapping the
     * comment header, not a single comment.
     */
    private void initCommentList() {
        commentList = new ArrayList<>();
        commentAdapter = new CommentAdapter(mContext, R.layout.item_comment, commentList);
        commentListView.setAdapter(commentAdapter);
        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openComments();
            }
        });
    }

    private void openComments() {
        startActivity(CommentActivity.startAction(mContext, productId));
    }

    /**
     * Re-evaluated on every resume so that returning from LoginActivity swaps the login prompt bar
     * for the buy bar without reloading. Before the brief arrives only the sign-in check applies;
     * afterwards a status other than 1 replaces the buy bar with the sold-out bar, the same rule
     * bindProductData uses.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!cacheManager.getUserInfo().isTokenExistent()) {
            noLoginBottomLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            noLoginBottomLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            if (productBean != null) {
                if (productBean.getStatus() == 1) {//上架
                    soldOutLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    soldOutLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * netApi and cacheManager are assigned first because loadSkuList and initWebView read
     * cacheManager immediately. The four requests are sent without waiting for each other, and
     * only loadProductBrief's callbacks dismiss the progress shown here. Nothing loads when the
     * activity has no intent.
     */
    @Override
    protected void initData() {
        netApi = LMNetApiManager.getManager();
        cacheManager = LMCacheManager.getCache();
        if (mIntent != null) {
            productId = mIntent.getStringExtra("id");
            sourceType = mIntent.getIntExtra("sourceType", 0);
            showProgress();
            loadProductBrief();
            loadSkuList();
            loadRecommendProducts();
            loadComments();
            initWebView();
        }
    }

    /**
     * 加载相关推荐商品数据
     */
    private void loadRecommendProducts() {
        // A result code of 100 is the success test used by every request in this class. The
        // recommendation section is made visible only for a non-empty list; an empty or failed
        // result leaves it as laid out.
        LMNetApiManager.getManager().apiGetRecommendProduct(productId, new CommonHttpCallback<LMListResponse<LMProductBean>>() {
            @Override
            public void onError(Request request, ApiError e, LMErrorResponse data) {
                handleFailure(request, e, data);
            }

            @Override
            public void onResponse(LMListResponse<LMProductBean> data) {
                handleSuccess(data);
            }

            public void handleSuccess(LMListResponse<LMProductBean> response) {
                if (response == null || !"100".equals(response.getResultCode())) {
                    netApi.handleApiResponseError(mContext, response);
                } else {
                    if (response.getResultContent() != null && response.getResultContent().size() > 0) {
                        recommendLayout.setVisibility(View.VISIBLE);
                        recommendList.clear();
                        recommendList.addAll(response.getResultContent());
                        recommendAdapter.notifyDataSetChanged();
                    }
                }
            }

            public void handleFailure(Request request, ApiError error, LMErrorResponse response) {
                netApi.handleApiError(mContext, error, response);
            }
        });
    }

    /**
     * 加载评论数据
     */
    private void loadComments() {
        // On success with content, shows the comment block, the good rate, the count and the
        // returned rows; a success without content leaves the block as laid out.
        LMNetApiManager.getManager().apiLoadCommentList(productId, 0, 1, new CommonHttpCallback<LMContentResponse<LMCommentBean>>() {
            @Override
            public void onError(Request request, ApiError e, LMErrorResponse data) {
                handleFailure(request, e, data);
            }

            @Override
            public void onResponse(LMContentResponse<LMCommentBean> data) {
                handleSuccess(data);
            }

            public void handleSuccess(LMContentResponse<LMCommentBean> response) {
                if (response != null && "100".equals(response.getResultCode())) {
                    if (response.getResultContent() == null) {

                    } else {
                        commentLayout.setVisibility(View.VISIBLE);
                        LMCommentBean commentBean = response.getResultContent();
                        String commentCount;
                        // Counts above 999 are capped, e.g. 1000 becomes 999+ while 999 stays 999;
                        // the result replaces the {num} placeholder in the comment string.
                        if (commentBean.getRateNum() > 999) {
                            commentCount = "999+";
                        } else {
                            commentCount = "" + commentBean.getRateNum();
                        }
                        goodRateTv.setText("好评率" + commentBean.getGoodRate());
                        commentCountTv.setText(getString(R.string.str_product_comment).replace("{num}", commentCount));
                        if (commentBean.getRateRespList() != null) {
                            commentList.clear();
                            commentList.addAll(commentBean.getRateRespList());
                            commentAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    netApi.handleApiResponseError(mContext, response);
                }
            }

            public void handleFailure(Request request, ApiError error, LMErrorResponse response) {
                netApi.handleApiError(mContext, error, response);
            }
        });
    }

    /**
     * Chooses the no-auth SKU endpoint when no token is stored and the authenticated one
     * otherwise; both pass sourceType and hand a non-null result to bindSkuOptions.
     */
    private void loadSkuList() {
        if (!cacheManager.getUserInfo().isTokenExistent()) {
            netApi.apiGetGoodsSkuNoauth(productId, sourceType, new CommonHttpCallback<LMListResponse<LMProductSkuBean>>() {
                @Override
                public void onError(Request request, ApiError e, LMErrorResponse data) {
                    handleFailure(request, e, data);
                }

                @Override
                public void onResponse(LMListResponse<LMProductSkuBean> data) {
                    handleSuccess(data);
                }

                public void handleSuccess(LMListResponse<LMProductSkuBean> response) {
                    if (response != null && "100".equals(response.getResultCode())) {
                        if (response.getResultContent() != null) {
                            bindSkuOptions(response.getResultContent());
                        }
                    } else {
                        netApi.handleApiResponseError(mContext, response);
                    }
                }

                public void handleFailure(Request request, ApiError error, LMErrorResponse response) {
                    netApi.handleApiError(mContext, error, response);
                }
            });
        } else {
            netApi.apiGetGoodsSku(productId, sourceType, new CommonHttpCallback<LMListResponse<LMProductSkuBean>>() {
                @Override
                public void onError(Request request, ApiError e, LMErrorResponse data) {
                    handleFailure(request, e, data);
                }

                @Override
                public void onResponse(LMListResponse<LMProductSkuBean> data) {
                    handleSuccess(data);
                }

                public void handleSuccess(LMListResponse<LMProductSkuBean> response) {
                    if (response == null || !"100".equals(response.getResultCode())) {
                        netApi.handleApiResponseError(mContext, response);
                    } else {
                        if (response.getResultContent() != null) {
                            bindSkuOptions(response.getResultContent());
                        }
                    }
                }

                public void handleFailure(Request request, ApiError error, LMErrorResponse response) {
                    netApi.handleApiError(mContext, error, response);
                }
            });
        }
    }

    /**
     * 绑定Sku选项数据
     *
     * @param list
     */
    private void bindSkuOptions(List<LMProductSkuBean> list) {
        // Groups option values by option name across all SKUs, keeping each value once in
        // first-seen order, then gives the popup both the raw SKU list and the map. Example: SKUs
        // Red/S, Red/M and Blue/S give Color to [Red, Blue] and Size to [S, M]. Every value starts
        // not grayed, and an empty or null list leaves the popup untouched.
        if (list != null && list.size() > 0) {
            skuOptionMap = new ArrayMap<>();
            for (int i = 0; i < list.size(); i++) {
                LMProductSkuBean bean = list.get(i);
                // A SKU without option values ends the whole method, not just this SKU, so the
                // popup then receives neither the list nor the partly built map.
                if (bean.getProductSkuOvMap() == null || bean.getProductSkuOvMap().size() <= 0) {
                    return;
                }
                for (int j = 0; j < bean.getProductSkuOvMap().size(); j++) {
                    LMProductSkuBean.ProductSkuOvMapBean skuOvMapBean = bean.getProductSkuOvMap().get(j);
                    ProductSizeBean sizeBean = new ProductSizeBean();
                    sizeBean.isGray = false;
                    sizeBean.optionValue = skuOvMapBean.getOptionValue();
                    sizeBean.optionValueId = skuOvMapBean.getOptionValueId();
                    sizeBean.optionName = skuOvMapBean.getOptionName();
                    sizeBean.optionNameId = skuOvMapBean.getOptionId();

                    // Keys are option names, not option ids, and a value counts as a duplicate
                    // when its optionValue string equals one already stored under the same name.
                    if (!skuOptionMap.containsKey(skuOvMapBean.getOptionName())) {
                        ArrayList<ProductSizeBean> sizeBeans = new ArrayList<>();
                        sizeBeans.add(sizeBean);
                        skuOptionMap.put(skuOvMapBean.getOptionName(), sizeBeans);
                    } else {
                        ArrayList<ProductSizeBean> sizeBeans = skuOptionMap.get(skuOvMapBean.getOptionName());
                        boolean flag = false;
                        for (int k = 0; k < sizeBeans.size(); k++) {
                            ProductSizeBean productSizeBean = skuOptionMap.get(skuOvMapBean.getOptionName()).get(k);
                            if (productSizeBean.optionValue.equals(sizeBean.optionValue)) {
                                flag = true;
                            }
                        }
                        if (!flag) {
                            sizeBeans.add(sizeBean);
                        }
                    }
                }
            }
            sizePop.setLMProductSkuBean(list);
            sizePop.setAdapter(skuOptionMap);
        }
    }

    /**
     * Progress is dismissed on both success and failure, and the scroll container is revealed even
     * for an error result code, so the page is not left behind the spinner. Only a success with
     * content reaches bindProductData.
     */
    private void loadProductBrief() {
        netApi.apiGetGroupGoodsBrief(productId, new CommonHttpCallback<LMContentResponse<LMGroupBuyProductBean>>() {
            @Override
            public void onError(Request request, ApiError e, LMErrorResponse data) {
                handleFailure(request, e, data);
            }

            @Override
            public void onResponse(LMContentResponse<LMGroupBuyProductBean> data) {
                handleSuccess(data);
            }

            public void handleSuccess(LMContentResponse<LMGroupBuyProductBean> response) {
                dismissProgress();
                if (scrollContainer != null) {
                    scrollContainer.setVisibility(View.VISIBLE);
                }
                if (response == null || !"100".equals(response.getResultCode())) {
                    netApi.handleApiResponseError(mContext, response);
                } else {
                    if (response.getResultContent() != null) {
                        bindProductData(response.getResultContent());
                    }
                }
            }

            public void handleFailure(Request request, ApiError error, LMErrorResponse response) {
                dismissProgress();
                netApi.handleApiError(mContext, error, response);
            }
        });
    }

    /**
     * Runs for each successful brief response; productBean, the sold-out bar, both countdowns,
     * isActivityRunning and the popup's price data all derive from here.
     */
    private void bindProductData(LMGroupBuyProductBean bean) {
        if (bean != null) {
            productBean = bean;
            if (productBean.getStatus() == 1) {//上架
                soldOutLayout.setVisibility(View.GONE);
                // The buy bar needs both an on-sale status of 1 and a stored token.
                bottomLayout.setVisibility(cacheManager.getUserInfo().isTokenExistent() ? View.VISIBLE : View.GONE);
            } else {
                soldOutLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
            }
            //加载webView.
            String url = AppEnvironmentControler.getControler().getBaseWebViewUrl() + "goodDetail?id="
                    + productBean.getId() + "&type=" + productBean.getSourceType();
            // The page is the web base URL plus goodDetail with the product id and source type,
            // e.g. id 42 and type 3 give the base followed by goodDetail?id=42&type=3.
            webView.loadUrl(url);
            nameTv.setText(productBean.getName());
            // str_sales_volume is a format string; the total sold quantity fills its placeholder.
            salesVolumeTv.setText(String.format(getString(R.string.str_sales_volume), productBean.getTotalSaledQuantity()));
            priceTv.setText(productBean.getShowPrice());
            earnTv.setText("赚" + productBean.getEarnPrice());

            if (productBean.getProductMedias() != null && productBean.getProductMedias().size() > 0) {
                bannerUrls = new ArrayList<>();
                // Only media of type 1 or 2 become banner pages, so the page count can be lower
                // than the media count.
                for (int i = 0; i < productBean.getProductMedias().size(); i++) {
                    if (productBean.getProductMedias().get(i).getType() == 1 || productBean.getProductMedias().get(i).getType() == 2)
                        bannerUrls.add(productBean.getProductMedias().get(i).getPath());
                }
                // The index label starts at the first page, e.g. 1/5, and onPageSelected keeps it
                // in step.
                bannerIndexTv.setText("1/" + bannerUrls.size());
                setupBanner(bannerUrls);
            }
            marketPriceTv.setText(productBean.getMarketPrice());
            // An empty default express fee is shown as 0.00 rather than leaving the placeholder
            // blank.
            expressPriceTv.setText(getString(R.string.str_express_price).replace("{num}", TextUtils.isEmpty(productBean.getDefaultExpressFee()) ? "0.00" : productBean.getDefaultExpressFee()));
            dispatchPlaceTv.setText(productBean.getDispatchPlace());

            inventoryTv.setText(getString(R.string.str_residue_count).replace("{num}", productBean.getInventory() + ""));
            
            scrollContainer.setVisibility(scrollContainer == null ? View.GONE : View.VISIBLE);

            // One server-time reading decides the time phase below.
            long currentTime = DateUtil.currentServerTimestamp(cacheManager.getNetDataCache().getServerTimestamp(),
                    cacheManager.getNetDataCache().getWhenGetServerTimestamp());
            if (productBean.getTeams() != null && productBean.getTeams().size() > 0) {
                teamList.clear();
                // Each team's diffTime is computed once here from server time; after that only
                // CountDownTask changes it, one second per tick.
                for (int i = 0; i < productBean.getTeams().size(); i++) {
                    LMGroupBuyProductBean.TeamsBean teamsBean = productBean.getTeams().get(i);
                    teamsBean.diffTime = diffTime(teamsBean.getEndTime());
                }
                teamList.addAll(productBean.getTeams());
                teamAdapter.notifyDataSetChanged();

                // Any previous countdown thread is stopped before a new one starts; otherwise two
                // threads would each subtract a second per tick from the same teams.
                if (countDownTask != null) {
                    countDownTask.stopped = true;
                }
                countDownTask = new CountDownTask();
                new Thread(countDownTask).start();
            }

            // Three phases: before start shows the upcoming label and a gray buy button, between
            // start and end runs the live countdown, after end shows the ended label and hides the
            // sell button. isActivityRunning, set in each branch, gates showSizePopup. A time
            // exactly equal to start or end matches no branch and keeps the previous state.
            if (currentTime < productBean.getStartTime()) {
                timeLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.green_7DD18D));
                timeIngLayout.setVisibility(View.GONE);
                timeStatusTv.setVisibility(View.VISIBLE);
                timeStatusTv.setText("即将开始");
                buyBtn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_DADADA));
                buyBtn.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                isActivityRunning = false;
            } else if (currentTime > productBean.getStartTime() && currentTime < productBean.getEndTime()) {
                timeLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.orange_FF895D));
                timeIngLayout.setVisibility(View.VISIBLE);
                timeStatusTv.setVisibility(View.GONE);
                // The countdown is drawn at once and countDownRunnable takes over a second later,
                // e.g. an end 90,000 ms away first shows 00:01:30.
                long diff = productBean.getEndTime() - currentTime;
                updateCountdown(diff);
                handler.postDelayed(countDownRunnable, 1000L);
                isActivityRunning = true;
            } else if (currentTime > productBean.getEndTime()) {
                timeLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_DADADA));
                timeIngLayout.setVisibility(View.GONE);
                timeStatusTv.setVisibility(View.VISIBLE);
                timeStatusTv.setText("活动结束");
                buyBtn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_DADADA));
                buyBtn.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                buyBtn.setText(getString(R.string.str_activity_end));
                sellBtn.setVisibility(View.GONE);
                isActivityRunning = false;
            }

            //商品标签
            lablesFlow.setAdapter(new TagAdapter<LMGroupBuyProductBean.LablesBean>(bean.getLables()) {
                @Override
                public View getView(FlowLayout parent, int position, LMGroupBuyProductBean.LablesBean lable) {
                    return createTagView(parent, position, lable);
                }

                // Each tag is a TextView inflated without attaching, because the flow layout adds
                // it itself.
                public View createTagView(FlowLayout parent, int position, LMGroupBuyProductBean.LablesBean lablesBean) {
                    TextView tv = (TextView) LayoutInflater.from(mContext)
                            .inflate(R.layout.item_group_buy_lables_tag, parent, false);
                    tv.setText(lablesBean.getName());
                    return tv;
                }
            });

            // The popup receives the product id, display and earn prices, and the stock converted
            // to text.
            sizePop.setGoodsBriefBeanData(productBean.getProductId(), productBean.getShowPrice(), productBean.getEarnPrice(),
                    productBean.getInventory() + "", 1, 0);
        }
    }

    /**
     * Splits milliseconds into zero-padded hours, minutes and seconds, with hours not capped at
     * 24. Example: 3,725,000 ms is 3725 s, giving 01, then 3725 / 60 = 62.08 mod 60 = 2 so 02,
     * then 05. Fractional seconds are dropped, so 1,999 ms shows 00:00:01.
     */
    private void updateCountdown(long diff) {
        int intSecond = (int) (diff / 1000L);
        int intHour = intSecond / 60 / 60;
        int intMinute = (int) (intSecond / 60.0f % 60);
        intSecond = (int) (intSecond % 60f);
        String strHour = (intHour < 10) ? ("0" + intHour) : ("" + intHour);
        String strMinute = (intMinute < 10) ? ("0" + intMinute) : ("" + intMinute);
        String strSecond = (intSecond < 10) ? ("0" + intSecond) : ("" + intSecond);

        hourTv.setText(strHour);
        minuteTv.setText(strMinute);
        secondTv.setText(strSecond);
    }

    /**
     * Each page is drawn by a NetworkImageHolderView from the URL list; indicators are centred,
     * taps go to this activity's onItemClick and manual paging is on.
     */
    private void setupBanner(List<String> imgsUrls) {
        banner.setPages(new CBViewHolderCreator() {

            @Override
            public Object createHolder() {
                return new NetworkImageHolderView();
            }
        }, imgsUrls).setPointViewVisible(true)
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL).setOnItemClickListener(this)
                .setManualPageable(true);
    }

    /**
     * Opens the image viewer at the tapped page; bannerUrls is only ever built as an ArrayList in
     * bindProductData, which the cast relies on.
     */
    @Override
    public void onItemClick(int position) {
        imageBrower(position, (ArrayList<String>) bannerUrls);
    }

    private void bindListeners() {
        commentLayout.setOnClickListener(this);
        ruleLayout.setOnClickListener(this);
        noLoginBottomLayout.setOnClickListener(this);
        scrollView.setScrollViewListener(this);
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages are zero-based, so position 0 reads 1/N.
                bannerIndexTv.setText((position + 1) + "/" + bannerUrls.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        sizeTv.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        sellBtn.setOnClickListener(this);
        buyBtn.setOnClickListener(this);
        recommendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LMProductBean bean = recommendAdapter.getItem(position);
                if (bean != null) {
                    // A recommended product opens another instance of this activity through
                    // startAction, so its sourceType is 0.
                    startActivity(GroupBuyProductDetailActivity.startAction(mContext, bean.getId()));
                }
            }
        });
        sizePop.setOnSelectSkuListener(new ProductDetailSizePop.OnSelectSkuListener() {
            @Override
            public void onSelectSkuListener(LMProductSkuBean lmProductSkuBean, int count) {
                if (lmProductSkuBean != null) {
                    // Rebuilt from scratch on each selection: the prefix followed by every option
                    // value and a semicolon, e.g. Red and M give the prefix then Red; M; .
                    selectedSkuText = "已选 ";
                    for (int i = 0; i < lmProductSkuBean.getProductSkuOvMap().size(); i++) {
                        LMProductSkuBean.ProductSkuOvMapBean productSkuOvMapBean = lmProductSkuBean.getProductSkuOvMap().get(i);
                        selectedSkuText = selectedSkuText + productSkuOvMapBean.getOptionValue() + "; ";
                    }
                    sizeTv.setText(selectedSkuText);
                }
            }
        });
        sizePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full window brightness and appends the quantity and unit to the saved
                // SKU text, e.g. Red; M; with a count of 2 ends in 2件. selectedSkuText itself is
                // not changed, so repeated dismissals do not stack counts.
                ViewUtil.setBackgroundAlpha((Activity) mContext, 1.0f);
                if (!TextUtils.isEmpty(selectedSkuText))
                    sizeTv.setText(selectedSkuText + sizePop.getCount() + "件");
            }
        });
    }


    @Override
    public void onScrollChanged(GradationScrollView scrollView, int x, int y, int oldx, int oldy) {

    }

    /**
     * Fades the header in over the first 100dp of scroll. Scrolling down within that distance
     * gives a white root background and a proportional alpha; beyond it the header is fully opaque
     * with dark icons. The third condition's first half is already taken by the second branch, so
     * in practice it runs for upward scrolls within the distance and restores white icons; an
     * upward scroll beyond the distance changes nothing.
     */
    @Override
    public void onScroll(int oldy, int dy, boolean isUp) {
        float move_distance = ViewUtil.dp2px(mContext, 100);
        if (!isUp && dy <= move_distance) {
            // The white background is set first so that updateHeaderAlpha fades a white backdrop.
            rootLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            updateHeaderAlpha(dy, move_distance);
        } else if (!isUp && dy > move_distance) {
            // Passing 1 over 1 gives percent 1 and alpha 255, the fully opaque header.
            updateHeaderAlpha(1, 1);
            statusBarBgImg.setImageAlpha(255);
            backImg.setImageResource(R.drawable.ic_detail_nav_back_black);
            shareImg.setImageResource(R.drawable.ic_detail_nav_share_black);
        } else if ((!isUp && dy > move_distance) || (isUp && dy <= move_distance)) {
            updateHeaderAlpha(dy, move_distance);
            backImg.setImageResource(R.drawable.ic_detail_nav_back_white);
            shareImg.setImageResource(R.drawable.ic_detail_nav_share_white);
        }
    }

    /**
     * percent is the scrolled distance over the fade distance; the header's alpha grows with it
     * while the backgrounds behind the back and share icons shrink by the same amount. Example: dy
     * 150 and fadeDistance 300 give 0.5, alpha 127, title alpha about 0.5 and button backgrounds
     * 128; the title divider appears only above 125. Nothing clamps percent, so callers keep dy
     * within the fade distance.
     */
    private void updateHeaderAlpha(int dy, float fadeDistance) {
        float percent = Math.abs(dy) / Math.abs(fadeDistance);
        int alpha = (int) (255 * percent);
        rootLayout.getBackground().setAlpha(alpha);
        statusBarBgImg.setImageAlpha(alpha);
        titleTv.setAlpha(alpha / 255f);
        if (alpha > 125) {
            titleLine.setVisibility(View.VISIBLE);
        } else {
            titleLine.setVisibility(View.GONE);
        }
        backLayout.getBackground().setAlpha(255 - alpha);
        shareLayout.getBackground().setAlpha(255 - alpha);
    }

    @Override
    protected void initWindow() {
        // Asks StatusBarUtil for a translucent status bar; statusBarBgImg supplies the colour
        // behind it as the page scrolls.
        StatusBarUtil.translucentStatusBar(this, true);
    }

    @Override
    protected void doAfterInit() {
    }

    /**
     * Single dispatcher for page buttons and share-sheet buttons. The buy button and the size row
     * both open the SKU popup with an empty team id and the one-tap join label, but the size row
     * first sends signed-out users to login. Sell and share open the same sheet and dim the window
     * to 0.4.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_buy_detail_back_img_layout:
                finish();
                break;
            case R.id.group_buy_detail_buy:
                sizePop.setTeamId("");
                sizePop.setBtn2Text("一键参团");
                showSizePopup();
                break;
            case R.id.group_buy_detail_comment_layout://评论
                openComments();
                break;
            case R.id.group_buy_detail_sell:
                sharePopup.setAnimationStyle(R.style.AnimPopBottomIn);
                sharePopup.showAtLocation(sharePopupView, Gravity.BOTTOM, 0, 0);
                ViewUtil.setBackgroundAlpha((Activity) mContext, 0.4f);
                break;
            case R.id.group_buy_detail_share_img_layout://分享
                sharePopup.setAnimationStyle(R.style.AnimPopBottomIn);
                sharePopup.showAtLocation(sharePopupView, Gravity.BOTTOM, 0, 0);
                ViewUtil.setBackgroundAlpha((Activity) mContext, 0.4f);
                break;
            case R.id.group_buy_detail_size_tv:
                if (!cacheManager.getUserInfo().isTokenExistent()) {
                    startActivity(LoginActivity.startAction(mContext, null));
                } else {
                    sizePop.setTeamId("");
                    sizePop.setBtn2Text("一键参团");
                    showSizePopup();
                }
                break;
            case R.id.ll_group_buy_detail_no_login_bottom:
                startActivity(LoginActivity.startAction(mContext, null));
                break;
            case R.id.share_cancel_btn:
                sharePopup.dismiss();
                break;
            case R.id.share_create_img_btn:
                showProgress();
                // Each share action first creates an empty group and shares its team id; this
                // button saves a picture (shareProduct type 3) and passes getProductId, while the
                // two WeChat buttons pass getId.
                netApi.apiCreateEmptyGroup(productBean.getActivityId(), productBean.getProductId(), new CommonHttpCallback<LMContentResponse<LMGroupBuyDetailBean>>() {
                    @Override
                    public void onError(Request request, ApiError e, LMErrorResponse data) {
                        handleFailure(request, e, data);
                    }

                    @Override
                    public void onResponse(LMContentResponse<LMGroupBuyDetailBean> data) {
                        handleSuccess(data);
                    }

                    public void handleSuccess(LMContentResponse<LMGroupBuyDetailBean> response) {
                        if (response == null || !TextUtils.equals("100", response.getResultCode())) {
                            dismissProgress();
                            netApi.handleApiResponseError(mContext, response);
                        } else {
                            // Progress stays up on success; shareProduct shows it again and its
                            // callbacks dismiss it.
                            shareProduct(3, response.getResultContent().getTeamBuyingId());
                        }
                    }

                    public void handleFailure(Request request, ApiError error, LMErrorResponse response) {
                        dismissProgress();
                        netApi.handleApiError(mContext, error, response);
                    }
                });
                break;
            case R.id.share_to_wechat_friends_btn:
                showProgress();
                netApi.apiCreateEmptyGroup(productBean.getActivityId(), productBean.getId(), new CommonHttpCallback<LMContentResponse<LMGroupBuyDetailBean>>() {
                    @Override
                    public void onError(Request request, ApiError e, LMErrorResponse data) {
                        handleFailure(request, e, data);
                    }

                    @Override
                    public void onResponse(LMContentResponse<LMGroupBuyDetailBean> data) {
                        handleSuccess(data);
                    }

                    public void handleSuccess(LMContentResponse<LMGroupBuyDetailBean> response) {
                        if (response == null || !TextUtils.equals("100", response.getResultCode())) {
                            dismissProgress();
                            netApi.handleApiResponseError(mContext, response);
                        } else {
                            // Friends share, shareProduct type 2.
                            shareProduct(2, response.getResultContent().getTeamBuyingId());
                        }
                    }

                    public void handleFailure(Request request, ApiError error, LMErrorResponse response) {
                        dismissProgress();
                        netApi.handleApiError(mContext, error, response);
                    }
                });
                break;
            case R.id.share_to_wechat_moments_btn:
                showProgress();
                netApi.apiCreateEmptyGroup(productBean.getActivityId(), productBean.getId(), new CommonHttpCallback<LMContentResponse<LMGroupBuyDetailBean>>() {
                    @Override
                    public void onError(Request request, ApiError e, LMErrorResponse data) {
                        handleFailure(request, e, data);
                    }

                    @Override
                    public void onResponse(LMContentResponse<LMGroupBuyDetailBean> data) {
                        handleSuccess(data);
                    }

                    public void handleSuccess(LMContentResponse<LMGroupBuyDetailBean> response) {
                        // Unlike the other two share buttons, this one dismisses progress before
                        // checking the result; shareProduct shows it again on success.
                        dismissProgress();
                        if (response == null || !TextUtils.equals("100", response.getResultCode())) {
                            netApi.handleApiResponseError(mContext, response);
                        } else {
                            // Moments share, shareProduct type 1.
                            shareProduct(1, response.getResultContent().getTeamBuyingId());
                        }
                    }

                    public void handleFailure(Request request, ApiError error, LMErrorResponse response) {
                        dismissProgress();
                        netApi.handleApiError(mContext, error, response);
                    }
                });
                break;
        }
    }

    /**
     * 分享商品
     * @param shareType 1 朋友圈图片, 2 微信好友, 3 保存图片
     * @param teamBuyingId
     */
    private void shareProduct(final int shareType, String teamBuyingId) {
        // Fetches a share URL for the new team and acts by shareType; the response's own type then
        // picks mini program (1) or web page (2) sharing. Every failure path dismisses progress
        // and shows the share-failed toast.
        if (productBean != null) {
            showProgress();
            LMShareUrlRequest request = new LMShareUrlRequest();
            request.setId(teamBuyingId);
            // The request's share type is fixed at 2 whatever shareType the caller passed;
            // shareType only picks the branch below.
            request.setShareType(2);
            netApi.apiGetShareUrl(request, new CommonHttpCallback<LMContentResponse<LMShareUrlBean>>() {
                @Override
                public void onError(Request request, ApiError e, LMErrorResponse data) {
                    handleFailure(request, e, data);
                }

                @Override
                public void onResponse(LMContentResponse<LMShareUrlBean> data) {
                    handleSuccess(data);
                }

                public void handleSuccess(final LMContentResponse<LMShareUrlBean> response) {
                    if (response == null || !TextUtils.equals("100", response.getResultCode())) {
                        dismissProgress();
                        ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                    } else {
                        switch (shareType) {
                            case 1:
                                // The picture composed by createShareImg is sent as a WeChat
                                // picture request titled with the product name and a final
                                // argument of 1.
                                createShareImg(response, new OnCreateImageListener() {
                                    @Override
                                    public void onCreateImage(Bitmap shareBmp) {
                                        WeChatManager.getManager().request(WeChatManager.getManager().createShareWeChatSharePictureReq(shareBmp,
                                                productBean.getName(), 1));
                                    }
                                });
                                break;
                            case 2:
                                // Downloads the cover, shrinks it with getImageThumbnail and
                                // shares a card titled with price and name, e.g. show price 59.00
                                // and name Tea give ￥59.00 Tea; an empty price leaves just the
                                // name. A share URL type other than 1 or 2 sends nothing.
                                LMNetApiManager.getManager().getFile(productBean.getCoverPhoto(), true,
                                        new FileDownloadCallback(LMConstants.PATH_INTERNAL_DOWNLOADS + File.separator + "product.jpg") {

                                            @Override
                                            public void onError(Request request, ApiError e, LMErrorResponse data) {
                                                handleFailure(request, e, data);
                                            }

                                            @Override
                                            public void onResponse(File data) {
                                                handleSuccess(data);
                                            }

                                            public void handleSuccess(File file) {
                                                dismissProgress();
                                                // A null file only dismisses progress, with no
                                                // toast.
                                                if (file != null) {
                                                    Bitmap productBmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                                                    productBmp = BitmapUtil.getImageThumbnail(productBmp);
                                                    String name;
                                                    String price = productBean.getShowPrice();
                                                    if (!TextUtils.isEmpty(price)) {
                                                        price = "￥" + price + " ";
                                                    } else {
                                                        price = "";
                                                    }
                                                    name = price + productBean.getName();
                                                    if (response.getResultContent().getType() == 1) {
                                                        WeChatManager.getManager().request(WeChatManager.getManager()
                                                                .createShareWeChatMiniProgramReq(response.getResultContent().getUri(),
                                                                        productBmp, name, 0));
                                                    } else if (response.getResultContent().getType() == 2) {
                                                        WeChatManager.getManager().request(WeChatManager.getManager()
                                                                .createShareWeChatWebH5Req(response.getResultContent().getUri(),
                                                                        name, productBmp, 0));
                                                    }
                                                }
                                            }

                                            public void handleFailure(Request request, ApiError error, LMErrorResponse response) {
                                                dismissProgress();
                                                ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                                            }
                                        });
                                break;
                            case 3:
                                // The composed picture is written under a timestamp file name,
                                // then a toast confirms the save.
                                createShareImg(response, new OnCreateImageListener() {
                                    @Override
                                    public void onCreateImage(Bitmap shareBmp) {
                                        FileUtil.saveBitmap(mContext, shareBmp, DateUtil.timeStamp() + ".JPEG");
                                        ToastUtil.showCenter(mContext, "保存至相册");
                                    }
                                });
                                break;
                        }
                    }
                }

                public void handleFailure(Request request, ApiError error, LMErrorResponse response) {
                    dismissProgress();
                    ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                }
            });
        }
    }

    /**
     * Composes the share picture: the product cover plus the mini program QR code for the share
     * URL. It does nothing if the response or productBean is null. For a type-2 URL the QR code
     * holds the page link instead.
     */
    public void createShareImg(final LMContentResponse<LMShareUrlBean> response, final OnCreateImageListener listener) {
        // Progress is shown before each network step and dismissed in each callback; the listener
        // is called only when a picture was built, so on any failure the caller sees just the
        // toast.
        if (response != null && productBean != null) {
            showProgress();
            // The cover goes to a fixed product.jpg path, the same file used by the cover
            // downloads in the other share methods.
            netApi.getFile(productBean.getCoverPhoto(), true,
                    new FileDownloadCallback(LMConstants.PATH_INTERNAL_DOWNLOADS + File.separator + "product.jpg") {

                        @Override
                        public void onError(Request request, ApiError e, LMErrorResponse data) {
                            handleFailure(request, e, data);
                        }

                        @Override
                        public void onResponse(File data) {
                            handleSuccess(data);
                        }

                        public void handleSuccess(File file) {
                            dismissProgress();
                            if (file == null) {
                                ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                            } else {
                                BitmapFactory.Options opt = new BitmapFactory.Options();
                                opt.inScaled = true;
                                // inSampleSize 2 halves each side, e.g. a 1200x1200 cover decodes
                                // as 600x600, before getImageThumbnail shrinks it further.
                                opt.inSampleSize = 2;
                                Bitmap productBmp = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
                                productBmp = BitmapUtil.getImageThumbnail(productBmp);
                                // Type 1 URLs are mini program links: the path without its leading
                                // slash and the scene query value, with ;store appended when store
                                // is present, are sent to get a QR code image URL. Example: path
                                // /pages/team with scene t7 and store s2 give pages/team and
                                // t7;s2.
                                if (response.getResultContent().getType() == 1) {
                                    Uri uri = Uri.parse(response.getResultContent().getUri());
                                    if (uri == null) {
                                        ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                                    } else {
                                        String path = uri.getPath();
                                        if (path.startsWith("/")) {
                                            path = path.substring(1, path.length());
                                        }
                                        String scene = uri.getQueryParameter("scene");
                                        String store = uri.getQueryParameter("store");
                                        if (!TextUtils.isEmpty(store)) {
                                            scene = scene + ";" + store;
                                        }
                                        final Bitmap finalProductBmp = productBmp;
                                        showProgress();
                                        netApi.apiGetMiniProgramQrcode(scene, path, new CommonHttpCallback<LMContentResponse<String>>() {
                                            @Override
                                            public void onError(Request request, ApiError e, LMErrorResponse data) {
                                                handleFailure(request, e, data);
                                            }

                                            @Override
                                            public void onResponse(LMContentResponse<String> data) {
                                                handleSuccess(data);
                                            }

                                            public void handleSuccess(LMContentResponse<String> response) {
                                                if (response == null || !TextUtils.equals("100", response.getResultCode())) {
                                                    dismissProgress();
                                                    ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                                                } else {
                                                    // The QR code is downloaded to its own fixed file,
                                                    // separate from the cover's product.jpg.
                                                    netApi.getFile(response.getResultContent(), true, new FileDownloadCallback(LMConstants.PATH_INTERNAL_DOWNLOADS + File.separator + "mini_program_qrcode.jpg") {

                                                        @Override
                                                        public void onError(Request request, ApiError e, LMErrorResponse data) {
                                                            handleFailure(request, e, data);
                                                        }

                                                        @Override
                                                        public void onResponse(File data) {
                                                            handleSuccess(data);
                                                        }

                                                        public void handleSuccess(File response) {
                                                            dismissProgress();
                                                            if (response == null) {
                                                                ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                                                            } else {
                                                                Bitmap qrcode = BitmapFactory.decodeFile(response.getAbsolutePath());
                                                                Bitmap shareBmp = LMShareHelper
                                                                        .createMiniProgramGroupBuyShareBitmapSync(mContext, finalProductBmp, qrcode, productBean.getName(), productBean.getShowPrice());
                                                                // Both source bitmaps are recycled once the share
                                                                // picture is composed, so only the composed bitmap
                                                                // may be used after this point.
                                                                finalProductBmp.recycle();
                                                                qrcode.recycle();
                                                                if (listener != null) {
                                                                    listener.onCreateImage(shareBmp);
                                                                }
                                                            }
                                                        }

                                                        public void handleFailure(Request request, ApiError error, LMErrorResponse response) {
                                                            dismissProgress();
                                                            ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                                                        }
                                                    });
                                                }
                                            }

                                            public void handleFailure(Request request, ApiError error, LMErrorResponse response) {
                                                dismissProgress();
                                                ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                                            }
                                        });
                                    }
                                } else if (response.getResultContent().getType() == 2) {
                                    // For H5 share URLs the picture carries a QR code of the page
                                    // link.
                                    Bitmap shareBmp = LMShareHelper.createGroupBuyProductShareBitmapSync(mContext, productBmp,
                                            productBean.getName(), productBean.getShowPrice(), response.getResultContent().getUri());
                                    if (listener != null) {
                                        listener.onCreateImage(shareBmp);
                                    }
                                }
                            }
                        }

                        public void handleFailure(Request request, ApiError error, LMErrorResponse response) {
                            dismissProgress();
                            ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                        }
                    });
        }
    }

    //分享朋友圈
    public void sendMoments(final LMContentResponse<LMShareUrlBean> response) {
        // Shares a card to WeChat with a final argument of 1, titling it with traisePricePop's
        // cost price instead of the show price. Requires productBean and traisePricePop to be set;
        // it shows no progress of its own but dismisses it in both callbacks.
        LMNetApiManager.getManager().getFile(productBean.getCoverPhoto(), true,
                new FileDownloadCallback(LMConstants.PATH_INTERNAL_DOWNLOADS + File.separator + "product.jpg") {

                    @Override
                    public void onError(Request request, ApiError e, LMErrorResponse data) {
                        handleFailure(request, e, data);
                    }

                    @Override
                    public void onResponse(File data) {
                        handleSuccess(data);
                    }

                    public void handleSuccess(File file) {
                        dismissProgress();
                        if (file != null) {
                            Bitmap productBmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                            productBmp = BitmapUtil.getImageThumbnail(productBmp);
                            String name;
                            String price = traisePricePop.getCostPriceString();
                            // A non-empty price becomes ￥price plus a space before the name;
                            // otherwise the price string is prepended as it stands.
                            if (!TextUtils.isEmpty(price)) {
                                price = "￥" + price + " ";
                            }
                            name = price + productBean.getName();
                            if (response.getResultContent().getType() == 1) {
                                WeChatManager.getManager().request(WeChatManager.getManager()
                                        .createShareWeChatMiniProgramReq(response.getResultContent().getUri(),
                                                productBmp, name, 1));
                            } else if (response.getResultContent().getType() == 2) {
                                WeChatManager.getManager().request(WeChatManager.getManager()
                                        .createShareWeChatWebH5Req(response.getResultContent().getUri(),
                                                name, productBmp, 1));
                            }
                        }
                    }

                    public void handleFailure(Request request, ApiError error, LMErrorResponse response) {
                        dismissProgress();
                        ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                    }
                });
    }

    /**
     * 生成图片
     *
     * @param response
     * @param listener
     */
    public void createImg(final LMContentResponse<LMShareUrlBean> response, final OnCreateImageListener listener) {
        // Follows the same download and compose steps as createShareImg, except that a type 2 URL
        // is sent straight to WeChat as a web page share with a final argument of 1 rather than
        // drawn into a picture. Requires productBean and a non-null response, and shows no
        // progress before the first download.
        netApi.getFile(productBean.getCoverPhoto(), true,
                new FileDownloadCallback(LMConstants.PATH_INTERNAL_DOWNLOADS + File.separator + "product.jpg") {

                    @Override
                    public void onError(Request request, ApiError e, LMErrorResponse data) {
                        handleFailure(request, e, data);
                    }

                    @Override
                    public void onResponse(File data) {
                        handleSuccess(data);
                    }

                    public void handleSuccess(File file) {
                        dismissProgress();
                        if (file == null) {
                            ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                        } else {
                            BitmapFactory.Options opt = new BitmapFactory.Options();
                            opt.inScaled = true;
                            opt.inSampleSize = 2;
                            Bitmap productBmp = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
                            productBmp = BitmapUtil.getImageThumbnail(productBmp);
                            if (response.getResultContent().getType() == 1) {
                                Uri uri = Uri.parse(response.getResultContent().getUri());
                                if (uri == null) {
                                    ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                                } else {
                                    String path = uri.getPath();
                                    if (path.startsWith("/")) {
                                        path = path.substring(1, path.length());
                                    }
                                    String scene = uri.getQueryParameter("scene");
                                    String store = uri.getQueryParameter("store");
                                    if (!TextUtils.isEmpty(store)) {
                                        scene = scene + ";" + store;
                                    }
                                    final Bitmap finalProductBmp = productBmp;
                                    showProgress();
                                    netApi.apiGetMiniProgramQrcode(scene, path, new CommonHttpCallback<LMContentResponse<String>>() {
                                        @Override
                                        public void onError(Request request, ApiError e, LMErrorResponse data) {
                                            handleFailure(request, e, data);
                                        }

                                        @Override
                                        public void onResponse(LMContentResponse<String> data) {
                                            handleSuccess(data);
                                        }

                                        public void handleSuccess(LMContentResponse<String> response) {
                                            if (response == null || !TextUtils.equals("100", response.getResultCode())) {
                                                dismissProgress();
                                                ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                                            } else {
                                                netApi.getFile(response.getResultContent(), true, new FileDownloadCallback(LMConstants.PATH_INTERNAL_DOWNLOADS + File.separator + "mini_program_qrcode.jpg") {

                                                    @Override
                                                    public void onError(Request request, ApiError e, LMErrorResponse data) {
                                                        handleFailure(request, e, data);
                                                    }

                                                    @Override
                                                    public void onResponse(File data) {
                                                        handleSuccess(data);
                                                    }

                                                    public void handleSuccess(File response) {
                                                        dismissProgress();
                                                        if (response == null) {
                                                            ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                                                        } else {
                                                            // As in createShareImg, the QR code and cover are
                                                            // recycled right after composition.
                                                            Bitmap qrcode = BitmapFactory.decodeFile(response.getAbsolutePath());
                                                            Bitmap shareBmp = LMShareHelper
                                                                    .createMiniProgramGroupBuyShareBitmapSync(mContext, finalProductBmp, qrcode, productBean.getName(), productBean.getShowPrice());
                                                            finalProductBmp.recycle();
                                                            qrcode.recycle();
                                                            if (listener != null) {
                                                                listener.onCreateImage(shareBmp);
                                                            }
                                                        }
                                                    }

                                                    public void handleFailure(Request request, ApiError error, LMErrorResponse response) {
                                                        dismissProgress();
                                                        ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                                                    }
                                                });
                                            }
                                        }

                                        public void handleFailure(Request request, ApiError error, LMErrorResponse response) {
                                            dismissProgress();
                                            ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                                        }
                                    });
                                }
                            } else if (response.getResultContent().getType() == 2) {
                                // No picture is composed for web links, so the listener is not
                                // called on this path.
                                WeChatManager.getManager().request(WeChatManager.getManager().createShareWeChatWebH5Req(response.getResultContent().getUri(),
                                        productBean.getName(), productBmp, 1));
                            }
                        }
                    }

                    public void handleFailure(Request request, ApiError error, LMErrorResponse response) {
                        dismissProgress();
                        ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                    }
                });
    }

    /**
     * Opens the SKU popup only while the activity is running and the brief is loaded, so taps
     * before start or after end do nothing. The first banner image becomes the popup's product
     * image, and the popup anchors to sizeTv only for on-sale status 1.
     */
    private void showSizePopup() {
        if (isActivityRunning && productBean != null) {
            if (sizePop == null) {
                sizePop = new ProductDetailSizePop(mContext);
                sizePop.setType(ProductDetailSizePop.TYPE_POP_GROUP_BUY);
            }
            if (bannerUrls != null && bannerUrls.size() > 0)
                sizePop.setProductImg(bannerUrls.get(0));
            sizePop.setActivityId(productBean.getActivityId());
            if (productBean != null && productBean.getStatus() == 1)
                sizePop.show(sizeTv);
        }
    }

    /**
     * Builds the launch intent with only the id extra; callers needing a sourceType other than 0
     * must add it themselves.
     */
    public static Intent startAction(Context context, String id) {
        Intent it = new Intent(context, GroupBuyProductDetailActivity.class);
        it.putExtra("id", id);
        return it;
    }

    /**
     * Starts the image viewer with the URL list and the starting index under the image_urls and
     * image_index extras.
     */
    protected void imageBrower(int position, ArrayList<String> urls) {
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        mContext.startActivity(intent);
    }

    /*
     * 获取倒计时时间
     */
    public String getTime(long diff) {
        // Formats a team's remaining milliseconds the same way as updateCountdown, prefixed with
        // the remaining label, e.g. 3,661,000 ms gives 01:01:01; anything under one second returns
        // the finished label.
        String time;
        if (diff >= 1000) {
            int intSecond = (int) (diff / 1000L);
            int intHour = intSecond / 60 / 60;
            int intMinute = (int) (intSecond / 60.0f % 60);
            intSecond = (int) (intSecond % 60f);
            String strHour = (intHour < 10) ? ("0" + intHour) : ("" + intHour);
            String strMinute = (intMinute < 10) ? ("0" + intMinute) : ("" + intMinute);
            String strSecond = (intSecond < 10) ? ("0" + intSecond) : ("" + intSecond);

            time = "剩余" + strHour + ":" + strMinute + ":" + strSecond;
        } else {
            time = "已结束";
        }
        return time;
    }

    /**
     * Removes pending countDownRunnable posts, tells the team thread to finish its loop, then
     * releases the JavaScript bridge.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(countDownRunnable);
        if (countDownTask != null) {
            countDownTask.stopped = true;
        }
        destroyH5Interface();
    }

    /**
     * Runs on a plain background thread and ticks every team's diffTime down once per second.
     * onDestroy sets stopped, which ends the loop after the current tick. UI work is
     * not done here; each tick only posts message 1 to teamHandler.
     */
    class CountDownTask implements Runnable {
        /**
         * volatile so the main thread's write is seen by the loop without locking.
         */
        volatile boolean stopped;

        public CountDownTask() {

        }

        @Override
        public void run() {
            // Each tick subtracts a second from every team with more than one second left and
            // leaves the rest alone. Example: 2,500 ms becomes 1,500, then 500, after which it
            // stops changing and getTime shows the finished label. Exceptions from sleep or the
            // list are swallowed and the loop continues until stopped.
            while (!stopped) {
                try {
                    Thread.sleep(1000);
                    for (int i = 0; i < teamList.size(); i++) {
                        long useTime = teamList.get(i).diffTime;
                        if (useTime > 1000L) {
                            useTime -= 1000L;
                            teamList.get(i).diffTime = useTime;
                            // timeFlag is cleared when a team drops to one second or less while
                            // the flag was set; every other decrement sets it.
                            if (useTime <= 1000 && teamList.get(i).isTimeFlag()) {
                                teamList.get(i).setTimeFlag(false);
                            } else {
                                teamList.get(i).setTimeFlag(true);
                            }
                        }
                    }
                    // A fresh Message with what 1 each tick asks teamHandler to redraw the rows on
                    // the main thread.
                    Message message = new Message();
                    message.what = 1;
                    teamHandler.sendMessage(message);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Starts true; bindProductData sets it per time phase and showSizePopup reads it.
     */
    private boolean isActivityRunning = true;
    private CountDownTask countDownTask;
    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * countDownRunnable runs there and may touch views.
     */
    Handler handler = new Handler();
    /**
     * Recomputes the remaining time from server time each tick rather than decrementing, so
     * delayed ticks do not add up. It reposts itself until less than a second remains, e.g. 900 ms
     * left shows 00:00:00 and switches to the ended label without reposting. Only bindProductData
     * posts it, after productBean is set.
     */
    Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            long currentTime = DateUtil.currentServerTimestamp(cacheManager.getNetDataCache().getServerTimestamp(),
                    cacheManager.getNetDataCache().getWhenGetServerTimestamp());
            long diff = productBean.getEndTime() - currentTime;
            updateCountdown(diff);
            if (diff - 1000 < 0) {
                timeLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_DADADA));
                timeIngLayout.setVisibility(View.GONE);
                timeStatusTv.setVisibility(View.VISIBLE);
                timeStatusTv.setText("活动结束");
            } else {
                handler.postDelayed(countDownRunnable, 1000L);
            }
        }
    };

    /**
     * Only onClickImage acts; the other page requests are accepted and ignored.
     */
    private LMH5JavaScriptInterface.OnH5JsiCallback h5Callback = new LMH5JavaScriptInterface.OnH5JsiCallback() {
        @Override
        public void onGetPageProfile(String data) {

        }

        @Override
        public void onShowImgGallery(String data) {

        }

        @Override
        public void onTokenRequest(String data) {

        }

        @Override
        public void onPageRoute(String data) {

        }

        @Override
        public void onSaveImage(String data) {

        }

        @Override
        public void onClickImage(final String data) {
            // Posted to the main looper so the parsing and the viewer launch run on the UI thread
            // whichever thread the bridge calls from.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    String url = "";
                    try {
                        // The payload is a JSON object with a url field; a parse error or empty
                        // url opens nothing.
                        url = new JSONObject(data).getString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(url)) {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(url);
                        imageBrower(0, list);
                    }
                }
            });
        }
    };

    /**
     * Bound to the main looper explicitly, for callbacks that may arrive on other threads.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
    };

    /**
     * Receives CountDownTask's what-1 messages; notifyDataSetChanged makes convert reread each
     * team's diffTime, so the remaining-time text changes once per second.
     */
    Handler teamHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    teamAdapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
