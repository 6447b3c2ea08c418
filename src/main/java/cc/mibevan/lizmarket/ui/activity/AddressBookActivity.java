/*
 * Address book screen with two tabs: the user's own addresses and customer addresses. Each tab is
 * a fragment in a ViewPager fed by FragmentAdapter. initView builds the titles and fragments in
 * matching order, links the TabLayout to the pager, selects the first tab and sizes the tab
 * indicator through ViewUtil.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.ui.adapter.FragmentAdapter;
import cc.mibevan.lizmarket.ui.fragment.AddressListFragment;
import cc.mibevan.lizmarket.ui.fragment.CustomerAddressListFragment;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址簿界面
 */

public class AddressBookActivity extends BaseToolbarActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    // tablayout上面显示的List和fragment
    private List<Fragment> fragments;
    private FragmentPagerAdapter pagerAdapter;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_address_book;
    }

    @Override
    protected void initView() {
        tabLayout = (TabLayout) findViewById(R.id.address_book_list_TabLayout);
        viewPager = (ViewPager) findViewById(R.id.address_book_list_viewpager);

        // Titles pair with fragments by index, so both lists must keep the same order and length.
        ArrayList<String> mTitleList = new ArrayList<>();//页卡标题集合
        mTitleList.add(getString(R.string.str_my_address));
        mTitleList.add(getString(R.string.str_customer_address));



        fragments = new ArrayList<Fragment>();
        fragments.add(new AddressListFragment(mContext));
        fragments.add(new CustomerAddressListFragment(mContext));

        tabLayout.setupWithViewPager(viewPager); // 将TabLayout和ViewPager关联起来

        pagerAdapter = new FragmentAdapter<>(getSupportFragmentManager(), fragments, mTitleList);
        viewPager.setAdapter(pagerAdapter); // 给ViewPager设置适配器
        /* 默认选中第一个页卡 */
        tabLayout.getTabAt(0).select();
        ViewUtil.setIndicator(tabLayout, 60, 60);
    }


    @Override
    protected void initWindow() {
        setTitle(R.string.title_address_book);
        setTitleColor(ContextCompat.getColor(mContext, R.color.black_444444));
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(mContext, R.color.alpha_dark));
        setToolbarColor(ContextCompat.getColor(mContext, R.color.white));
        setNavigationButton(R.drawable.icon_back);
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

    /**
     * Unlike the other toolbar screens shown, this one also supplies a toolbar menu layout id.
     */
    @Override
    protected int getCustomMenuLayoutRes() {
        return R.id.base_toolbar_menu;
    }

}
