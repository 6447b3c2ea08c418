/*
 * Shows one product's detail screen and drives the buy, list-in-store and share actions from it.
 * initData reads the product id and source type from the launch intent and fires separate requests
 * for the brief, SKUs, recommendations and comments; each fills its own section when its callback
 * arrives, and the brief also points the embedded WebView at the product's H5 page. The loaded
 * product object is state shared by the bottom bar, the size popup and the share popup, and each
 * of them checks it for null first. Sharing chains several network calls and hands the finished
 * bitmap to whichever ShareBitmapCallback the chosen share type installed.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMAddToStoreResultBean;
import cc.mibevan.lizmarket.bean.LMCommentBean;
import cc.mibevan.lizmarket.bean.LMProductBean;
import cc.mibevan.lizmarket.bean.LMProductDetailBean;
import cc.mibevan.lizmarket.bean.LMProductSkuBean;
import cc.mibevan.lizmarket.bean.LMShareUrlBean;
import cc.mibevan.lizmarket.bean.ProductSizeBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.LMListResponse;
import cc.mibevan.lizmarket.bean.net.request.LMAddToStoreRequest;
import cc.mibevan.lizmarket.bean.net.request.LMShareUrlRequest;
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
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;
import cc.mibevan.lizmarket.utils.ViewUtil;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the click listener for most buttons, the scroll listener of the
 * gradation scroll view, and the banner's item-click listener. That is why onClick, onScroll and
 * onItemClick are implemented here rather than in separate listener objects.
 */
public class ProductDetailActivity extends BaseActivity implements View.OnClickListener, GradationScrollView.ScrollViewListener, OnItemClickListener {

