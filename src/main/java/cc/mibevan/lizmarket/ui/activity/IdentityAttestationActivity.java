/*
 * Identity-authentication screen that only inflates its layout and styles the toolbar. All title,
 * color, status-bar and back-button setup happens in initView, while initWindow, initData and
 * doAfterInit are left empty.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.support.v4.content.ContextCompat;
import android.view.View;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.utils.StatusBarUtil;

/**
 *  身份认证
 */

public class IdentityAttestationActivity extends BaseToolbarActivity {

    @Override
    protected int getContentViewId() {
        return R.layout.activity_identity_attestation;
    }

    @Override
    protected void initWindow() {

    }

    @Override
    protected void initView() {
        // Title, colors and the status bar are set here because initWindow does nothing for this
        // screen.
        setTitle(R.string.str_identity_authentication);
        setTitleColor(ContextCompat.getColor(mContext, R.color.black_444444));
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(mContext, R.color.alpha_dark));
        setToolbarColor(getResources().getColor(R.color.white));
        // The navigation button gets its own listener that closes this activity, and it uses the
        // icon_back drawable.
        setNavigationButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IdentityAttestationActivity.this.finish();            }
        });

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
