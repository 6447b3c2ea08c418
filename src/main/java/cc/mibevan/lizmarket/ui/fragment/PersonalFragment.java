/*
 * Shows the signed-in user's profile header, order-status badges and shortcut entries, and routes
 * each tap to another screen. initView binds views, listeners and four badge controllers, and
 * initData fetches the user-info cache and network manager that later steps rely on. On every
 * resume a stored token decides the layout: with one, the cached preview is drawn at once and a
 * fresh personal page is requested, and showPersonalPreview redraws the header, updates the badges
 * and writes the result back to the cache. Without one, the login entry shows and all badges are
 * dismissed.
 */
package cc.mibevan.lizmarket.ui.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMPersonalPreviewBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.module.AppEnvironmentControler;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.data.cache.UserInfoCache;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.activity.ApplySalesReturnListActivity;
import cc.mibevan.lizmarket.ui.activity.FriendsInvitationRecordActivity;
import cc.mibevan.lizmarket.ui.activity.FundActivity;
import cc.mibevan.lizmarket.ui.activity.H5Activity;
import cc.mibevan.lizmarket.ui.activity.LoginActivity;
import cc.mibevan.lizmarket.ui.activity.MyTeamMainActivity;
import cc.mibevan.lizmarket.ui.activity.OrderListActivity;
import cc.mibevan.lizmarket.ui.activity.SettingActivity;
import cc.mibevan.lizmarket.ui.activity.UserInfoActivity;
import cc.mibevan.lizmarket.ui.view.CornerBadgeViewController;
import cc.mibevan.lizmarket.ui.widgets.CircleImageView;
import cc.mibevan.lizmarket.utils.GlideUtil;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;

import com.bumptech.glide.request.RequestOptions;

import okhttp3.Request;

/**
 * 我的
 */

