/*
 * Shows a paged list of team members for one team and date, fetched through apiGetOrderSequence
 * ten rows per request, with pull-to-refresh and load-more. initView binds an adapter to the
 * shared members list and wires the refresh listeners, then initData triggers the first load.
 * setData switches to another team or date, clears the rows and reloads. Each request captures
 * requestSeq, so callbacks from a request issued before the last setData are dropped.
 * handleResponse appends pages, advances pageIndex and turns off load-more once the total record
 * count is reached.
 */
package cc.mibevan.lizmarket.ui.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMTeamMemberBean;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.LMListResponse;
import cc.mibevan.lizmarket.module.data.LMConstants;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.utils.GlideUtil;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * The only constructor takes teamId and dateStr, so there is no no-argument constructor; the
 * annotation silences the lint check about that.
 */
@SuppressLint("ValidFragment")
public class TeamRankingFragment extends BaseFragment {
    private ListView listView;
    private SmartRefreshLayout refreshLayout;
    //empty
    private LinearLayout emptyLayout;

    //param
    private String teamId;
    private String dateStr;

    /**
     * Zero-based page to request next; refresh and setData reset it to 0, and it advances only
     * after a non-empty page arrives.
     */
    private int pageIndex = 0;
    /**
     * Page size sent to the API, also used with pageIndex to decide when every record has been
     * loaded.
     */
    private int pageSize = 10;
    /**
     * Request generation counter; only setData increments it, which makes the callbacks of all
     * earlier requests return without touching the view.
     */
    private int requestSeq = 0;

    //adapter
    CommonAdapter<LMTeamMemberBean> adapter;

    /**
     * Backing list shared with the adapter; it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    List<LMTeamMemberBean> members = new ArrayList<>();

    /**
     * Only stores the query parameters; nothing loads until initData runs after the view exists.
     */
    public TeamRankingFragment(String teamId , String dateStr) {
        this.teamId = teamId;
        this.dateStr = dateStr;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_team_ranking;
    }

    @Override
    protected void initView(View parentView) {
        listView = (ListView) parentView.findViewById(R.id.team_ranking_lv);
        refreshLayout = (SmartRefreshLayout) parentView.findViewById(R.id.team_ranking_srl);
        emptyLayout = (LinearLayout) parentView.findViewById(R.id.team_ranking_empty_layout);


        adapter = new CommonAdapter<LMTeamMemberBean>(mContext, R.layout.item_team_every_detail_info, members) {
            @Override
            protected void convert(ViewHolder viewHolder, LMTeamMemberBean item, int position) {
                // Each row is filled by bindItem; a null item leaves the row's views untouched.
                bindItem(viewHolder, item, position);
            }

            protected void bindItem(ViewHolder viewHolder, LMTeamMemberBean item, int position) {
                if (item != null) {
                    ImageView img = viewHolder.getView(R.id.itedi_img);

                    GlideUtil.load(mContext, item.getImageUrl(), img, null);

                    viewHolder.setText(R.id.itedi_name, item.getMemberName());

                    // The tag is hidden explicitly in the else branch because ListView reuses row
                    // views, and a reused leader row would otherwise keep its tag.
                    if (item.getIdentity() == LMConstants.TEAM_MEMBER_TYPE_LEADER) {
                        viewHolder.setVisible(R.id.itedi_tag, true);
                    } else {
                        viewHolder.setVisible(R.id.itedi_tag, false);
                    }

                    if (item.getTotalOrderInfo()!=null){
                      // Amount gets a yuan sign prefix and the order count a "单" suffix; when
                      // totalOrderInfo is null these two views are not written.
                      viewHolder.setText(R.id.itedi_amout, "￥"+item.getTotalOrderInfo().getTotalAmount());
                      viewHolder.setText(R.id.itedi_order_count, item.getTotalOrderInfo().getTotalOrder()+"单");
                    }
                }
            }
        };

        listView.setAdapter(adapter);

        bindRefreshListeners();
    }

