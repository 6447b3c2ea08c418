/*
 * Shows an order's tracking info, one LogisticsInfoFragment per express package, in a ViewPager
 * with tabs. The order comes either as a serialized LMOrderDetailBean extra or is fetched by
 * purchaseInsId and orderId, and the two startAction factories build these two kinds of intent.
 * doAfterInit picks the path: with a bean it builds the pages at once, otherwise it loads the
 * order detail behind a progress indicator and builds the pages on a "100" result. With neither a
 * bean nor both ids, it finishes. setupViewPager needs orderDetail set and the views from initView
 * found.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMOrderDetailBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.adapter.FragmentAdapter;
import cc.mibevan.lizmarket.ui.fragment.LogisticsInfoFragment;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class LogisticsInfoActivity extends BaseToolbarActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private List<Fragment> fragments;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Set from the intent or from the order detail reply; setupViewPager reads its express group
     * list.
     */
    private LMOrderDetailBean orderDetail;

    private LMNetApiManager netApiManager;

    private String purchaseInsId;
    private String orderId;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_logistics_info;
    }

    @Override
    protected void initView() {
        tabLayout = (TabLayout) findViewById(R.id.logistics_TabLayout);
        viewPager = (ViewPager) findViewById(R.id.logistics_viewpager);
    }

    @Override
    protected void initWindow() {
        setTitle(R.string.title_logistics_info);
        setTitleColor(ContextCompat.getColor(mContext, R.color.black_444444));
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(mContext, R.color.alpha_dark));
        setToolbarColor(ContextCompat.getColor(mContext, R.color.white));
        setNavigationButton(R.drawable.icon_back);
    }

    @Override
    protected void initData() {
        netApiManager = LMNetApiManager.getManager();

        // Extras are read only when mIntent exists; a missing key leaves its field null, which
        // doAfterInit checks.
        if (mIntent != null) {
            orderDetail = (LMOrderDetailBean) mIntent.getSerializableExtra("order_detail");
            purchaseInsId = mIntent.getStringExtra("purchaseInsId");
            orderId = mIntent.getStringExtra("orderId");
        }
    }

    /**
     * Builds one tab title and one fragment per express group, in list order. Each title is the
     * package string plus a 1-based index, so three groups give titles ending in 1, 2 and 3.
     */
    private void setupViewPager() {
        List<LMOrderDetailBean.ExpressGroupInfosBean> packageList = orderDetail.getExpressGroupInfos();
        String packageStr = getString(R.string.str_package);
        ArrayList<String> titleList = new ArrayList<>();
        fragments = new ArrayList<>();
        int len = packageList.size();
        for (int i = 0; i < len; i++) {
            LMOrderDetailBean.ExpressGroupInfosBean infoBean = packageList.get(i);
            titleList.add(packageStr + String.valueOf(i + 1));
            fragments.add(new LogisticsInfoFragment().setExpressGroupInfo(infoBean));
        }

        tabLayout.setupWithViewPager(viewPager);
        pagerAdapter = new FragmentAdapter<>(getSupportFragmentManager(), fragments, titleList);
        viewPager.setAdapter(pagerAdapter);

        // With one package or none there is nothing to switch between, so the tab strip is hidden;
        // two or more packages show it.
        tabLayout.setVisibility(fragments.size() > 1 ? View.VISIBLE : View.GONE);

        //设置TabMode
        if (fragments.size() >= 5) {
            // From five packages up, the tabs scroll instead of squeezing into the width, and the
            // layout gets a minimum width of 72dp converted to pixels.
            tabLayout.setMinimumWidth(ViewUtil.dp2px(mContext, 72.0F));
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
    }

    @Override
    protected void doAfterInit() {
        // Without a bean in the intent, the detail is fetched only when both ids are non-empty;
        // otherwise nothing can be shown and the screen closes.
        if (orderDetail == null) {
            if (!TextUtils.isEmpty(purchaseInsId) && !TextUtils.isEmpty(orderId)) {
                showProgress();
                netApiManager.apiGetOrderDetail(purchaseInsId, orderId, new CommonHttpCallback() {
                    @Override
                    public void onError(Request request, ApiError e, Object o) {
                        handleError(request, e, (LMErrorResponse) o);
                    }

                    @Override
                    public void onResponse(Object o) {
                        handleContentResponse((LMContentResponse) o);
                    }

                    public void handleContentResponse(LMContentResponse<LMOrderDetailBean> response) {
                        // Progress is dismissed before the result is checked, so it goes away on
                        // both success and failure.
                        dismissProgress();
                        // Only result code "100" counts as success; any other reply, or a null
                        // one, goes to handleApiResponseError and no pages are built.
                        if (response != null && TextUtils.equals("100", response.getResultCode())) {
                            orderDetail = response.getResultContent();
                            setupViewPager();
                        } else {
                            netApiManager.handleApiResponseError(mContext, response);
                        }
                    }

                    public void handleError(Request request, ApiError error, LMErrorResponse response) {
                        dismissProgress();
                        netApiManager.handleApiError(mContext, error, response);
                    }
                });
            } else {
                finish();
            }
        } else {
            setupViewPager();
        }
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
     * Intent for a caller that already holds the order detail; the bean travels as a serializable
     * extra under "order_detail".
     */
    public static Intent startAction(Context context, LMOrderDetailBean orderDetailBean) {
        Intent intent = new Intent(context, LogisticsInfoActivity.class);
        intent.putExtra("order_detail", orderDetailBean);
        return intent;
    }

    /**
     * Intent that makes the screen fetch the order detail itself; both ids must be non-empty, or
     * the activity finishes right away.
     */
    public static Intent startAction(Context context, String purchaseInsId, String orderId) {
        Intent intent = new Intent(context, LogisticsInfoActivity.class);
        intent.putExtra("purchaseInsId", purchaseInsId);
        intent.putExtra("orderId", orderId);
        return intent;
    }

}
