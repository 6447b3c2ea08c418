/*
 * Hosts one ApplySalesReturnListFragment for a single order. startAction builds the Intent with
 * orderId, purchaseInsId and orderType. initView reads these back from mIntent, with orderType
 * defaulting to 0, builds the fragment from them and adds it to the root_id container.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.ui.fragment.ApplySalesReturnListFragment;
import cc.mibevan.lizmarket.utils.StatusBarUtil;

/**
 * 售后管理列表-单个订单
 * */
public class SingleApplySalesReturnListActivity extends BaseToolbarActivity {

    /**
     * These hold the Intent extras; they stay null or 0 when mIntent is null, and the fragment is
     * still created with those values.
     */
    String orderId;
    String purchaseInsId;
    int orderType;

    private FragmentManager fragmentManager;
    private ApplySalesReturnListFragment salesReturnFragment;
    private Fragment currentFragment = null;
    @Override
    protected int getContentViewId() {
        return R.layout.single_activity_after_sale_list;
    }

    @Override
    protected void initWindow() {

    }

    @Override
    protected void initData() {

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

        if (null != mIntent) {
            orderId = mIntent.getStringExtra("orderId");
            purchaseInsId = mIntent.getStringExtra("purchaseInsId");
            orderType = mIntent.getIntExtra("orderType", 0);
        }

        fragmentManager = getSupportFragmentManager();
        // The fragment receives its values through constructor arguments, not a Bundle.
        // commitAllowingStateLoss does not throw if the activity state has already been saved.
        salesReturnFragment = new ApplySalesReturnListFragment(mContext, orderId, purchaseInsId, orderType);
        currentFragment = salesReturnFragment;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.root_id, salesReturnFragment).commitAllowingStateLoss();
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
     * Returns the Intent without starting it, so the caller must call startActivity. The extra
     * keys must match the ones initView reads.
     */
    public static Intent startAction(Context mContext, String orderId, String purchaseInsId, int orderType){
        Intent it = new Intent(mContext, SingleApplySalesReturnListActivity.class);
        it.putExtra("orderId", orderId);
        it.putExtra("purchaseInsId", purchaseInsId);
        it.putExtra("orderType", orderType);
        return it;
    }
}
