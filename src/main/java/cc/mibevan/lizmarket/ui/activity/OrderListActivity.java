/*
 * Shows orders in five tabs, one fragment per order status code, with a toggle that switches every
 * fragment between buy orders (type 1) and sell orders (type 0). startAction builds the intent
 * whose order_status and order_type extras pick the first tab and the type passed to each
 * fragment. initView reads the extras and builds the pages, and initData then marks the toggle and
 * selects the tab, so it needs initView to have run first. The page listener keeps
 * currentPosition, which the toggle uses to reload the visible fragment and clear the others.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.ui.adapter.FragmentAdapter;
import cc.mibevan.lizmarket.ui.fragment.OrderListFragment;
import cc.mibevan.lizmarket.ui.popupwindows.OrderSearchPop;
import cc.mibevan.lizmarket.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Function：订单列表
 * Desc：
 */
public class OrderListActivity extends BaseToolbarActivity implements View.OnClickListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Kept as a field so onClick can reach each page; the order must match titleList because the
     * adapter pairs them by index.
     */
    private List<OrderListFragment> fragments;
    private FragmentPagerAdapter pagerAdapter;
    private RelativeLayout backLayout;
    private RelativeLayout searchLayout;
    private TextView sellTitle;/*卖出订单*/
    private TextView buyTitle;/*买入订单*/
    /**
     * Index of the visible page, set only by onPageSelected; it stays 0 until a page is selected.
     */
    private int currentPosition;
    private OrderSearchPop searchPop;

    /**
     * 订单的状态
     */
    private int orderStatus = 0;
    /**
     * 订单的类型：1 买入订单，0 卖出订单
     */
    private int orderType = 1;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_order_list;
    }

    @Override
    protected void initView() {

        // mIntent comes from the base activity; when it is null the defaults above are kept,
        // status 0 and type 1.
        if (mIntent != null) {
            orderStatus = mIntent.getIntExtra("order_status", 0);
            orderType = mIntent.getIntExtra("order_type", 1);
        }

        tabLayout = (TabLayout) findViewById(R.id.order_list_TabLayout);
        viewPager = (ViewPager) findViewById(R.id.order_list_viewpager);
        backLayout = (RelativeLayout) findViewById(R.id.order_list_back_img);
        searchLayout = (RelativeLayout) findViewById(R.id.order_list_search_img);
        sellTitle = (TextView) findViewById(R.id.order_list_sell_title);
        buyTitle = (TextView) findViewById(R.id.order_list_buy_title);

        ArrayList<String> titleList = new ArrayList<>();
        titleList.add(getString(R.string.str_all));
        titleList.add(getString(R.string.str_unpaid));
        titleList.add(getString(R.string.str_undelivered));
        titleList.add(getString(R.string.str_delivered));
        titleList.add(getString(R.string.str_wait_evaluate));
        fragments = new ArrayList<OrderListFragment>();
        // The fragment status codes follow the tab titles in order: 0 all, 1 unpaid, 2
        // undelivered, 5 delivered, 6 to evaluate.
        fragments.add(new OrderListFragment(0, orderType));
        fragments.add(new OrderListFragment(1, orderType));
        fragments.add(new OrderListFragment(2, orderType));
        fragments.add(new OrderListFragment(5, orderType));
        fragments.add(new OrderListFragment(6, orderType));

        // The tabs take their titles from the adapter, so titleList and fragments must keep the
        // same length and order, five each.
        tabLayout.setupWithViewPager(viewPager);
        pagerAdapter = new FragmentAdapter<OrderListFragment>(getSupportFragmentManager(), fragments, titleList);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 4 keeps every page of this five-page adapter alive, so the fragments held in
        // the list stay attached when onClick updates them.
        viewPager.setOffscreenPageLimit(4);

        backLayout.setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchLayout.setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {
                showSearchPop();
            }
        });

        sellTitle.setOnClickListener(this);
        buyTitle.setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Saved so the buy/sell toggle knows which page to reload.
                currentPosition = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * 显示搜索弹框
     */
    private void showSearchPop() {

        // Created on first use and reused, so later taps show the same popup instance.
        if (searchPop == null) {
            searchPop = new OrderSearchPop(mContext);
        }

        // The popup is anchored to the tab strip.
        searchPop.show(tabLayout);


    }

    @Override
    protected void initWindow() {
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(mContext, R.color.alpha_dark));

    }

    @Override
    protected void initData() {
        if (mIntent != null) {
            // Only types 0 and 1 mark a toggle; any other value leaves both titles unselected.
            if (orderType == 1) {
                buyTitle.setSelected(true);
                sellTitle.setSelected(false);
            } else if (orderType == 0) {
                sellTitle.setSelected(true);
                buyTitle.setSelected(false);
            }
        }

        // orderStatus is the status code from the intent, not the tab index. For example, status 5
        // selects the fourth tab (index 3) and status 6 the fifth (index 4).
        switch (orderStatus) {
            case 0:
                tabLayout.getTabAt(0).select();
                break;
            case 1:
                tabLayout.getTabAt(1).select();
                break;
            case 2:
                tabLayout.getTabAt(2).select();
                break;
            case 5:
                tabLayout.getTabAt(3).select();
                break;
            case 6:
                tabLayout.getTabAt(4).select();
                break;
            default:
                break;
        }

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
     * Only builds the intent, and the caller must start it; the extra keys must match the ones
     * initView reads.
     */
    public static Intent startAction(Context context, int orderStatus, int orderType) {
        Intent intent = new Intent(context, OrderListActivity.class);
        /*订单的状态*/
        intent.putExtra("order_status", orderStatus);
        /*订单的类型*/
        intent.putExtra("order_type", orderType);
        return intent;
    }

    /**
     * 点击切换卖出订单和买入订单
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Both branches restyle the two titles the same way with the roles swapped, then push the
        // new data type to every fragment.
        switch (v.getId()) {
            case R.id.order_list_buy_title:/*切换到买入订单*/
                buyTitle.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                buyTitle.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_9B9B9B));
                sellTitle.setTextColor(ContextCompat.getColor(mContext, R.color.black_444444));
                sellTitle.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_unselect_order_title_right));
                // Each page gets the new type, but only the visible one reloads now and the rest
                // are cleared. Example: with currentPosition 2, fragment 2 calls loadData and
                // fragments 0, 1, 3 and 4 call clearData.
                for (int i = 0; i < fragments.size(); i++) {
                    OrderListFragment listFragment = fragments.get(i);
                    // 1 is the buy type, the same value orderType uses for buy orders.
                    listFragment.setDataType(1);
                    if (i == currentPosition) {
                        listFragment.loadData();
                    } else {
                        listFragment.clearData();
                    }
                }
                break;
            case R.id.order_list_sell_title:/*切换到卖出订单*/
                sellTitle.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                sellTitle.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_9B9B9B));
                buyTitle.setTextColor(ContextCompat.getColor(mContext, R.color.black_444444));
                buyTitle.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_unselect_order_title_right));
                for (int i = 0; i < fragments.size(); i++) {
                    OrderListFragment listFragment = fragments.get(i);
                    // 0 is the sell type, matching orderType's meaning for sell orders.
                    listFragment.setDataType(0);
                    if (i == currentPosition) {
                        listFragment.loadData();
                    } else {
                        listFragment.clearData();
                    }
                }
                break;
            default:
                break;
        }


    }
}