    private void bindRefreshListeners() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The list is not cleared here; the page 0 response clears it, so old rows stay
                // visible until new ones arrive.
                pageIndex = 0;
                loadRanking();
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Requests the current pageIndex, which already points one past the last page
                // received.
                loadRanking();
            }
        });
    }

    /**
     * Exactly one of the refresh layout and the empty view is visible after each call.
     */
    private void showEmptyState(boolean isShow){
        if (isShow){
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }else{
            emptyLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        loadRanking();
    }

    /**
     * Incrementing requestSeq before loading means a slower response for the previous team or date
     * is discarded instead of mixed into the new list.
     */
    public void setData(String teamId , String dateStr) {
        this.teamId = teamId;
        this.dateStr = dateStr;
        pageIndex =0;
        requestSeq++;
        members.clear();
        adapter.notifyDataSetChanged();
        loadRanking();
    }

    /**
     * 获取订单排行榜
     */
    private void loadRanking() {
        // Load-more may have been disabled when an earlier query hit its end, so each fresh first
        // page turns it back on.
        if (pageIndex == 0) {
            refreshLayout.setEnableLoadmore(true);
        }
        // Captured per request and compared with the field in both callbacks to detect superseded
        // requests.
        final int seq = requestSeq;
        LMNetApiManager.getManager().apiGetOrderSequence(teamId, dateStr, pageIndex, pageSize,
                new CommonHttpCallback() {
                    @Override
                    public void onError(Request request, ApiError apiError, Object response) {
                        if (seq != requestSeq) {
                            return;
                        }
                        handleError(request, apiError, (LMErrorResponse) response);
                    }

                    @Override
                    public void onResponse(Object response) {
                        if (seq != requestSeq) {
                            return;
                        }
                        handleResponse((LMListResponse) response);
                    }

                    public void handleResponse(LMListResponse<LMTeamMemberBean> response) {
                        // Both spinners are stopped whichever gesture started the request.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                        // Only a result code of "100" counts as success; anything else, including
                        // a null response, goes to the error branch.
                        if (response != null && "100".equals(response.getResultCode())) {
                            List<LMTeamMemberBean>membersList=response.getResultContent();

                            if (null!=membersList&&membersList.size()>0){
                                // A first page replaces the list; later pages append.
                                if (pageIndex==0){
                                    members.clear();
                                }
                                showEmptyState(false);
                                members.addAll(response.getResultContent());
                                adapter.notifyDataSetChanged();

                                pageIndex++;

                                // Example: after the third page pageIndex is 3, and 3 * 10 = 30 >=
                                // 25 total records, so load-more is disabled. Without page info
                                // load-more stays enabled.
                                if (response.getPageInfo()!=null&& (pageIndex*pageSize>=response.getPageInfo().getTotalRecords())) {
                                    refreshLayout.setEnableLoadmore(false);//加载完
                                }

                            }else{
                                // An empty first page clears the list; a later one keeps rows
                                // already shown. The empty view appears only when no rows remain.
                                if (pageIndex==0){
                                    members.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                if (null==members || members.size()<=0){
                                    showEmptyState(true);// 展示空数据提示
                                }
                            }

                        } else {
                            // A failed result shows the empty view only when no rows are
                            // displayed, then lets the API manager report the error.
                            if (null==members || members.size()<=0){
                                showEmptyState(true);// 展示空数据提示
                            }
                            LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                        }

                    }

                    // Network failures follow the same path: stop spinners, show the empty view if
                    // nothing is listed, delegate the message.
                    public void handleError(Request request, ApiError apiError, LMErrorResponse errorResponse) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                        if (null==members || members.size()<=0){
                            showEmptyState(true);// 展示空数据提示
                        }
                        LMNetApiManager.getManager().handleApiError(mContext, apiError, errorResponse);
                    }
                });
    }
}
