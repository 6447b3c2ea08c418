/*
 * Shows three local guide images in a swipeable banner with indicator dots. Tapping the enter view
 * records the app's version name in the profile cache and replaces this screen with MainActivity.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Intent;
import android.view.View;

import cc.mibevan.lizmarket.BuildConfig;
import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.ui.view.LocalImageHolderView;
import cc.mibevan.lizmarket.utils.StatusBarUtil;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;

import java.util.Arrays;

/**
 * 新手引导界面: shown once for each new version, then it stores that version so later launches
 * skip it, and goes on to the main screen.
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {
    private ConvenientBanner guideBanner;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initWindow() {
        StatusBarUtil.translucentStatusBar(this, true);
    }

    @Override
    protected void initView() {
        guideBanner = (ConvenientBanner) findViewById(R.id.guide_banner);
        findViewById(R.id.guide_enter_txt).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Each page is a drawable resource id drawn by LocalImageHolderView, and the list order is
        // the page order. Nothing here starts automatic turning, so pages change only when the
        // user swipes.
        guideBanner.setPages(new CBViewHolderCreator() {
            @Override
            public Object createHolder() {
                return new LocalImageHolderView();
            }
        }, Arrays.asList(R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3))
                .setPointViewVisible(true)
                .setPageIndicator(new int[]{R.drawable.shape_indicator_default_normal, R.drawable.shape_indicator_default_selected})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setManualPageable(true);
    }

    @Override
    protected void doAfterInit() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.guide_enter_txt) {
            // The version is saved only on this tap, so leaving the guide by any other way stores
            // nothing.
            LMCacheManager.getCache().getProfileCache().setLastShowGuidePageVersion(BuildConfig.VERSION_NAME);
            startActivity(new Intent(mContext, MainActivity.class));
            // Called right after startActivity so the 1200 ms fades apply to this switch.
            overridePendingTransition(R.anim.fade_in_1200ms, R.anim.fade_out_1200ms);
            // Removes the guide from the back stack, so back from MainActivity does not return
            // here.
            finish();
        }
    }
}
