/*
 * Shows one team: its name, its announcement, a logo and a blurred banner from the team image, and
 * either an approval-status text or an official-options area. It also shows a horizontal member
 * preview, filled first from the passed-in team and then refreshed from the server. A single click
 * handler serves both the page and the share popup. It opens the member, income and performance
 * screens, builds chat or moments invitation links, and confirms deleting (for a leader) or
 * leaving the team. The team object is shared state: the member refresh writes its list back into
 * it, and the result of a delete or quit goes out through the listener.
 */
package cc.mibevan.lizmarket.ui.fragment;

import android.annotation.SuppressLint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMTeamBean;
import cc.mibevan.lizmarket.bean.LMTeamMemberBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.LMListResponse;
import cc.mibevan.lizmarket.module.AppEnvironmentControler;
import cc.mibevan.lizmarket.module.WeChatManager;
import cc.mibevan.lizmarket.module.data.LMConstants;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.activity.TeamLeaderIncomeActivity;
import cc.mibevan.lizmarket.ui.activity.TeamMemberActivity;
import cc.mibevan.lizmarket.ui.activity.TeamPerformanceActivity;
import cc.mibevan.lizmarket.ui.dialog.DialogBuilder;
import cc.mibevan.lizmarket.ui.widgets.CircleImageView;
import cc.mibevan.lizmarket.utils.GlideUtil;
import cc.mibevan.lizmarket.utils.PopupWindowUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;
import cc.mibevan.lizmarket.utils.ViewUtil;

import com.bumptech.glide.request.RequestOptions;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

import okhttp3.Request;

/**
 * 描述： 我的团队
 */

