/*
 * Shows a paged list of per-day totals for one team and date, loaded with pull-to-refresh and
 * load-more. Each successful non-empty page is appended to the shared items list that backs the
 * adapter, and pageIndex advances; a first page replaces the rows instead. requestSeq is captured
 * per request, and setData bumps it so responses for an earlier team or date are ignored. An empty
 * layout replaces the list only when no rows remain after a load.
 */
package cc.mibevan.lizmarket.ui.fragment;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMTeamEverydayDetailBean;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.LMListResponse;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.activity.TeamEverydayDetailInfoActivity;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

@SuppressLint("ValidFragment")
public class TeamEverydayDetailFragment extends BaseFragment {
    private ListView listView;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout emptyLayout;
    /**
     * Index of the next page to request; it advances only after a non-empty successful page, so
     * failed or empty loads retry the same index.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    CommonAdapter<LMTeamEverydayDetailBean> adapter;
    List<LMTeamEverydayDetailBean> items = new ArrayList<>();
    private String teamId;
    private String dateStr;
    /**
     * Only setData increments this; refresh and load-more reuse the current value, so their
     * responses are always accepted.
     */
    private int requestSeq = 0;

    /**
     * teamId and dateStr are set only here or in setData, and loadData always sends their current
     * values.
     */
    public TeamEverydayDetailFragment(String teamId, String dateStr) {
        this.teamId = teamId;
        this.dateStr = dateStr;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_team_everyday_detail;
    }

    @Override
    protected void initView(View contentView) {
        listView = contentView.findViewById(R.id.team_everyday_detail_lv);
        refreshLayout = contentView.findViewById(R.id.team_everyday_detail_srl);
        emptyLayout = contentView.findViewById(R.id.team_everyday_detail_empty_layout);
        initAdapter();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LMTeamEverydayDetailBean bean = adapter.getItem(position);
                // Rows without a date do not open the detail screen; the current teamId is passed,
                // not one stored in the row.
                if (bean != null && !TextUtils.isEmpty(bean.getDate())) {
                    startActivity(TeamEverydayDetailInfoActivity.startAction(mContext, teamId, bean.getDate()));
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh requests page 0 again. Old rows stay visible until that page returns,
                // and are cleared only when it succeeds.
                pageIndex = 0;
                refreshLayout.setEnableLoadmore(true);
                loadData();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadData();
            }
        });
    }

    /**
     * The refresh layout and the empty layout are toggled together, so exactly one of them is
     * visible.
     */
    private void showEmptyState(boolean emptyState) {
        if (emptyState) {
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initAdapter() {
        // The adapter wraps the same items list the fragment fills, so changing items and then
        // calling notifyDataSetChanged updates the list.
        adapter = new CommonAdapter<LMTeamEverydayDetailBean>(mContext, R.layout.item_team_every_detail, items) {
            @Override
            protected void convert(ViewHolder holder, LMTeamEverydayDetailBean item, int position) {
                fillItemView(holder, item, position);
            }

            protected void fillItemView(ViewHolder vh, final LMTeamEverydayDetailBean bean, int position) {
                if (bean != null) {
                    vh.setText(R.id.item_team_every_detail_amount_tv, "\uffe5" + bean.getTotalAmount());
                    vh.setText(R.id.item_team_every_detail_order_count_tv, bean.getTotalOrder() + "单");
                    vh.setText(R.id.item_team_every_detail_date_tv, bean.getDate());
                }
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        loadData();
    }

    /**
     * Requires initView to have run, since refreshLayout and adapter are used directly. Rows are
     * cleared at once and requestSeq is bumped, so a response still in flight for the old team or
     * date is dropped.
     */
    public void setData(String teamId, String date) {
        this.teamId = teamId;
        this.dateStr = date;
        pageIndex = 0;
        requestSeq++;
        refreshLayout.setEnableLoadmore(true);
        items.clear();
        adapter.notifyDataSetChanged();
        loadData();
    }

    private void loadData() {
        // Captured when the request is sent; a response whose captured value no longer matches
        // belongs to an earlier setData and is discarded.
        final int seq = requestSeq;
        LMNetApiManager.getManager().apiGetTeamIncomeByMonth(teamId, dateStr, pageIndex, pageSize, new CommonHttpCallback() {

            @Override
            public void onResponse(Object result) {
                if (seq != requestSeq) {
                    return;
                }
                handleListResponse((LMListResponse) result);
            }

            public void handleListResponse(LMListResponse<LMTeamEverydayDetailBean> listResponse) {
                // Both indicators are finished whichever gesture started the load, since one
                // handler serves both.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                // Only a non-null response whose result code equals "100" is treated as data;
                // anything else goes to the error branch.
                if (listResponse != null && "100".equals(listResponse.getResultCode())) {
                    List<LMTeamEverydayDetailBean> list = listResponse.getResultContent();
                    if (list != null && list.size() > 0) {
                        if (pageIndex == 0) {
                            items.clear();
                        }
                        showEmptyState(false);
                        items.addAll(listResponse.getResultContent());
                        adapter.notifyDataSetChanged();
                        pageIndex++;
                        // With pageSize 10 and 25 total records: after page 0 pageIndex is 1 and
                        // 10 < 25; after page 1 it is 2 and 20 < 25; after page 2 it is 3 and 30
                        // >= 25, so load-more is switched off.
                        if (listResponse.getPageInfo() != null && (pageIndex * pageSize) >= listResponse.getPageInfo().getTotalRecords()) {
                            refreshLayout.setEnableLoadmore(false);
                        }
                    } else {
                        // An empty first page clears the list; a later one keeps rows already
                        // shown. The empty state appears only when no rows remain.
                        if (pageIndex == 0) {
                            items.clear();
                            adapter.notifyDataSetChanged();
                        }
                        if (items == null || items.size() <= 0) {
                            showEmptyState(true);
                        }
                    }
                } else {
                    // On a failed result, rows already shown are kept and the empty state appears
                    // only if none exist; the response is then passed to the shared error handler.
                    if (items == null || items.size() <= 0) {
                        showEmptyState(true);
                    }
                    LMNetApiManager.getManager().handleApiResponseError(mContext, listResponse);
                }
            }

            @Override
            public void onError(Request request, ApiError apiError, Object errorResponse) {
                if (seq != requestSeq) {
                    return;
                }
                handleLoadError(request, apiError, (LMErrorResponse) errorResponse);
            }


            public void handleLoadError(Request request, ApiError apiError, LMErrorResponse errorResponse) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                // A network error behaves the same way: existing rows stay visible, and pageIndex
                // is not advanced, so the next load retries the same page.
                if (items == null || items.size() <= 0) {
                    showEmptyState(true);
                }
                LMNetApiManager.getManager().handleApiError(mContext, apiError, errorResponse);
            }
        });
    }
}
