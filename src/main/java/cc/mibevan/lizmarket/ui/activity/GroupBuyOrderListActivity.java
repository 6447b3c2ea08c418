/*
 * Shows group-buy orders in two swipeable tabs: one fragment built with TYPE_PERSONAGE and one
 * with TYPE_CLIENT, linked to a TabLayout. The title bar, status bar and back button are set up in
 * initView, and the tab indicator is styled afterwards in initData.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.ui.adapter.FragmentAdapter;
import cc.mibevan.lizmarket.ui.fragment.GroupBuyOrderListFragment;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupBuyOrderListActivity extends BaseToolbarActivity {
    /**
     * These type codes are passed to GroupBuyOrderListFragment, so each tab's fragment knows which
     * kind of group-buy list it shows.
     */
    public static final int TYPE_CLIENT = 6;//客户拼团
    public static final int TYPE_PERSONAGE = 7;//个人拼团

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private List<GroupBuyOrderListFragment> fragments;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_group_buy_list;
    }

    @Override
    protected void initView() {
        setTitle(R.string.title_lizi_group_buy);
        setTitleColor(ContextCompat.getColor(mContext, R.color.black_444444));

        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(mContext, R.color.alpha_dark));
        setToolbarColor(ContextCompat.getColor(mContext, R.color.white));
        // The back button closes this activity.
        setNavigationButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabLayout = (TabLayout) findViewById(R.id.group_buy_list_TabLayout);
        viewPager = (ViewPager) findViewById(R.id.group_buy_list_viewpager);
        // The titles and fragments are built in the same order: the first title goes with the
        // TYPE_PERSONAGE fragment and the second with TYPE_CLIENT. A new tab must be added to both
        // lists in the same position.
        ArrayList<String> titleList = new ArrayList<>();
        titleList.add("我的拼团");
        titleList.add("客户拼团");
        fragments = new ArrayList<GroupBuyOrderListFragment>();
        fragments.add(new GroupBuyOrderListFragment(mContext,TYPE_PERSONAGE));
        fragments.add(new GroupBuyOrderListFragment(mContext,TYPE_CLIENT));

        tabLayout.setupWithViewPager(viewPager);
        pagerAdapter = new FragmentAdapter<GroupBuyOrderListFragment>(getSupportFragmentManager(), fragments, titleList);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Left empty because the status bar and toolbar colours are already set in initView.
     */
    @Override
    protected void initWindow() {

    }

    @Override
    protected void initData() {
        // Needs tabLayout to have been assigned by initView before this call.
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

    @Override
    protected int getCustomMenuLayoutRes() {
        return R.id.base_toolbar_menu;
    }
}