@SuppressLint("ValidFragment")
public class MyTeamFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Callback for the host, fired only after the server confirms a delete or quit; the fragment
     * does nothing else on success.
     */
    public interface OnMyTeamFragmentOptionListener{
        void onQuitAndDelTeam();
    }
    private OnMyTeamFragmentOptionListener optionListener;

    /**
     * Supplied by the constructor and may be null, in which case initData leaves the views
     * unfilled and most click branches return early. The member refresh replaces its member list.
     */
    private LMTeamBean team;
    private LMNetApiManager apiManager;
    private WeChatManager weChatManager;

    private ImageView backgroundImage;
    //头像
    private CircleImageView logoImage;
    //审核认证事态
    private TextView applyStatusText;
    //团队名
    private TextView nameText;
    private TextView descText;

    private TextView memberText;
    //团队成员预览
    private RecyclerView memberRecyclerView;
    private CommonAdapter adapter;
    /**
     * This is the same list object the adapter was built with, so a refresh must clear and refill
     * it in place; assigning a new list would leave the adapter showing the old one.
     */
    private List<LMTeamMemberBean> members;

    private ViewGroup officialLayout;
    private ViewGroup leaderEarningLayout;

    //分享窗口
    private PopupWindow popupWindow;
    private View popupView;

    /**
     * Takes the team to display and an optional listener, and keeps both for initData and the
     * click handlers.
     */
    public MyTeamFragment(LMTeamBean team, OnMyTeamFragmentOptionListener l) {
        this.team = team;
        this.optionListener = l;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_my_team;
    }

    @Override
    protected void initView(View contentView) {
        applyStatusText = (TextView) contentView.findViewById(R.id.my_team_apply_status_txt);
        backgroundImage = (ImageView) contentView.findViewById(R.id.my_team_background_img);
        logoImage = (CircleImageView) contentView.findViewById(R.id.my_team_logo_img);
        nameText = (TextView) contentView.findViewById(R.id.my_team_name_txt);
        descText = (TextView) contentView.findViewById(R.id.my_team_desc_txt);
        memberText = (TextView) contentView.findViewById(R.id.my_team_member);
        memberRecyclerView = (RecyclerView) contentView.findViewById(R.id.my_team_member_recycler_view);
        officialLayout = (ViewGroup) contentView.findViewById(R.id.my_team_official_layout);
        leaderEarningLayout = (ViewGroup) contentView.findViewById(R.id.my_team_leader_earning_layout);
        contentView.findViewById(R.id.my_team_member_layout).setOnClickListener(this);
        contentView.findViewById(R.id.my_team_leader_earning_txt).setOnClickListener(this);
        contentView.findViewById(R.id.my_team_performance_txt).setOnClickListener(this);
        contentView.findViewById(R.id.team_invite_btn).setOnClickListener(this);
        contentView.findViewById(R.id.my_team_delete_and_quit).setOnClickListener(this);

        // Horizontal and not reversed, so the member avatars scroll sideways as a single row.
        LinearLayoutManager recyclerLinearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        memberRecyclerView.setLayoutManager(recyclerLinearLayoutManager);

        // The popup is built once here and is later only shown or dismissed. Its buttons route to
        // this class's onClick together with the page buttons.
        initPopup();
    }

    private void initPopup() {
        popupView = LayoutInflater.from(mContext).inflate(R.layout.pop_share_base, null);
        popupView.findViewById(R.id.share_to_wechat_friends_btn).setOnClickListener(this);
        popupView.findViewById(R.id.share_to_wechat_moments_btn).setOnClickListener(this);
        popupView.findViewById(R.id.share_create_img_btn).setOnClickListener(this);
        popupView.findViewById(R.id.share_cancel_btn).setOnClickListener(this);
        //创建弹窗
        popupWindow = PopupWindowUtil.createPop(mContext, popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initData() {
        // The managers are fetched before the null check on team, so the click handlers can use
        // apiManager and weChatManager even when no team was given.
        apiManager = LMNetApiManager.getManager();
        weChatManager = WeChatManager.getManager();
        if(null != team){
            nameText.setText(team.getTeamName());
            descText.setText(team.getAnnouncement());
            // Images are requested only for a non-empty URL; otherwise the views keep what the
            // layout gives them.
            if(!TextUtils.isEmpty(team.getImageUrl())){
                GlideUtil.load(this, team.getImageUrl(), logoImage, new RequestOptions().placeholder(R.drawable.pic_team_profile_defult) );
                GlideUtil.load(this, team.getImageUrl(), backgroundImage, new RequestOptions().placeholder(R.drawable.pic_team_profile_defult));
                // This blurred request (radius 30) targets the same backgroundImage as the plain
                // request above and is issued last. Glide lets a newer request on a view replace
                // the earlier one, so the banner shows the blurred version.
                RequestOptions requestOptions = RequestOptions.bitmapTransform(new BlurTransformation(30));//模糊处理
                requestOptions.placeholder(R.drawable.pic_banner_default);
                GlideUtil.load(this, team.getImageUrl(), backgroundImage, requestOptions);
            }

            // Only an approved team shows the official area; any other status shows the approval
            // text instead. In that case the leader-income area is left as it is.
            if(LMConstants.TEAM_STATUS_CHECK_PASSED == team.getStatus()){
                applyStatusText.setVisibility(View.GONE);
                officialLayout.setVisibility(View.VISIBLE);
                //如果是队长才显示的选项
                leaderEarningLayout.setVisibility(LMConstants.TEAM_MEMBER_TYPE_LEADER == team.getMemberType() ? View.VISIBLE : View.GONE);
            }else{
                applyStatusText.setVisibility(View.VISIBLE);
                officialLayout.setVisibility(View.GONE);
            }

            // The preview starts from the members already held in the team object. A null list
            // becomes an empty one, so the adapter and the later clear and addAll have a list to
            // work on.
            members = team.getTeamMember();
            if(null == members){
                members = new ArrayList<>();
            }
            adapter = new CommonAdapter<LMTeamMemberBean>(mContext, R.layout.item_team_member_preview, members) {
                @Override
                protected void convert(ViewHolder holder, LMTeamMemberBean bean, int position) {
                    CircleImageView item_team_member_img = holder.getView(R.id.item_team_member_img);
                    if(!TextUtils.isEmpty(bean.getImageUrl())){
                        GlideUtil.load(mContext, bean.getImageUrl(), item_team_member_img, new RequestOptions().placeholder(R.drawable.pic_default_square));
                    }
                    TextView item_team_member_leader_txt = holder.getView(R.id.item_team_member_leader_txt);
                    // INVISIBLE, not GONE, keeps every item the same size whether or not it shows
                    // the leader mark.
                    item_team_member_leader_txt.setVisibility(LMConstants.TEAM_MEMBER_TYPE_LEADER == bean.getIdentity() ? View.VISIBLE :View.INVISIBLE);
                }
            };
            memberRecyclerView.setAdapter(adapter);

            //进行接口调用
            apiManager.apiGetTeamMember(team.getId(), new CommonHttpCallback<LMListResponse<LMTeamMemberBean>>() {
                // Failures are ignored, so the preview keeps the members taken from the team
                // object.
                @Override
                public void onError(Request request, ApiError apiError, LMErrorResponse errorResponse) {
                }

                @Override
                public void onResponse(LMListResponse<LMTeamMemberBean> response) {
                    // Only result code "100" with non-null content counts as success; any other
                    // reply leaves the preview unchanged.
                    if(null != response && TextUtils.equals("100", response.getResultCode())) {
                        if(null != response.getResultContent()){
                            // The list is refilled in place for the adapter and then stored back
                            // into team, so a later tap on the member area passes the fresh list
                            // to TeamMemberActivity.
                            members.clear();
                            members.addAll(response.getResultContent());
                            adapter.notifyDataSetChanged();
                            team.setTeamMember(members);
                        }
                    }
                }
            });
        }
    }

    private void showSharePopup(){
        // The animation style is set before showAtLocation so it applies to this showing. The
        // popup is anchored at the bottom, and ViewUtil.setBackgroundAlpha is then called with
        // 0.4.
        popupWindow.setAnimationStyle(R.style.AnimPopBottomIn);
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM,0,0);
        ViewUtil.setBackgroundAlpha(mActivity, 0.4F);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for both the page buttons and the popup buttons. Branches that
        // need the team break out of the switch when team is null.
        switch (v.getId()) {
            case R.id.my_team_member_layout:
                if(null == team) break;
                startActivity(TeamMemberActivity.startAction(mContext, team.getTeamMember()));
                break;
            case R.id.my_team_leader_earning_txt:
                startActivity(TeamLeaderIncomeActivity.startAction(mContext, team));
                break;
            case R.id.my_team_performance_txt:
                if(null == team) break;
                startActivity(TeamPerformanceActivity.startAction(mContext, team.getId()));
                break;
            case R.id.team_invite_btn:
                // The invitation link carries the user id, so the popup appears only once an id is
                // known. If the cache holds one, it appears straight away. Otherwise it appears
                // after apiGetUserId returns "100" and the id has been written into the cache. On
                // an error or any other reply, a toast says inviting is not possible now.
                String userId = LMCacheManager.getCache().getUserInfo().getUserId();
                if(TextUtils.isEmpty(userId)){
                    apiManager.apiGetUserId(new CommonHttpCallback<LMContentResponse<String>>() {
                        @Override
                        public void onError(Request request, ApiError apiError, LMErrorResponse errorResponse) {
                            ToastUtil.showCenter(mContext, getString(R.string.str_cant_invite_to_team_now));
                        }

                        @Override
                        public void onResponse(LMContentResponse<String> response) {
                            if(null != response && TextUtils.equals("100", response.getResultCode())) {
                                LMCacheManager.getCache().getUserInfo().setUserId(response.getResultContent());
                                showSharePopup();
                            }else{
                                ToastUtil.showCenter(mContext, getString(R.string.str_cant_invite_to_team_now));
                            }
                        }
                    });
                }else{
                    showSharePopup();
                }
                break;
            case R.id.share_to_wechat_friends_btn:
                //分享给微信好友
                if(null == team) break;
                // The link is the environment's base web URL plus teamInvitation, with teamId and
                // the cached userId as query parameters. For example, teamId 7 and userId abc give
                // ...teamInvitation?teamId=7&userId=abc. The team name and announcement are passed
                // as the next two arguments, and WXSceneSession targets a chat.
                weChatManager.request(weChatManager.createShareWeChatWebH5Req(
                        AppEnvironmentControler.getControler().getBaseWebViewUrl() +
                                "teamInvitation?teamId=" + team.getId() + "&userId=" + LMCacheManager.getCache().getUserInfo().getUserId(),
                        team.getTeamName(),
                        team.getAnnouncement(),
                        null,
                        SendMessageToWX.Req.WXSceneSession));
                break;
            case R.id.share_to_wechat_moments_btn:
                //分享给微信朋友圈
                if(null == team) break;
                // Uses the same link and texts as the chat share; only the scene differs, with
                // WXSceneTimeline targeting moments.
                weChatManager.request(weChatManager.createShareWeChatWebH5Req(
                        AppEnvironmentControler.getControler().getBaseWebViewUrl() +
                                "teamInvitation?teamId=" + team.getId() + "&userId=" + LMCacheManager.getCache().getUserInfo().getUserId(),
                        team.getTeamName(),
                        team.getAnnouncement(),
                        null,
                        SendMessageToWX.Req.WXSceneTimeline));
                break;
            case R.id.share_cancel_btn:
                // Closes the popup without sharing. The share branches above leave the popup open.
                popupWindow.dismiss();
                break;
            case R.id.my_team_delete_and_quit://删除团队或者退出团队
                if(null == team) break;
                // A leader is asked to confirm deleting the team, and anyone else to confirm
                // leaving it. The dialog title is empty, the cancel button has no listener, and
                // only the confirm button runs deleteOrQuitTeam.
                DialogBuilder.createConfirmDialog(
                        mContext,
                        "",
                        team.getMemberType() == LMConstants.TEAM_MEMBER_TYPE_LEADER ? getString(R.string.str_is_del_team) : getString(R.string.str_is_quit_team),
                        getString(R.string.str_cancel),
                        getString(R.string.str_sure),
                        null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteOrQuitTeam();
                            }
                        }).show();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the activity's progress indicator, then calls either the delete API with the team id
     * (for a leader) or the quit API, which takes no team id (for anyone else). Every callback
     * path first hides the progress indicator and then shows a success or failure toast. Only a
     * "100" result notifies the listener, and its null check lets the fragment run without a host
     * callback.
     */
    private void deleteOrQuitTeam(){
        mActivity.showProgress();
        if(team.getMemberType() == LMConstants.TEAM_MEMBER_TYPE_LEADER){
            apiManager.apiTeamLeaderDelTeam(team.getId(), new CommonHttpCallback<LMContentResponse<String>>() {
                @Override
                public void onError(Request request, ApiError apiError, LMErrorResponse errorResponse) {
                    mActivity.dismissProgress();
                    ToastUtil.showCenter(mContext, getString(R.string.str_team_del_failed));
                }

                @Override
                public void onResponse(LMContentResponse<String> response) {
                    mActivity.dismissProgress();
                    if(null != response && TextUtils.equals("100", response.getResultCode())) {
                        ToastUtil.showCenter(mContext, getString(R.string.str_team_del_success));
                        if(null != optionListener)
                            optionListener.onQuitAndDelTeam();
                    }else{
                        ToastUtil.showCenter(mContext, getString(R.string.str_team_del_failed));
                    }
                }
            });
        }else{//团队成员的退出
            apiManager.apiTeamMemberQuitTeam(new CommonHttpCallback<LMContentResponse<String>>() {
                @Override
                public void onError(Request request, ApiError apiError, LMErrorResponse errorResponse) {
                    mActivity.dismissProgress();
                    ToastUtil.showCenter(mContext, getString(R.string.str_team_quit_failed));
                }

                @Override
                public void onResponse(LMContentResponse<String> response) {
                    mActivity.dismissProgress();
                    if(null != response && TextUtils.equals("100", response.getResultCode())) {
                        ToastUtil.showCenter(mContext, getString(R.string.str_team_quit_success));
                        if(null != optionListener)
                            optionListener.onQuitAndDelTeam();
                    }else{
                        ToastUtil.showCenter(mContext, getString(R.string.str_team_quit_failed));
                    }
                }
            });
        }
    }
}