public class PersonalFragment extends MainFragment implements View.OnClickListener {
    private CircleImageView avatarImage;
    private ImageView settingImage;
    private TextView nicknameText;
    private TextView partnerLevelText;
    private TextView loginOrRegisterText;
    private ViewGroup userInfoLayout;
    private LinearLayout fundLayout;
    /**
     * Both are assigned only in initData; onMyResume and showPersonalPreview use them without null
     * checks, so initData must have run before the first resume.
     */
    private LMNetApiManager netApiManager;
    private UserInfoCache userInfoCache;
    private TextView inviteCodeText;
    private ViewGroup inviteCodeLayout;
    private RelativeLayout unpaidIconLayout;
    private RelativeLayout undeliveredIconLayout;
    private RelativeLayout deliveredIconLayout;
    private RelativeLayout waitEvaluationIconLayout;
    /**
     * One controller per order-status icon; their counts are set only from a network response in
     * showPersonalPreview and are cleared on the logged-out path of onMyResume.
     */
    private CornerBadgeViewController<RelativeLayout> unpaidBadge;
    private CornerBadgeViewController<RelativeLayout> undeliveredBadge;
    private CornerBadgeViewController<RelativeLayout> deliveredBadge;
    private CornerBadgeViewController<RelativeLayout> waitEvaluationBadge;
    private LinearLayout myTeamLayout;
    private LinearLayout myInvitationLayout;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_personal;
    }

    @Override
    protected void initView(View contentView) {

        // The cast requires mContext to be an Activity; any other Context throws
        // ClassCastException here.
        StatusBarUtil.translucentStatusBar((Activity) mContext,true);
        avatarImage = contentView.findViewById(R.id.personal_user_avatar_img);
        settingImage = contentView.findViewById(R.id.personal_setting_img);
        userInfoLayout = contentView.findViewById(R.id.personal_user_info_layout);
        nicknameText = contentView.findViewById(R.id.personal_user_nickname_txt);
        partnerLevelText = contentView.findViewById(R.id.personal_user_partner_level_txt);
        fundLayout = contentView.findViewById(R.id.personal_fund_layout);
        loginOrRegisterText = contentView.findViewById(R.id.personal_user_login_or_regist_txt);
        inviteCodeLayout = contentView.findViewById(R.id.personal_user_invite_code_layout);
        inviteCodeText = contentView.findViewById(R.id.personal_user_invite_code_txt);
        // The copy control is never stored in a field because only its clicks matter; onClick
        // reads the code back from inviteCodeText.
        contentView.findViewById(R.id.personal_user_invite_code_copy_txt).setOnClickListener(this);
        unpaidIconLayout = contentView.findViewById(R.id.personal_order_unpaid_icon_layout);
        undeliveredIconLayout = contentView.findViewById(R.id.personal_order_undeliveried_icon_layout);
        deliveredIconLayout = contentView.findViewById(R.id.personal_order_deliveried_icon_layout);
        waitEvaluationIconLayout = contentView.findViewById(R.id.personal_order_wait_evaluation_icon_layout);
        myTeamLayout = contentView.findViewById(R.id.personal_my_team_layout);
        myInvitationLayout = contentView.findViewById(R.id.personal_my_invatation_layout);

        contentView.findViewById(R.id.personal_order_manage_txt).setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        settingImage.setOnClickListener(this);
        fundLayout.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
        loginOrRegisterText.setOnClickListener(this);
        myTeamLayout.setOnClickListener(this);
        myInvitationLayout.setOnClickListener(this);
        contentView.findViewById(R.id.personal_order_unpaid_layout).setOnClickListener(this);
        contentView.findViewById(R.id.personal_order_undeliveried_layout).setOnClickListener(this);
        contentView.findViewById(R.id.personal_order_deliveried_layout).setOnClickListener(this);
        contentView.findViewById(R.id.personal_order_wait_evaluation_layout).setOnClickListener(this);
        contentView.findViewById(R.id.personal_order_refund_layout).setOnClickListener(this);
        contentView.findViewById(R.id.personal_friends_invitation_layout).setOnClickListener(this);

        unpaidBadge = new CornerBadgeViewController<>(unpaidIconLayout);
        // Each controller gets its own freshly inflated badge view, so the four badges never share
        // one view instance.
        unpaidBadge.setCornerBadgeCount(LayoutInflater.from(mContext).inflate(R.layout.layout_corner_badge_count_with_white_stroke_small, null), R.id.txt_corner_badge_count);

        undeliveredBadge = new CornerBadgeViewController<>(undeliveredIconLayout);
        undeliveredBadge.setCornerBadgeCount(LayoutInflater.from(mContext).inflate(R.layout.layout_corner_badge_count_with_white_stroke_small, null), R.id.txt_corner_badge_count);

        deliveredBadge = new CornerBadgeViewController<>(deliveredIconLayout);
        deliveredBadge.setCornerBadgeCount(LayoutInflater.from(mContext).inflate(R.layout.layout_corner_badge_count_with_white_stroke_small, null), R.id.txt_corner_badge_count);

        waitEvaluationBadge = new CornerBadgeViewController<>(waitEvaluationIconLayout);
        waitEvaluationBadge.setCornerBadgeCount(LayoutInflater.from(mContext).inflate(R.layout.layout_corner_badge_count_with_white_stroke_small, null), R.id.txt_corner_badge_count);
    }

    @Override
    protected void initData() {
        userInfoCache = LMCacheManager.getCache().getUserInfo();
        netApiManager = LMNetApiManager.getManager();
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();
        // A stored token is the only login test; it decides between the profile header and the
        // login-or-register entry.
        if (userInfoCache.isTokenExistent()) {
            userInfoLayout.setVisibility(View.VISIBLE);
            loginOrRegisterText.setVisibility(View.GONE);
            // The cached preview is drawn before the request below returns, so the header is
            // filled without waiting for the network.
            LMPersonalPreviewBean previewBean = userInfoCache.getPersonalPreview();
            if (previewBean != null) {
                nicknameText.setText(previewBean.getName());
                partnerLevelText.setText(previewBean.getRoleName());
                partnerLevelText.setVisibility(TextUtils.isEmpty(previewBean.getRoleName()) ? View.INVISIBLE : View.VISIBLE);
                if (TextUtils.isEmpty(previewBean.getInviteCode())) {
                    inviteCodeLayout.setVisibility(View.INVISIBLE);
                } else {
                    inviteCodeLayout.setVisibility(View.VISIBLE);
                    inviteCodeText.setText(previewBean.getInviteCode());
                }
                String iconUrl = previewBean.getLogoPath();
                if (!TextUtils.isEmpty(iconUrl)) {
                    // Only exceptions thrown synchronously by the load call reach the catch; the
                    // placeholder covers the image while loading.
                    try {
                        GlideUtil.load(mContext,iconUrl,avatarImage,new RequestOptions().placeholder(R.drawable.pic_me_profile_defult));
                    } catch (Exception exception) {
                        avatarImage.setImageResource(R.drawable.pic_me_profile_defult);
                    }
                } else {
                    avatarImage.setImageResource(R.drawable.pic_me_profile_defult);
                }
            } else {
                // With no cached preview, the header is reset so values from an earlier account
                // are not left on screen.
                nicknameText.setText("");
                partnerLevelText.setText("");
                partnerLevelText.setVisibility(View.INVISIBLE);
                inviteCodeLayout.setVisibility(View.INVISIBLE);
                avatarImage.setImageResource(R.drawable.pic_me_profile_defult);
            }
            // A new request is sent on every resume while logged in; the callbacks cast the raw
            // result to the response types the handlers below expect.
            netApiManager.apiGetPersonalPage(new CommonHttpCallback() {
                @Override
                public void onError(Request request, ApiError error, Object response) {
                    onPersonalPreviewError(request, error, (LMErrorResponse) response);
                }

                @Override
                public void onResponse(Object result) {
                    showPersonalPreview((LMContentResponse) result);
                }
            });
        } else {
            // Badges are dismissed here because nothing else clears them after a logout.
            loginOrRegisterText.setVisibility(View.VISIBLE);
            userInfoLayout.setVisibility(View.GONE);
            avatarImage.setImageResource(R.drawable.pic_me_profile_defult);
            unpaidBadge.dismissCountBadge();
            undeliveredBadge.dismissCountBadge();
            deliveredBadge.dismissCountBadge();
            waitEvaluationBadge.dismissCountBadge();
        }
    }

    /**
     * Repeats the header drawing of onMyResume with fresh data and also sets the badges; a null
     * result content leaves every view and the cache unchanged.
     */
    private void showPersonalPreview(LMContentResponse<LMPersonalPreviewBean> result) {
        LMPersonalPreviewBean previewBean = result.getResultContent();
        if (previewBean != null) {
            partnerLevelText.setText(previewBean.getRoleName());
            partnerLevelText.setVisibility(TextUtils.isEmpty(previewBean.getRoleName()) ? View.INVISIBLE : View.VISIBLE);
            nicknameText.setText(previewBean.getName());
            if (TextUtils.isEmpty(previewBean.getInviteCode())) {
                inviteCodeLayout.setVisibility(View.INVISIBLE);
            } else {
                inviteCodeLayout.setVisibility(View.VISIBLE);
                inviteCodeText.setText(previewBean.getInviteCode());
            }
            String iconUrl = previewBean.getLogoPath();
            if (!TextUtils.isEmpty(iconUrl)) {
                try {
                    GlideUtil.load(mContext,iconUrl,avatarImage,new RequestOptions().placeholder(R.drawable.pic_me_profile_defult));
                } catch (Exception exception) {
                    avatarImage.setImageResource(R.drawable.pic_me_profile_defult);
                }
            } else {
                avatarImage.setImageResource(R.drawable.pic_me_profile_defult);
            }

            // A count above zero shows its badge and zero or a negative count hides it; for
            // example unpaid 3 shows a badge and 0 dismisses it.
            if (previewBean.getUnpaid() > 0) {
                unpaidBadge.showCountBadge(previewBean.getUnpaid(), 99);
            } else {
                unpaidBadge.dismissCountBadge();
            }

            if (previewBean.getUndelivered() > 0) {
                undeliveredBadge.showCountBadge(previewBean.getUndelivered(), 99);
            } else {
                undeliveredBadge.dismissCountBadge();
            }

            if (previewBean.getDelivered() > 0) {
                deliveredBadge.showCountBadge(previewBean.getDelivered(), 99);
            } else {
                deliveredBadge.dismissCountBadge();
            }

            if (previewBean.getUnRate() > 0) {
                waitEvaluationBadge.showCountBadge(previewBean.getUnRate(), 99);
            } else {
                waitEvaluationBadge.dismissCountBadge();
            }

            // Saving the fresh preview lets the next resume draw it straight away, before its own
            // request completes.
            userInfoCache.setPersonalPreview(previewBean);
        }
    }

    private void onPersonalPreviewError(Request request, ApiError error, LMErrorResponse response) {

    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.personal_setting_img:
                intent = new Intent(mContext, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.personal_user_login_or_regist_txt:
                // Login is started with a null second argument, unlike the entries below that pass
                // screen-specific values.
                startActivity(LoginActivity.startAction(mContext, null));
                break;
            case R.id.personal_user_avatar_img:
            case R.id.personal_user_info_layout:
                intent = new Intent(mContext, UserInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.personal_fund_layout:
                // Fund and refund are the only entries that check the token at click time and send
                // a logged-out user to login instead.
                if (LMCacheManager.getCache().getUserInfo().isTokenExistent()) {
                    intent = new Intent(mContext, FundActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(LoginActivity.startAction(mContext, null));
                }
                break;
            case R.id.personal_user_invite_code_copy_txt:
                // Copies whatever inviteCodeText currently shows, labelled "inviteCode"; if the
                // clipboard service is unavailable, nothing is copied and no toast appears.
                ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager != null) {
                    ClipData clipData = ClipData.newPlainText("inviteCode", inviteCodeText.getText().toString());
                    clipboardManager.setPrimaryClip(clipData);
                    ToastUtil.showCenter(mContext, getString(R.string.str_copy_success));
                }
                break;
            case R.id.personal_order_manage_txt:
                // Every order entry opens the same list screen, differing only in the first number
                // passed; all of them pass 1 as the last argument.
                startActivity(OrderListActivity.startAction(mContext, 0, 1));
                break;
            case R.id.personal_order_unpaid_layout:
                startActivity(OrderListActivity.startAction(mContext, 1, 1));
                break;
            case R.id.personal_order_undeliveried_layout:
                startActivity(OrderListActivity.startAction(mContext, 2, 1));
                break;
            case R.id.personal_order_deliveried_layout:
                startActivity(OrderListActivity.startAction(mContext, 5, 1));
                break;
            case R.id.personal_order_wait_evaluation_layout:
                startActivity(OrderListActivity.startAction(mContext, 6, 1));
                break;
            case R.id.personal_order_refund_layout:
                if (LMCacheManager.getCache().getUserInfo().isTokenExistent()) {
                    // The refund list is opened with two empty strings and 1.
                    startActivity(ApplySalesReturnListActivity.startAction(mContext, "", "", 1));
                } else {
                    startActivity(LoginActivity.startAction(mContext, null));
                }
                break;
            case R.id.personal_my_team_layout:
                startActivity(new Intent(mContext, MyTeamMainActivity.class));
                break;
            case R.id.personal_my_invatation_layout:
                startActivity(new Intent(mContext, FriendsInvitationRecordActivity.class));
                break;
            case R.id.personal_friends_invitation_layout:
                // The page address is a plain concatenation of the environment's base web URL and
                // "invitation", with no separator added.
                startActivity(H5Activity.startAction(mContext, AppEnvironmentControler.getControler().getBaseWebViewUrl() + "invitation"));
                break;
            default:
                break;
        }
    }

}
