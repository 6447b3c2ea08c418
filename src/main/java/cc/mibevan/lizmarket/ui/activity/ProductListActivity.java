/*
 * Shows a paged list of products matching a search keyword and optional category ids taken from
 * the launching Intent, with an empty view when nothing comes back. A single reusable
 * LMGoodsRequest collects keyword, categories, page and sort settings. loadGoods sends it to the
 * signed-in or the anonymous goods endpoint, and both paths end in onGoodsLoaded or an error
 * handler. The sort buttons change the request and reload from page 0, and load-more asks for the
 * next page. Tapping an item opens its detail page, while multi-select mode gathers checked items
 * for the join-shop screen. Per-item actions open a price popup that leads either to a WeChat
 * share or to an add-to-store call.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMAddToStoreResultBean;
import cc.mibevan.lizmarket.bean.LMProductBean;
import cc.mibevan.lizmarket.bean.LMShareUrlBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.LMListResponse;
import cc.mibevan.lizmarket.bean.net.request.LMAddToStoreRequest;
import cc.mibevan.lizmarket.bean.net.request.LMGoodsRequest;
import cc.mibevan.lizmarket.bean.net.request.LMShareUrlRequest;
import cc.mibevan.lizmarket.module.LMShareHelper;
import cc.mibevan.lizmarket.module.WeChatManager;
import cc.mibevan.lizmarket.module.data.LMConstants;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.callback.FileDownloadCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.adapter.ProductListAdapter;
import cc.mibevan.lizmarket.ui.popupwindows.ProductScreenPopupWindow;
import cc.mibevan.lizmarket.ui.popupwindows.ProductTraisePricePopupWindow;
import cc.mibevan.lizmarket.ui.widgets.LMListView;
import cc.mibevan.lizmarket.utils.BitmapUtil;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * Acts as the click listener for its own views, the item click listener for the list, and the
 * per-item action listener for the adapter, so all three kinds of user input arrive at methods of
 * this activity.
 */
