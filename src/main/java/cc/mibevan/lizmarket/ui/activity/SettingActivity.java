/*
 * Settings screen with address, push notification, feedback, environment and logout entries;
 * onClick opens another screen or dialog for each. The environment row appears only when the
 * profile flag set by SearchActivity's debug keyword is on. The logout row appears only while a
 * login token exists. initData fills the environment name and the logout visibility into views
 * found in initView, so initView has to have run first.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.mibevan.lizmarket.BuildConfig;
import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.module.AppEnvironmentControler;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.ui.dialog.DialogBuilder;
import cc.mibevan.lizmarket.ui.fragment.AddressListFragment;
import cc.mibevan.lizmarket.utils.StatusBarUtil;

/**
 * 系统设置
 */

public class SettingActivity extends BaseToolbarActivity implements View.OnClickListener {

    private ViewGroup changeEnvironmentLayout;
    private ViewGroup logOutLayout;
    private TextView versionText;
    private TextView environmentText;

    /**
     * Singletons fetched in initData and kept for reuse; they are null until initData runs.
     */
    private AppEnvironmentControler environmentControler;
    private LMCacheManager cacheManager;
    private LMNetApiManager netApiManager;


    @Override
    protected int getContentViewId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initWindow() {
        setTitle(R.string.title_setting);
        setTitleColor(ContextCompat.getColor(mContext, R.color.black_444444));
        StatusBarUtil.statusBarColor(SettingActivity.this, ContextCompat.getColor(mContext, R.color.alpha_dark));
        setToolbarColor(getResources().getColor(R.color.white));
        setNavigationButton(R.drawable.icon_back);
    }

    @Override
    protected void initData() {
        netApiManager = LMNetApiManager.getManager();
        cacheManager = LMCacheManager.getCache();
        environmentControler = AppEnvironmentControler.getControler();

        // Shows the current environment as its enum constant name.
        environmentText.setText(environmentControler.getEnvironment().name());

        // Logout is offered only while a token is stored; without one the row is hidden.
        logOutLayout.setVisibility(cacheManager.getUserInfo().isTokenExistent() ?
                View.VISIBLE : View.GONE);
    }

    @Override
    protected void doAfterInit() {

    }

    @Override
    protected void initView() {
        changeEnvironmentLayout = (ViewGroup) findViewById(R.id.setting_change_environment_layout);

        // The flag is read from the persisted profile each time this screen is built, so the row
        // stays hidden unless the debug keyword has set it.
        boolean isShowEnvironmentSetting = LMCacheManager.getCache().getProfileCache().getEnvironmentSelectable();
        changeEnvironmentLayout.setVisibility(isShowEnvironmentSetting ?
                View.VISIBLE : View.GONE);

        logOutLayout =  (ViewGroup) findViewById(R.id.setting_log_out_layout);

        versionText = (TextView) findViewById(R.id.setting_current_version_txt);
        // Shows the build's version name with a "Ver " prefix.
        versionText.setText(String.format("Ver %s", BuildConfig.VERSION_NAME));
        environmentText = (TextView) findViewById(R.id.setting_current_environment_txt);


        findViewById(R.id.setting_my_address_layout).setOnClickListener(SettingActivity.this);
        findViewById(R.id.setting_push_notification_layout).setOnClickListener(SettingActivity.this);
        findViewById(R.id.setting_feedback_layout).setOnClickListener(SettingActivity.this);
        findViewById(R.id.setting_clear_cache_layout).setOnClickListener(SettingActivity.this);
        findViewById(R.id.setting_check_update_layout).setOnClickListener(SettingActivity.this);
        findViewById(R.id.setting_about_us_layout).setOnClickListener(SettingActivity.this);
        changeEnvironmentLayout.setOnClickListener(SettingActivity.this);
        logOutLayout.setOnClickListener(SettingActivity.this);

    }

    @Override
    protected void onRequestPermissionResult(int requestCode, @NonNull String permission, boolean isGrant) {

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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_my_address_layout:
                Intent it = new Intent(mContext, MyAddressListActivity.class);
                // Passes AddressListFragment.ONESELF_TYPE under the type extra to the address list
                // screen.
                it.putExtra("type", AddressListFragment.ONESELF_TYPE);
                startActivity(it);
                break;
            case R.id.setting_push_notification_layout:
                startActivity(new Intent(mContext, PushNotificationSettingActivity.class));
                break;
            case R.id.setting_feedback_layout:
                startActivity(new Intent(mContext, FeedbackActivity.class));
                break;
            case R.id.setting_change_environment_layout:
                DialogBuilder.showEnvironmentDialog(mContext);
                break;
            case R.id.setting_log_out_layout:
                // Here the labels run cancel then confirm, so the cancel slot gets null and the
                // logout listener takes the second slot. Confirming clears the stored login data,
                // opens login with a null argument and closes settings.
                DialogBuilder.createConfirmDialog(mContext,
                        "", getString(R.string.str_is_logout),
                        getString(R.string.str_cancel), getString(R.string.str_sure),
                        null, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                LMCacheManager.getCache().getUserInfo().doLogoutClear();
                                startActivity(LoginActivity.startAction(mContext, null));
                                finish();
                            }
                        }).show();
                break;
            default:
                break;
        }
    }
}
