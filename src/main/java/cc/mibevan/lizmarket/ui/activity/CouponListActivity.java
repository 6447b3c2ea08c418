/*
 * Presents coupons in two tabs, each backed by a CouponListFragment created with 0 or 1 and
 * labelled by a sort-order string. initView sets up the toolbar with a back button that only
 * finishes the activity, builds the title and fragment lists in matching order, links the
 * TabLayout to the ViewPager and selects the first tab. The other lifecycle hooks are empty, so
 * all setup happens in initView.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.ui.adapter.FragmentAdapter;
import cc.mibevan.lizmarket.ui.fragment.CouponListFragment;
import cc.mibevan.lizmarket.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class CouponListActivity extends BaseToolbarActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<CouponListFragment> fragments;
    private FragmentPagerAdapter pagerAdapter;


    @Override
    protected int getContentViewId() {
        return R.layout.activity_coupon_list;
    }

    @Override
    protected void initView() {
        setTitle(R.string.title_order_manage);
        setTitleColor(ContextCompat.getColor(mContext, R.color.black_444444));
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(mContext, R.color.alpha_dark));
        setToolbarColor(ContextCompat.getColor(mContext, R.color.white));
        setNavigationButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabLayout = (TabLayout) findViewById(R.id.coupon_list_TabLayout);
        viewPager = (ViewPager) findViewById(R.id.coupon_list_viewpager);
        // Titles and fragments are added in the same order, so the first title goes with the
        // fragment created with 0 and the second with the one created with 1.
        ArrayList<String> titleList = new ArrayList<>();
        titleList.add(getString(R.string.str_time_sort));
        titleList.add(getString(R.string.str_expiration_time_sort));
        fragments = new ArrayList<>();
        fragments.add(new CouponListFragment(0));
        fragments.add(new CouponListFragment(1));
        // The TabLayout takes its tabs from the pager, so the tab count follows the two fragments
        // given to the adapter.
        tabLayout.setupWithViewPager(viewPager);
        pagerAdapter = new FragmentAdapter<>(getSupportFragmentManager(), fragments, titleList);
        viewPager.setAdapter(pagerAdapter);
        // Runs after the adapter is set so that tab 0 exists; getTabAt returns null for an index
        // with no tab.
        tabLayout.getTabAt(0).select();
    }

    @Override
    protected void initWindow() {

    }

    @Override
    protected void initData() {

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
}
