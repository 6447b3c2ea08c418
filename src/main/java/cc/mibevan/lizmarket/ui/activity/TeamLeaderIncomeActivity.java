/*
 * Shows a team leader's income as two summary figures on top and a paged list of daily income
 * details below. doAfterInit sends a summary request and the first detail request together, and
 * only the detail callbacks dismiss the progress indicator. Each detail page is flattened into
 * dataList as one date header followed by that day's statistic entries. The whole accumulated list
 * is then handed to the adapter. onLoadmore requests the next page, appends to the same dataList,
 * and undoes its page increment when the request fails.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMLeaderIncomeDetailBean;
import cc.mibevan.lizmarket.bean.LMLeaderIncomeSummaryBean;
import cc.mibevan.lizmarket.bean.LMTeamBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.LMListResponse;
import cc.mibevan.lizmarket.bean.net.LMPageInfoBean;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.adapter.LeaderIncomeDetailAdapter;
import cc.mibevan.lizmarket.utils.StatusBarUtil;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class TeamLeaderIncomeActivity extends BaseToolbarActivity implements OnLoadmoreListener {
    private TextView summaryRevenueText;
    private TextView settledText;
    private ViewGroup emptyLayout;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;

    private LMNetApiManager apiManager;

    private LeaderIncomeDetailAdapter adapter;

    /**
     * Flattened rows across all loaded pages. It only grows, since nothing clears it between
     * pages.
     */
    private List<LeaderIncomeDetailAdapter.Data> dataList;

    /**
     * Read from the "team" extra that startAction stores.
     */
    private LMTeamBean team;

    /**
     * Zero-based index of the last page requested. onLoadmore increments it before sending and
     * decrements it again on failure.
     */
    private int pageIndex = 0;
    private final int pageSize = 10;
    /**
     * Page count reported by the latest successful detail response, or 0 when the response carries
     * no page info.
     */
    private int totalPages = 0;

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
    protected int getContentViewId() {
        return R.layout.activity_team_leader_earning;
    }

    @Override
    protected void initView() {
        summaryRevenueText = (TextView) findViewById(R.id.team_leader_earning_summary_total_revenue_txt);
        settledText = (TextView) findViewById(R.id.team_leader_earning_summary_settled_txt);

        emptyLayout = (ViewGroup) findViewById(R.id.team_leader_empty_layout);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.team_leader_earning_smartlayout);
        listView = (ListView) findViewById(R.id.team_leader_earning_list);

        adapter = new LeaderIncomeDetailAdapter(this);
        listView.setAdapter(adapter);
        // Only the load-more listener is set here, and it is handled by onLoadmore below.
        refreshLayout.setOnLoadmoreListener(this);
    }

    @Override
    protected void initWindow() {
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(this, R.color.alpha_dark));
        setTitle(R.string.str_team_leader_earning);
        setTitleColor(ContextCompat.getColor(this, R.color.black_444444));
        setToolbarColor(ContextCompat.getColor(this, R.color.white));
        setNavigationButton(R.drawable.ic_detail_nav_back_black);
    }

    @Override
    protected void initData() {
        apiManager = LMNetApiManager.getManager();
        if (mIntent != null) {
            team = (LMTeamBean) mIntent.getSerializableExtra("team");
        }
        // dataList is created here, so it must exist before any detail response is appended to it.
        dataList = new ArrayList<>();
    }

    @Override
    protected void doAfterInit() {
        // Only the detail callbacks dismiss this indicator; the summary request does not touch it.
        showProgress();
        apiManager.apiGetLeaderIncomeSummary(new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError e, Object data) {
                handleSummaryError(request, e, (LMErrorResponse) data);
            }

            @Override
            public void onResponse(Object response) {
                handleSummaryResponse((LMContentResponse<LMLeaderIncomeSummaryBean>) response);
            }

            public void handleSummaryError(Request request, ApiError error, LMErrorResponse response) {

            }

            public void handleSummaryResponse(LMContentResponse<LMLeaderIncomeSummaryBean> response) {
                if (response != null && TextUtils.equals("100", response.getResultCode())) {
                    // Each figure is written only when non-empty, so a blank value leaves the
                    // layout's existing text in place.
                    if (!TextUtils.isEmpty(response.getResultContent().getTotalEarning())) {
                        summaryRevenueText.setText(response.getResultContent().getTotalEarning());
                    }
                    if (!TextUtils.isEmpty(response.getResultContent().getTotalSettlementAmount())) {
                        settledText.setText(response.getResultContent().getTotalSettlementAmount());
                    }
                }
            }
        });

        // Both counters restart so that this first request asks for page 0.
        pageIndex = 0;
        totalPages = 0;
        apiManager.apiGetLeaderIncomeDetail(pageIndex, pageSize, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError e, Object data) {
                handleDetailError(request, e, (LMErrorResponse) data);
            }

            @Override
            public void onResponse(Object response) {
                handleDetailResponse((LMListResponse<LMLeaderIncomeDetailBean>) response);
            }

            public void handleDetailError(Request request, ApiError error, LMErrorResponse response) {
                // This first-page error path hides the progress indicator but leaves the list and
                // empty layouts as they were.
                dismissProgress();

                apiManager.handleApiError(mContext, error, response);
            }

            public void handleDetailResponse(LMListResponse<LMLeaderIncomeDetailBean> response) {
                dismissProgress();

                if (response != null && TextUtils.equals("100", response.getResultCode())) {
                    LMPageInfoBean pageInfo = response.getPageInfo();
                    totalPages = pageInfo == null ? 0 : pageInfo.getTotalPage();
                    // Load-more stays on while another page remains after this one. With 3 total
                    // pages, page 0 enables it, and page 2 gives 2 < 2, which turns it off.
                    // Missing page info gives 0 < -1, which also turns it off.
                    refreshLayout.setEnableLoadmore(pageIndex < totalPages - 1);

                    List<LMLeaderIncomeDetailBean> list = response.getResultContent();
                    // A null content list is treated as empty, so the loop adds nothing.
                    for (LMLeaderIncomeDetailBean bean : list == null ? new ArrayList<LMLeaderIncomeDetailBean>() : list) {
                        // Days without statistic data are skipped entirely, header included. Every
                        // other day adds one header row and then one row per entry, so a day with
                        // 2 entries adds 3 rows.
                        if (bean != null && bean.getStatisticDatas() != null) {
                            dataList.add(new LeaderIncomeDetailAdapter.Data(bean.getDate()));
                            for (LMLeaderIncomeDetailBean.StatisticDatasBean datasBean : bean.getStatisticDatas()) {
                                dataList.add(new LeaderIncomeDetailAdapter.Data(datasBean));
                            }
                        }

                    }
                    // The choice of empty layout depends on the accumulated list, not on this page
                    // alone.
                    if (dataList.isEmpty()) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    } else {
                        refreshLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        adapter.setData(dataList);
                    }
                } else {
                    // Result codes other than "100" and null responses go to the shared
                    // response-error handler without changing the views.
                    apiManager.handleApiResponseError(mContext, response);
                }
            }
        });
    }

    /**
     * Only builds the Intent; the caller starts it.
     */
    public static Intent startAction(Context context, LMTeamBean team) {
        Intent intent = new Intent(context, TeamLeaderIncomeActivity.class);
        intent.putExtra("team", team);
        return intent;
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // The pre-increment sends the next page number. The failure paths below step it back, so a
        // retry asks for the same page.
        apiManager.apiGetLeaderIncomeDetail(++pageIndex, pageSize, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError e, Object data) {
                handleDetailError(request, e, (LMErrorResponse) data);
            }

            @Override
            public void onResponse(Object response) {
                handleDetailResponse((LMListResponse<LMLeaderIncomeDetailBean>) response);
            }

            public void handleDetailError(Request request, ApiError error, LMErrorResponse response) {
                // The load-more spinner is finished in both outcomes before anything else happens.
                refreshLayout.finishLoadmore();
                pageIndex--;

                apiManager.handleApiError(mContext, error, response);
            }

            public void handleDetailResponse(LMListResponse<LMLeaderIncomeDetailBean> response) {
                refreshLayout.finishLoadmore();

                if (response != null && TextUtils.equals("100", response.getResultCode())) {
                    LMPageInfoBean pageInfo = response.getPageInfo();
                    totalPages = pageInfo == null ? 0 : pageInfo.getTotalPage();
                    // Applies the same rule as the first page, recomputed from this response's
                    // page info.
                    refreshLayout.setEnableLoadmore(pageIndex < totalPages - 1);

                    List<LMLeaderIncomeDetailBean> list = response.getResultContent();
                    for (LMLeaderIncomeDetailBean bean : list == null ? new ArrayList<LMLeaderIncomeDetailBean>() : list) {
                        if (bean != null && bean.getStatisticDatas() != null) {
                            dataList.add(new LeaderIncomeDetailAdapter.Data(bean.getDate()));
                            for (LMLeaderIncomeDetailBean.StatisticDatasBean datasBean : bean.getStatisticDatas()) {
                                dataList.add(new LeaderIncomeDetailAdapter.Data(datasBean));
                            }
                        }

                    }
                    // dataList already holds earlier pages, so after a successful first page this
                    // takes the list branch even when the new page adds nothing.
                    if (dataList.isEmpty()) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    } else {
                        refreshLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        adapter.setData(dataList);
                    }
                } else {
                    // A rejected page is rolled back like a failed request, which keeps pageIndex
                    // at the last page that loaded.
                    pageIndex--;
                    apiManager.handleApiResponseError(mContext, response);
                }
            }
        });
    }
}
