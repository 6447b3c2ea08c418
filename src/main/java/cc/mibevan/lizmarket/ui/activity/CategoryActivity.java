/*
 * Shows a two-level category browser: a left list of category names, and a right list in which
 * each category row holds a grid of linked items. Both lists are backed by the same categoryList,
 * so row positions match. onLoadData reuses cached category data when the server, asked with its
 * md5, reports no update; otherwise it falls back to requestCategoryPage, which fetches the full
 * data and stores it in the cache. Either path sorts the list on a background thread, appends it
 * to categoryList, then posts the adapter refresh through mHandler. Tapping a left row scrolls the
 * right list, and dragging the right list moves the left selection, with userScrolling keeping the
 * two from feeding back into each other.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ListViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMCategoryBean;
import cc.mibevan.lizmarket.bean.LMCategoryDataBean;
import cc.mibevan.lizmarket.bean.LMCategoryLinkBean;
import cc.mibevan.lizmarket.bean.LMLinkItemBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.module.route.LMRouteManager;
import cc.mibevan.lizmarket.module.tools.LMSortTools;
import cc.mibevan.lizmarket.ui.adapter.CategoryLayer1ListAdapter;
import cc.mibevan.lizmarket.utils.GlideUtil;
import cc.mibevan.lizmarket.utils.JLog;
import cc.mibevan.lizmarket.utils.StatusBarUtil;

import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Request;

/**
 * 分类
 */

public class CategoryActivity extends BaseLoadingActivity implements View.OnClickListener {

    private LMNetApiManager netApiManager;
    private LMCacheManager cacheManager;

    /**
     * Starts as the cached copy read in initData and is replaced by fresh server content after a
     * successful full request.
     */
    private LMCategoryDataBean categoryData;
    private EditText searchEdit = null;

    private ListViewCompat layer1List, layer2List;

    private CategoryLayer1ListAdapter layer1Adapter;
    private CommonAdapter<LMCategoryBean> layer2Adapter;

    /**
     * Shared by both adapters, so index n in the left list and index n in the right list always
     * refer to the same category.
     */
    private List<LMCategoryBean> categoryList = new ArrayList<>();

    /**
     * Latches true once the right list is dragged by touch and stays true until a left-list tap
     * resets it. Only while it is true does scrolling the right list change the left selection.
     */
    private boolean userScrolling = false;


    @Override
    protected int getContentViewId() {
        return R.layout.activity_category;
    }

    @Override
    protected void initView() {
        super.initView();
        searchEdit = (EditText) findViewById(R.id.category_search_edit);
        searchEdit.setOnClickListener(this);

        // Back icon with the default handler, so tapping it finishes the screen.
        setNavigationButton(R.drawable.icon_back);
    }

    @Override
    protected void initData() {
        super.initData();

        netApiManager = LMNetApiManager.getManager();
        cacheManager = LMCacheManager.getCache();
        // May be null when nothing was cached, which sends onLoadData straight to the full
        // request.
        categoryData = cacheManager.getNetDataCache().getCategoryData();
    }

    @Override
    protected ViewGroup initContentLayout() {
        return (ViewGroup) findViewById(R.id.category_activity_content_layout);
    }

    @Override
    protected int getCustomToolbarId() {
        return R.id.category_toolbar;
    }

    @Override
    protected int getCustomTitleRes() {
        return 0;
    }

    @Override
    protected int getCustomNavigationLayoutRes() {
        return R.id.category_toolbar_navigation;
    }

