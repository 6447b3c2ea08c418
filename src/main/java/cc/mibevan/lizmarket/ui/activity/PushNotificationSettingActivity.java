/*
 * Static settings screen: it shows its layout under a white toolbar titled for push notification
 * settings, tints the status bar dark and adds a back arrow that closes the screen. The window,
 * data and after-init hooks do nothing.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.support.v4.content.ContextCompat;
import android.view.View;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.utils.StatusBarUtil;

public class PushNotificationSettingActivity extends BaseToolbarActivity {
    @Override
    protected int getContentViewId() {
        return R.layout.activity_push_notification_setting;
    }

    @Override
    protected void initView() {
        setTitle(R.string.push_notification_setting);
        setTitleColor(ContextCompat.getColor(mContext, R.color.black_444444));
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(mContext, R.color.alpha_dark));
        setToolbarColor(getResources().getColor(R.color.white));
        // The listener only calls finish(), so the back arrow closes this screen and returns no
        // result.
        setNavigationButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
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


    /**
     * Supplies the ids of the toolbar view, its title view and its navigation view; they must
     * match ids declared in the layout.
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
