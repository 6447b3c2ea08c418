/*
 * Shows after-sales records for one order in two tabs. Each tab is a list fragment built with the
 * same order id and purchase id, with 0 as the last argument for the first tab and 1 for the
 * second. The order type from the intent picks which tab starts selected. Reading the intent,
 * building the fragments and wiring the pager all happen in initView, while initData only adjusts
 * the tab indicator.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.ui.adapter.FragmentAdapter;
import cc.mibevan.lizmarket.ui.fragment.ApplySalesReturnListFragment;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class ApplySalesReturnListActivity extends BaseToolbarActivity {
    String orderId;
    String purchaseInsId;
    int orderType;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<ApplySalesReturnListFragment> fragments;
    private FragmentPagerAdapter pagerAdapter;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_after_sale_list;
    }

    @Override
    protected void initWindow() {
    }

    @Override
    protected void initView() {
        setTitle(R.string.title_after_sale_record);
        setTitleColor(ContextCompat.getColor(mContext, R.color.black_444444));
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(mContext, R.color.alpha_dark));
        setToolbarColor(ContextCompat.getColor(mContext, R.color.white));
        setNavigationButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Read here rather than in initData because the fragments built below take these values;
        // with no extras the ids stay null and orderType is 0.
        if (mIntent != null) {
            orderId = mIntent.getStringExtra("orderId");
            purchaseInsId = mIntent.getStringExtra("purchaseInsId");
            orderType = mIntent.getIntExtra("orderType", 0);
        }
        tabLayout = (TabLayout) findViewById(R.id.after_sale_list_TabLayout);
        viewPager = (ViewPager) findViewById(R.id.after_sale_list_viewpager);
        // Titles are handed to the adapter in the same order as the fragments list.
        ArrayList<String> titleList = new ArrayList<String>();
        titleList.add("已卖订单");
        titleList.add("已购订单");

        fragments = new ArrayList<ApplySalesReturnListFragment>();
        // The fragment for the first tab gets 0 as its last argument and the one for the second
        // tab gets 1.
        fragments.add(new ApplySalesReturnListFragment(mContext, orderId, purchaseInsId, 0));
        fragments.add(new ApplySalesReturnListFragment(mContext, orderId, purchaseInsId, 1));

        // The tabs are tied to the pager before it has an adapter; getTabAt is only called below,
        // after setAdapter.
        tabLayout.setupWithViewPager(viewPager);
        pagerAdapter = new FragmentAdapter<>(getSupportFragmentManager(), fragments, titleList);
        viewPager.setAdapter(pagerAdapter);

        // Order type 0 selects the first tab and 1 the second; any other value leaves the default
        // selection.
        if (orderType == 0) {
            tabLayout.getTabAt(0).select();
        } else if (orderType == 1) {
            tabLayout.getTabAt(1).select();
        }
    }

    @Override
    protected void initData() {
        // Runs after initView, so the tab layout already exists; the two 60 values go to the
        // indicator helper as given.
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

    /**
     * Each extra set here is read back in initView under the same key.
     */
    public static Intent startAction(Context mContext, String orderId, String purchaseInsId, int orderType) {
        Intent it = new Intent(mContext, ApplySalesReturnListActivity.class);
        it.putExtra("orderId", orderId);
        it.putExtra("purchaseInsId", purchaseInsId);
        it.putExtra("orderType", orderType);
        return it;
    }
}
