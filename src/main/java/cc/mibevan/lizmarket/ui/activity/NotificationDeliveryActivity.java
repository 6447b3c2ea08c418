/*
 * Shows a paged list of notifications for biz type 22, with each row giving time, subject and body
 * in a ListView inside a SmartRefreshLayout. A refresh loads page 0, replaces all rows and sends a
 * status update for biz type 22. The refresh is started automatically from doAfterInit or by a
 * pull. Load more requests the following page and appends its rows. The two request callbacks
 * share pageIndex, totalPage, the items list backing the adapter and the no-more footer, all of
 * which initView and initData must prepare first. A tap on a row opens the route found in its
 * PAGE_PATH sub-item; with no header view, list positions are used directly as adapter indexes.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ListViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMNotificationDetailBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.LMListResponse;
import cc.mibevan.lizmarket.bean.net.LMPageInfoBean;
import cc.mibevan.lizmarket.bean.net.request.LMUpdateNotificationStatusRequest;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.module.route.LMRouteManager;
import cc.mibevan.lizmarket.utils.StatusBarUtil;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Request;

/**
 * The activity handles its own refresh, load-more and item-click events; initView registers it as
 * the listener for each.
 */
public class NotificationDeliveryActivity extends BaseToolbarActivity implements AdapterView.OnItemClickListener, OnRefreshLoadmoreListener {

    private SmartRefreshLayout refreshLayout;
    private ListViewCompat listView;

    /**
     * Inflated once in initView and attached below the rows whenever the loaded page is the last
     * one.
     */
    private View noMoreFooter;
    /**
     * The list shared with the adapter. Every callback edits this instance and then calls
     * notifyDataSetChanged, so it must never be replaced.
     */
    private List<LMNotificationDetailBean> items;
    private CommonAdapter<LMNotificationDetailBean> adapter;

    private LMNetApiManager apiManager;

    /**
     * Zero-based index of the page last asked for. onRefresh sets it to 0, and onLoadmore raises
     * it before the request.
     */
    private int pageIndex = 0;
    /**
     * Taken from the latest successful response's page info. If that info is missing, the earlier
     * count is kept.
     */
    private int totalPage = 0;
    private final int pageSize = 10;

