/*
 * Shows a paged list of system notifications with pull-to-refresh and load-more, and opens a page
 * route when a row is tapped. A refresh resets to page 0, replaces the list and then sends a
 * status update; a load-more requests the next page and appends to it. Both share pageIndex,
 * totalPages, the notifications list behind the adapter and the "no more" footer view. initData
 * attaches the adapter to the list view found in initView, so it needs initView to have run first,
 * and doAfterInit starts the first load.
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
 * Function：显示系统通知消息
 * Desc：
 */
public class NotificationSystemActivity extends BaseToolbarActivity implements AdapterView.OnItemClickListener, OnRefreshLoadmoreListener {
    private SmartRefreshLayout refreshLayout;
    private ListViewCompat listView;

    private View footerView;

    /**
     * Zero-based index of the last page requested; load-more raises it before sending and lowers
     * it again on failure, so a retry asks for the same page.
     */
    private int pageIndex = 0;
    /**
     * Page count from the latest page info; because pages start at 0, the last one is totalPages -
     * 1. If no page info ever arrives it stays 0, so pageIndex >= -1 holds and load-more is turned
     * off.
     */
    private int totalPages = 0;
    private final int pageSize = 10;
    /**
     * Same list instance the adapter reads from, so it is only changed in place and followed by
     * notifyDataSetChanged.
     */
    private List<LMNotificationDetailBean> notifications;
    private CommonAdapter<LMNotificationDetailBean> adapter;
    private LMNetApiManager netApiManager;

