/*
 * Shows a paged list of orders for one status, fetched either in the agent view (dataType 0) or
 * the buyer view (dataType 1). A refresh reloads page zero and load-more appends the next page.
 * Each action sends a request through the shared API manager and hands the result to its own
 * callback. The callback stops the spinner, updates the shared orderList behind the adapter, and
 * keeps load-more enabled while pages remain. The pendingRefresh and hasBeenVisible flags start
 * one automatic refresh. initView must run before setDataType or loadData, because both use views
 * and the adapter created there.
 */
package cc.mibevan.lizmarket.ui.fragment;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMOrderBean;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.LMListResponse;
import cc.mibevan.lizmarket.bean.net.request.LMOrderListQueryRequest;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.adapter.OrderListAdapter;
import cc.mibevan.lizmarket.utils.JLog;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

@SuppressLint("ValidFragment")
public class OrderListFragment extends BaseFragment implements OnLoadmoreListener, OnRefreshListener {
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private ViewGroup emptyLayout;
    private List<LMOrderBean> orderList;
    private OrderListAdapter adapter;

    private LMNetApiManager apiManager;

    /**
     * Stays true until an automatic refresh has been started; clearData sets it back to true.
     */
    private boolean pendingRefresh = true;
    private boolean hasBeenVisible = false;
    private int dataType = 1;       //  0 : agent ; 1 : buyer

    /**
     * Zero-based index of the last page requested; totalPage is taken from each successful refresh
     * response.
     */
    private int pageIndex = 0;
    private int totalPage = 0;
    private final int pageSize = 10;

    private int status;

    /**
     * For agent queries a status of 0 sends no status filter, while buyer queries pass the status
     * unchanged.
     */
    public OrderListFragment(int status) {
        super();
        this.status = status;
    }

    public OrderListFragment(int status, int dataType) {
        super();
        this.status = status;
        this.dataType = dataType;
    }

    /**
     * Only updates how the adapter renders rows; it does not reload, and adapter is null before
     * initView.
     */
    public void setDataType(int dataType) {
        this.dataType = dataType;
        adapter.setOrderType(this.dataType);
    }

