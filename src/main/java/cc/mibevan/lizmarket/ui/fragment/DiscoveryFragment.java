/*
 * Shows the discovery feed as a paged list with pull-to-refresh and load-more, ten items per page.
 * pageIndex holds the next page to request. The first load and every refresh ask for page 0, while
 * load-more asks for pageIndex, which advances only after a non-empty page. A page 0 result
 * replaces the list and later pages are appended. Once the loaded pages cover the server's total
 * record count, load-more is turned off and an end footer is added.
 */
package cc.mibevan.lizmarket.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMFindBean;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.LMListResponse;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.adapter.FindAdapter;
import cc.mibevan.lizmarket.ui.widgets.LMRefreshHeader;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class DiscoveryFragment extends MainFragment {


    private ListView findListView;
    private RefreshLayout refreshLayout;
    /**
     * Used both as the request size and in the end-of-list check.
     */
    private int pageSize = 10;
    private int pageIndex = 0;
    private List<LMFindBean> findList;
    private FindAdapter findAdapter;
    private View footerView;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_find;
    }

    @Override
    protected void initData() {

    }


    @Override
    protected void initView(View contentView) {
        setTitle(R.string.title_find);
        setTitleBarBackground(R.drawable.shape_bg_primary_gradient);
        findListView = (ListView) contentView.findViewById(R.id.find_fragment_lv);
        refreshLayout = (RefreshLayout) contentView.findViewById(R.id.find_fragment_refreshLayout);
        LMRefreshHeader header = new LMRefreshHeader(mContext);
        // Inflated once but attached only when the last page is reached, and removed again on a
        // fresh page 0.
        footerView = LayoutInflater.from(mContext).inflate(R.layout.layout_footer_view, null);
        refreshLayout.setRefreshHeader(header);
        initListeners();
        initList();
        // Covers the first load only; both callbacks dismiss it.
        showProgress();
        loadFindList(pageIndex);
    }

    private void initListeners() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadFindList(0);
                // Closes the indicator after a 720 ms delay without waiting for the response,
                // which finishes it again on arrival.
                refreshLayout.finishRefresh(720);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadFindList(pageIndex);
            }
        });
    }


    private void loadFindList(final int index) {
        LMNetApiManager.getManager().apiGetFindList(index, pageSize, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError e, Object errorResponse) {
                handleFindError(request, e, (LMErrorResponse) errorResponse);
            }

            @Override
            public void onResponse(Object response) {
                handleFindResponse((LMListResponse<LMFindBean>) response);
            }

            public void handleFindResponse(LMListResponse<LMFindBean> response) {
                // Both indicators are finished whichever gesture started the request.
                refreshLayout.finishRefresh(720);
                refreshLayout.finishLoadmore();
                dismissProgress();
                if ("100".equals(response.getResultCode())) {
                    // An empty or null page leaves pageIndex and load more unchanged. On page 0 it
                    // clears the list.
                    if (response.getResultContent() != null && response.getResultContent().size() > 0) {
                        if (index == 0) {
                            // A non-empty page 0 undoes an earlier end-of-list state before
                            // replacing the contents.
                            findListView.removeFooterView(footerView);
                            refreshLayout.setEnableLoadmore(true);
                            findList.clear();
                        }
                        findList.addAll(response.getResultContent());
                        findAdapter.notifyDataSetChanged();
                        // Computed from the requested index rather than the old pageIndex, so a
                        // refresh resets the next page to 1.
                        pageIndex = index + 1;
                        // Example with 23 total records: page 1 sets pageIndex to 2, and 20 < 23
                        // keeps load-more on; page 2 sets it to 3, and 30 >= 23 ends the list.
                        // Without page info, the end is never reached.
                        if (response.getPageInfo() != null && pageIndex * pageSize >= response.getPageInfo().getTotalRecords()) {
                            refreshLayout.setEnableLoadmore(false);
                            findListView.addFooterView(footerView);
                        }
                    } else if (index == 0) {
                        findList.clear();
                        findAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Any code other than "100" goes to the shared handler and leaves the list and
                    // pageIndex unchanged.
                    LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                }
            }

            public void handleFindError(Request request, ApiError error, LMErrorResponse response) {
                dismissProgress();
                refreshLayout.finishRefresh(720);
                refreshLayout.finishLoadmore();
                LMNetApiManager.getManager().handleApiError(mContext, error, response);
            }
        });
    }

    private void initList() {
        findList = new ArrayList<>();
        // The adapter is built over findList, which the response handler then clears and extends
        // in place before calling notifyDataSetChanged.
        findAdapter = new FindAdapter(mContext, R.layout.item_find, findList);
        findListView.setAdapter(findAdapter);
    }
}