public class ProductListActivity extends BaseToolbarActivity implements
        View.OnClickListener,AdapterView.OnItemClickListener,
        ProductListAdapter.OnProductItemOptListener{
    /**
     * Intent extra keys. startAction writes them and readIntentExtras reads them back, so the two
     * must stay in step.
     */
    public static final String KEYWORD = "KEYWORD";
    public static final String CATEGORYIDS = "categoryIds";

    private LMCacheManager cacheManager;
    private LMNetApiManager apiManager;
    private RefreshLayout refreshLayout;
    private LMListView listView;
    private ProductListAdapter adapter;
    /**
     * Backing list for the adapter. It is created in initAdapter, pages are appended to it, and it
     * is cleared on a new first page or a new Intent.
     */
    private List<LMProductBean> products ;
    private View menuLayout;
    private View emptyLayout;
    private TextView emptyText;
    private EditText inputEt;
    private TextView joinShopBtn;
    private LinearLayout sortLayout,sortScreenLayout;
    private TextView synthesizeText,sellText,generalizeText,screenText;
    private ImageView sellImg,generalizeImg;
    private TextView multipleText;

    /**
     * True while the list is in selection mode. In that mode item taps do not open details and the
     * join-shop button is shown.
     */
    private boolean multiSelect;
    private ArrayList<String> categoryIds;
    private String keyword;
    /**
     * Number of pages loaded so far, which is also the zero-based index of the next page for
     * load-more. It is set to index + 1 after each non-empty page.
     */
    private int currentPage;
    /**
     * Sort directions for the sales and the generalize buttons. Each keeps its own value when the
     * user switches between them, but both reset to true on a new Intent.
     */
    private boolean sellAsc = true;
    private boolean generalizeAsc = true;

    /**
     * Created lazily by the first loadGoods call. The sort handlers use it afterwards, so they
     * depend on that first load having run.
     */
    private LMGoodsRequest goodsRequest = null;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_product_list;
    }

    @Override
    protected void initView() {
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(mContext,R.color.alpha_dark));
        refreshLayout = (RefreshLayout) findViewById(R.id.product_list_refreshLayout);
        menuLayout = findViewById(R.id.product_list_layout_menu);
        listView = (LMListView) findViewById(R.id.product_list_lv);
        sortLayout = (LinearLayout) findViewById(R.id.product_list_sort_layout);
        inputEt = (EditText) findViewById(R.id.product_list_input_et);
        multipleText = (TextView) findViewById(R.id.product_list_multiple_tv);
        joinShopBtn = (TextView) findViewById(R.id.product_list_join_shop_btn);
        sortScreenLayout = (LinearLayout)findViewById(R.id.product_list_sort_screen_layout);
        emptyLayout = findViewById(R.id.product_list_empty_layout);
        emptyText = (TextView)findViewById(R.id.product_list_empty_text);


        synthesizeText = (TextView)findViewById(R.id.product_list_sort_synthesize_text);
        sellText = (TextView)findViewById(R.id.product_list_sort_sell_text);
        generalizeText = (TextView)findViewById(R.id.product_list_sort_generalize_text);
        screenText = (TextView)findViewById(R.id.product_list_sort_screen_text);
        sellImg = (ImageView)findViewById(R.id.product_list_sort_sell_img);
        generalizeImg = (ImageView)findViewById(R.id.product_list_sort_generalize_img);
        bindListeners();
        initAdapter();
    }

    /**
     * Shows exactly one of the list and the empty layout: true shows the empty layout, false shows
     * the list.
     */
    private void updateEmptyState(boolean isShow) {
        if(!isShow){
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }
    private void bindListeners(){
        // Load-more passes currentPage, which already points one past the last loaded page. After
        // two pages (0 and 1) it holds 2 and fetches the third page.
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener(){
                @Override
                public void onLoadmore(RefreshLayout refreshlayout) {
                    loadGoods(currentPage);
                }
            });
        menuLayout.setOnClickListener(this);
        inputEt.setOnClickListener(this);
        multipleText.setOnClickListener(this);
        joinShopBtn.setOnClickListener(this);
        sortScreenLayout.setOnClickListener(this);
        emptyText.setOnClickListener(this);
        synthesizeText.setOnClickListener(this);
        sellText.setOnClickListener(this);
        generalizeText.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initData(){
        cacheManager = LMCacheManager.getCache();
        apiManager = LMNetApiManager.getManager();
        readIntentExtras(mIntent);
        showProgress();
        loadGoods(currentPage);
    }

    private void loadGoods(final int index) {
        // The request object is built once and reused. The sort type and order set by the sort
        // buttons therefore carry into later pages and later searches. The category ids are
        // cleared when none are present.
        if (goodsRequest == null){
            goodsRequest = new LMGoodsRequest();
        }
        // Keyword, page size and page index are written on every call, so a request reused after a
        // new Intent or a sort click never keeps a stale page or keyword.
        goodsRequest.setSearchKey(keyword);
        goodsRequest.setPageSize(size);
        goodsRequest.setCurrentPage(index);
        if (categoryIds != null && categoryIds.size() > 0) {
            goodsRequest.setCategoryId(categoryIds);
        } else {
            goodsRequest.setCategoryId(null);
        }
        // A stored token picks the authenticated goods endpoint; otherwise the no-auth endpoint is
        // used. The two callbacks behave the same and both hand the page index on to
        // onGoodsLoaded.
        boolean isTokenExist = LMCacheManager.getCache().getUserInfo().isTokenExistent();
        if (isTokenExist) {
            apiManager.apiGetGoods(goodsRequest, new CommonHttpCallback() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((LMListResponse) response);
                }

                public void handleResponse(LMListResponse<LMProductBean> response) {
                    onGoodsLoaded(index, response);
                }

                // On a network failure this stops the spinner and the load-more footer. The empty
                // view appears only if nothing was loaded before, so a failed later page keeps the
                // rows already shown.
                public void handleError(Request request, ApiError apiError, LMErrorResponse errorBean) {
                    dismissProgress();
                    refreshLayout.finishLoadmore();
                    if (products == null || products.size() <= 0) {
                        updateEmptyState(true);
                    }
                    apiManager.handleApiError(mContext, apiError, errorBean);
                }

                @Override
                public void onError(Request request, ApiError apiError, Object errorBean) {
                    handleError(request, apiError, (LMErrorResponse) errorBean);
                }
            });
        } else {
            apiManager.apiGetGoodsNoauth(goodsRequest, new CommonHttpCallback() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((LMListResponse) response);
                }

                public void handleResponse(LMListResponse<LMProductBean> response) {
                    onGoodsLoaded(index, response);
                }

                public void handleError(Request request, ApiError apiError, LMErrorResponse errorBean) {
                    dismissProgress();
                    refreshLayout.finishLoadmore();
                    if (products == null || products.size() <= 0) {
                        updateEmptyState(true);
                    }
                    apiManager.handleApiError(mContext, apiError, errorBean);
                }

                @Override
                public void onError(Request request, ApiError apiError, Object errorBean) {
                    handleError(request, apiError, (LMErrorResponse) errorBean);
                }
            });
        }
    }

    private void onGoodsLoaded(int index,LMListResponse<LMProductBean> response) {
        // Progress and load-more are finished first on every outcome. Otherwise a success, an
        // empty page or an error code would leave a spinner running.
        dismissProgress();
        refreshLayout.finishLoadmore();
        // Only result code "100" counts as success. Any other code, or a null response, takes the
        // error branch at the end.
        if(response != null && "100".equals(response.getResultCode())){

            if (response.getResultContent() != null && response.getResultContent().size() > 0) {
                // A non-empty first page replaces the old rows and turns load-more back on.
                // Clearing happens only here, so an empty reload leaves earlier rows in place.
                if (index == 0) {
                    products.clear();
                    refreshLayout.setEnableLoadmore(true);
                }
                updateEmptyState(false);
                sortLayout.setVisibility(View.VISIBLE);
                products.addAll(response.getResultContent());
                adapter.notifyDataSetChanged();
                currentPage = index + 1;
                // currentPage now means pages loaded. Load-more stops once pages times page size
                // reaches the total. Example: a page size of 10 and a total of 25 stop after the
                // third page, because 3 * 10 = 30 >= 25. A new first page turns load-more back
                // on.
                if(response.getPageInfo() != null && currentPage * size >= response.getPageInfo().getTotalRecords() ){
                    refreshLayout.setEnableLoadmore(false);
                }
            }else if(products == null || products.size() <= 0){
                updateEmptyState(true);
                sortLayout.setVisibility(View.GONE);
            }
        } else {
            // On a failed result code the sort bar is always hidden, even when earlier rows stay
            // visible. The response is then passed to handleApiResponseError.
            if(products == null || products.size() <= 0){
                updateEmptyState(true);
            }
            sortLayout.setVisibility(View.GONE);
            apiManager.handleApiResponseError(mContext, response);
        }
    }

    /**
     * Writes the keyword into the search box, so inputEt must already be bound by initView.
     * categoryIds may be null, which loadGoods treats the same as an empty list.
     */
    private void readIntentExtras(Intent intent) {
        if(intent != null) {
            keyword = intent.getStringExtra(KEYWORD);
            inputEt.setText(keyword);
            categoryIds = intent.getStringArrayListExtra(CATEGORYIDS);
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent != null){
            readIntentExtras(intent);
        }
        synthesizeText.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        generalizeAsc = true;
        sellAsc = true;
        defultSortTextColor();
        showProgress();
        // Clearing and notifying before the request means the old results disappear at once
        // instead of staying until the response arrives.
        if(products != null) {
            products.clear();
        }
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
        loadGoods(0);
    }

    private void initAdapter() {
        // The products list is handed to the adapter; afterwards the rest of this code only
        // mutates products and calls notifyDataSetChanged.
        products = new ArrayList<>();
        adapter = new ProductListAdapter(mContext,R.layout.item_product_list,products);
        adapter.setOnProductItemOptListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed fall through and do nothing.
        switch (v.getId()){
            // The empty-state text sends the user to category browsing and closes this list.
            case R.id.product_list_empty_text:
                Intent categoryIntent = new Intent(mContext, CategoryActivity.class);
                startActivity(categoryIntent);
                finish();
                break;
            // Sort type 0 with no order change. The request reloads from page 0, and onGoodsLoaded
            // then replaces the rows.
            case R.id.product_list_sort_synthesize_text:
                defultSortTextColor();
                synthesizeText.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                goodsRequest.setSortType(0);
                currentPage = 0;
                showProgress();
                loadGoods(currentPage);
                break;
            // The sales button flips sellAsc on each tap. From the initial true, the first tap
            // shows the down icon and sends order false with sort type 1, and a second tap sends
            // order true.
            case R.id.product_list_sort_sell_text:
                defultSortTextColor();
                sellText.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                if (sellAsc){
                    sellImg.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.icon_sales_down));
                    sellAsc = false;
                }else {
                    sellImg.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.icon_sales_up));
                    sellAsc = true;
                }
                if (goodsRequest != null) {
                    goodsRequest.setOrderType(sellAsc);
                    goodsRequest.setSortType(1);
                }
                currentPage = 0;
                showProgress();
                loadGoods(currentPage);
                break;
            // Same toggle as sales but with generalizeAsc and sort type 3. Each direction flag is
            // separate, so sales descending followed by generalize gives generalize descending on
            // its first tap.
            case R.id.product_list_sort_generalize_text:
                defultSortTextColor();
                generalizeText.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                if (generalizeAsc){
                    generalizeImg.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.icon_sales_down));
                    generalizeAsc = false;
                }else {
                    generalizeImg.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.icon_sales_up));
                    generalizeAsc = true;
                }
                if (goodsRequest != null) {
                    goodsRequest.setOrderType(generalizeAsc);
                    goodsRequest.setSortType(3);
                }
                currentPage = 0;
                showProgress();
                loadGoods(currentPage);
                break;
            // Opens the filter popup. No reload happens here.
            case R.id.product_list_sort_screen_layout:
                showScreenPopup();
                break;
            case R.id.product_list_layout_menu:
                finish();
                break;
            // The search box is only a button here: tapping it opens SearchActivity seeded with
            // the current keyword.
            case R.id.product_list_input_et:
                Intent intent = SearchActivity.startAction(mContext,keyword);
                startActivity(intent);
                break;
            case R.id.product_list_multiple_tv:
                setMultiSelect(!multiSelect);
                break;
            // Not signed in leads to login. Signed in passes every checked product, in list order,
            // to JoinShopListActivity, even when none is checked.
            case R.id.product_list_join_shop_btn:
                boolean isLogged = cacheManager.getUserInfo().isTokenExistent();
                if(!isLogged){
                    Intent intentLogin = LoginActivity.startAction(mContext,null);
                    startActivity(intentLogin);
                }else {
                    List<LMProductBean> tmp = new ArrayList<>();
                    for(LMProductBean good : products){
                        if(good.isChecked()){
                            tmp.add(good);
                        }
                    }

                    Intent intentJoin = JoinShopListActivity.startAction(mContext, tmp);
                    startActivity(intentJoin);
                }
                break;
        }
    }

    /**
     * Returns all three sort labels and both arrow icons to their neutral look. Each sort handler
     * calls this before highlighting the chosen button.
     */
    public void defultSortTextColor(){
        synthesizeText.setTextColor(ContextCompat.getColor(mContext, R.color.black_444444));
        sellText.setTextColor(ContextCompat.getColor(mContext, R.color.black_444444));
        generalizeText.setTextColor(ContextCompat.getColor(mContext, R.color.black_444444));
        sellImg.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.icon_sales));
        generalizeImg.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.icon_sales));
    }

    /**
     * Builds a new popup each time and anchors it to the join-shop button.
     */
    private void showScreenPopup(){
        ProductScreenPopupWindow popupWindow = new ProductScreenPopupWindow(mContext);
        popupWindow.show(joinShopBtn);
    }

    /**
     * Keeps the flag, the join button, the toggle label and the adapter's selection mode together,
     * so all of them always agree.
     */
    private void setMultiSelect(boolean b){
        multiSelect = b;
        if(multiSelect){
            joinShopBtn.setVisibility(View.VISIBLE);
            multipleText.setText(getString(R.string.str_cancel));
        }else {
            joinShopBtn.setVisibility(View.GONE);
            multipleText.setText(getString(R.string.str_multiple_choice));
        }
        adapter.showMultiSelect(multiSelect);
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
    protected void initWindow() {

    }

    @Override
    protected void doAfterInit() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LMProductBean bean = adapter.getItem(position);
        if(bean != null && !adapter.isShowMultiSelect()){
            if  (!TextUtils.isEmpty(bean.getId())) {
                Intent intent = ProductDetailActivity.startAction(mContext, bean.getId(),bean.getSourceType());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onOptProduct(int opt, LMProductBean product) {
        if(product != null){
            switch (opt){
                case OPT_TYPE_SHARE:
                    showRaisePricePopup(1,product);
                    break;
                case OPT_TYPE_ADD_TO_STORE:
                    showRaisePricePopup(2,product);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A single popup instance is reused across items. It is created on first use and then refilled
     * by initData for each product.
     */
    ProductTraisePricePopupWindow pricePopupWindow;
    private void showRaisePricePopup(int type, final LMProductBean selectBean) {

        // Copies the display and price fields of the chosen product into the popup's data holder.
        ProductTraisePricePopupWindow.Data data = new ProductTraisePricePopupWindow.Data();
        data.imgUrl = selectBean.getCoverPhoto();
        data.showPrice = selectBean.getShowPrice();
        data.costPrice = selectBean.getCostPrice();
        data.earnPrice = selectBean.getEarnPrice();
        data.markPrice = selectBean.getMarketPrice();
        data.extraPrice = selectBean.getExtraPrice();
        data.sourceType = selectBean.getSourceType();
        data.inventory = selectBean.getInventory();

        if(pricePopupWindow == null){
            pricePopupWindow = new ProductTraisePricePopupWindow(mContext);
        }

        pricePopupWindow.initData(type, data);
        // The listener is replaced on every call, so its callbacks always use the product chosen
        // this time and not one from an earlier popup.
        pricePopupWindow.setOnProductPopupWindowListener(new ProductTraisePricePopupWindow.OnProductPopupWindowListener() {
            @Override
            public void onShare(final int shareType,String extraPrice) {

                showProgress();
                //网络请求分享链接
                LMShareUrlRequest shareUrlRequest = new LMShareUrlRequest();
                shareUrlRequest.setId(selectBean.getId());
                shareUrlRequest.setShareType(0);
                shareUrlRequest.setSourceType(selectBean.getSourceType());
                apiManager.apiGetShareUrl(shareUrlRequest, new CommonHttpCallback() {
                    @Override
                    public void onResponse(Object o) {
                        handleResponse((LMContentResponse) o);
                    }

                    @Override
                    public void onError(Request request, ApiError apiError, Object o) {
                        handleError(request, apiError, (LMErrorResponse) o);
                    }

                    // The result content holds a type and a uri. Type 1 is treated as a
                    // mini-program link and type 2 as a web link; any other type shares nothing.
                    public void handleResponse(final LMContentResponse<LMShareUrlBean> response) {
                        if(response != null && TextUtils.equals("100",response.getResultCode())){
                            // Moments builds a picture share from the cover image, friends shares a
                            // link card, and create-image is not supported yet. Every branch must
                            // end with dismissProgress.
                            switch (shareType){
                                case ProductTraisePricePopupWindow.OnProductPopupWindowListener.SHARE_TYPE_MOMENTS:
                                    // The cover photo is downloaded to a fixed file name, so each
                                    // share overwrites the previous product.jpg.
                                    apiManager.getFile(selectBean.getCoverPhoto(),true, new FileDownloadCallback(LMConstants.PATH_INTERNAL_DOWNLOADS + File.separator + "product.jpg") {
                                        @Override
                                        public void onResponse(Object o) {
                                            handleFile((File) o);
                                        }

                                        @Override
                                        public void onError(Request request, ApiError apiError, Object o) {
                                            handleError(request, apiError, (LMErrorResponse) o);
                                        }

                                        public void handleFile(File file) {
                                            // The first download clears progress here. The type 1
                                            // path turns it back on before the QR code request.
                                            dismissProgress();
                                            if(file == null){
                                                ToastUtil.showCenter(mContext,getString(R.string.str_share_failed));
                                            }else {
                                                // A sample size of 2 decodes at half width and half
                                                // height, a quarter of the pixels; a 1000x800 image
                                                // comes out 500x400. The result is then reduced
                                                // again to a thumbnail.
                                                BitmapFactory.Options opt = new BitmapFactory.Options();
                                                opt.inScaled = true;
                                                opt.inSampleSize = 2;
                                                Bitmap productBmp = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
                                                productBmp = BitmapUtil.getImageThumbnail(productBmp);
                                                // For a mini-program link, the path and the scene
                                                // query parameter are taken from the uri and sent to
                                                // request a QR code image for that page.
                                                if(response.getResultContent().getType() == 1){
                                                    Uri uri = Uri.parse(response.getResultContent().getUri());
                                                    if(uri == null){
                                                        ToastUtil.showCenter(mContext,getString(R.string.str_share_failed));
                                                    } else{
                                                        String path = uri.getPath();
                                                        // The leading slash is dropped before the path is
                                                        // sent, so "/a/b" becomes "a/b".
                                                        if(path.startsWith("/")){
                                                            path = path.substring(1,path.length());
                                                        }
                                                        String scene = uri.getQueryParameter("scene");
                                                        // The thumbnail is copied into a final local so the
                                                        // nested callbacks can capture it.
                                                        final Bitmap finalProductBmp = productBmp;
                                                        showProgress();
                                                        apiManager.apiGetMiniProgramQrcode(scene, path, new CommonHttpCallback() {
                                                            @Override
                                                            public void onResponse(Object o) {
                                                                handleResponse((LMContentResponse) o);
                                                            }

                                                            @Override
                                                            public void onError(Request request, ApiError apiError, Object o) {
                                                                handleError(request, apiError, (LMErrorResponse) o);
                                                            }

                                                            public void handleResponse(LMContentResponse<String> response) {
                                                                if(response != null && TextUtils.equals("100",response.getResultCode())){
                                                                    // The QR endpoint returns a URL string, and that URL
                                                                    // is downloaded as a second file before anything is
                                                                    // composed.
                                                                    apiManager.getFile(response.getResultContent(),true, new FileDownloadCallback(LMConstants.PATH_INTERNAL_DOWNLOADS + File.separator + "mini_program_qrcode.jpg") {
                                                                        @Override
                                                                        public void onResponse(Object o) {
                                                                            handleFile((File) o);
                                                                        }

                                                                        @Override
                                                                        public void onError(Request request, ApiError apiError, Object o) {
                                                                            handleError(request, apiError, (LMErrorResponse) o);
                                                                        }

                                                                        public void handleFile(File response) {
                                                                            dismissProgress();
                                                                            if(response == null){
                                                                                ToastUtil.showCenter(mContext,getString(R.string.str_share_failed));
                                                                            }else {
                                                                                // Combines the product thumbnail, the QR code, the
                                                                                // name and the show price into one picture, which is
                                                                                // shared as an image.
                                                                                Bitmap qrcode = BitmapFactory.decodeFile(response.getAbsolutePath());
                                                                                Bitmap shareBmp = LMShareHelper.createMiniProgramShareBitmapSync(mContext, finalProductBmp, qrcode, selectBean.getName(),selectBean.getShowPrice());
                                                                                // Both source bitmaps are recycled after the share
                                                                                // picture is built, so they must not be used after
                                                                                // this point.
                                                                                finalProductBmp.recycle();
                                                                                qrcode.recycle();
                                                                                WeChatManager.getManager().request(WeChatManager.getManager().createShareWeChatSharePictureReq(shareBmp,selectBean.getName(),1));
                                                                            }
                                                                        }

                                                                        public void handleError(Request request, ApiError apiError, LMErrorResponse errorBean) {
                                                                            dismissProgress();
                                                                            ToastUtil.showCenter(mContext,getString(R.string.str_share_failed));
                                                                        }
                                                                    });
                                                                }else {
                                                                    dismissProgress();
                                                                    ToastUtil.showCenter(mContext,getString(R.string.str_share_failed));
                                                                }
                                                            }

                                                            public void handleError(Request request, ApiError apiError, LMErrorResponse errorBean) {
                                                                dismissProgress();
                                                                ToastUtil.showCenter(mContext,getString(R.string.str_share_failed));
                                                            }
                                                        });
                                                    }
                                                }else if(response.getResultContent().getType() == 2){
                                                    // A web link on this path is shared as a link card
                                                    // with the thumbnail instead of a composed picture.
                                                    WeChatManager.getManager().request(WeChatManager.getManager().createShareWeChatWebH5Req(response.getResultContent().getUri(),selectBean.getName(),productBmp,1));
                                                }
                                            }
                                        }

                                        public void handleError(Request request, ApiError apiError, LMErrorResponse errorBean) {
                                            dismissProgress();
                                            ToastUtil.showCenter(mContext,getString(R.string.str_share_failed));
                                        }
                                    });
                                    break;
                                // The friends path downloads the same cover photo at full size,
                                // turns it into a thumbnail, and shares a link card titled with
                                // the price and the name.
                                case ProductTraisePricePopupWindow.OnProductPopupWindowListener.SHARE_TYPE_FRIENDS:{
                                    LMNetApiManager.getManager().getFile(selectBean.getCoverPhoto(), true, new FileDownloadCallback(LMConstants.PATH_INTERNAL_DOWNLOADS + File.separator + "product.jpg") {
                                        @Override
                                        public void onResponse(Object o) {
                                            handleFile((File) o);
                                        }

                                        @Override
                                        public void onError(Request request, ApiError apiError, Object o) {
                                            handleError(request, apiError, (LMErrorResponse) o);
                                        }

                                        public void handleFile(File file) {
                                            dismissProgress();
                                            if(file != null) {
                                                Bitmap productBmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                                                productBmp = BitmapUtil.getImageThumbnail(productBmp);
                                                // The price comes from the popup, not from the
                                                // product. If the popup gives "12.50" the title
                                                // starts "￥12.50 " before the name; an empty price
                                                // leaves only the name.
                                                String price = pricePopupWindow.getCostPriceString();
                                                if (!TextUtils.isEmpty(price)) {
                                                    price = "￥" + price + " ";
                                                }
                                                String title = price + selectBean.getName();
                                                // Type 1 becomes a mini-program card and type 2 a
                                                // web card, both using the share uri and the
                                                // thumbnail.
                                                if (response.getResultContent().getType() == 1) {
                                                    WeChatManager.getManager().request(WeChatManager.getManager().createShareWeChatMiniProgramReq(response.getResultContent().getUri(), productBmp, title, 0));
                                                } else if (response.getResultContent().getType() == 2) {
                                                    WeChatManager.getManager().request(WeChatManager.getManager().createShareWeChatWebH5Req(response.getResultContent().getUri(), title, productBmp, 0));
                                                }
                                            }
                                        }

                                        public void handleError(Request request, ApiError apiError, LMErrorResponse errorBean) {
                                            dismissProgress();
                                            ToastUtil.showCenter(mContext,getString(R.string.str_share_failed));
                                        }
                                    });

                                    break;}
                                // Create-image only clears progress and shows a not-supported
                                // toast.
                                case ProductTraisePricePopupWindow.OnProductPopupWindowListener.SHARE_TYPE_CREATE_IMG:{
                                    dismissProgress();
                                    ToastUtil.showCenter(mContext,getString(R.string.str_not_support_yet));
                                    break;}
                                default:
                                    break;
                            }
                        }else {
                            // A share URL request that does not return result code "100" ends with
                            // the generic share-failed toast.
                            dismissProgress();
                            ToastUtil.showCenter(mContext,getString(R.string.str_share_failed));
                        }
                    }

                    public void handleError(Request request, ApiError apiError, LMErrorResponse errorBean) {
                        dismissProgress();
                        ToastUtil.showCenter(mContext,getString(R.string.str_share_failed));
                    }
                });
            }

            @Override
            public void onRaisePrice(String extraPrice) {
                selectBean.setExtraPrice(extraPrice);
                addToStore(selectBean);
            }
        });
        pricePopupWindow.show(listView);
    }

    /**
     * Sends a one-item list holding the product id and the extra price. An empty extra price is
     * sent as "0.00".
     */
    private void addToStore(LMProductBean selectBean) {
        if(selectBean != null){
            List<LMAddToStoreRequest> list = new ArrayList<>();
            LMAddToStoreRequest request = new LMAddToStoreRequest();
            request.setProductId(selectBean.getId());
            String extraPrice = selectBean.getExtraPrice();
            if(TextUtils.isEmpty(extraPrice)){
                extraPrice = "0.00";
            }
            request.setExtraPrice(extraPrice);
            list.add(request);
            showProgress();
            apiManager.apiAddProductToStore(list, new CommonHttpCallback() {
                @Override
                public void onResponse(Object o) {
                    handleResponse((LMContentResponse) o);
                }

                @Override
                public void onError(Request request, ApiError apiError, Object o) {
                    handleError(request, apiError, (LMErrorResponse) o);
                }

                public void handleResponse(LMContentResponse<LMAddToStoreResultBean> response) {
                    dismissProgress();
                    // Only result code "100" is read as success. Other codes go to
                    // handleApiResponseError.
                    if(response != null && TextUtils.equals("100",response.getResultCode())){
                        List<String> successIds = response.getResultContent().getSuccessIds();
                        List<String> failIds = response.getResultContent().getFailIds();
                        // With a single product sent, exactly one success id means it was added. A
                        // null or empty success list shows the failure message.
                        int sizeSuccess = successIds == null ? 0 :successIds.size();
                        ToastUtil.showCenter(ProductListActivity.this,sizeSuccess == 1? getString(R.string.message_add_to_store_success):getString(R.string.message_add_to_store_failed));
                    }else {
                        apiManager.handleApiResponseError(mContext, response);
                    }
                }

                // Transport errors close progress and pass to handleApiError; nothing is shown to
                // the user here.
                public void handleError(Request request, ApiError apiError, LMErrorResponse errorBean) {
                    dismissProgress();
                    apiManager.handleApiError(mContext,apiError,errorBean);
                }
            });
        }
    }

    /**
     * Builds the launch Intent. Either argument may be null: a null keyword leaves the search text
     * empty, and null categories mean no category filter.
     */
    public static Intent startAction(Context context, String searchKey, ArrayList<String> categoryIds) {
        Intent intent = new Intent(context, ProductListActivity.class);
        intent.putStringArrayListExtra(CATEGORYIDS,categoryIds);
        intent.putExtra(KEYWORD,searchKey);
        return intent;
    }
}
