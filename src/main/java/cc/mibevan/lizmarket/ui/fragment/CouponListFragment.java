/*
 * Stores the coupon type given to its constructor and inflates fragment_order_list; initView and
 * initData do no work, so the screen shows only that layout.
 */
package cc.mibevan.lizmarket.ui.fragment;

import android.annotation.SuppressLint;
import android.view.View;

import cc.mibevan.lizmarket.R;

@SuppressLint("ValidFragment")
public class CouponListFragment  extends BaseFragment  {
    private int couponType;
    public CouponListFragment(int type) {
        couponType = type;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_order_list;
    }

    @Override
    protected void initView(View contentView) {

    }

    @Override
    protected void initData() {

    }
}
