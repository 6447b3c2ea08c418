/*
 * Shows one row per notification kind, with a title chosen by bizType, the latest subject and the
 * unread count. Rows are first filled from the network-data cache, then refreshed from the server
 * on each onResume. A reply with result code "100" replaces both the cache and the rows; any other
 * reply goes to the API manager's error handling. Tapping a row opens the screen for that row's
 * bizType.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMNotificationBean;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.LMListResponse;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.utils.StatusBarUtil;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * Function：消息盒子
 * Desc：the kinds of notification with their unread counts; each opens its own list, which marks
 * them read, so the counts are fetched again on every resume.
 */
public class NotificationListActivity extends BaseToolbarActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    /**
     * The adapter holds this exact list object, so updates clear and refill it. Assigning a new
     * list would never reach the adapter.
     */
    private List<LMNotificationBean> notifications;
    private CommonAdapter<LMNotificationBean> adapter;
    private LMNetApiManager netApiManager;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_notification_list;
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.notification_category_listview);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initWindow() {
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(this, R.color.alpha_dark));
        setTitle(R.string.str_message_box);
        setTitleColor(ContextCompat.getColor(this, R.color.black_444444));
        setToolbarColor(ContextCompat.getColor(this, R.color.white));
        setNavigationButton(R.drawable.ic_detail_nav_back_black);
    }

    @Override
    protected void initData() {
        netApiManager = LMNetApiManager.getManager();
        notifications = new ArrayList<>();
        // The cached list paints at once; the server's answer replaces it.
        List<LMNotificationBean> cached = LMCacheManager.getCache().getNetDataCache().getNotificationList();
        // The cache may be empty, which leaves no rows until the first reply arrives.
        if (null != cached) {
            notifications.addAll(cached);
        }
        // Uses listView from initView, so initView must already have run.
        adapter = new CommonAdapter<LMNotificationBean>(this, R.layout.item_notification_category, notifications) {
            @Override
            protected void convert(ViewHolder viewHolder, LMNotificationBean item, int position) {
                viewHolder.setText(R.id.notification_category_title_txt, getString(titleOf(item.getBizType())));
                viewHolder.setText(R.id.notification_category_content_txt, TextUtils.isEmpty(item.getSubject()) ? "" : item.getSubject());
                viewHolder.setText(R.id.notification_category_count_txt, String.valueOf(item.getUnreadCount()));
                // The count text is set even when it is zero but is then hidden, so a row with
                // nothing unread shows no badge.
                viewHolder.setVisible(R.id.notification_category_count_txt, item.getUnreadCount() > 0);
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected void doAfterInit() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        netApiManager.apiGetNotificationList(new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError apiError, Object exception) {
                // The error object is cast to LMErrorResponse, and the rows already shown stay as
                // they are.
                netApiManager.handleApiError(mContext, apiError, (LMErrorResponse) exception);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((LMListResponse) response);
            }

            public void handleResponse(LMListResponse<LMNotificationBean> responseContent) {
                // Only result code "100" counts as success; a null reply also falls to the else
                // branch.
                if (null != responseContent && TextUtils.equals("100", responseContent.getResultCode())) {
                    List<LMNotificationBean> responseNotifications = responseContent.getResultContent();
                    if (null == responseNotifications) {
                        // A null content becomes an empty list, so the cache and the screen are
                        // both emptied rather than kept stale.
                        responseNotifications = new ArrayList<>();
                    }
                    // The cache is written before the rows are updated, so the next initData
                    // starts from this reply.
                    LMCacheManager.getCache().getNetDataCache().setNotificationList(responseNotifications);
                    notifications.clear();
                    notifications.addAll(responseNotifications);
                    adapter.notifyDataSetChanged();
                } else {
                    netApiManager.handleApiResponseError(mContext, responseContent);
                }
            }
        });
    }

    /**
     * Returns the delivery title for 22 and the commission title for 23; any other value,
     * including unknown ones, gets the system title. It must stay in step with the switch in
     * onItemClick.
     */
    private static int titleOf(int bizType) {
        switch (bizType) {
            case 22:
                return R.string.str_delivery_notification;
            case 23:
                return R.string.str_commission_notification;
            default:
                return R.string.str_system_notification;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Class<?> screen;
        // Uses the same cases as titleOf, so a row opens the list that matches its title; for
        // example, bizType 23 opens NotificationCommissionActivity.
        switch (adapter.getItem(position).getBizType()) {
            case 22:
                screen = NotificationDeliveryActivity.class;
                break;
            case 23:
                screen = NotificationCommissionActivity.class;
                break;
            default:
                screen = NotificationSystemActivity.class;
                break;
        }
        startActivity(new Intent(mContext, screen));
    }

    @Override
    protected int getCustomToolbarId() {
        // These three methods return the ids of this layout's toolbar, its title view and its
        // navigation view.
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
}
