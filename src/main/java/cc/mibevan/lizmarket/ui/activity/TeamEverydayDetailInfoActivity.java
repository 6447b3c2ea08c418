/*
 * Shows, for one team and one day, a paged list of member rows with avatar, name, an identity tag,
 * order amount and order count. startAction packs the team id and the Chinese-formatted date into
 * an Intent. initData reads them back, uses the date as the title, converts it to a dash form for
 * the request and loads page 0. Pull-to-refresh resets pageIndex to 0, and both gestures share
 * loadOrderSummary and the members list that the adapter reads. Each response replaces, appends to
 * or clears members, and switches between the list and the empty layout.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMTeamMemberBean;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.LMListResponse;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.utils.GlideUtil;
import cc.mibevan.lizmarket.utils.StatusBarUtil;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class TeamEverydayDetailInfoActivity extends BaseToolbarActivity {
    private SmartRefreshLayout refreshLayout;
    private ListView listView;

    private LinearLayout emptyLayout;

    /**
     * Built over the members list itself, so changing members and then calling
     * notifyDataSetChanged is what refreshes the rows.
     */
    CommonAdapter<LMTeamMemberBean> adapter;

    /**
     * Zero-based index of the next page to request. It only advances after a successful non-empty
     * page, so a failed or empty load-more asks for the same page again.
     */
    private int pageIndex = 0;

    List<LMTeamMemberBean> members = new ArrayList<>();
    private String teamId;
    /**
     * Dash-separated form of the date that is sent to the server; it stays null when the extra is
     * empty.
     */
    private String dateStr;


    @Override
    protected int getContentViewId() {
        return R.layout.activity_team_everday_detail_info;
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.team_everyday_detail_info_lv);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.team_everyday_detail_info_srl);
        emptyLayout = (LinearLayout) findViewById(R.id.team_everyday_detail_info_layout);
        // The adapter has to exist before any response arrives, since handleResponse calls
        // notifyDataSetChanged on it.
        initAdapter();
        bindRefreshListeners();
    }

    private void bindRefreshListeners() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Resetting to 0 makes the next successful page replace the list instead of
                // appending to it. Load-more is re-enabled because reaching the last page earlier
                // may have turned it off.
                pageIndex = 0;
                refreshLayout.setEnableLoadmore(true);
                loadOrderSummary();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadOrderSummary();
            }
        });
    }

    /**
     * Swaps the whole refresh layout with the empty layout, so only one of the two is visible at a
     * time.
     */
    private void setEmptyState(boolean isShow) {
        if (isShow) {
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }


    private void initAdapter() {
        adapter = new CommonAdapter<LMTeamMemberBean>(mContext, R.layout.item_team_every_detail_info, members) {
            @Override
            protected void convert(ViewHolder holder, LMTeamMemberBean object, int position) {
                bindItem(holder, object, position);
            }

            protected void bindItem(ViewHolder viewHolder, LMTeamMemberBean item, int position) {
                // Null entries in members leave the recycled row as it was.
                if (item != null) {
                    ImageView img = (ImageView) viewHolder.getView(R.id.itedi_img);
                    GlideUtil.load(mContext, item.getImageUrl(), img, null);
                    viewHolder.setText(R.id.itedi_name, item.getMemberName());

                    // The tag is set in both branches because rows are recycled and would
                    // otherwise keep the previous member's tag.
                    if (item.getIdentity() == 1) {
                        viewHolder.setVisible(R.id.itedi_tag, true);
                    } else {
                        viewHolder.setVisible(R.id.itedi_tag, false);
                    }

                    // Without order totals, the amount and count views are not written and keep
                    // whatever the recycled row held.
                    if (item.getTotalOrderInfo() != null) {
                        viewHolder.setText(R.id.itedi_amout, "￥" + item.getTotalOrderInfo().getTotalAmount());

                        viewHolder.setText(R.id.itedi_order_count, item.getTotalOrderInfo().getTotalOrder() + "单");

                    }


                }
            }
        };
        listView.setAdapter(adapter);

    }


    @Override
    protected void initWindow() {
        setTitleColor(ContextCompat.getColor(mContext, R.color.black_444444));

        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(mContext, R.color.alpha_dark));
        setToolbarColor(ContextCompat.getColor(mContext, R.color.white));
        setNavigationButton(R.drawable.icon_back);
    }


    @Override
    protected void initData() {
        if (mIntent != null) {
            teamId = mIntent.getStringExtra("teamId");
            String date = mIntent.getStringExtra("dateStr");
            setTitle(date);

            // Year and month markers become dashes and the day marker is dropped, so Y年M月D日
            // becomes Y-M-D.
            if (!TextUtils.isEmpty(date)) {
                /**
                 * 提交的日期：年、月、日 转为 "-" 分隔
                 */
                this.dateStr = date.replace("年", "-").replace("月", "-").replace("日", "");
            }

            // The first page is requested only when an Intent is present.
            loadOrderSummary();
        }
    }


    private void loadOrderSummary() {
        // Every call shows the progress indicator, and both callback paths dismiss it.
        showProgress();
        LMNetApiManager.getManager().apiGetOrderSummary(teamId, this.dateStr, pageIndex, size, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError e, Object data) {
                handleError(request, e, (LMErrorResponse) data);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((LMListResponse<LMTeamMemberBean>) response);
            }

            public void handleError(Request request, ApiError error, LMErrorResponse response) {
                // Finishing both refresh and load-more covers whichever gesture started the
                // request, and has no effect on the one that is not running.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();

                // An error keeps any rows already shown; the empty layout only replaces an empty
                // list.
                if (members == null || members.size() <= 0) {
                    setEmptyState(true);
                }
                dismissProgress();
                LMNetApiManager.getManager().handleApiError(mContext, error, response);

            }

            public void handleResponse(LMListResponse<LMTeamMemberBean> response) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                dismissProgress();


                if (response != null && "100".equals(response.getResultCode())) {
                    List<LMTeamMemberBean> list = response.getResultContent();
                    if (list != null && list.size() > 0) {
                        // Page 0 replaces the list and later pages append to it. Clearing waits
                        // for the page to arrive; an empty page 0 clears below.
                        if (pageIndex == 0) {
                            members.clear();
                        }
                        setEmptyState(false);
                        members.addAll(response.getResultContent());
                        adapter.notifyDataSetChanged();
                        pageIndex++;


                        // Load-more turns off once the pages fetched cover the total record count.
                        // With size 10 and 25 records, after the third page pageIndex is 3 and 30
                        // >= 25 turns it off, while after the second page 20 < 25 keeps it on.
                        if (response.getPageInfo() != null && (pageIndex * size) >= response.getPageInfo().getTotalRecords()) {
                            refreshLayout.setEnableLoadmore(false);
                        }

                    } else if (pageIndex == 0) {
                        members.clear();
                        adapter.notifyDataSetChanged();
                        setEmptyState(true);
                    } else if (members == null || members.size() <= 0) {
                        setEmptyState(true);
                    }
                } else {

                    // A null response or any result code other than "100" goes to the shared
                    // response-error handler, and existing rows are kept.
                    if (members == null || members.size() <= 0) {
                        setEmptyState(true);
                    }
                    LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                }
            }
        });

    }


    @Override
    protected void doAfterInit() {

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
    protected int getCustomMenuLayoutRes() {
        return R.id.base_toolbar_menu;
    }

    /**
     * Only builds the Intent; the caller starts it. The extra keys must match those read in
     * initData, and dateStr is expected in the 年月日 display form.
     */
    public static Intent startAction(Context mContext, String teamId, String dateStr) {
        Intent it = new Intent(mContext, TeamEverydayDetailInfoActivity.class);
        it.putExtra("teamId", teamId);
        it.putExtra("dateStr", dateStr);
        return it;
    }
}
