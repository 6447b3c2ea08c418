/*
 * Shows one team's sales for a single month: a header with the month, order count and amount, plus
 * two tabbed fragments with the daily detail and the ranking. initData takes the team id from the
 * launching intent, formats the current month as yyyy-MM, requests the summary, and builds both
 * fragments with that team and month. Tapping the date icon opens a picker. The chosen year and
 * month become the same yyyy-MM string, which reloads the header and is passed to both fragments
 * through setData. The picker callback relies on initData having already created the two fragment
 * fields.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMTeamIncomeSummaryBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.adapter.FragmentAdapter;
import cc.mibevan.lizmarket.ui.dialog.LMDatePickerDialog;
import cc.mibevan.lizmarket.ui.fragment.BaseFragment;
import cc.mibevan.lizmarket.ui.fragment.TeamEverydayDetailFragment;
import cc.mibevan.lizmarket.ui.fragment.TeamRankingFragment;
import cc.mibevan.lizmarket.utils.DateUtil;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Request;

public class TeamPerformanceActivity extends BaseToolbarActivity{

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FragmentAdapter<BaseFragment> fragmentAdapter;
    private List<BaseFragment> fragments;
    private List<String> tabTitles;
    private TextView dateText, descText;

    private ImageView dateIcon;

    private String teamId;

    /**
     * Kept as fields so the date picker callback can push a new month into the same instances the
     * pager shows.
     */
    TeamEverydayDetailFragment everydayDetailFragment;;
    TeamRankingFragment rankingFragment;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_team_performance;
    }

    @Override
    protected void initView() {
        tabLayout = (TabLayout) findViewById(R.id.team_performance_tablayout);
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());

        viewPager = (ViewPager)findViewById(R.id.team_performance_viewpager);
        // With autoRefresh true, TabLayout rebuilds its tabs from the adapter's page titles
        // whenever the adapter is set or changes, so the titles come from tabTitles.
        tabLayout.setupWithViewPager(viewPager, true);

        dateText = (TextView) findViewById(R.id.team_performance_date_tv);
        descText = (TextView) findViewById(R.id.team_performance_desc_tv);
        dateIcon = (ImageView) findViewById(R.id.team_performance_iv);
        dateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the current day.
                Calendar today = Calendar.getInstance();
                // The picker starts on today's year, month and day.
                new LMDatePickerDialog(mContext, 0,
                        new LMDatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth) {
                                // Only year and month are used and the day is ignored; the
                                // picker's month is zero-based, so monthOfYear 2 yields "-03" and
                                // 10 yields "-11", keeping two digits to match yyyy-MM.
                                String filterDate = startYear+"-";
                                if((startMonthOfYear+1)<10){
                                    filterDate += "0"+(startMonthOfYear+1);
                                }else{
                                    filterDate += (startMonthOfYear+1);
                                }
                                // The header and both fragments get the identical month string, so
                                // they stay in step.
                                loadIncomeSummary(teamId, filterDate);

                                everydayDetailFragment.setData(teamId, filterDate);;
                                rankingFragment.setData(teamId, filterDate);
                            }
                        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                                today.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    @Override
    protected void initWindow() {
        setTitle(R.string.title_team_performance);
        setTitleColor(ContextCompat.getColor(mContext,R.color.black_444444));
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(mContext, R.color.alpha_dark));
        setToolbarColor(ContextCompat.getColor(mContext,R.color.white));
        setNavigationButton(R.drawable.icon_back);
    }

    @Override
    protected void initData() {

        // Without an intent teamId stays null, and that null is passed on to the request and the
        // fragments.
        if (mIntent != null) {
            teamId = mIntent.getStringExtra("teamId");
        }

        long stamp = System.currentTimeMillis();
        // Uses the same yyyy-MM shape the picker produces, so the first load and later reloads
        // send the server one format.
        String date = DateUtil.stampToDate("yyyy-MM", stamp);
        loadIncomeSummary(teamId,date);

        fragments = new ArrayList<>();
        everydayDetailFragment = new TeamEverydayDetailFragment(teamId, date);

        rankingFragment = new TeamRankingFragment(teamId, date);
        fragments.add(everydayDetailFragment);
        fragments.add(rankingFragment);

        tabTitles = new ArrayList<>();
        tabTitles.add(getString(R.string.str_everyday_detail));
        tabTitles.add(getString(R.string.str_bargain_rank));
        fragmentAdapter = new FragmentAdapter<>(getSupportFragmentManager(),fragments,tabTitles);
        viewPager.setAdapter(fragmentAdapter);
        // Starts on the daily detail page, the first entry in fragments.
        tabLayout.getTabAt(0).select();
        ViewUtil.setIndicator(tabLayout, 60, 60);
    }

    /**
     * Every call shows the progress indicator, and both the success and error paths dismiss it.
     * dateStr is final so the callback can fall back to it for the header.
     */
    private void loadIncomeSummary(String teamId, final String dateStr){
        showProgress();
        LMNetApiManager.getManager().apiGetTeamIncomeSummary(teamId, dateStr, new CommonHttpCallback<LMContentResponse<LMTeamIncomeSummaryBean>>() {
            @Override
            public void onError(Request request, ApiError error, LMErrorResponse errResponse) {
                handleError(request, error, errResponse);
            }

            @Override
            public void onResponse(LMContentResponse<LMTeamIncomeSummaryBean> response) {
                handleResponse(response);
            }

            public void handleResponse(LMContentResponse<LMTeamIncomeSummaryBean> response) {
                dismissProgress();
                // Only result code "100" counts as success; a null response or any other code goes
                // to the shared API error handler.
                if (response != null && "100".equals(response.getResultCode())) {
                    LMTeamIncomeSummaryBean bean = response.getResultContent();
                    // A successful response with no content leaves the header unchanged from the
                    // previous month.
                    if(bean != null ){
                        // Prefers the date the server returns and shows the requested yyyy-MM only
                        // when that is empty.
                        if(!TextUtils.isEmpty(bean.getDate())) {
                            dateText.setText(bean.getDate());
                        }else{
                            dateText.setText(dateStr);
                        }
                        // The description joins the month's total order count and total amount
                        // into one line.
                        descText.setText("月销量 "+bean.getTotalOrder()+"单  月成交￥"+bean.getTotalAmount());
                    }
                } else {
                    LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                }
            }

            public void handleError(Request request, ApiError error, LMErrorResponse errResponse) {
                dismissProgress();
                LMNetApiManager.getManager().handleApiError(mContext, error, errResponse);
            }
        });
    }

    /**
     * No work is needed after initialisation.
     */
    @Override
    protected void doAfterInit() {

    }

    /**
     * These four ids tell the base toolbar activity which views in this layout serve as its
     * toolbar, title, navigation and menu.
     */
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
     * Only builds the intent, so the caller must start it. The extra key must match the "teamId"
     * read in initData.
     */
    public static Intent startAction(Context mContext, String teamId){
        Intent intent = new Intent(mContext, TeamPerformanceActivity.class);
        intent.putExtra("teamId", teamId);
        return intent;
    }
}
