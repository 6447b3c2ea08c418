/*
 * Lets the user pick a logistics company from a list sorted for a letter side bar, and returns the
 * choice to the calling activity. initData seeds the list from the network data cache so it can
 * show at once. doAfterInit hands that list to the adapter and then always requests the full list
 * from the server. A successful reply is sorted with PinYinUtil's comparator on a background
 * thread, written back to the cache and pushed to the adapter on the UI thread through mHandler.
 * The progress indicator shows only when the cache was empty, and every reply path dismisses it.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ListViewCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMLogisticsCompanyBean;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.LMListResponse;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.adapter.LogisticsCompanySortAdapter;
import cc.mibevan.lizmarket.ui.widgets.SideBar;
import cc.mibevan.lizmarket.utils.PinYinUtil;
import cc.mibevan.lizmarket.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Request;

public class LogisticsCompanyActivity extends BaseToolbarActivity {
    private ListViewCompat sortListView;
    private SideBar sideBar;
    private TextView sortTextView;
    private LogisticsCompanySortAdapter sortAdapter;
    private LMNetApiManager netApiManager;
    private LMCacheManager cacheManager;
    /**
     * Current company list; initData sets it to an empty list when the cache has none, and a
     * successful server reply replaces it.
     */
    private List<LMLogisticsCompanyBean> companies;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_logistics_company;
    }

    @Override
    protected void initView() {
        sortListView = (ListViewCompat) findViewById(R.id.logistics_company_list_sort_listview);
        sideBar = (SideBar) findViewById(R.id.logistics_company_list_sort_sb);
        sortTextView = (TextView) findViewById(R.id.logistics_company_sort_txt);

        sortAdapter = new LogisticsCompanySortAdapter(this);
        sortListView.setAdapter(sortAdapter);
        sideBar.setTextView(sortTextView);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is looked up; -1 means no section
                // matches, so the list stays where it is.
                int position = sortAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });

        bindItemClick();
    }

    @Override
    protected void initWindow() {
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(this, R.color.alpha_dark));
        setTitle(R.string.str_logistics_company);
        setTitleColor(ContextCompat.getColor(this, R.color.black_444444));
        setToolbarColor(ContextCompat.getColor(this, R.color.white));
        setNavigationButton(R.drawable.ic_detail_nav_back_black);
    }


    private void bindItemClick() {
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A tap sends the picked bean back as the "LMLogisticsCompanyBean" extra with
                // RESULT_OK and closes the screen; a null item leaves the screen open.
                if (sortAdapter != null) {
                    LMLogisticsCompanyBean bean = sortAdapter.getItem(position);
                    if (bean != null) {
                        Intent it = new Intent();
                        it.putExtra("LMLogisticsCompanyBean", bean);
                        setResult(RESULT_OK, it);
                        finish();
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        netApiManager = LMNetApiManager.getManager();
        cacheManager = LMCacheManager.getCache();
        companies = cacheManager.getNetDataCache().getLogisticsCompany();
        // A missing cache entry becomes an empty list, so doAfterInit can call setData and isEmpty
        // without a null check.
        if (companies == null) companies = new ArrayList<>();
    }

    @Override
    protected void doAfterInit() {
        // Relies on initView having created sortAdapter and initData having set companies. Cached
        // companies show right away, and the spinner appears only when nothing was cached, so
        // refreshing over cached data happens without it.
        sortAdapter.setData(companies);
        if (companies.isEmpty()) {
            showProgress();
        }
        // No paging state is kept and the reply replaces the list as a whole, so pageNo 0 and
        // pageSize -1 are the only values this screen sends.
        loadLogisticsCompanies(0, -1);
    }

    private void loadLogisticsCompanies(int pageNo, int pageSize) {
        netApiManager.apiGetLogisticsCompanyList(pageNo, pageSize, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError e, Object o) {
                // The callback hands over untyped objects, which are cast to the error and list
                // response types of this API.
                handleError(request, e, (LMErrorResponse) o);
            }

            @Override
            public void onResponse(Object o) {
                handleListResponse((LMListResponse) o);
            }

            public void handleError(Request request, ApiError error, LMErrorResponse response) {
                LogisticsCompanyActivity.this.dismissProgress();
                netApiManager.handleApiError(mContext, error, response);
            }

            public void handleListResponse(LMListResponse<LMLogisticsCompanyBean> response) {
                // Only result code "100" replaces the list. Any other response leaves the current
                // list untouched and is reported.
                if (response != null && "100".equals(response.getResultCode())) {
                    companies = response.getResultContent();
                    // sort off the UI thread, then refresh the list on it
                    new Thread() {
                        @Override
                        public void run() {
                            // Sorting and caching run on this new thread; only the adapter update
                            // and the progress dismissal are posted to the UI thread through
                            // mHandler, because views must be touched there.
                            Collections.sort(companies, PinYinUtil.PinYinComparator);
                            cacheManager.getNetDataCache().setLogisticsCompany(companies);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    sortAdapter.setData(companies);
                                    LogisticsCompanyActivity.this.dismissProgress();
                                }
                            });
                        }
                    }.start();
                } else {
                    LogisticsCompanyActivity.this.dismissProgress();
                    netApiManager.handleApiResponseError(mContext, response);
                }
            }
        });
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
}