    @Override
    protected void onLoadData() {
        // Without cached data or its md5 there is nothing to compare, so the full page is
        // requested directly.
        if (null == categoryData || TextUtils.isEmpty(categoryData.getMd5())) {
            requestCategoryPage();
            return;
        }
        // Asks the server whether the cached data, identified by its md5, is still current.
        netApiManager.apiCheckDataVersion(2, categoryData.getMd5(), new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError e, Object response) {
                handleError(request, e, (LMErrorResponse) response);
            }

            @Override
            public void onResponse(Object response) {
                handleContentResponse((LMContentResponse<JsonObject>) response);
            }

            public void handleContentResponse(LMContentResponse<JsonObject> response) {
                // The cache is kept only when the result code is "100" and update is false. Any
                // other code, a null response, a null content object or update true all fall
                // through to the full request.
                if (null != response && TextUtils.equals("100", response.getResultCode())) {
                    JsonObject jobj = response.getResultContent();
                    if (null != jobj && !jobj.get("update").getAsBoolean()) {
                        // Guarantees a non-null list, so the sort and addAll below never receive
                        // null.
                        if (null == categoryData.getData()) {
                            categoryData.setData(new ArrayList<>());
                        }
                        final List<LMCategoryBean> content = categoryData.getData();
                        // Sorting runs off the main thread, and the adapters are notified only
                        // inside the runnable posted through mHandler.
                        new Thread() {
                            @Override
                            public void run() {
                                // Sorts the cached list in place, so the cached object ends up
                                // ordered too.
                                Collections.sort(content, LMSortTools.CATEGORY_BEAN_COMPARATOR);
                                categoryList.addAll(content);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onLoadDataFinish(STATE_SUCCESS);
                                        layer1Adapter.notifyDataSetChanged();
                                        layer2Adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }.start();
                    } else {
                        requestCategoryPage();
                    }
                } else {
                    requestCategoryPage();
                }
            }

            // A failed version check is not shown to the user; it falls back to the full request.
            public void handleError(Request request, ApiError error, LMErrorResponse response) {
                requestCategoryPage();
            }
        });
    }

    /**
     * 请求分类页
     */
    private void requestCategoryPage() {
        netApiManager.apiRequestCategoryPage(new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError e, Object response) {
                handleError(request, e, (LMErrorResponse) response);
            }

            @Override
            public void onResponse(Object response) {
                handleContentResponse((LMContentResponse<LMCategoryDataBean>) response);
            }

            // Unlike the version check, a result code other than "100" here is reported through
            // handleApiResponseError and ends loading in the error state.
            public void handleContentResponse(LMContentResponse<LMCategoryDataBean> response) {

                String resultCode = response.getResultCode();
                if (!TextUtils.equals(resultCode, "100")) {
                    netApiManager.handleApiResponseError(mContext, response);
                    onLoadDataFinish(STATE_ERROR);
                    return;
                }
                final LMCategoryDataBean bean = response.getResultContent();
                // The cache is written before the null check, so it receives whatever content came
                // back, null included.
                cacheManager.getNetDataCache().setCategoryData(bean);
                if (null != bean) {
                    categoryData = bean;
                    if (null == categoryData.getData()) {
                        categoryData.setData(new ArrayList<>());
                    }
                    final List<LMCategoryBean> content = categoryData.getData();
                    new Thread() {
                        @Override
                        public void run() {
                            Collections.sort(content, LMSortTools.CATEGORY_BEAN_COMPARATOR);
                            categoryList.addAll(content);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onLoadDataFinish(STATE_SUCCESS);
                                    layer1Adapter.notifyDataSetChanged();
                                    layer2Adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }.start();

                } else {
                    // A successful response with no content ends loading in the empty state.
                    onLoadDataFinish(STATE_EMPTY);
                }
            }

            // A failed full request is reported and shows the error view, with no further fallback.
            public void handleError(Request request, ApiError error, LMErrorResponse response) {
                netApiManager.handleApiError(mContext, error, response);
                onLoadDataFinish(STATE_ERROR);
            }
        });
    }

    @Override
    protected View onCreateSuccessView() {
        // Both adapters are built around categoryList, which may still be empty. They show rows
        // once the background thread fills the list and the posted runnable notifies them.
        View successView = findViewById(R.id.category_load_succeed_layout);
        layer1List = (ListViewCompat) successView.findViewById(R.id.category_layer_1_list);
        layer2List = (ListViewCompat) successView.findViewById(R.id.category_layer_2_list);

        layer1Adapter = new CategoryLayer1ListAdapter(this, R.layout.item_category_layer_1, categoryList);
        layer1List.setAdapter(layer1Adapter);
        layer1List.setOnItemClickListener(layer1ItemClickListener);

        layer2Adapter = new CommonAdapter<LMCategoryBean>(this, R.layout.item_category_layer_2, categoryList) {
            @Override
            protected void convert(ViewHolder holder, LMCategoryBean data, int position) {
                bindCategory(holder, data, position);
            }

            protected void bindCategory(ViewHolder viewHolder, LMCategoryBean item, int position) {
                viewHolder.setText(R.id.category_layer_2_title_txt, item.getMenu());
                viewHolder.setVisible(R.id.category_layer_2_show_all_txt, item.isShowAllSupport());
                GridView gridView = (GridView) viewHolder.getView(R.id.category_layer_2_gridView);
                // Each right-hand row gets its own grid adapter over that category's link items,
                // created anew every time the row is bound.
                CommonAdapter<LMLinkItemBean> linkAdapter = new CommonAdapter<LMLinkItemBean>(mContext, R.layout.item_category_layer_2_gridview, item.getLinkItems()) {
                    @Override
                    protected void convert(ViewHolder holder, LMLinkItemBean data, int position) {
                        bindLinkItem(holder, data, position);
                    }

                    protected void bindLinkItem(ViewHolder viewHolder, LMLinkItemBean item, int position) {
                        // Link items in this grid are cast to LMCategoryLinkBean, which supplies
                        // the picture URL and title. The placeholder image shows until Glide
                        // finishes loading.
                        LMCategoryLinkBean linkBean = (LMCategoryLinkBean) item.getLink();
                        GlideUtil.load(mContext, linkBean.getPicUrl(), (ImageView) viewHolder.getView(R.id.category_layer_2_item_img), new RequestOptions().placeholder(R.drawable.pic_default_square));
                        viewHolder.setText(R.id.category_layer_2_item_txt, linkBean.getTitle());
                    }
                };
                gridView.setAdapter(linkAdapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        LMLinkItemBean lmLinkItemBean = linkAdapter.getItem(position);
                        // A tap on an item with no link or an empty link URL does nothing.
                        if (null != lmLinkItemBean.getLink() && !TextUtils.isEmpty(lmLinkItemBean.getLink().getLinkUrl())) {
                            LMRouteManager.parseRoute(mContext, lmLinkItemBean.getLink().getLinkUrl());
                        }
                    }
                });

            }
        };
        layer2List.setAdapter(layer2Adapter);
        layer2List.setOnScrollListener(layer2ScrollListener);
        return successView;
    }

    /**
     * On a left-list tap, the row is highlighted first. userScrolling is then cleared before the
     * right list scrolls, so the scroll the code starts cannot change the selection. Example:
     * tapping row 4 selects 4 and scrolls the right list toward category 4.
     */
    private AdapterView.OnItemClickListener layer1ItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            JLog.T(TAG, "onItemClick--->" + position);
            selectCategory(position);
            userScrolling = false;
            layer2List.smoothScrollToPosition(position);
        }
    };

    private AbsListView.OnScrollListener layer2ScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Once the flag is latched, later states such as fling or idle do not clear it.
            if (!userScrolling) {
                userScrolling = scrollState == SCROLL_STATE_TOUCH_SCROLL;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: dragging the right list until category 3 is the first visible row scrolls
            // the left list to 3 and selects it. If 3 is already selected, selection and redraw
            // are skipped, which avoids a refresh on every scroll callback.
            if (userScrolling) {
                layer1List.smoothScrollToPosition(firstVisibleItem);
                if (layer1Adapter.getCurSelectedId() != firstVisibleItem) {
                    selectCategory(firstVisibleItem);
                }
            }
        }
    };

    private void selectCategory(int position) {
        // Stores the selected index in the adapter, jumps the left list to it, and redraws so the
        // highlight moves.
        layer1Adapter.setCurSelectedId(position);
        layer1List.setSelection(position);
        layer1Adapter.notifyDataSetChanged();
    }

    @Override
    protected void onRefreshView(View view, int state) {
        // Only the success state triggers a refresh here; other states leave both lists as they
        // are.
        switch (state) {
            case STATE_SUCCESS:
                layer1Adapter.notifyDataSetChanged();
                layer2Adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void initWindow() {
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(this, R.color.alpha_dark));
    }

    @Override
    public void onClick(View v) {
        // Tapping the search field opens SearchActivity.
        switch (v.getId()) {
            case R.id.category_search_edit:
                startActivity(new Intent(this, SearchActivity.class));
                break;
        }
    }
}
