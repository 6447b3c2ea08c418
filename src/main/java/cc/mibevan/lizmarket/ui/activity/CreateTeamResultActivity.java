/*
 * Shows the screen that follows team creation and lets the user share an invitation to the new
 * team. startAction puts the team into an intent under "team", and initData reads it back and
 * fetches the network and share managers. initView wires the invite button and builds a bottom
 * share popup whose buttons all call this activity's onClick. Tapping invite first makes sure the
 * cached user info holds a user id, fetching one from the server when it is empty, and only then
 * opens the popup. The share buttons build an invitation link from the team id and that cached
 * user id and hand it to weChatManager.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMTeamBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.module.AppEnvironmentControler;
import cc.mibevan.lizmarket.module.WeChatManager;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.utils.PopupWindowUtil;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;
import cc.mibevan.lizmarket.utils.ViewUtil;

import okhttp3.Request;

public class CreateTeamResultActivity extends BaseToolbarActivity implements View.OnClickListener {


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

    /**
     * Set from the "team" extra in initData and left null when there is no intent; both share
     * cases read its id, name and announcement.
     */
    private LMTeamBean team;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_team_create_result;
    }

    @Override
    protected void initView() {
        findViewById(R.id.team_invite_btn).setOnClickListener(this);
        initSharePopup();
    }

    /**
     * Built once by initSharePopup and reused on every invite tap; the view also serves as the
     * anchor passed to showAtLocation.
     */
    private View sharePopupView;
    private PopupWindow sharePopup;

    /**
     * Inflates the share layout with no parent and wraps it in a full-width, content-height popup;
     * all four buttons report to this activity's onClick, so the popup's behaviour lives in the
     * switch below.
     */
    private void initSharePopup(){
        sharePopupView = LayoutInflater.from(mContext).inflate(R.layout.pop_share_base, null);
        sharePopupView.findViewById(R.id.share_to_wechat_friends_btn).setOnClickListener(this);
        sharePopupView.findViewById(R.id.share_to_wechat_moments_btn).setOnClickListener(this);
        sharePopupView.findViewById(R.id.share_create_img_btn).setOnClickListener(this);
        sharePopupView.findViewById(R.id.share_cancel_btn).setOnClickListener(this);
        sharePopup = PopupWindowUtil.createPop(mContext, sharePopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initWindow() {
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(this, R.color.alpha_dark));
        setTitle(R.string.str_create_team);
        setTitleColor(ContextCompat.getColor(this, R.color.black_444444));
        setToolbarColor(ContextCompat.getColor(this, R.color.white));
        setNavigationButton(R.drawable.ic_detail_nav_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void doAfterInit() {

    }

    private LMNetApiManager netApiManager;
    private WeChatManager weChatManager;
    @Override
    protected void initData() {
        // Both managers come from getManager and are kept in fields for the click handlers, which
        // need them after initData has run.
        netApiManager = LMNetApiManager.getManager();
        weChatManager = WeChatManager.getManager();
        if(mIntent != null){
            team = (LMTeamBean) mIntent.getSerializableExtra("team");
        }
    }

    /**
     * Slides the popup up from the bottom of the window and dims the activity background to 0.4
     * alpha while it is shown.
     */
    private void showSharePopup(){
        sharePopup.setAnimationStyle(R.style.AnimPopBottomIn);
        sharePopup.showAtLocation(sharePopupView, Gravity.BOTTOM, 0, 0);
        ViewUtil.setBackgroundAlpha(this, 0.4f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.team_invite_btn:
                // TextUtils.isEmpty also catches null, so a missing or blank id triggers a server
                // fetch; the popup opens only once an id is cached, because every share link
                // embeds it.
                String userId = LMCacheManager.getCache().getUserInfo().getUserId();
                if(TextUtils.isEmpty(userId)){
                    netApiManager.apiGetUserId(new CommonHttpCallback<LMContentResponse<String>>() {
                        @Override
                        public void onResponse(LMContentResponse<String> response) {
                            // Only a result code of exactly "100" counts as success; a null
                            // response or any other code shows the cannot-invite toast and leaves
                            // the popup closed.
                            if(response == null || !TextUtils.equals("100", response.getResultCode())){
                                ToastUtil.showCenter(mContext, getString(R.string.str_cant_invite_to_team_now));
                                return;
                            }
                            // Caches the returned id so later invite taps skip the request and the
                            // share links can read it.
                            LMCacheManager.getCache().getUserInfo().setUserId(response.getResultContent());
                            showSharePopup();
                        }

                        @Override
                        public void onError(Request request, ApiError error, LMErrorResponse errorResponse) {
                            ToastUtil.showCenter(mContext, getString(R.string.str_cant_invite_to_team_now));
                        }
                    });
                }else{
                    showSharePopup();
                }
                break;
            // Link is the base web URL plus "teamInvitation?teamId=" plus the team id plus
            // "&userId=" plus the cached user id; team id 7 and user id "u9" give
            // <base>teamInvitation?teamId=7&userId=u9. The team name and announcement fill the
            // title and description, and null is passed in place of an image.
            case R.id.share_to_wechat_friends_btn:
                weChatManager.request(
                        weChatManager.createShareWeChatWebH5Req(
                                AppEnvironmentControler.getControler().getBaseWebViewUrl() +
                                        "teamInvitation?teamId="+ team.getId() + "&userId=" + LMCacheManager.getCache().getUserInfo().getUserId(),
                                team.getTeamName(),
                                team.getAnnouncement(),
                                null,
                                0
                        )
                );
                break;
            // Builds the same request as the friends case, except that the last argument is 1
            // instead of 0.
            case R.id.share_to_wechat_moments_btn:
                weChatManager.request(
                        weChatManager.createShareWeChatWebH5Req(
                                AppEnvironmentControler.getControler().getBaseWebViewUrl() +
                                        "teamInvitation?teamId="+ team.getId() + "&userId=" + LMCacheManager.getCache().getUserInfo().getUserId(),
                                team.getTeamName(),
                                team.getAnnouncement(),
                                null,
                                1
                        )
                );
                break;
            case R.id.share_cancel_btn:
                sharePopup.dismiss();
                break;
        }
    }

    /**
     * Goes straight to finish() without calling super; the toolbar back button also routes here.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Only builds the intent, and the caller starts it; the team travels as an extra under "team",
     * the key that initData reads with getSerializableExtra.
     */
    public static Intent startAction(Context context, LMTeamBean teamBean){
        Intent i = new Intent(context, CreateTeamResultActivity.class);
        i.putExtra("team", teamBean);
        return i;
    }
}
