/*
 * Hosts the customer list screen. initWindow styles the status bar and toolbar and adds a back
 * button, and initView adds a CustomerAddressListFragment, created with the customer-manage
 * entrance type, into the content layout. All list behaviour lives in that fragment; initData and
 * doAfterInit do nothing here.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.ui.fragment.CustomerAddressListFragment;
import cc.mibevan.lizmarket.utils.StatusBarUtil;

public class CustomerManageActivity extends BaseToolbarActivity {
    private CustomerAddressListFragment addressListFragment;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_customer_manage;
    }

    @Override
    protected void initWindow() {
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(this, R.color.alpha_dark));
        setTitle(R.string.title_my_customer);
        setTitleColor(ContextCompat.getColor(this, R.color.black_444444));
        setToolbarColor(ContextCompat.getColor(this, R.color.white));
        setNavigationButton(R.drawable.ic_detail_nav_back_black);
    }

    @Override
    protected void initView() {
        // The fragment is added into customer_manage_content_layout.
        addressListFragment = new CustomerAddressListFragment(this,CustomerAddressListFragment.ENTRANCE_TYPE_CUSTOMER_MANAGE);
        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // commit schedules the transaction rather than running it at once, so the fragment's views
        // exist only after the framework carries it out.
        fragmentTransaction.add(R.id.customer_manage_content_layout, addressListFragment).commit();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void doAfterInit() {

    }

    /**
     * These overrides return the ids of the toolbar, its title and its navigation view in this
     * screen's layout.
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
}