    private ImageView backImg;
    private ImageView shareImg;
    private LinearLayout backImgLayout;
    private LinearLayout shareImgLayout;
    private ConvenientBanner banner;
    private TextView bannerTv;
    private TextView sizeTv;
    /**
     * Created in initView so that bindListeners can attach its listeners. It later receives the
     * SKU list and option map from buildSizeOptions and the product from bindProduct. showSizePop
     * recreates it if it is null.
     */
    private ProductDetailSizePop sizePop;
    /**
     * Created lazily on the first showSharePopup call and reused after that. Each call feeds it
     * fresh product data through initData.
     */
    private ProductTraisePricePopupWindow pricePopup;
    private TextView stateTv;
    private TextView cartTv;
    private TextView sellTv;
    private TextView buyTv;
    private LMListView commentListView;
    private LinearLayout commentLayout;
    private TextView nameTv;
    private TextView salesVolumeTv;
    private TextView priceTv;
    private TextView earnTv;
    private LinearLayout earnLayout;
    private WebView webView;
    private LinearLayout noLoginBottomLayout;
    private LinearLayout bottomLayout;
    private TextView expressPriceTv;
    private TextView dispatchPlaceTv;
    private TextView inventoryTv;
    /**
     * Null until a brief response reaches bindProduct. onResume, showSharePopup and showSizePop
     * check it before use, so their product-dependent behaviour waits for the brief.
     */
    private LMProductDetailBean product;
    private GridView recommendGridView;
    private LMNetApiManager netApiManager;
    private LMCacheManager cacheManager;
    private TextView commentCountTv;
    private TextView goodReputationTv;
    private LinearLayout recommendLayout;
    private FrameLayout bannerLayout;
    private LinearLayout sellOutLayout;
    /**
     * Installed by the share handler right after it starts createImg. createImg reads it only
     * inside its download callbacks and checks it for null there, so the share type chosen last
     * decides what happens to the composed bitmap.
     */
    private ShareBitmapCallback shareCallback;
    /**
     * Only onClickImage has a body. The other H5 bridge events are accepted and ignored.
     */
    private LMH5JavaScriptInterface.OnH5JsiCallback jsiCallback = new LMH5JavaScriptInterface.OnH5JsiCallback() {
        @Override
        public void onPageRoute(String data) {
        }

        @Override
        public void onTokenRequest(String data) {
        }

        @Override
        public void onSaveImage(String data) {
        }

        @Override
        public void onShowImgGallery(final String data) {
        }

        @Override
        public void onClickImage(final String data) {
            // Posts to the main-looper handler so that the JSON parse and the activity start run
            // on the main thread, whatever thread the bridge callback arrives on.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // If the payload cannot be parsed or lacks a "url" key, url stays empty and
                    // the isEmpty check below opens nothing.
                    String url = "";
                    try {
                        JSONObject obj = new JSONObject(data);
                        url = obj.getString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(url)) {
                        // The image viewer takes a list, so the single tapped image is wrapped in
                        // a one-element list and opened at index 0.
                        ArrayList<String> list = new ArrayList<>();
                        list.add(url);
                        imageBrower(0, list);
                    }
                }
            });
        }

        @Override
        public void onGetPageProfile(String data) {

        }
    };
    /**
     * Bound to the main looper and has no message handling. It is used only to run posted
     * Runnables on the UI thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
    };
    private LMH5JavaScriptInterface jsInterface;
    private String productId;
    /**
     * Read from the intent with a default of 0, so callers that use the one-argument startAction
     * send 0 to the brief and SKU endpoints.
     */
    private int sourceType;
    /**
     * Null until the SKU listener first fires. Until then the popup dismiss listener leaves sizeTv
     * unchanged.
     */
    private String selectedSkuText;
    private int bannerPosition;
    /**
     * Built in bindProduct from product media of type 1 or 2. It stays null when the product has
     * no media, and showSizePop checks for that.
     */
    public List<String> imgsUrls;
    float titleHeight;
    float headHeight;
    CommonAdapter<LMProductBean> recommendAdapter;
    List<LMProductBean> recommendList;
    CommentAdapter commentAdapter;
    List<LMCommentBean.RateRespListBean> commentList;
    /**
     * Maps each option name to its distinct option values, as built by buildSizeOptions from the
     * SKU list.
     */
    ArrayMap<String, ArrayList<ProductSizeBean>> sizeMap;
    private GradationScrollView scrollView;
    private RelativeLayout titleBarLayout;
    private ImageView statusBarBackground;
    private LinearLayout offsetLayout;
    private ScrollViewContainer scrollViewContainer;
    private TextView titleTv;
    private View titleLine;
    private ArrayList<String> imageUrlCache = new ArrayList<>();

    @Override
    protected int getContentViewId() {
        return R.layout.activity_product_detail;
    }

    /**
     * Looks up every view, sizes the banner and drag-tips area, then builds the popup and adapters
     * before wiring listeners. The order matters: bindListeners calls methods on sizePop,
     * recommendAdapter and the views found here, so all of them must exist first.
     */
    @Override
    protected void initView() {
        scrollView = (GradationScrollView) findViewById(R.id.scrollview);
        statusBarBackground = (ImageView) findViewById(R.id.product_detail_status_bar_background);
        // The status-bar backdrop starts fully transparent. updateTitleAlpha raises its alpha as
        // the page scrolls.
        statusBarBackground.setImageAlpha(0);//状态栏透明处理
        titleBarLayout = (RelativeLayout) findViewById(R.id.ll_good_detail);
        offsetLayout = (LinearLayout) findViewById(R.id.product_detail_offset);
        scrollViewContainer = (ScrollViewContainer) findViewById(R.id.sv_container);
        titleTv = (TextView) findViewById(R.id.product_detail_title_tv);
        titleLine = findViewById(R.id.product_detail_title_line);
        sellOutLayout = (LinearLayout) findViewById(R.id.ll_good_detail_bottom_sell_out);
        backImg = (ImageView) findViewById(R.id.product_detail_back_img);
        shareImg = (ImageView) findViewById(R.id.product_detail_share_img);
        backImgLayout = (LinearLayout) findViewById(R.id.product_detail_back_img_layout);
        shareImgLayout = (LinearLayout) findViewById(R.id.product_detail_share_img_layout);
        banner = (ConvenientBanner) findViewById(R.id.product_detail_banner);
        bannerTv = (TextView) findViewById(R.id.product_detail_banner_tv);
        bannerLayout = (FrameLayout) findViewById(R.id.product_detail_banner_layout);
        //设置banner高度为屏幕宽度
        ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
        // Width and height are both set to the screen width, so the banner is always square.
        layoutParams.width = ViewUtil.getScreenWidth(mContext);
        layoutParams.height = ViewUtil.getScreenWidth(mContext);
        banner.setLayoutParams(layoutParams);
        sizeTv = (TextView) findViewById(R.id.product_detail_size_tv);
        stateTv = (TextView) findViewById(R.id.product_detail_state);
        cartTv = (TextView) findViewById(R.id.product_detail_cart);
        sellTv = (TextView) findViewById(R.id.product_detail_sell);
        buyTv = (TextView) findViewById(R.id.product_detail_buy);
        commentListView = (LMListView) findViewById(R.id.product_detail_comment_lv);
        commentLayout = (LinearLayout) findViewById(R.id.product_detail_comment_layout);
        nameTv = (TextView) findViewById(R.id.product_detail_name);
        salesVolumeTv = (TextView) findViewById(R.id.product_detail_sales_volume);
        priceTv = (TextView) findViewById(R.id.product_detail_price);
        earnLayout = (LinearLayout) findViewById(R.id.product_detail_earn_layout);
        earnTv = (TextView) findViewById(R.id.product_detail_earn_tv);
        webView = (WebView) findViewById(R.id.product_detail_web_view);
        noLoginBottomLayout = (LinearLayout) findViewById(R.id.ll_good_detail_no_login_bottom);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_good_detail_bottom);
        expressPriceTv = (TextView) findViewById(R.id.product_detail_express_price);
        dispatchPlaceTv = (TextView) findViewById(R.id.product_detail_dispatch_place);
        inventoryTv = (TextView) findViewById(R.id.product_detail_inventory_tv);
        commentCountTv = (TextView) findViewById(R.id.product_detail_comment_count);
        goodReputationTv = (TextView) findViewById(R.id.product_detail_comment_good_reputation);
        recommendGridView = (GridView) findViewById(R.id.product_detail_recommend_gv);
        recommendLayout = (LinearLayout) findViewById(R.id.product_detail_recommend_layout);
        titleHeight = getResources().getDimension(R.dimen.title_height);
        headHeight = getResources().getDimension(R.dimen.head_height);

        View tipsLayout = findViewById(R.id.product_detail_drag_tips_layout);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tipsLayout.getLayoutParams();
        // The tips area is the status bar height plus 50dp, so its content clears the translucent
        // status bar set in initWindow.
        lp.height = ViewUtil.getStatusBarHeight(mContext) + ViewUtil.dp2px(mContext, 50);
        tipsLayout.setLayoutParams(lp);


        // Must exist before bindListeners registers its select and dismiss listeners. Otherwise
        // those calls would fail on null.
        sizePop = new ProductDetailSizePop(mContext);
        initComments();
        initRecommend();
        bindListeners();
    }

    /**
     * The adapter keeps a reference to recommendList. loadRecommend later clears and refills that
     * same list and calls notifyDataSetChanged, so the list must not be replaced.
     */
    private void initRecommend() {
        recommendList = new ArrayList<>();
        recommendAdapter = new CommonAdapter<LMProductBean>(mContext, R.layout.item_recommend_product_layout, recommendList) {
            @Override
            protected void convert(ViewHolder holder, LMProductBean o, int position) {
                bindItem(holder, o, position);
            }

            protected void bindItem(ViewHolder viewHolder, LMProductBean item, int position) {
                if (item != null) {
                    ImageView img = viewHolder.getView(R.id.item_recommend_product_img);
                    GlideUtil.load(mContext, item.getCoverPhoto(), img, null);
                    viewHolder.setText(R.id.item_recommend_product_name, item.getName());
                    viewHolder.setText(R.id.item_recommend_product_earnPrice, item.getEarnPrice());
                    // Only the price gets the currency sign. The earn price is shown as it comes.
                    viewHolder.setText(R.id.item_recommend_product_price, "￥" + item.getShowPrice());
                }
            }
        };
        recommendGridView.setAdapter(recommendAdapter);
    }

    /**
     * Runs from initData after cacheManager is set, because the user agent is built from the
     * cached access token. It also creates the JS bridge, which onDestroy tears down.
     */
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        webView.setWebChromeClient(new WebChromeClient());
        // LOAD_CACHE_ELSE_NETWORK serves a cached copy even when it has expired, and uses the
        // network only when nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //开启javascript支持
        settings.setJavaScriptEnabled(true);
        //启用DOM存储
        settings.setDomStorageEnabled(true);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //UserAgent中附加token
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
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {

                // Any certificate error cancels the load instead of proceeding, so a page with
                // such an error stays blank.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                JLog.E("onPageFinished", url);
                super.onPageFinished(view, url);
            }
        });

        // The bridge is created with this activity and jsiCallback, then attached to webView. Its
        // image-click events arrive in jsiCallback.onClickImage.
        jsInterface = LMH5JavaScriptInterface.createInstance(this, jsiCallback);
        registerJsInterface();
    }

    /**
     * 注册JS接口
     */
    private void registerJsInterface() {
        jsInterface.registerJavascriptInterface(webView);
    }

    /**
     * 注销JS接口
     */
    private void destroyJsInterface() {
        if (jsInterface != null) {
            jsInterface.destroy();
        }
    }


    /**
     * Tapping any comment row opens the full comment list. The tapped position is not used.
     */
    private void initComments() {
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

    /**
     * 打开评论列表界面
     */
    private void openComments() {
        startActivity(CommentActivity.startAction(mContext, productId));
    }

    /**
     * Runs on every return to the screen, for example after LoginActivity finishes, so the bottom
     * bar follows the current login state. When logged in and a product is loaded, status 1 shows
     * the normal bar and any other status shows sellOutLayout instead.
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
            if (product != null) {
                if (product.getStatus() == 1) {
                    sellOutLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    sellOutLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The managers are fetched first because the load methods and initWebView read cacheManager.
     * The progress indicator shown here is dismissed only by the brief callbacks. The four
     * requests run independently, so their sections can fill in any order. Without an intent
     * nothing is loaded.
     */
    @Override
    protected void initData() {
        netApiManager = LMNetApiManager.getManager();
        cacheManager = LMCacheManager.getCache();
        if (mIntent != null) {
            productId = mIntent.getStringExtra("id");
            // Defaults to 0 when the extra is absent, as with the one-argument startAction.
            sourceType = mIntent.getIntExtra("sourceType", 0);

            showProgress();
            loadBrief();
            loadSkus();
            loadRecommend();
            loadComments();
            initWebView();
        }
    }

    /**
     * The recommendation section becomes visible only when the result list is non-empty. An empty
     * list leaves it in its layout state and does not clear earlier items.
     */
    private void loadRecommend() {
        LMNetApiManager.getManager().apiGetRecommendProduct(productId, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError e, Object o) {
                handleError(request, e, (LMErrorResponse) o);
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((LMListResponse<LMProductBean>) o);
            }

            public void handleResponse(LMListResponse<LMProductBean> response) {
                // Calling equals on the literal "100" means a null result code falls through to
                // handleApiResponseError instead of throwing.
                if (response != null && "100".equals(response.getResultCode())) {
                    if (response.getResultContent() != null && response.getResultContent().size() > 0) {
                        recommendLayout.setVisibility(View.VISIBLE);
                        recommendList.clear();
                        recommendList.addAll(response.getResultContent());
                        recommendAdapter.notifyDataSetChanged();
                    }
                } else {
                    netApiManager.handleApiResponseError(mContext, response);
                }
            }

            public void handleError(Request request, ApiError error, LMErrorResponse response) {
                netApiManager.handleApiError(mContext, error, response);
            }
        });
    }

    private void loadComments() {
        // Requests comments for productId with the arguments 0 and 1. Only the summary and the
        // returned rows are shown here, and the full list opens in CommentActivity.
        LMNetApiManager.getManager().apiLoadCommentList(productId, 0, 1, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError e, Object o) {
                handleError(request, e, (LMErrorResponse) o);
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((LMContentResponse<LMCommentBean>) o);
            }

            public void handleResponse(LMContentResponse<LMCommentBean> response) {
                if (response != null && "100".equals(response.getResultCode())) {
                    if (response.getResultContent() != null) {
                        commentLayout.setVisibility(View.VISIBLE);
                        LMCommentBean commentBean = response.getResultContent();
                        String commentCount;
                        // Counts above 999 are capped for display. A rate count of 1200 shows
                        // "999+", while 999 shows "999".
                        if (commentBean.getRateNum() > 999) {
                            commentCount = "999+";
                        } else {
                            commentCount = commentBean.getRateNum() + "";
                        }

                        goodReputationTv.setText("好评率" + commentBean.getGoodRate());
                        // The string resource holds a "{num}" placeholder, which is replaced with
                        // the count text.
                        commentCountTv.setText(getString(R.string.str_product_comment).replace("{num}", commentCount));

                        // A missing rate list keeps the previous rows, but the count and good-rate
                        // texts above are still updated.
                        if (commentBean.getRateRespList() != null) {
                            commentList.clear();
                            commentList.addAll(commentBean.getRateRespList());
                            commentAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    netApiManager.handleApiResponseError(mContext, response);
                }
            }

            public void handleError(Request request, ApiError error, LMErrorResponse response) {
                netApiManager.handleApiError(mContext, error, response);
            }
        });
    }

    /**
     * Picks the unauthenticated or the authenticated SKU endpoint by whether a token exists at
     * call time. Both paths hand a non-null result to buildSizeOptions. Logging in later does not
     * reload the SKUs, because this runs only from initData.
     */
    private void loadSkus() {
        if (!cacheManager.getUserInfo().isTokenExistent()) {
            netApiManager.apiGetGoodsSkuNoauth(productId, sourceType, new CommonHttpCallback() {
                @Override
                public void onError(Request request, ApiError e, Object o) {
                    handleError(request, e, (LMErrorResponse) o);
                }

                @Override
                public void onResponse(Object o) {
                    handleResponse((LMListResponse<LMProductSkuBean>) o);
                }

                public void handleResponse(LMListResponse<LMProductSkuBean> response) {
                    if (response != null && "100".equals(response.getResultCode())) {
                        if (response.getResultContent() != null) {
                            buildSizeOptions(response.getResultContent());
                        }
                    } else {
                        netApiManager.handleApiResponseError(mContext, response);
                    }
                }

                public void handleError(Request request, ApiError error, LMErrorResponse response) {
                    netApiManager.handleApiError(mContext, error, response);
                }
            });
        } else {
            netApiManager.apiGetGoodsSku(productId, sourceType, new CommonHttpCallback() {
                @Override
                public void onError(Request request, ApiError e, Object o) {
                    handleError(request, e, (LMErrorResponse) o);
                }

                @Override
                public void onResponse(Object o) {
                    handleResponse((LMListResponse<LMProductSkuBean>) o);
                }

                public void handleResponse(LMListResponse<LMProductSkuBean> response) {
                    if (response != null && "100".equals(response.getResultCode())) {
                        if (response.getResultContent() != null) {
                            buildSizeOptions(response.getResultContent());
                        }
                    } else {
                        netApiManager.handleApiResponseError(mContext, response);
                    }
                }

                public void handleError(Request request, ApiError error, LMErrorResponse response) {
                    netApiManager.handleApiError(mContext, error, response);
                }
            });
        }


    }

    /**
     * Groups every SKU's option pairs by option name and drops repeated values. For example, SKUs
     * (Color Red, Size M) and (Color Red, Size L) give Color:[Red] and Size:[M, L]. A null or
     * empty list leaves sizeMap and sizePop untouched.
     */
    private void buildSizeOptions(List<LMProductSkuBean> list) {
        if (list != null && list.size() > 0) {
            sizeMap = new ArrayMap<>();
            for (int i = 0; i < list.size(); i++) {
                LMProductSkuBean bean = list.get(i);
                if (bean.getProductSkuOvMap() != null && bean.getProductSkuOvMap().size() > 0) {
                    for (int j = 0; j < bean.getProductSkuOvMap().size(); j++) {
                        LMProductSkuBean.ProductSkuOvMapBean skuOvMapBean = bean.getProductSkuOvMap().get(j);
                        ProductSizeBean sizeBean = new ProductSizeBean();
                        // Each entry starts un-greyed. Any greying is left to the popup.
                        sizeBean.isGray = false;
                        sizeBean.optionValue = skuOvMapBean.getOptionValue();
                        sizeBean.optionValueId = skuOvMapBean.getOptionValueId();

                        sizeBean.optionName = skuOvMapBean.getOptionName();
                        sizeBean.optionNameId = skuOvMapBean.getOptionId();

                        // The first time an option name appears, it gets a new list holding this
                        // value.
                        if (!sizeMap.containsKey(skuOvMapBean.getOptionName())) {
                            ArrayList<ProductSizeBean> sizeBeans = new ArrayList<>();
                            sizeBeans.add(sizeBean);
                            sizeMap.put(skuOvMapBean.getOptionName(), sizeBeans);
                        } else {
                            ArrayList<ProductSizeBean> sizeBeans = sizeMap.get(skuOvMapBean.getOptionName());

                            boolean flag = false;


                            // Linear scan for the same value text. Only the first occurrence of a
                            // value is kept, so its optionValueId is the one the popup sees.
                            for (int k = 0; k < sizeBeans.size(); k++) {
                                ProductSizeBean productSizeBean = sizeMap.get(skuOvMapBean.getOptionName()).get(k);
                                if (productSizeBean.optionValue.equals(sizeBean.optionValue)) {
                                    flag = true;
                                }
                            }

                            if (!flag) {
                                sizeBeans.add(sizeBean);
                            }
                        }
                    }
                } else {
                    // A SKU without an option map ends the method at once. sizePop then receives
                    // neither the list nor the partly built map, and keeps whatever it had before.
                    return;
                }

            }

            // The raw SKU list and the grouped map are handed over only after every SKU has been
            // processed.
            sizePop.setLMProductSkuBean(list);
            sizePop.setAdapter(sizeMap);
        }
    }

    /**
     * Chooses the unauthenticated or the authenticated brief endpoint by token presence, like
     * loadSkus. Both callbacks dismiss the progress shown in initData, on success and on error.
     * Only the authenticated branch makes scrollViewContainer visible before checking the result
     * code.
     */
    private void loadBrief() {
        if (!cacheManager.getUserInfo().isTokenExistent()) {
            netApiManager.apiGetGoodsBriefNoauth(productId, sourceType, new CommonHttpCallback() {
                @Override
                public void onError(Request request, ApiError e, Object o) {
                    handleError(request, e, (LMErrorResponse) o);
                }

                @Override
                public void onResponse(Object o) {
                    handleResponse((LMContentResponse<LMProductDetailBean>) o);
                }

                public void handleResponse(LMContentResponse<LMProductDetailBean> response) {
                    dismissProgress();
                    if (response != null && "100".equals(response.getResultCode())) {
                        if (response.getResultContent() != null) {
                            bindProduct(response.getResultContent());
                        }
                    } else {
                        netApiManager.handleApiResponseError(mContext, response);
                    }
                }

                public void handleError(Request request, ApiError error, LMErrorResponse response) {
                    dismissProgress();
                    netApiManager.handleApiError(mContext, error, response);
                }
            });
        } else {
            netApiManager.apiGetGoodsBrief(productId, sourceType, new CommonHttpCallback() {
                @Override
                public void onError(Request request, ApiError e, Object o) {
                    handleError(request, e, (LMErrorResponse) o);
                }

                @Override
                public void onResponse(Object o) {
                    handleResponse((LMContentResponse<LMProductDetailBean>) o);
                }

                public void handleResponse(LMContentResponse<LMProductDetailBean> response) {
                    dismissProgress();
                    if (scrollViewContainer != null) {
                        scrollViewContainer.setVisibility(View.VISIBLE);
                    }
                    if (response != null && "100".equals(response.getResultCode())) {
                        if (response.getResultContent() != null) {
                            bindProduct(response.getResultContent());
                        }
                    } else {
                        netApiManager.handleApiResponseError(mContext, response);
                    }
                }

                public void handleError(Request request, ApiError error, LMErrorResponse response) {
                    dismissProgress();
                    netApiManager.handleApiError(mContext, error, response);
                }
            });
        }

    }

    /**
     * Stores the product and refreshes everything that depends on it: the bottom bar by status,
     * the H5 detail page, name, sales, price, earn price, the banner, shipping and stock texts,
     * and the state button by source type. Finally it passes the product to sizePop. A null bean
     * changes nothing.
     */
    private void bindProduct(LMProductDetailBean bean) {
        if (bean != null) {
            product = bean;
            if (product.getStatus() == 1) {
                sellOutLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                sellOutLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
            }
            // The page is addressed by product id and source type. For example, id 42 with source
            // type 1 gives base + "goodDetail?id=42&type=1".
            String url = AppEnvironmentControler.getControler().getBaseWebViewUrl() + "goodDetail?id=" + product.getId() + "&type=" + product.getSourceType();
            webView.loadUrl(url);

            nameTv.setText(product.getName());
            salesVolumeTv.setText(String.format(getString(R.string.str_sales_volume), product.getTotalSaledQuantity()));
            priceTv.setText(product.getShowPrice());
            // The earn row is hidden when the product has no earn price, and shown with the value
            // otherwise.
            if (!TextUtils.isEmpty(product.getEarnPrice())) {
                earnLayout.setVisibility(View.VISIBLE);
                earnTv.setText(product.getEarnPrice());
            } else {
                earnLayout.setVisibility(View.GONE);
            }

            if (product.getProductMedias() != null && product.getProductMedias().size() > 0) {
                imgsUrls = new ArrayList<>();

                // Only media of type 1 or 2 go into the banner. Other types are skipped, so the
                // counter below can be smaller than the media list.
                for (int i = 0; i < product.getProductMedias().size(); i++) {
                    if (product.getProductMedias().get(i).getType() == 1 || product.getProductMedias().get(i).getType() == 2)
                        imgsUrls.add(product.getProductMedias().get(i).getPath());
                }
                // The counter starts at the first page. onPageSelected updates it as the user
                // swipes.
                bannerTv.setText("1/" + imgsUrls.size());
                initBanner(imgsUrls);
            }

            // A missing default express fee is shown as "0.00" through the "{num}" placeholder.
            expressPriceTv.setText(getString(R.string.str_express_price).replace("{num}", TextUtils.isEmpty(product.getDefaultExpressFee()) ? "0.00" : product.getDefaultExpressFee()));
            dispatchPlaceTv.setText(product.getDispatchPlace());
            inventoryTv.setText(getString(R.string.str_residue_count).replace("{num}", product.getInventory() + ""));
            scrollViewContainer.setVisibility(scrollViewContainer == null ? View.GONE : View.VISIBLE);
            // Only source type 1 can offer listing in the store: its button is active unless
            // addStoreFlag is already set. Every other source type always shows the greyed,
            // non-clickable "on sale" look.
            switch (product.getSourceType()) {
                case 1:
                    stateTv.setText(product.isAddStoreFlag() ? getString(R.string.str_goods_has_on_sale) : getString(R.string.str_put_goods_on_sale));
                    stateTv.setTextColor(product.isAddStoreFlag() ? ContextCompat.getColor(mContext, R.color.gray_A1A1A1) : ContextCompat.getColor(mContext, R.color.black_444444));
                    stateTv.setCompoundDrawablesWithIntrinsicBounds(null, product.isAddStoreFlag() ? ContextCompat.getDrawable(mContext, R.drawable.ic_detail_tab_puton_gray) : ContextCompat.getDrawable(mContext, R.drawable.ic_detail_tab_puton), null, null);
                    // bindListeners already ran in initView and set a click listener, so this
                    // later setClickable call decides whether taps on stateTv reach onClick.
                    stateTv.setClickable(product.isAddStoreFlag() ? false : true);
                    break;
                default:
                    stateTv.setText(getString(R.string.str_goods_has_on_sale));
                    stateTv.setTextColor(ContextCompat.getColor(mContext, R.color.gray_A1A1A1));
                    stateTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(mContext, R.drawable.ic_detail_tab_puton_gray), null, null);
                    stateTv.setClickable(false);
                    break;
            }
            sizePop.setGoodsBriefBean(product);
        }
    }

    /**
     * Each page uses a NetworkImageHolderView. The indicator dots are centred, swiping is enabled,
     * and page taps go to this activity's onItemClick.
     */
    private void initBanner(List<String> imgsUrls) {
        banner.setPages(new CBViewHolderCreator() {
            @Override
            public Object createHolder() {
                return new NetworkImageHolderView();
            }
        }, imgsUrls).setPointViewVisible(true).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL).setOnItemClickListener(this).setManualPageable(true);
    }

    /**
     * banner点击事件回调
     */
    @Override
    public void onItemClick(int position) {
        // The cast holds because bindProduct always builds imgsUrls as an ArrayList, and the
        // viewer opens at the tapped page.
        imageBrower(position, (ArrayList<String>) imgsUrls);
    }

    /**
     * 打开图片查看器
     */
    protected void imageBrower(int position, ArrayList<String> urls2) {
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        mContext.startActivity(intent);
    }

    /**
     * Attaches click handling to the buttons, the scroll listener, the banner page listener,
     * recommendation taps and the size popup's select and dismiss listeners. It relies on initView
     * having created sizePop and the adapters.
     */
    private void bindListeners() {
        commentLayout.setOnClickListener(this);
        stateTv.setOnClickListener(this);
        cartTv.setOnClickListener(this);
        noLoginBottomLayout.setOnClickListener(this);
        scrollView.setScrollViewListener(this);
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                bannerPosition = position;
                // The counter is one-based. With five images, page index 2 shows "3/5".
                bannerTv.setText((position + 1) + "/" + imgsUrls.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        sizeTv.setOnClickListener(this);
        backImgLayout.setOnClickListener(this);
        shareImgLayout.setOnClickListener(this);
        sellTv.setOnClickListener(this);
        buyTv.setOnClickListener(this);

        recommendGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LMProductBean bean = recommendAdapter.getItem(position);
                if (bean != null) {
                    // Opens a new instance of this activity for the recommended product, passing
                    // its own source type so the right endpoints are used.
                    startActivity(startAction(mContext, bean.getId(), bean.getSourceType()));
                }
            }
        });

        sizePop.setOnSelectSkuListener(new ProductDetailSizePop.OnSelectSkuListener() {
            @Override
            public void onSelectSkuListener(LMProductSkuBean lmProductSkuBean, int count) {
                // Builds the label from every option value of the chosen SKU. Red and L give "已选
                // Red; L; ". The count parameter is not used here, because the dismiss listener
                // adds the quantity.
                if (lmProductSkuBean != null) {
                    selectedSkuText = "已选 ";
                    for (int i = 0; i < lmProductSkuBean.getProductSkuOvMap().size(); i++) {
                        LMProductSkuBean.ProductSkuOvMapBean productSkuOvMapBean = lmProductSkuBean.getProductSkuOvMap().get(i);
                        selectedSkuText += productSkuOvMapBean.getOptionValue() + "; ";
                    }

                    sizeTv.setText(selectedSkuText);
                }
            }
        });

        sizePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the window to full opacity whenever the popup closes.
                ViewUtil.setBackgroundAlpha((Activity) mContext, 1f);
                if (!TextUtils.isEmpty(selectedSkuText)) {
                    // Appends the popup's current quantity, so "已选 Red; L; " with a count of 2
                    // becomes "已选 Red; L; 2件".
                    sizeTv.setText(selectedSkuText + sizePop.getCount() + "件");
                }

            }
        });
    }

    @Override
    public void onScrollChanged(GradationScrollView scrollView, int x, int y, int oldx, int oldy) {

    }

    /**
     * Reacts to the scroll distance with a fixed threshold of 100dp. Below it the title bar fades
     * in step with dy; above it while scrolling down the bar becomes fully opaque with dark icons.
     * Scrolling up while dy is above the threshold matches no branch, so the bar keeps its current
     * look.
     */
    @Override
    public void onScroll(int oldy, int dy, boolean isUp) {

        float move_distance = ViewUtil.dp2px(mContext, 100);
        if (!isUp && dy <= move_distance) { //下  关键点:当前向下滑动距离小于切换颜色的标准距离  ---> 标题栏背景色渐变(透明-->白)
            // A solid white background is set so that updateTitleAlpha can fade it through its
            // drawable's alpha.
            titleBarLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            updateTitleAlpha(dy, move_distance);
        } else if (!isUp && dy > move_distance) {//下   关键点:当前向下滑动距离大于切换颜色的标准距离  ---> 标题栏背景色(白) 显示出来
            // Passing 1 and 1 gives a percent of 1 and an alpha of 255: an opaque bar with the
            // title line shown and the button backgrounds fully transparent.
            updateTitleAlpha(1, 1);
            statusBarBackground.setImageAlpha(255);//状态栏透明处理
            backImg.setImageResource(R.drawable.ic_detail_nav_back_black);
            shareImg.setImageResource(R.drawable.ic_detail_nav_share_black);
        } else if (isUp && dy <= move_distance) {//上   关键点:当前向上滑动距离不大于切换颜色的标准距离  ---> 标题栏背景色渐变, 图标变白
            updateTitleAlpha(dy, move_distance);

            // Going back toward the top swaps back to the white icons, which match the transparent
            // bar over the banner.
            backImg.setImageResource(R.drawable.ic_detail_nav_back_white);
            shareImg.setImageResource(R.drawable.ic_detail_nav_share_white);
        }
    }

    // 更新标题栏透明度
    private void updateTitleAlpha(int dy, float fadeDistance) {
        // 更新背景透明度
        float percent = (float) Math.abs(dy) / Math.abs(fadeDistance);
        int alpha = (int) (255 * percent);
        titleBarLayout.getBackground().setAlpha(alpha);
        statusBarBackground.setImageAlpha(alpha);//状态栏透明处理
        titleTv.setAlpha(alpha / 255f);
        // The divider appears once the bar is about half opaque: alpha 127 shows it, and 125 hides
        // it.
        if (alpha > 125) {
            titleLine.setVisibility(View.VISIBLE);
        } else {
            titleLine.setVisibility(View.GONE);
        }

        // 返回和分享按钮背景
        backImgLayout.getBackground().setAlpha(255 - alpha);
        shareImgLayout.getBackground().setAlpha(255 - alpha);
    }

    @Override
    protected void initWindow() {
        // The translucent status bar is the reason for the status-bar backdrop view and for the
        // status bar height added to the tips area.
        StatusBarUtil.translucentStatusBar(this, true);
    }

    @Override
    protected void doAfterInit() {

    }

    @Override
    public void onClick(View v) {
        // Cart and size need a token and send the user to login otherwise. Buy calls showSizePop
        // directly, which does nothing unless the product has status 1.
        switch (v.getId()) {
            case R.id.ll_good_detail_no_login_bottom:
                startActivity(LoginActivity.startAction(mContext, null));
                break;
            case R.id.product_detail_back_img_layout://返回
                finish();
                break;
            case R.id.product_detail_comment_layout://打开评论列表
                openComments();
                break;
            case R.id.product_detail_cart://打开购物车
                if (cacheManager.getUserInfo().isTokenExistent()) {
                    startActivity(new Intent(mContext, ShoppingCartActivity.class));

                } else {
                    startActivity(LoginActivity.startAction(mContext, null));
                }

                break;
            case R.id.product_detail_size_tv://规格选择
                if (!cacheManager.getUserInfo().isTokenExistent()) {
                    startActivity(LoginActivity.startAction(mContext, null));

                } else {
                    showSizePop();
                }

                break;
            case R.id.product_detail_state://上架时调整价格,视情况而定
                // Opens the price popup in mode 2, which lists the product in the store through
                // onRaisePrice.
                showSharePopup(2);
                break;
            case R.id.product_detail_buy://立即购买
                showSizePop();
                break;
            case R.id.product_detail_sell://推广赚钱
            // Both the promote button and the share icon fall through to the same share mode 1.
            case R.id.product_detail_share_img_layout://分享
                showSharePopup(1);
                break;
        }
    }

    /**
     * 显示分享弹框
     *
     * @param i 1：分享商品，2：上架商品
     */
    private void showSharePopup(final int i) {
        // The popup is built once. Its sure-button text is changed only when it is first created
        // in mode 2, and later calls reuse whatever text it already has.
        if (pricePopup == null) {
            pricePopup = new ProductTraisePricePopupWindow(mContext);
            if (i == 2) {
                pricePopup.getSureBtn().setText(getString(R.string.str_put_goods_on_sale));
            }
        }
        // Without a loaded product the popup is never shown.
        if (product != null) {
            // Copies the current product figures into the popup's data holder each time the popup
            // opens, so it reflects the latest extraPrice.
            ProductTraisePricePopupWindow.Data data = new ProductTraisePricePopupWindow.Data();
            data.productName = product.getName();
            data.showPrice = product.getShowPrice();
            data.costPrice = product.getCostPrice();
            data.earnPrice = product.getEarnPrice();
            data.extraPrice = product.getExtraPrice();
            data.imgUrl = product.getCoverPhoto();
            data.markPrice = product.getMarketPrice();
            data.inventory = product.getInventory();
            data.sourceType = product.getSourceType();
            pricePopup.initData(i, data);
            pricePopup.setOnProductPopupWindowListener(new ProductTraisePricePopupWindow.OnProductPopupWindowListener() {
                @Override
                public void onShare(final int shareType, final String extraPrice) {
                    showProgress();
                    LMShareUrlRequest request = new LMShareUrlRequest();
                    request.setId(product.getId());
                    request.setShareType(0);
                    request.setSourceType(product.getSourceType());
                    request.setExtraPrice(extraPrice);
                    netApiManager.apiGetShareUrl(request, new CommonHttpCallback() {
                        @Override
                        public void onError(Request request, ApiError e, Object o) {
                            handleError(request, e, (LMErrorResponse) o);
                        }

                        @Override
                        public void onResponse(Object o) {
                            handleResponse((LMContentResponse<LMShareUrlBean>) o);
                        }

                        public void handleResponse(final LMContentResponse<LMShareUrlBean> response) {
                            if (response != null && TextUtils.equals("100", response.getResultCode())) {
                                switch (shareType) {
                                    case ProductTraisePricePopupWindow.OnProductPopupWindowListener.SHARE_TYPE_MOMENTS:
                                        // 生成小程序码分享图并分享到朋友圈
                                        createImg(response);
                                        shareCallback = new ShareBitmapCallback() {
                                            @Override
                                            public void onShareBitmap(Bitmap shareBmp) {
                                                WeChatManager.getManager().request(WeChatManager.getManager().createShareWeChatSharePictureReq(shareBmp, product.getName(), 1));
                                            }
                                        };

                                        break;
                                    case ProductTraisePricePopupWindow.OnProductPopupWindowListener.SHARE_TYPE_FRIENDS:
                                        // 下载商品图后分享到微信会话
                                        netApiManager.getFile(product.getCoverPhoto(), true, new FileDownloadCallback(LMConstants.PATH_INTERNAL_DOWNLOADS + File.separator + "product.jpg") {
                                            @Override
                                            public void onError(Request request, ApiError e, Object o) {
                                                handleError(request, e, (LMErrorResponse) o);
                                            }

                                            @Override
                                            public void onResponse(Object o) {
                                                handleFile((File) o);
                                            }

                                            public void handleFile(File file) {
                                                dismissProgress();
                                                if (file != null) {
                                                    Bitmap productBmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                                                    productBmp = BitmapUtil.getImageThumbnail(productBmp);
                                                    String price = pricePopup.getCostPriceString();
                                                    // When the popup has no cost price text, the title
                                                    // is just the product name, with no currency prefix.
                                                    if (!TextUtils.isEmpty(price)) {
                                                        price = "￥" + price + " ";
                                                    }
                                                    String title = price + product.getName();
                                                    if (response.getResultContent().getType() == 1) {
                                                        WeChatManager.getManager().request(WeChatManager.getManager().createShareWeChatMiniProgramReq(response.getResultContent().getUri(), productBmp, title, 0));
                                                    } else if (response.getResultContent().getType() == 2) {
                                                        WeChatManager.getManager().request(WeChatManager.getManager().createShareWeChatWebH5Req(response.getResultContent().getUri(), title, productBmp, 0));
                                                    }
                                                }
                                            }

                                            public void handleError(Request request, ApiError error, LMErrorResponse response) {
                                                dismissProgress();
                                                ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                                            }
                                        });

                                        break;
                                    case ProductTraisePricePopupWindow.OnProductPopupWindowListener.SHARE_TYPE_CREATE_IMG:
                                        // Image creation composes the same share picture as
                                        // Moments, but the callback saves it under a timestamp
                                        // file name and shows a toast instead of sharing it.
                                        createImg(response);
                                        shareCallback = new ShareBitmapCallback() {
                                            @Override
                                            public void onShareBitmap(Bitmap shareBmp) {
                                                // 保存图片到文件
                                                FileUtil.saveBitmap(mContext, shareBmp, DateUtil.timeStamp() + ".JPEG");
                                                // 显示提示
                                                ToastUtil.showCenter(mContext, "保存至相册");
                                            }
                                        };
                                        break;
                                }

                            } else {
                                // A result code other than "100" ends the progress and shows the
                                // share-failed toast, and nothing is shared.
                                dismissProgress();
                                ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                            }
                        }

                        public void handleError(Request request, ApiError error, LMErrorResponse response) {
                            dismissProgress();
                            ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                        }
                    });

                }

                @Override
                public void onRaisePrice(String extraPrice) {
                    // Writes the popup's extra price onto the shared product object before listing
                    // it. Later popups and addToStore read this value.
                    product.setExtraPrice(extraPrice);
                    addToStore(product);
                }
            });
            // Anchored to sizeTv, as the size popup is.
            pricePopup.show(sizeTv);
        }
    }

    /**
     * Downloads the cover at reduced size. For a type 1 result it then fetches a QR code for the
     * share link and composes one share image, which it hands to shareCallback. For a type 2 result
     * the share image carries a QR code of the page link instead.
     */
    public void createImg(final LMContentResponse<LMShareUrlBean> response) {
        // Downloads into the same "product.jpg" path as chat sharing, so each share overwrites the
        // previous cover file.
        netApiManager.getFile(product.getCoverPhoto(), true, new FileDownloadCallback(LMConstants.PATH_INTERNAL_DOWNLOADS + File.separator + "product.jpg") {
            @Override
            public void onError(Request request, ApiError e, Object o) {
                handleError(request, e, (LMErrorResponse) o);
            }

            @Override
            public void onResponse(Object o) {
                handleFile((File) o);
            }

            public void handleFile(final File file) {
                // Progress is dismissed here and shown again before the QR request, so it stays
                // visible across the second network step.
                dismissProgress();
                if (file == null) {
                    ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                } else {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inScaled = true;
                    // A sample size of 2 halves each dimension, so the decoded bitmap has a
                    // quarter of the pixels before thumbnailing.
                    opt.inSampleSize = 2;   // 图片大小缩小为原来的1/2
                    Bitmap productBmp = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
                    productBmp = BitmapUtil.getImageThumbnail(productBmp);
                    if (response.getResultContent().getType() == 1) {
                        Uri uri = Uri.parse(response.getResultContent().getUri());
                        if (uri == null) {
                            ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                        } else {
                            String path = uri.getPath();
                            // The mini-program path is sent without a leading slash, so "/pages/x"
                            // becomes "pages/x".
                            if (path.startsWith("/")) {
                                path = path.substring(1, path.length());
                            }
                            String scene = uri.getQueryParameter("scene");
                            String store = uri.getQueryParameter("store");
                            if (!TextUtils.isEmpty(store)) {
                                // When a store parameter exists, it is joined to the scene with a
                                // semicolon. Scene "abc" and store "s1" give "abc;s1".
                                scene += ";" + store;
                            }

                            // A final copy is needed so the nested anonymous callbacks can use the
                            // cover bitmap.
                            final Bitmap finalProductBmp = productBmp;
                            showProgress();
                            netApiManager.apiGetMiniProgramQrcode(scene, path, new CommonHttpCallback() {
                                @Override
                                public void onError(Request request, ApiError e, Object o) {
                                    handleError(request, e, (LMErrorResponse) o);
                                }

                                @Override
                                public void onResponse(Object o) {
                                    handleResponse((LMContentResponse<String>) o);
                                }

                                public void handleResponse(LMContentResponse<String> response) {
                                    if (response != null && TextUtils.equals("100", response.getResultCode())) {
                                        netApiManager.getFile(response.getResultContent(), true, new FileDownloadCallback(LMConstants.PATH_INTERNAL_DOWNLOADS + File.separator + "mini_program_qrcode.jpg") {
                                            @Override
                                            public void onError(Request request, ApiError e, Object o) {
                                                handleError(request, e, (LMErrorResponse) o);
                                            }

                                            @Override
                                            public void onResponse(Object o) {
                                                handleFile((File) o);
                                            }

                                            public void handleFile(File response) {
                                                dismissProgress();
                                                if (response == null) {
                                                    ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                                                } else {
                                                    // The QR code result is itself a URL, so it is
                                                    // downloaded to "mini_program_qrcode.jpg" and
                                                    // decoded.
                                                    Bitmap qrcode = BitmapFactory.decodeFile(response.getAbsolutePath());

                                                    String price = pricePopup.getCostPriceString();

                                                    Bitmap shareBmp = LMShareHelper.createMiniProgramShareBitmapSync(mContext, finalProductBmp, qrcode, product.getName(), price);
                                                    // The cover and QR bitmaps are recycled only after
                                                    // the composite has been built from them, so no
                                                    // later step may use them.
                                                    finalProductBmp.recycle();
                                                    qrcode.recycle();

                                                    // The composite goes to whatever callback the share
                                                    // handler installed last, either share to WeChat or
                                                    // save to file.
                                                    if (shareCallback != null) {
                                                        shareCallback.onShareBitmap(shareBmp);
                                                    }
                                                }
                                            }

                                            public void handleError(Request request, ApiError error, LMErrorResponse response) {
                                                dismissProgress();
                                                ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                                            }
                                        });
                                    } else {
                                        dismissProgress();
                                        ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                                    }
                                }

                                public void handleError(Request request, ApiError error, LMErrorResponse response) {
                                    dismissProgress();
                                    ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                                }
                            });
                        }
                    } else if (response.getResultContent().getType() == 2) {
                        // The picture carries a QR code of the page link.
                        Bitmap shareBmp = LMShareHelper.createProductShareBitmapSync(mContext, productBmp, product.getName(), pricePopup.getCostPriceString(), response.getResultContent().getUri());
                        // Unlike the type 1 path, this composite is built without another request,
                        // straight from the cover and the share URI.
                        if (shareCallback != null) {
                            shareCallback.onShareBitmap(shareBmp);
                        }
                    }
                }
            }

            public void handleError(Request request, ApiError error, LMErrorResponse response) {
                dismissProgress();
                ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
            }
        });
    }

    /**
     * 添加到店铺
     */
    private void addToStore(LMProductDetailBean selectBean) {
        if (selectBean != null) {
            List<LMAddToStoreRequest> list = new ArrayList<>();
            LMAddToStoreRequest request = new LMAddToStoreRequest();
            request.setProductId(selectBean.getId());
            String extraPrice = selectBean.getExtraPrice();
            if (TextUtils.isEmpty(extraPrice)) {
                extraPrice = "0.00";
            }
            request.setExtraPrice(extraPrice);
            list.add(request);
            showProgress();
            netApiManager.apiAddProductToStore(list, new CommonHttpCallback() {
                @Override
                public void onError(Request request, ApiError e, Object o) {
                    handleError(request, e, (LMErrorResponse) o);
                }

                @Override
                public void onResponse(Object o) {
                    handleResponse((LMContentResponse<LMAddToStoreResultBean>) o);
                }

                public void handleResponse(LMContentResponse<LMAddToStoreResultBean> response) {
                    dismissProgress();
                    if (response != null && TextUtils.equals("100", response.getResultCode())) {
                        List<String> successIds = response.getResultContent().getSuccessIds();
                        List<String> failedIds = response.getResultContent().getFailIds();
                        // A null success list counts as zero, so the failure toast is shown.
                        int sizeSuccess = successIds == null ? 0 : successIds.size();

                        // Mirrors the greyed state that bindProduct sets for products already on
                        // sale, and also makes the button unclickable so the product is not listed
                        // again.
                        if (sizeSuccess == 1) {
                            stateTv.setText(getString(R.string.str_goods_has_on_sale));
                            stateTv.setTextColor(ContextCompat.getColor(mContext, R.color.gray_A1A1A1));
                            stateTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(mContext, R.drawable.ic_detail_tab_puton_gray), null, null);
                            stateTv.setClickable(false);
                        }

                        ToastUtil.showCenter(ProductDetailActivity.this, sizeSuccess == 1 ? getString(R.string.message_add_to_store_success) : getString(R.string.message_add_to_store_failed));
                    } else {
                        netApiManager.handleApiResponseError(mContext, response);
                    }
                }

                public void handleError(Request request, ApiError error, LMErrorResponse response) {
                    dismissProgress();
                    netApiManager.handleApiError(mContext, error, response);
                }
            });
        }
    }

    /**
     * Refreshes the popup's image from the first banner URL each time. It shows the popup only
     * when the loaded product has status 1, so tapping before the brief arrives does nothing.
     */
    private void showSizePop() {
        if (sizePop == null) {
            sizePop = new ProductDetailSizePop(mContext);
        }

        if (imgsUrls != null && imgsUrls.size() > 0) {
            sizePop.setProductImg(imgsUrls.get(0));
        }

        if (product != null && product.getStatus() == 1) {//仅上架状态的商品可选择规格
            sizePop.show(sizeTv);
        }

    }

    /**
     * startAction
     *
     * @param context
     * @param id      商品ID
     * @return
     */
    public static Intent startAction(Context context, String id) {
        Intent it = new Intent(context, ProductDetailActivity.class);
        it.putExtra("id", id);
        return it;
    }

    /**
     * startAction
     *
     * @param context
     * @param id         商品ID
     * @param sourceType 商品来源类型
     * @return
     */
    public static Intent startAction(Context context, String id, int sourceType) {
        // Used for recommended products so that each detail page queries the endpoints with that
        // product's source type.
        Intent it = new Intent(context, ProductDetailActivity.class);
        it.putExtra("id", id);
        it.putExtra("sourceType", sourceType);
        return it;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down the JS bridge that initWebView created. The null check in destroyJsInterface
        // covers the case where initData found no intent and never built it.
        destroyJsInterface();
    }

    /**
     * Decouples the choice of share channel from the asynchronous image composition in createImg,
     * which ends by calling the installed callback with the finished bitmap.
     */
    private interface ShareBitmapCallback {
        void onShareBitmap(Bitmap shareBitmap);
    }
}
