/*
 * Shows the post-payment screen, with buttons to the home page or the order list and a two-column
 * grid of products loaded page by page. loadData builds a goods request for one page and uses the
 * authenticated or the anonymous API depending on whether the user has a token. The callback
 * appends results, stores totalPage, advances pageIndex and turns load-more on only while later
 * pages remain. The load-more listener passes the current pageIndex, so each pull asks for the
 * next unseen page; opening a product or either button closes this screen.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMProductBean;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.LMListResponse;
import cc.mibevan.lizmarket.bean.net.request.LMGoodsRequest;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.widgets.LMGridView;
import cc.mibevan.lizmarket.utils.GlideUtil;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ViewUtil;

import com.bumptech.glide.request.RequestOptions;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class PaySuccessActivity extends BaseToolbarActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView backHomeView;
    private TextView goToOrderView;

    private ViewGroup everydayNewLayout;
    private LMGridView everydayNewGridView;
    private CommonAdapter<LMProductBean> productAdapter;
    private List<LMProductBean> productList;

    private SmartRefreshLayout refreshLayout;

    /**
     * Index of the next page to request; it advances only after a non-empty successful page.
     */
    private int pageIndex = 0;
    /**
     * Taken from the last non-empty response's page info; while it is 0, load-more stays off
     * because pageIndex < -1 never holds.
     */
    private int totalPage = 0;
    private final int pageSize = 10;
    private boolean loadFinished = false;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_pay_succees;
    }

    @Override
    protected void initView() {

        this.setTitle(R.string.title_trade_successfully);
        this.setTitleColor(ContextCompat.getColor(mContext
                , R.color.black_444444));


        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(this.mContext, R.color.alpha_dark));
        this.setToolbarColor(getResources().getColor(R.color.white));
        this.setNavigationButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.backHomeView = (TextView) findViewById(R.id.pay_success_back_home);
        this.goToOrderView = (TextView) findViewById(R.id.pay_success_go_to_order);

        this.everydayNewLayout = (ViewGroup) findViewById(R.id.home_page_item_everyday_new_layout);
        this.everydayNewGridView = (LMGridView) this.findViewById(R.id.home_page_item_everyday_new_gridview);
        this.productList = new ArrayList<>();
        int width = ViewUtil.getScreenWidth(mContext);
        // Splits the screen width minus a 34dp margin total between two columns; for example, a
        // 1080px screen at density 3 gives (1080 - 102) / 2 = 489px per cell.
        final int imgWidth = (width - ViewUtil.dp2px(mContext, 34.0F)) / 2;

        productAdapter = new CommonAdapter<LMProductBean>(this.mContext, R.layout.item_product_gridview_col2, productList) {
            @Override
            protected void convert(ViewHolder holder, LMProductBean item, int position) {
                bindProductItem(holder, item, position);
            }

            protected void bindProductItem(ViewHolder holder, LMProductBean item, int position) {

                String coverPhoto = item.getCoverPhoto();
                ImageView imageView = holder.getView(R.id.product_gridview_col2_pic);

                RelativeLayout.LayoutParams lp;
                lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                // Forces each cover to a square of the computed column width, set on every bind
                // because convertView rows are reused.
                lp.width = imgWidth;
                lp.height = imgWidth;
                imageView.setLayoutParams(lp);

                // When a product has no cover URL, the image view is left as it is.
                if (!TextUtils.isEmpty(coverPhoto)) {

                    GlideUtil.load(mContext, coverPhoto, imageView, new RequestOptions().placeholder(R.drawable.pic_default_square));
                }

                holder.setVisible(R.id.product_gridview_col2_abroad, item.isAbroadFlag());
                // Abroad products get a tab before the name while the abroad marker view is shown.
                holder.setText(R.id.product_gridview_col2_title, item.isAbroadFlag() ? "\t" + item.getName() : item.getName());
                holder.setText(R.id.product_gridview_col2_price, item.getShowPrice());
                holder.setText(R.id.product_gridview_col2_commission, item.getEarnPrice());
            }
        };

        this.refreshLayout = (SmartRefreshLayout) this.findViewById(R.id.pay_succees_srlayout);
        this.everydayNewGridView.setAdapter(productAdapter);
        this.everydayNewGridView.setOnItemClickListener(this);

        bindListeners();

    }

    private void bindListeners() {

        this.goToOrderView.setOnClickListener(this);
        this.backHomeView.setOnClickListener(this);

        // 设置加载更多监听
        this.refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {

                // Passes the field rather than a fixed number, so after page 0 has loaded this
                // asks for page 1, and so on.
                loadData(pageIndex);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_success_back_home:
                // Both buttons finish this screen after starting the target, so back doesn't
                // return to the success page.
                startActivity(MainActivity.startAction(this.mContext, MainActivity.PAGE_HOME));
                finish();
                break;
            case R.id.pay_success_go_to_order:
                startActivity(OrderListActivity.startAction(this.mContext, 0, 1));
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.home_page_item_everyday_new_gridview:

                LMProductBean goods = productAdapter.getItem(position);
                // Skips products without an id, because the detail screen is opened by id and
                // source type.
                if (null != goods && !TextUtils.isEmpty(goods.getId())) {

                    startActivity(ProductDetailActivity.startAction(mContext, goods.getId(), goods.getSourceType()));
                    // 结束自己
                    finish();
                }
                break;
        }
    }

    @Override
    protected void initWindow() {

    }

    @Override
    protected void initData() {

        // Always starts from page 0, which clears any earlier list when that page arrives.
        loadData(0);
    }

    /*
     * 请求data
     */
    public void loadData(int pageIndex) {

        loadFinished = false;

        LMGoodsRequest requestBean = new LMGoodsRequest();
        // Sort type, order flag and page size are fixed here, so every page of this grid uses the
        // same query.
        requestBean.setSortType(5);
        requestBean.setOrderType(false);
        requestBean.setCurrentPage(pageIndex);
        requestBean.setPageSize(pageSize);

        CommonHttpCallback<LMListResponse<LMProductBean>> requestCallback = new CommonHttpCallback<LMListResponse<LMProductBean>>() {
            @Override
            public void onError(Request request, ApiError e, LMErrorResponse errorResponse) {

                handleListError(request, e, errorResponse);
            }

            @Override
            public void onResponse(LMListResponse<LMProductBean> response) {

                handleListResponse(response);

            }


            public void handleListResponse(LMListResponse<LMProductBean> response) {


                loadFinished = true;
                // Ends the load-more animation as a success even when the server code is not
                // "100"; only transport errors report a failure.
                refreshLayout.finishLoadmore(true);

                // A null response or a code other than "100" hides the product section, but keeps
                // load-more as the current page count allows.
                if (null == response || !TextUtils.equals("100", response.getResultCode())) {

                    LMNetApiManager.getManager().handleApiResponseError(PaySuccessActivity.this.mContext, response);
                    everydayNewLayout.setVisibility(View.GONE);
                    refreshLayout.setEnableLoadmore(PaySuccessActivity.this.pageIndex < (totalPage - 1));
                } else {

                    List<LMProductBean> list = response.getResultContent();
                    if (null == list || list.isEmpty()) {

                        everydayNewLayout.setVisibility(View.GONE);
                        refreshLayout.setEnableLoadmore((PaySuccessActivity.this.pageIndex < (totalPage - 1)));
                    } else {

                        everydayNewLayout.setVisibility(View.VISIBLE);

                        // The decision uses the field pageIndex, not the argument, so only the
                        // first successful page replaces the list; later pages append.
                        if (PaySuccessActivity.this.pageIndex == 0) {

                            productList.clear();
                        }
                        productList.addAll(list);
                        productAdapter.notifyDataSetChanged();

                        // 根据返回数据判断是否允许加载更多
                        PaySuccessActivity.this.totalPage = response.getPageInfo().getTotalPage();
                        refreshLayout.setEnableLoadmore((PaySuccessActivity.this.pageIndex < (totalPage - 1)));
                        // 页码
                        PaySuccessActivity.this.pageIndex += 1;
                    }
                }
            }

            public void handleListError(Request request, ApiError error, LMErrorResponse errorResponse) {

                // A transport error hides the section and disables load-more entirely, so only
                // reopening the screen retries.
                everydayNewLayout.setVisibility(View.GONE);
                loadFinished = true;
                refreshLayout.finishLoadmore(false);
                refreshLayout.setEnableLoadmore(false);
                LMNetApiManager.getManager().handleApiError(PaySuccessActivity.this.mContext, error, errorResponse);
            }
        };

        // The token check picks between the authenticated and the anonymous goods endpoints, which
        // share one request and one callback.
        if (LMCacheManager.getCache().getUserInfo()
                .isTokenExistent()) {

            LMNetApiManager.getManager().apiGetGoods(requestBean, requestCallback);
        } else {

            LMNetApiManager.getManager().apiGetGoodsNoauth(requestBean, requestCallback);
        }
    }

    @Override
    protected void doAfterInit() {

    }

    /**
     * The four overrides below give the base toolbar activity the view ids of the shared toolbar,
     * title, navigation and menu.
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
}