    /**
     * Formats each item's creation time in the device's default time zone; it is used only from
     * the adapter's bind callback.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");

    @Override
    protected int getContentViewId() {
        return R.layout.activity_notification_detail;
    }

    @Override
    protected void initView() {
        // Inflated once with no parent so the same view can be added and removed as the list
        // footer that marks the end of the data.
        footerView = LayoutInflater.from(this).inflate(R.layout.layout_list_no_more_footer, null);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.notification_list_smartrefresh_layout);
        refreshLayout.setOnRefreshLoadmoreListener(this);
        listView = (ListViewCompat) findViewById(R.id.notification_list_listview);
        listView.setOnItemClickListener(this);
    }


    @Override
    protected void initWindow() {
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(this, R.color.alpha_dark));
        setTitle(R.string.str_system_notification);
        setTitleColor(ContextCompat.getColor(this, R.color.black_444444));
        setToolbarColor(ContextCompat.getColor(this, R.color.white));
        setNavigationButton(R.drawable.ic_detail_nav_back_black);
    }

    @Override
    protected void initData() {
        netApiManager = LMNetApiManager.getManager();
        notifications = new ArrayList<>();
        adapter = new CommonAdapter<LMNotificationDetailBean>(this, R.layout.item_notification_base, notifications) {
            @Override
            protected void convert(ViewHolder viewHolder, LMNotificationDetailBean item, int position) {
                bindItem(viewHolder, item, position);
            }

            protected void bindItem(ViewHolder viewHolder, LMNotificationDetailBean item, int position) {
                // getCreateDate is passed to Date(long), which reads it as milliseconds since the
                // epoch.
                viewHolder.setText(R.id.base_notification_time_txt, dateFormat.format(new Date(item.getCreateDate())));
                viewHolder.setText(R.id.base_notification_title_txt, item.getSubject());
                viewHolder.setText(R.id.base_notification_content_txt, item.getBody());
            }
        };
        listView.setAdapter(adapter);


    }

    @Override
    protected void doAfterInit() {
        // Starts the refresh animation, which calls onRefresh, so the first page is loaded through
        // the same path as a pull-to-refresh.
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
        // The pre-increment means the request already carries the next page; the same business
        // type 21 is also used by updateNotificationStatus.
        netApiManager.apiGetNotificationDetail(21, ++pageIndex, pageSize, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError apiError, Object exception) {
                handleError(request, apiError, (LMErrorResponse) exception);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((LMListResponse) response);
            }

            public void handleResponse(LMListResponse<LMNotificationDetailBean> responseContent) {
                // Finished before the result is checked so the loading indicator stops on success
                // and on a failed result code alike.
                refreshLayout.finishLoadmore(true);
                if (null != responseContent && TextUtils.equals("100", responseContent.getResultCode())) {
                    LMPageInfoBean pageInfo = responseContent.getPageInfo();
                    if (null != pageInfo) {
                        totalPages = pageInfo.getTotalPage();
                    }
                    // Load-more stays on only while the current page is not the last. Example:
                    // totalPages 3 gives pages 0 to 2, so after page 2 loads, 2 >= 2 turns it off.
                    refreshLayout.setEnableLoadmore(!(pageIndex >= totalPages - 1));
                    if (pageIndex >= totalPages - 1) {
                        /// 没有更多
                        listView.addFooterView(footerView);
                    }

                    List<LMNotificationDetailBean> responseNotifications = responseContent.getResultContent();
                    // A null page body is treated as empty so addAll has a list to work with.
                    if (null == responseNotifications) {
                        ///为空时使用空列表
                        responseNotifications = new ArrayList<>();
                    }
                    notifications.addAll(responseNotifications);
                    adapter.notifyDataSetChanged();

                } else {
                    // Undoes the earlier increment, so the next load-more requests the same page
                    // again.
                    pageIndex--;
                    netApiManager.handleApiResponseError(mContext, responseContent);
                }
            }

            public void handleError(Request request, ApiError error, LMErrorResponse errorResponse) {
                refreshLayout.finishLoadmore(true);
                pageIndex--;
                netApiManager.handleApiError(mContext, error, errorResponse);
            }
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {

        // A refresh always restarts from the first page, whatever has been loaded before.
        pageIndex = 0;
        netApiManager.apiGetNotificationDetail(21, pageIndex, pageSize, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError apiError, Object exception) {
                handleError(request, apiError, (LMErrorResponse) exception);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((LMListResponse) response);
            }

            public void handleResponse(LMListResponse<LMNotificationDetailBean> responseContent) {
                refreshLayout.finishRefresh(true);
                if (null != responseContent && TextUtils.equals("100", responseContent.getResultCode())) {
                    LMPageInfoBean pageInfo = responseContent.getPageInfo();
                    if (null != pageInfo) {
                        totalPages = pageInfo.getTotalPage();
                    }
                    refreshLayout.setEnableLoadmore(!(pageIndex >= totalPages - 1));
                    // Removes the end marker before deciding again, so a refresh that finds more
                    // pages leaves no footer; if none was added, nothing changes.
                    listView.removeFooterView(footerView);
                    if (pageIndex >= totalPages - 1) {
                        /// 没有更多
                        listView.addFooterView(footerView);
                    }

                    List<LMNotificationDetailBean> responseNotifications = responseContent.getResultContent();
                    if (null == responseNotifications) {
                        ///为空时使用空列表
                        responseNotifications = new ArrayList<>();
                    }
                    // Clears the old rows before adding, so the refreshed first page replaces the
                    // list rather than extending it.
                    notifications.clear();
                    notifications.addAll(responseNotifications);
                    adapter.notifyDataSetChanged();

                    // The status update is sent only after a successful refresh, never after a
                    // load-more.
                    updateNotificationStatus();
                } else {
                    // On a failed result the old rows stay on screen and pageIndex stays 0.
                    netApiManager.handleApiResponseError(mContext, responseContent);
                }
            }

            public void handleError(Request request, ApiError error, LMErrorResponse errorResponse) {
                refreshLayout.finishRefresh(true);
                netApiManager.handleApiError(mContext, error, errorResponse);
            }
        });

    }

    /// 更新通知状态
    private void updateNotificationStatus() {
        // Sets business type 21, the same as the list requests, with status 1.
        LMUpdateNotificationStatusRequest request = new LMUpdateNotificationStatusRequest();
        request.setBizType(21);
        request.setStatus(1);
        netApiManager.apiUpdateNotificationStatus(request, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError apiError, Object exception) {
                handleError(request, apiError, (LMErrorResponse) exception);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((LMContentResponse) response);
            }

            // Both handlers are empty, so the outcome of the status update is not shown to the
            // user.
            public void handleResponse(LMContentResponse<Object> responseContent) {

            }

            public void handleError(Request request, ApiError error, LMErrorResponse errorResponse) {

            }
        });


    }

    /**
     * Callback method to be invoked when an item in this AdapterView has
     * been clicked.
     * <p>
     * Implementers can call getItemAtPosition(position) if they need
     * to access the data associated with the selected item.
     *
     * @param parent   The AdapterView where the click happened.
     * @param view     The view within the AdapterView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer row was added without data, so tapping it yields null and the check below
        // skips it.
        LMNotificationDetailBean notificationDetailBean = (LMNotificationDetailBean) parent.getItemAtPosition(position);
        if (null != notificationDetailBean) {
            List<LMNotificationDetailBean.ItemsBean> items = notificationDetailBean.getItems();
            // AUTO Route Options
            if (null != items && !items.isEmpty()) {
                for (LMNotificationDetailBean.ItemsBean item : items) {
                    // Only the first item with option code PAGE_PATH is routed; rows without one
                    // do nothing on tap.
                    if (TextUtils.equals("PAGE_PATH", item.getOptionCode())) {
                        LMRouteManager.parseRoute(mContext, item.getValue());
                        break;
                    }
                }
            }
        }
    }
}
