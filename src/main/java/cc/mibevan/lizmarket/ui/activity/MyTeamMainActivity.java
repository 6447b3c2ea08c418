/*
 * Chooses which team screen to show. It plays a loading animation, asks the server for a team list
 * through apiCheckTeam, then adds MyTeamFragment for the first team, or CreateTeamFragment when
 * the list is empty, into the content layout. The animation starts in doAfterInit and stops in
 * both request callbacks, and a failed request hides both the loading image and the content. The
 * fragments report back through two listener interfaces: onFinish closes this screen and
 * optionally opens another, and onQuitAndDelTeam only closes it.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMTeamBean;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.LMListResponse;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.fragment.BaseFragment;
import cc.mibevan.lizmarket.ui.fragment.CreateTeamFragment;
import cc.mibevan.lizmarket.ui.fragment.MyTeamFragment;
import cc.mibevan.lizmarket.utils.StatusBarUtil;

import okhttp3.Request;

public class MyTeamMainActivity extends BaseToolbarActivity implements BaseFragment.OnBaseFragmentListener, MyTeamFragment.OnMyTeamFragmentOptionListener{

    private AnimationDrawable loadingAnim;
    private ImageView loadingImage;
    private ViewGroup contentLayout;
    private LMNetApiManager netApiManager;
    private LMTeamBean team;
    private MyTeamFragment myTeamFragment;
    private CreateTeamFragment createTeamFragment;
    private FragmentManager fragmentManager;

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
    protected int getContentViewId() {
        return R.layout.activity_my_team_main;
    }

    @Override
    protected void initView() {
        // The animation drawable is kept in a field so doAfterInit can start it and the request
        // callbacks can stop it.
        loadingAnim = (AnimationDrawable) ContextCompat.getDrawable(this,R.drawable.anim_loading_screen_center);
        contentLayout = (ViewGroup) findViewById(R.id.my_team_main_content);
        loadingImage = (ImageView) findViewById(R.id.content_default_loading_img);
        loadingImage.setImageDrawable(loadingAnim);
    }

    @Override
    protected void initWindow() {
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(this,R.color.alpha_dark));
        setTitleColor(ContextCompat.getColor(this,R.color.black_444444));
        setToolbarColor(ContextCompat.getColor(this,R.color.white));
        setNavigationButton(R.drawable.ic_detail_nav_back_black);
        setTitle(R.string.str_my_team);
    }

    @Override
    protected void initData() {
        netApiManager = LMNetApiManager.getManager();
    }

    @Override
    protected void doAfterInit() {
        // The loading image stays visible while the request runs. The callbacks below swap it for
        // the content layout or hide both.
        loadingAnim.start();
        netApiManager.apiCheckTeam(new CommonHttpCallback<LMListResponse<LMTeamBean>>() {
            @Override
            public void onError(Request resquest, ApiError apiError, LMErrorResponse errorResponse) {
                handleError(resquest,apiError,errorResponse);
            }

            @Override
            public void onResponse(LMListResponse<LMTeamBean> lmTeamBeanLMListResponse) {
                handleResponse(lmTeamBeanLMListResponse);
            }

            public void handleResponse(LMListResponse<LMTeamBean> response){
                loadingAnim.stop();
                // Only result code "100" counts as success. The loading image is then replaced by
                // the content layout before a fragment is chosen.
                if(response != null && TextUtils.equals("100",response.getResultCode())){
                    loadingImage.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    // A null or empty list leads to the create-team fragment. Otherwise only the
                    // first team is shown; for example, a list of two teams shows the first one.
                    if(response.getResultContent() != null && !response.getResultContent().isEmpty()) {
                        team = response.getResultContent().get(0);
                        setTitle(team.getTeamName());
                        myTeamFragment = new MyTeamFragment(team, MyTeamMainActivity.this);
                        myTeamFragment.setListener(MyTeamMainActivity.this);
                        fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.add(R.id.my_team_main_content, myTeamFragment).commit();
                    }else {
                        // With no team, the title switches to the create-team text. This activity
                        // becomes the create fragment's listener, so that fragment can end the
                        // screen through onFinish.
                        setTitle(R.string.str_create_team);
                        fragmentManager = getSupportFragmentManager();
                        createTeamFragment = new CreateTeamFragment();
                        createTeamFragment.setListener(MyTeamMainActivity.this);
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.add(R.id.my_team_main_content,createTeamFragment).commit();
                    }

                }else {
                    // After the shared handler reports the error, both the loading image and the
                    // content are hidden, leaving the screen blank under the toolbar.
                    netApiManager.handleApiResponseError(mContext,response);
                    loadingImage.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                }
            }

            public void handleError(Request resquest, ApiError apiError, LMErrorResponse errorResponse){
                // A transport or API error ends the same way as a failed result code.
                loadingAnim.stop();
                loadingImage.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                netApiManager.handleApiError(mContext,apiError,errorResponse);
            }

        });
    }

    @Override
    public void onFinish(Intent newIntent) {
        // finish only schedules the close, so the new intent can still be started from this
        // activity afterwards. A null intent just closes the screen.
        finish();
        if(newIntent != null){
            startActivity(newIntent);
        }
    }

    @Override
    public void onQuitAndDelTeam() {
        // Reached through MyTeamFragment's option listener, and only closes the screen.
        finish();
    }
}
