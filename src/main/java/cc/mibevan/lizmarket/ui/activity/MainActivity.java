/*
 * Hosts the app's four main pages as fragments behind a bottom RadioGroup and switches between
 * them by hiding and showing instead of replacing. The page to open comes from the "page" intent
 * extra built by startAction and is stored in currentPage. onResume applies it by checking the
 * matching radio button, whose listener swaps the fragment and records the page. Back quits the
 * app only when BaseUtil.isTwiceBackExit returns true; otherwise it shows a toast asking for
 * another press.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import cc.mibevan.lizmarket.LizMarketApplication;
import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.ui.fragment.BaseFragment;
import cc.mibevan.lizmarket.ui.fragment.DiscoveryFragment;
import cc.mibevan.lizmarket.ui.fragment.HomeFragment;
import cc.mibevan.lizmarket.ui.fragment.LizStoreFragment;
import cc.mibevan.lizmarket.ui.fragment.PersonalFragment;
import cc.mibevan.lizmarket.utils.BaseUtil;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;

public class MainActivity extends BaseActivity {
    /**
     * Page codes carried in the "page" extra. PAGE_IDLE means no page was asked for and keeps the
     * current tab, falling back to home when no tab is shown yet.
     */
    public static final int PAGE_IDLE = 0;
    public static final int PAGE_HOME = 1;
    public static final int PAGE_LIZ_STORE = 2;
    public static final int PAGE_DISCOVERY = 3;
    public static final int PAGE_PERSONAL = 4;

    private int currentPage = PAGE_IDLE;
    private RadioGroup navigationGroup;
    private LMCacheManager cacheManager;

    /**
     * Fragment now shown in the content container; null until the first tab is checked.
     */
    protected BaseFragment mCurFragment = null;
    private BaseFragment homeFragment = null;
    private BaseFragment storeFragment = null;
    private BaseFragment discoveryFragment = null;
    private BaseFragment personalFragment = null;

    private boolean started = false;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initWindow() {
        StatusBarUtil.translucentStatusBar(this, true);
    }

    @Override
    protected void initData() {
        cacheManager = LMCacheManager.getCache();
        if (mIntent != null)
            currentPage = mIntent.getIntExtra("page", PAGE_IDLE);
    }

    @Override
    protected void doAfterInit() {
    }

    @Override
    public void onBackPressed() {
        if (BaseUtil.isTwiceBackExit()) {
            LizMarketApplication.getApp().quitApp(false);
        } else {
            ToastUtil.showCenter(mContext, getString(R.string.str_click_again_to_quit));
        }
    }

    @Override
    protected void initView() {
        // All four fragments are created up front, and the same instances are reused on every
        // switch.
        homeFragment = new HomeFragment();
        storeFragment = new LizStoreFragment();
        discoveryFragment = new DiscoveryFragment();
        personalFragment = new PersonalFragment();

        navigationGroup = (RadioGroup) findViewById(R.id.navigation_main);
        navigationGroup.setOnCheckedChangeListener(tabCheckListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mIntent != null)
            currentPage = mIntent.getIntExtra("page", PAGE_IDLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a page asked for through a new intent is applied here.
        // RadioGroup.check on the id that is already checked does nothing, so re-checking the
        // current tab fires no switch.
        switch (currentPage) {
            case PAGE_IDLE:
                // Idle with nothing shown yet, as on a first launch without the extra, falls back
                // to the home tab.
                if (mCurFragment == null) {
                    navigationGroup.check(R.id.navigation_tab_home);
                }
                break;
            case PAGE_HOME:
                navigationGroup.check(R.id.navigation_tab_home);
                break;
            case PAGE_LIZ_STORE:
                navigationGroup.check(R.id.navigation_tab_liz_store);
                break;
            case PAGE_DISCOVERY:
                navigationGroup.check(R.id.navigation_tab_discovery);
                break;
            case PAGE_PERSONAL:
                navigationGroup.check(R.id.navigation_tab_me);
                break;
            default:
                break;
        }
    }

    protected void switchFragment(BaseFragment targetFragment, int containerLayoutId) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Switching to the fragment already shown does nothing and commits no transaction.
        if (mCurFragment != targetFragment) {
            if (mCurFragment != null) {
                transaction.hide(mCurFragment);
            }

            // The first visit adds the fragment to the container; later visits only show it again,
            // keeping the earlier instance and its views.
            if (!targetFragment.isAdded()) {
                transaction.add(containerLayoutId, targetFragment);
            } else {
                transaction.show(targetFragment);
            }
            mCurFragment = targetFragment;
            transaction.commit();
        }
    }

    private RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Fires when a tab is checked by the user or by onResume; storing the page after the
            // switch makes the next onResume re-check the same tab, which leaves it as is.
            switch (checkedId) {
                case R.id.navigation_tab_home:
                    switchFragment(homeFragment, R.id.layout_main_content);
                    currentPage = PAGE_HOME;
                    break;
                case R.id.navigation_tab_liz_store:
                    switchFragment(storeFragment, R.id.layout_main_content);
                    currentPage = PAGE_LIZ_STORE;
                    break;
                case R.id.navigation_tab_discovery:
                    switchFragment(discoveryFragment, R.id.layout_main_content);
                    currentPage = PAGE_DISCOVERY;
                    break;
                case R.id.navigation_tab_me:
                    switchFragment(personalFragment, R.id.layout_main_content);
                    currentPage = PAGE_PERSONAL;
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Builds an intent that opens the main screen on a page code; a value other than the five
     * PAGE_ constants hits the default case in onResume and changes nothing.
     */
    public static Intent startAction(Context context, int page) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("page", page);
        return intent;
    }
}