    /**
     * Used by bindItem to print creation times as year.month.day hour:minute.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");

    @Override
    protected int getContentViewId() {
        return R.layout.activity_notification_detail;
    }

    @Override
    protected void initView() {
        noMoreFooter = LayoutInflater.from(this).inflate(R.layout.layout_list_no_more_footer, null);

        this.refreshLayout = (SmartRefreshLayout) findViewById(R.id.notification_list_smartrefresh_layout);
        this.refreshLayout.setOnRefreshLoadmoreListener(this);
        this.listView = (ListViewCompat) findViewById(R.id.notification_list_listview);

        // No header view is added, so click positions line up with adapter indexes.
        this.listView.setOnItemClickListener(this);
    }

    @Override
    protected void initWindow() {
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(this, R.color.alpha_dark));

        setTitle(R.string.str_delivery_notification);
        setTitleColor(ContextCompat.getColor(this,R.color.black_444444));
        setToolbarColor(ContextCompat.getColor(this, R.color.white));
        setNavigationButton(R.drawable.ic_detail_nav_back_black);
    }

    @Override
    protected void initData() {
        this.apiManager = LMNetApiManager.getManager();

        this.items = new ArrayList<>();

        this.adapter = new CommonAdapter<LMNotificationDetailBean>(this, R.layout.item_notification_base, items) {
            @Override
            protected void convert(ViewHolder holder, LMNotificationDetailBean item, int position) {
                bindItem(holder, item, position);
            }

            protected void bindItem(ViewHolder viewHolder, LMNotificationDetailBean item, int position) {
                // The creation time goes through Date(long), which reads it as milliseconds since
                // the epoch.
                viewHolder.setText(R.id.base_notification_time_txt, dateFormat.format(new Date(item.getCreateDate())));
                viewHolder.setText(R.id.base_notification_title_txt, item.getSubject());
                viewHolder.setText(R.id.base_notification_content_txt, item.getBody());
            }

        };
        this.listView.setAdapter(adapter);
    }

    @Override
    protected void doAfterInit() {
        // Triggers onRefresh through the listener set in initView, so the first page loads as soon
        // as the screen opens.
        refreshLayout.autoRefresh();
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
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Raised before the call so the request names the next page. Both failure paths lower it
        // again, so a later load more asks for the same page.
        pageIndex ++ ;

        this.apiManager.apiGetNotificationDetail(22, pageIndex, pageSize, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError error, Object errorResponse) {
                handleError(request, error, (LMErrorResponse) errorResponse);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((LMListResponse) response);
            }

            public void handleResponse(LMListResponse<LMNotificationDetailBean> response) {
                // Stops the load-more indicator before the result is checked, so it also stops for
                // failure codes.
                refreshLayout.finishLoadmore(true);
                // Success means exactly result code "100". Anything else, or a null response,
                // rolls back the page and reports the error.
                if (response != null && TextUtils.equals("100", response.getResultCode())) {
                    LMPageInfoBean page = response.getPageInfo();
                    if (page != null) {
                        totalPage = page.getTotalPage();
                    }

                    // Example: with totalPage 4, loading page 2 gives 2 < 3, so load more stays
                    // on; page 3 gives 3 < 3, so it turns off.
                    refreshLayout.setEnableLoadmore(pageIndex < (totalPage - 1));

                    if (pageIndex >= totalPage - 1) {
                        listView.addFooterView(noMoreFooter);
                    }

                    List<LMNotificationDetailBean> responseData = response.getResultContent();
                    // A null result list is replaced with an empty one so addAll does not receive
                    // null.
                    if (responseData == null) {
                        responseData = new ArrayList<>();
                    }

                    // Rows are appended; only onRefresh clears the list.
                    items.addAll(responseData);
                    adapter.notifyDataSetChanged();
                } else {
                    pageIndex--;
                    apiManager.handleApiResponseError(mContext, response);
                }
            }

            public void handleError(Request request, ApiError error, LMErrorResponse response) {
                pageIndex--;
                refreshLayout.finishLoadmore(true);
                apiManager.handleApiError(mContext, error, response);
            }
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Refresh always restarts from the first page, so the following load more asks for page 1.
        pageIndex = 0;

        this.apiManager.apiGetNotificationDetail(22, pageIndex, pageSize,
                new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError error, Object errorResponse) {
                handleError(request, error, (LMErrorResponse) errorResponse);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((LMListResponse) response);
            }

            public void handleResponse(LMListResponse<LMNotificationDetailBean> response) {
                refreshLayout.finishRefresh(true);
                if (response != null && TextUtils.equals("100", response.getResultCode())) {
                    LMPageInfoBean page = response.getPageInfo();
                    if (page != null) {
                        totalPage = page.getTotalPage();
                    }

                    refreshLayout.setEnableLoadmore(pageIndex < (totalPage - 1));

                    // The footer is removed and then re-added only if this first page is also the
                    // last. For example, totalPage 1 gives 0 >= 0, so the footer shows at once;
                    // totalPage 2 leaves it off.
                    listView.removeFooterView(noMoreFooter);
                    if (pageIndex >= totalPage - 1) {
                        listView.addFooterView(noMoreFooter);
                    }

                    List<LMNotificationDetailBean> responseData = response.getResultContent();
                    if (responseData == null) {
                        responseData = new ArrayList<>();
                    }

                    // Old rows are dropped so the list shows only the freshly loaded first page.
                    items.clear();
                    items.addAll(responseData);
                    adapter.notifyDataSetChanged();

                    // Requested only after a successful refresh, never after load more.
                    updateNotificationStatus();
                } else {
                    apiManager.handleApiResponseError(mContext, response);
                }
            }

            public void handleError(Request request, ApiError error, LMErrorResponse response) {
                refreshLayout.finishRefresh(true);
                apiManager.handleApiError(mContext, error, response);
            }
        });
    }

    /**
     * Sends status 1 for biz type 22. Its callback handlers do nothing, so the outcome is not
     * shown to the user.
     */
    private void updateNotificationStatus() {
        LMUpdateNotificationStatusRequest request = new LMUpdateNotificationStatusRequest();
        request.setBizType(22);
        request.setStatus(1);
        this.apiManager.apiUpdateNotificationStatus(request,
                new CommonHttpCallback() {
                    @Override
                    public void onError(Request request, ApiError error, Object errorResponse) {
                        handleError(request, error, (LMErrorResponse) errorResponse);
                    }

                    @Override
                    public void onResponse(Object response) {
                        handleContentResponse((LMContentResponse) response);
                    }

                    public void handleContentResponse(LMContentResponse<Object> response) {
                    }

                    public void handleError(Request request, ApiError error, LMErrorResponse response) {
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks on the footer view fall outside the adapter's data
        if (position < 0 || position >= adapter.getCount()) {
            return;
        }
        LMNotificationDetailBean notificationDetail = adapter.getItem(position);
        if (notificationDetail == null) {
            return;
        }

        List<LMNotificationDetailBean.ItemsBean> items = notificationDetail.getItems();
        if (items == null || items.isEmpty()) {
            return;
        }

        // The loop stops at the first PAGE_PATH sub-item and passes its value to
        // LMRouteManager.parseRoute; any further matches are ignored.
        for (LMNotificationDetailBean.ItemsBean item : items) {
            if (TextUtils.equals("PAGE_PATH", item.getOptionCode())) {
                String route = item.getValue();
                LMRouteManager.parseRoute(mContext, route);
                break;
            }
        }
    }

}
