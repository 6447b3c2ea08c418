/*
 * Shows one page of fund records at a time for one settlement status, fixed by the constructor, in
 * a pull-to-refresh list. initView wires the list, the adapter and the refresh listeners, and
 * initData fetches page 0. Every fetch goes through loadData, whose callback appends to the shared
 * items list that the adapter reads, advances pageIndex, and turns load-more on or off from the
 * server's total. Refresh resets pageIndex to 0 so the next result replaces the list, while
 * load-more reuses pageIndex as the next page to fetch.
 */
package cc.mibevan.lizmarket.ui.fragment;

import android.annotation.SuppressLint;
import android.support.v7.widget.ListViewCompat;
import android.view.View;
import android.view.ViewGroup;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.LMFunDetailBean;
import cc.mibevan.lizmarket.bean.net.LMListResponse;
import cc.mibevan.lizmarket.bean.net.request.LMAccountSimpleSlipReq;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.adapter.FundDetailAdapter;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 资金明细界面
 */
@SuppressLint("ValidFragment")
public class FundDetailFragment extends BaseFragment {
    private SmartRefreshLayout refreshLayout;
    private ListViewCompat listView;
    private FundDetailAdapter adapter;
    /**
     * This same list instance is handed to the adapter, so it must be cleared and filled in place
     * rather than reassigned, or the adapter would keep showing the old list.
     */
    private List<LMFunDetailBean> items = new ArrayList<>();
    private ViewGroup emptyLayout;
    //获取的类型 待入账 已入账
    private int status = TYPE_WAIT_FOR_SETTLE;
    /**
     * 待入账订单
     */
    public static final int TYPE_WAIT_FOR_SETTLE = 0;
    /**
     * 已入账订单
     */
    public static final int TYPE_SETTLED = 1;

    public FundDetailFragment(int status) {
        this.status = status;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_fund_detail;
    }

    /**
     * Index of the next page to request; it is set to index + 1 only after a successful response,
     * so a failed load-more retries the same page.
     */
    private int pageIndex;

    @Override
    protected void initData() {
        pageIndex = 0;
        loadData(pageIndex);
    }

    /**
     * Swaps between the list and the empty view: true hides the refresh layout and shows the empty
     * layout, false does the reverse.
     */
    public void setEmptyLayout(boolean isVis) {
        if (isVis) {
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }



    /**
     * Builds the request from the fragment's status, asks for page index with the page size size,
     * and handles both outcomes in the callback below.
     */
    private void loadData(final int index) {
        LMAccountSimpleSlipReq req = new LMAccountSimpleSlipReq();
        req.setIsIncludeName(true);
        req.setSourceSys(0);
        req.setStatus(status);
        showProgress();
        LMNetApiManager.getManager().apiFunDetail(req, index, size, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError e, Object response) {
                handleFailure(request, e, (LMErrorResponse) response);
            }

            @Override
            public void onResponse(Object response) {
                handleSuccess((LMListResponse) response);
            }

            public void handleSuccess(LMListResponse<LMFunDetailBean> response) {
                // Both finish calls are made because the same callback serves pull-to-refresh and
                // load-more, and this code does not track which one started the request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                dismissProgress();
                // Only result code "100" counts as success; a null response or any other code
                // takes the error branch.
                if (response != null && "100".equals(response.getResultCode())) {
                    if (response.getResultContent() != null) {
                        setEmptyLayout(false);
                        // Page 0 means a first load or a refresh, so old rows are dropped before
                        // the new page is appended.
                        if (index == 0) {
                            items.clear();
                        }

                        items.addAll(response.getResultContent());
                        adapter.notifyDataSetChanged();

                        // Worked example: with a page size of 10 and totalRecords 25, loading
                        // index 2 sets pageIndex to 3, and 3 * 10 = 30 >= 25, so load-more is
                        // turned off. If pageInfo is null, load-more keeps its previous state.
                        pageIndex = index + 1;

                        //判断是否需要继续加载
                        if (response.getPageInfo() != null) {
                            if (pageIndex * size >= response.getPageInfo().getTotalRecords()) {
                                refreshLayout.setEnableLoadmore(false);
                            } else {
                                refreshLayout.setEnableLoadmore(true);
                            }
                        }
                        // Runs after setEmptyLayout(false), so an empty first page still ends on
                        // the empty view.
                        if (items==null||items.size()<=0){
                            setEmptyLayout(true);
                        }
                    }
                } else {
                    if (items==null||items.size()<=0){
                        setEmptyLayout(true);
                    }
                    LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                }

            }

            public void handleFailure(Request request, ApiError error, LMErrorResponse response) {

                // The empty view appears on failure only when nothing is loaded yet; rows already
                // shown stay visible.
                if (items==null||items.size()<=0){
                    setEmptyLayout(true);
                }

                dismissProgress();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                LMNetApiManager.getManager().handleApiError(mContext, error, response);
            }
        });
    }

    @Override
    protected void initView(View contentView) {
        refreshLayout = (SmartRefreshLayout) contentView.findViewById(R.id.fragment_fund_detail_refresh_layout);
        listView = (ListViewCompat) contentView.findViewById(R.id.fragment_fund_detail_listview);

        emptyLayout = (ViewGroup) contentView.findViewById(R.id.fund_detail_empty_layout);

        adapter = new FundDetailAdapter(mContext, items);
        listView.setAdapter(adapter);

        initListeners();

    }

    private void initListeners() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Resetting to 0 makes the success handler clear the list before adding the fresh
                // first page.
                pageIndex = 0;
                loadData(pageIndex);
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadData(pageIndex);
            }
        });

    }
}