    /**
     * Resets both flags, so the next visibility hint or resume can start a fresh automatic
     * refresh.
     */
    public void clearData() {
        pendingRefresh = true;
        hasBeenVisible = false;
        if (orderList != null) {
            orderList.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_order_list;
    }

    @Override
    protected void initView(View contentView) {
        apiManager = LMNetApiManager.getManager();

        refreshLayout = (SmartRefreshLayout) contentView.findViewById(R.id.order_list_refreshLayout);
        listView = (ListView) contentView.findViewById(R.id.order_list_lv);
        emptyLayout = (ViewGroup) contentView.findViewById(R.id.order_list_empty_layout);

        initAdapter();

        bindListeners();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Records the first time the page is shown, which onMyResume needs before it will refresh.
        if (!hasBeenVisible && isVisibleToUser) {
            hasBeenVisible = true;
        }
        // This check does not test isVisibleToUser, so any hint call made while a refresh is
        // pending and the layout exists starts one.
        if (pendingRefresh && refreshLayout != null) {
            refreshLayout.autoRefresh();
            pendingRefresh = false;
        }
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();

        // Resuming triggers a refresh only after the page has been shown once.
        if (hasBeenVisible && pendingRefresh) {
            refreshLayout.autoRefresh();
            pendingRefresh = false;
        }
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
    }

    private void initAdapter() {
        orderList = new ArrayList<>();

        adapter = new OrderListAdapter(mContext, R.layout.item_order_list, orderList, dataType);
        listView.setAdapter(adapter);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // A refresh always restarts from page zero, discarding how far load-more had advanced.
        pageIndex = 0;
        switch (dataType) {
            case 0:
                LMOrderListQueryRequest request = new LMOrderListQueryRequest();
                if (status != 0) {
                    request.setStatus(status);
                }
                apiManager.apiGetOrderListForAgent(request, pageIndex, pageSize, refreshCallback);
                break;
            case 1:
                apiManager.apiGetOrderListForBuyer(status, pageIndex, pageSize, refreshCallback);
                break;
        }
    }

    /**
     * Clears pendingRefresh before refreshing, so a later hint or resume will not start another
     * automatic refresh.
     */
    public void loadData() {
        refreshLayout.autoRefresh();
        pendingRefresh = false;
        onRefresh(refreshLayout);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        switch (dataType) {
            case 0:
                LMOrderListQueryRequest request = new LMOrderListQueryRequest();
                if (status != 0) {
                    request.setStatus(status);
                }
                // The page number is clamped to the last page. For example, pageIndex 2 with
                // totalPage 3 increments to 3 but requests min(3, 2) = 2. The field itself still
                // advances to 3.
                apiManager.apiGetOrderListForAgent(request, Math.min(++pageIndex, totalPage - 1),
                        pageSize, loadMoreCallback);
                break;
            case 1:
                apiManager.apiGetOrderListForBuyer(status, Math.min(++pageIndex, totalPage - 1),
                        pageSize, loadMoreCallback);
                break;
        }
    }

    private CommonHttpCallback<LMListResponse<LMOrderBean>> refreshCallback = new CommonHttpCallback<LMListResponse<LMOrderBean>>() {
        @Override
        public void onResponse(LMListResponse<LMOrderBean> response) {
            refreshLayout.finishRefresh(true);

            if (response != null) {
                // Only result code "100" counts as success; any other code is passed to the
                // manager and the current list is left unchanged.
                if (!TextUtils.equals("100", response.getResultCode())) {
                    apiManager.handleApiResponseError(mContext, response);
                    return;
                }

                totalPage = response.getPageInfo().getTotalPage();

                // Clearing in place keeps the same list instance that was handed to the adapter in
                // initAdapter.
                if (orderList == null) {
                    orderList = new ArrayList<>();
                } else {
                    orderList.clear();
                }
                if (response.getResultContent() != null) {
                    orderList.addAll(response.getResultContent());
                }
                // An empty result swaps in the empty layout, and the adapter is notified only when
                // there are rows to show.
                if (orderList.isEmpty()) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);

                    adapter.notifyDataSetChanged();
                }

                // With pageIndex 0, totalPage 3 keeps load-more on, while totalPage 1 turns it
                // off.
                refreshLayout.setEnableLoadmore(pageIndex < totalPage - 1);
            }
        }

        @Override
        public void onError(Request request, ApiError error, LMErrorResponse response) {
            JLog.T(TAG, "onError--->[errpr]:" + error);
            // Ends the spinner as failed; the list and paging state stay as they were.
            refreshLayout.finishRefresh(false);

            LMNetApiManager.getManager().handleApiError(mContext, error, response);
        }
    };

    private CommonHttpCallback<LMListResponse<LMOrderBean>> loadMoreCallback = new CommonHttpCallback<LMListResponse<LMOrderBean>>() {
        @Override
        public void onResponse(LMListResponse<LMOrderBean> response) {
            refreshLayout.finishLoadmore(true);

            if (response != null) {
                if (!TextUtils.equals("100", response.getResultCode())) {
                    // Undoes the increment made in onLoadmore, so the next load-more asks for the
                    // same page again.
                    pageIndex--;
                    apiManager.handleApiResponseError(mContext, response);
                    return;
                }

                if (response.getResultContent() != null) {
                    // Appends after the rows already loaded; unlike refresh, nothing is cleared.
                    orderList.addAll(response.getResultContent());
                }
                adapter.notifyDataSetChanged();

                // After page 2 of 3 loads, 2 < 2 is false, so load-more is switched off.
                refreshLayout.setEnableLoadmore(pageIndex < totalPage - 1);
            }

        }

        @Override
        public void onError(Request request, ApiError error, LMErrorResponse response) {
            JLog.T(TAG, "onError--->[errpr]:" + error);
            refreshLayout.finishLoadmore(false);
            // Rolls back the page increment on a failed request, matching the rollback for a
            // non-success result code.
            pageIndex--;

            LMNetApiManager.getManager().handleApiError(mContext, error, response);
        }
    };
}
