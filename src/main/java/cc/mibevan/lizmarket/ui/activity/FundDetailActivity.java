/*
 * Shows fund details in two tabs, each page a FundDetailFragment, paged by a ViewPager linked to a
 * TabLayout. initView links the tab layout to the pager. initData then builds the fragments and
 * titles in matching order and sets the adapter. FakeData is a plain holder of row fields with
 * type constants and defaults.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.ui.adapter.FragmentAdapter;
import cc.mibevan.lizmarket.ui.fragment.FundDetailFragment;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 资金明细
 */
public class FundDetailActivity extends BaseToolbarActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentAdapter<FundDetailFragment> pagerAdapter;
    private List<FundDetailFragment> fragments;
    private List<String> tabTitles;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_fund_detail;
    }

    @Override
    protected void initView() {
        tabLayout = (TabLayout) findViewById(R.id.fund_detail_tablayout);
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        viewPager = (ViewPager) findViewById(R.id.fund_detail_viewpager);
        // With autoRefresh true, the TabLayout rebuilds its tabs from the pager adapter's page
        // titles whenever the adapter is set or changes, so the visible titles come from
        // tabTitles.
        tabLayout.setupWithViewPager(viewPager, true);//绑定
    }

    @Override
    protected void initWindow() {
        //让导航栏颜色和状态栏颜色一致
        StatusBarUtil.statusBarColor(this,ContextCompat.getColor(this,R.color.alpha_dark));
        setTitle(R.string.str_fund_detail);
        setTitleColor(ContextCompat.getColor(this, R.color.black_444444));
        setToolbarColor(ContextCompat.getColor(this, R.color.white));
        setNavigationButton(R.drawable.ic_detail_nav_back_black);
    }

    @Override
    protected void initData() {
        fragments = new ArrayList<>();
        // Fragments and titles pair by index: the fragment built with 1 sits under the settled
        // title and the one built with 0 under the pending title.
        fragments.add(new FundDetailFragment(1));
        fragments.add(new FundDetailFragment(0));
        tabTitles =new ArrayList<>();
        tabTitles.add(getString(R.string.str_settled));
        tabTitles.add(getString(R.string.str_wait_settle));
        pagerAdapter=new FragmentAdapter<>(getSupportFragmentManager(),fragments,tabTitles);
        viewPager.setAdapter(pagerAdapter);
        // Runs after setAdapter, when the pager supplies two pages, so tab 0 exists to be
        // selected.
        tabLayout.getTabAt(0).select();
        ViewUtil.setIndicator(tabLayout, 60, 60);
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

    /**
     * accountType defaults to ACCOUNT_TYPE_FROM_DISTRIBUTION and type to DATA_TYPE_DATA;
     * DATA_TYPE_TITLE marks a heading row as opposed to a data row.
     */
    public static class FakeData {
        public static final int ACCOUNT_TYPE_FROM_DISTRIBUTION = 1;
        public static final int ACCOUNT_TYPE_FROM_SUB_AGENT = 2;
        public static final int DATA_TYPE_TITLE = 1;
        public static final int DATA_TYPE_DATA = 2;

        int accountType = ACCOUNT_TYPE_FROM_DISTRIBUTION;//1来自分发，2来自子代理
        String account;

        int type = DATA_TYPE_DATA;
        String amount;
        String productName;
        /**
         * Defaults to the moment the object is created, in milliseconds since the epoch.
         */
        long time = System.currentTimeMillis();

        public int getAccountType() {
            return accountType;
        }

        public String getAccount() {
            return account;
        }

        public int getType() {
            return type;
        }

        public String getAmount() {
            return amount;
        }

        public String getProductName() {
            return productName;
        }

        public long getTime() {
            return time;
        }
    }
}
