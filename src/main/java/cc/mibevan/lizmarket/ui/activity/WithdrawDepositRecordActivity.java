/*
 * Shows the paged withdraw records for the slip id placed in the intent by startAction. onLoadData
 * and pull-to-refresh request page 0, while load-more requests pageIndex. Each successful
 * non-empty page is added to the shared records list that the adapter renders, and pageIndex moves
 * to the following page. Load-more is switched off once pageIndex times size reaches the reported
 * total. The loading state shows the refresh layout while rows are held and the empty layout when
 * none remain.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ListViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMWithdrawRecord;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.LMListResponse;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.utils.DateUtil;
import cc.mibevan.lizmarket.utils.StatusBarUtil;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class WithdrawDepositRecordActivity extends BaseLoadingActivity {
    private ListViewCompat listView;

    /**
     * Read from the "id" extra in initData, the key startAction writes, and sent with every page
     * request.
     */
    private String slipId;
    private CommonAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Backing list handed to the adapter; it is changed in place with clear and addAll, so the
     * adapter sees updates after notifyDataSetChanged.
     */
    private List<LMWithdrawRecord> records = new ArrayList<>();

    /**
     * Zero-based index of the next page to request; reset to 0 by onLoadData and refresh, and
     * advanced only after a non-empty successful page.
     */
    private int pageIndex = 0;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected int getContentViewId() {
        return R.layout.activity_withdraw_deposit_record;
    }

    @Override
    protected ViewGroup initContentLayout() {
        return (ViewGroup) findViewById(R.id.withdraw_deposit_record_content_layout);
    }

    @Override
    protected void initData() {
        super.initData();
        if (mIntent != null) {
            slipId = mIntent.getStringExtra("id");
        }
    }

    @Override
    protected void onLoadData() {
        pageIndex = 0;
        loadRecords(pageIndex);
    }

    /**
     * index is final so the callback knows which page it answers, independent of later changes to
     * pageIndex.
     */
    private void loadRecords(final int index) {
        LMNetApiManager.getManager().apiLoadWithDrawSlip(slipId, index, size, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError e, Object o) {
                handleRecordsError(request, e, (LMErrorResponse) o);
            }

            @Override
            public void onResponse(Object o) {
                handleRecordsResponse((LMListResponse<LMWithdrawRecord>) o);
            }

            public void handleRecordsResponse(LMListResponse<LMWithdrawRecord> response) {
                // Both indicators are stopped whichever gesture started the load, so neither stays
                // spinning.
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefresh();
                if (response != null && "100".equals(response.getResultCode())) {
                    if (response.getResultContent() != null && response.getResultContent().size() > 0) {
                        onLoadDataFinish(STATE_SUCCESS);
                        // The list is cleared once a first page arrives (below if empty), so a
                        // failed refresh leaves the old rows shown.
                        if (index == 0) {
                            records.clear();
                        }
                        records.addAll(response.getResultContent());
                        adapter.notifyDataSetChanged();
                        // Set from the answered index rather than incremented, so a stale or
                        // repeated response cannot skip a page.
                        pageIndex = index + 1;
                        if (response.getPageInfo() != null) {
                            // With size 20 and 45 total records, pages 0 and 1 give 20 and 40;
                            // page 2 makes pageIndex 3 and 60 >= 45 disables load-more. Without
                            // page info, load-more stays on.
                            int lastRecord = pageIndex * size;
                            if (lastRecord >= response.getPageInfo().getTotalRecords()) {
                                refreshLayout.setEnableLoadmore(false);
                            }
                        }
                    } else if (index == 0) {
                        records.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // Shows the empty view only when no rows remain. Existing rows stay visible
                    // after an empty later page.
                    if (records == null || records.size() <= 0) {
                        onLoadDataFinish(STATE_EMPTY);
                    }
                } else {
                    // On a non-"100" code the loaded rows are kept, and the state changes only
                    // when there are none.
                    if (records == null || records.size() <= 0) {
                        onLoadDataFinish(STATE_EMPTY);
                    }
                    LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                }
            }

            public void handleRecordsError(Request request, ApiError error, LMErrorResponse response) {
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefresh();
                // A network error keeps existing rows on screen and falls back to the empty view
                // only when nothing has loaded.
                if (records != null && records.size() > 0) {
                    onLoadDataFinish(STATE_SUCCESS);
                } else {
                    onLoadDataFinish(STATE_EMPTY);
                }
                LMNetApiManager.getManager().handleApiError(mContext, error, response);
            }
        });
    }

    @Override
    protected View onCreateSuccessView() {
        return findViewById(R.id.withdraw_deposit_record_refresh_layout);
    }

    @Override
    protected void initView() {
        super.initView();
        listView = (ListViewCompat) findViewById(R.id.withdraw_deposit_record_listview);
        // The header is added before setAdapter runs; on Android versions before KitKat, ListView
        // accepts headers only before an adapter is set.
        listView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.layout_base_list_header, null));
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.withdraw_deposit_record_refresh_layout);

        // Both helpers use the views found just above, so these calls must stay after those
        // lookups.
        setupAdapter();
        bindRefreshListeners();
    }

    private void bindRefreshListeners() {
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Requests the page after the last successful one; a failed load leaves pageIndex
                // unchanged, so the next load-more retries the same page.
                loadRecords(pageIndex);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                pageIndex = 0;
                // Re-enables load-more, which an earlier final page may have switched off.
                refreshLayout.setEnableLoadmore(true);
                loadRecords(pageIndex);
            }
        });
    }

    private void setupAdapter() {
        adapter = new CommonAdapter(this, R.layout.item_withdraw_deposit_record, records) {
            @Override
            protected void convert(ViewHolder holder, Object o, int i) {
                bindItem(holder, (LMWithdrawRecord) o, i);
            }

            protected void bindItem(ViewHolder viewHolder, LMWithdrawRecord item, int position) {
                StringBuilder info = new StringBuilder();
                // Builds "payment type name: account name account number" for the account line.
                info.append(item.getPaymentTypeName());
                info.append(": ");
                info.append(item.getAccountName());
                info.append(" ");
                info.append(item.getAccountNo());
                viewHolder.setText(R.id.item_withdraw_deposit_record_account_info_txt, info.toString());
                // The amount is shown with a leading "+".
                viewHolder.setText(R.id.item_withdraw_deposit_record_amount_txt, "+" + item.getAmount());
                viewHolder.setText(R.id.item_withdraw_deposit_record_time_txt, DateUtil.stampToDate(item.getCreateDate()));
                viewHolder.setText(R.id.item_withdraw_deposit_record_status_txt, item.getStatusName());
                // Status 0 is drawn in the primary color; every other status is drawn in dark
                // grey.
                if (item.getStatus() == 0) {
                    viewHolder.setTextColorRes(R.id.item_withdraw_deposit_record_status_txt, R.color.colorPrimary);
                } else {
                    viewHolder.setTextColorRes(R.id.item_withdraw_deposit_record_status_txt, R.color.black_444444);
                }
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected View onCreateEmptyView() {
        return mInflater.inflate(R.layout.layout_withdraw_deposit_record_empty, null);
    }

    @Override
    protected void onRefreshView(View view, int status) {

    }

    @Override
    protected void initWindow() {
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(this, R.color.alpha_dark));
        setTitle(R.string.str_withdraw_deposit_record);
        setTitleColor(ContextCompat.getColor(this, R.color.black_444444));
        setToolbarColor(ContextCompat.getColor(this, R.color.white));
        setNavigationButton(R.drawable.ic_detail_nav_back_black);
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

    /**
     * Only builds the intent; the caller starts it, and the "id" extra must match the key initData
     * reads.
     */
    public static Intent startAction(Context context, String id) {
        Intent intent = new Intent(context, WithdrawDepositRecordActivity.class);
        intent.putExtra("id", id);
        return intent;
    }
}
