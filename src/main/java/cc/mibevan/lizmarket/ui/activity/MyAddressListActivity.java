/*
 * Hosts a single AddressListFragment in a container view and sets up the toolbar. It passes two
 * intent values into the fragment: the "type" extra via setType, and the address type via the
 * mCuttentType field, which also switches the title for customers. Activity results are forwarded
 * to the fragment. After recreation, a fragment the manager already holds is reused rather than
 * added again.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.ui.fragment.AddressListFragment;
import cc.mibevan.lizmarket.utils.StatusBarUtil;

public class MyAddressListActivity extends BaseToolbarActivity {

    private FragmentManager fragmentManager;
    private AddressListFragment addressListFragment;
    public int mCurrentType;
    public static final int JUMP_ADDRESS = 1001;
    private int intentType;
    @Override
    protected int getContentViewId() {
        return R.layout.activity_my_address_list;
    }

    @Override
    protected void initView() {
        fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager may already hold the fragment in this container.
        // Reusing it keeps a second copy from being stacked on top.
        Fragment existing = fragmentManager.findFragmentById(R.id.my_address_list_activity_content_layout);
        boolean restored = existing instanceof AddressListFragment;
        addressListFragment = restored ? (AddressListFragment) existing : new AddressListFragment(mContext);
        // The "type" extra, default 0, is separate from the KEY_ADDRESS_TYPE value read in
        // initData; both are handed to the fragment.
        intentType = this.mIntent.getIntExtra("type",0);
        addressListFragment.setType(intentType);
        if (!restored) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.my_address_list_activity_content_layout, addressListFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Results for requests started through this activity are passed on to the fragment as well.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        addressListFragment.onActivityResult(requestCode, resultCode,data);
    }

    @Override
    protected void initWindow() {
        setTitle(R.string.title_my_address);
        setTitleColor(ContextCompat.getColor(mContext,R.color.black_444444));
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(mContext,R.color.alpha_dark));
        setToolbarColor(getResources().getColor(R.color.white));
        setNavigationButton(R.drawable.icon_back);
    }

    @Override
    protected void initData() {
      if (mIntent != null) {
        // The type is copied into the fragment's field, and CUSTOMER_TYPE switches the title to
        // the customer address list.
        mCurrentType = mIntent.getIntExtra(MyAddressActivity.KEY_ADDRESS_TYPE, 0);
        addressListFragment.mCuttentType = mCurrentType;
        if(mCurrentType == MyAddressActivity.CUSTOMER_TYPE){
          setTitle(R.string.str_customer_address);
        }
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

}
