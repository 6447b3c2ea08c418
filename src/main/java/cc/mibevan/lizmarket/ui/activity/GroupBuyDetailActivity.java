/*
 * Loads one group-buy record from the server by the id passed in the launching Intent and shows a
 * loading animation until it arrives, then fills in the originator, the product and its tags, plus
 * a section that depends on the record's status. For status 1, a background thread counts down to
 * the end time and posts ticks to a main-thread Handler, and when the count reaches zero the whole
 * screen is reloaded. The action button either opens a web page or shows a share popup. Each share
 * choice first asks the server for a share link, then downloads the product cover and either
 * builds a WeChat request directly or composes a share picture through createShareImg, which for
 * mini-program links also fetches a QR code. The fields detailBean and countDownThread are shared
 * between the load, share and teardown paths, and the receiver registered in initData is
 * unregistered in onDestroy.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMGroupBuyDetailBean;
import cc.mibevan.lizmarket.bean.LMGroupMemberInfoBean;
import cc.mibevan.lizmarket.bean.LMProductActivityInfoBean;
import cc.mibevan.lizmarket.bean.LMShareUrlBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.request.LMShareUrlRequest;
import cc.mibevan.lizmarket.interfaces.OnCreateImageListener;
import cc.mibevan.lizmarket.module.AppEnvironmentControler;
import cc.mibevan.lizmarket.module.LMShareHelper;
import cc.mibevan.lizmarket.module.WeChatManager;
import cc.mibevan.lizmarket.module.data.LMConstants;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.callback.FileDownloadCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.module.receiver.WeChatRespReceiver;
import cc.mibevan.lizmarket.ui.widgets.CircleImageView;
import cc.mibevan.lizmarket.utils.BitmapUtil;
import cc.mibevan.lizmarket.utils.DateUtil;
import cc.mibevan.lizmarket.utils.FileUtil;
import cc.mibevan.lizmarket.utils.GlideUtil;
import cc.mibevan.lizmarket.utils.PopupWindowUtil;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;
import cc.mibevan.lizmarket.utils.ViewUtil;

import com.bumptech.glide.request.RequestOptions;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * The base class supplies mIntent and mContext and the progress helpers used below; this class
 * implements only the template hooks and its click handling.
 */
public class GroupBuyDetailActivity extends BaseToolbarActivity implements View.OnClickListener{

    /**
     * Read from the "group_buy_id" extra that startAction writes; it is sent both in the detail
     * request and in the share-link request.
     */
    private String groupBuyId;
    private int resultState;

    private LMCacheManager cacheManager;
    private LMNetApiManager netApiManager;
    /**
     * Stays null until a successful detail response with content arrives, so share and
     * createShareImg return early if they are used before that.
     */
    private LMGroupBuyDetailBean detailBean;

    //UI
    private ScrollView contentScroll;
    /**
     * Shown while the detail request is in flight and hidden only once a non-null detail has been
     * bound; on a network error it stays visible.
     */
    private ViewGroup loadingLayout;
    private ImageView loadingImg;
    /**
     * Built from a drawable resource on each doAfterInit call and started there, so a reload
     * replaces the running animation with a fresh one.
     */
    private AnimationDrawable loadingAnimation;

    private CircleImageView originatorHeaderImg;
    private TextView originatorNameText;

    private ImageView productImg;
    private TextView productNameText;
    private TextView singlePriceText;
    private TextView groupPriceText;
    private TagFlowLayout productTagLayout;

    private ImageView statusImg;

    private ViewGroup stepInviteLayout;
    private RecyclerView memberRecycler;

    private TextView infoText;

    private TextView hourText;
    private TextView minuteText;
    private TextView secondText;

    private TextView actionButton;

    private TextView step1InfoText;
    private TextView step2InfoText;
    private TextView step3InfoText;
    private ImageView step12Img;
    private ImageView step23Img;

    /**
     * The popup and its inflated content are created once in initView; its four buttons all route
     * to this activity's onClick.
     */
    private PopupWindow sharePopup;
    private View sharePopupView;

    /**
     * Registered in initData and unregistered in onDestroy, so it stays registered for the
     * activity's whole lifetime.
     */
    private WeChatRespReceiver wechatReceiver;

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
        return R.layout.activity_group_buy_detail;
    }

    @Override
    protected void initView() {
        // Every view is looked up here once; bindDetail and onClick depend on these fields being
        // set before any response arrives.
        contentScroll = (ScrollView) findViewById(R.id.group_buy_detail_content_scroll);
        loadingLayout = (ViewGroup) findViewById(R.id.group_buy_detail_loading_layout);
        loadingImg = (ImageView) findViewById(R.id.content_default_loading_img);

        originatorHeaderImg = (CircleImageView) findViewById(R.id.group_buy_detail_originator_header_img);
        originatorNameText = (TextView) findViewById(R.id.group_buy_detail_originator_name_txt);

        productImg = (ImageView) findViewById(R.id.group_buy_product_img);
        productNameText = (TextView) findViewById(R.id.group_buy_product_name_txt);
        singlePriceText = (TextView) findViewById(R.id.group_buy_product_single_price_txt);
        groupPriceText = (TextView) findViewById(R.id.group_buy_product_group_price_txt);
        productTagLayout = (TagFlowLayout) findViewById(R.id.group_buy_product_flowlayout);

        statusImg = (ImageView) findViewById(R.id.group_buy_detail_status_img);

        stepInviteLayout = (ViewGroup) findViewById(R.id.group_buy_detail_step_invite_layout);
        memberRecycler = (RecyclerView) findViewById(R.id.group_buy_detail_member_header_recycler);

        infoText = (TextView) findViewById(R.id.group_buy_detail_info_txt);

        hourText = (TextView) findViewById(R.id.time_count_down_hour);
        minuteText = (TextView) findViewById(R.id.time_count_down_minute);
        secondText = (TextView) findViewById(R.id.time_count_down_second);

        actionButton = (TextView) findViewById(R.id.group_buy_detail_btn);

        step1InfoText = (TextView) findViewById(R.id.group_buy_detail_step_1_info_txt);
        step2InfoText = (TextView) findViewById(R.id.group_buy_detail_step_2_info_txt);
        step3InfoText = (TextView) findViewById(R.id.group_buy_detail_step_3_info_txt);

        step12Img = (ImageView) findViewById(R.id.group_buy_detail_step_1_2_img);
        step23Img = (ImageView) findViewById(R.id.group_buy_detail_step_2_3_img);

        // Horizontal list so the member avatars, including the empty padding slots added in
        // bindDetail, sit in one row.
        memberRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        actionButton.setOnClickListener(this);

        // The popup is prepared up front so that onClick only has to show it.
        initSharePopup();
    }

    private void initSharePopup() {
        // Inflated with no parent because the view becomes the content of a PopupWindow and not
        // part of the activity layout.
        sharePopupView = LayoutInflater.from(this).inflate(R.layout.pop_share_base, null);

        sharePopupView.findViewById(R.id.share_to_wechat_friends_btn).setOnClickListener(this);
        sharePopupView.findViewById(R.id.share_to_wechat_moments_btn).setOnClickListener(this);
        sharePopupView.findViewById(R.id.share_create_img_btn).setOnClickListener(this);
        sharePopupView.findViewById(R.id.share_cancel_btn).setOnClickListener(this);

        // Full width and wrapped height so the popup spans the bottom edge when onClick shows it
        // with Gravity.BOTTOM.
        sharePopup = PopupWindowUtil.createPop(this, sharePopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initWindow() {
        // Status bar and toolbar colors are set here, separately from the content layout.
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(this, R.color.alpha_dark));

        setToolbarColor(ContextCompat.getColor(this, R.color.white));
        setTitleColor(ContextCompat.getColor(this, R.color.black_444444));
        setNavigationButton(R.drawable.ic_detail_nav_back_black);
        setTitle(R.string.str_group_buy_detail);
    }

    @Override
    protected void initData() {
        // If the extra is missing, groupBuyId stays null and that null is passed to the detail
        // request.
        if (mIntent != null) {
            groupBuyId = mIntent.getStringExtra("group_buy_id");
        }

        cacheManager = LMCacheManager.getCache();
        netApiManager = LMNetApiManager.getManager();

        resultState = 0;

        // The receiver forwards share results to wechatResponseListener, which has already been
        // assigned by its field initializer when this runs.
        wechatReceiver = new WeChatRespReceiver(wechatResponseListener);
        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts with this action and the default category reach the receiver.
        intentFilter.addAction("cc.mibevan.lizmarket.ACTION.WECHAT_SHARE_RESPONSE");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(wechatReceiver, intentFilter);
    }

    @Override
    protected void doAfterInit() {
        // Every call, including the reload posted when the countdown finishes, hides the content
        // and shows the loading animation until the new response is bound.
        loadingLayout.setVisibility(View.VISIBLE);
        contentScroll.setVisibility(View.GONE);
        loadingAnimation = (AnimationDrawable) ContextCompat.getDrawable(this, R.drawable.anim_loading_screen_center);
        loadingImg.setImageDrawable(loadingAnimation);
        loadingAnimation.start();

        // The callback casts the generic response objects to the detail bean types and then
        // delegates to its own helper methods.
        netApiManager.apiGetGroupBuyDetail(groupBuyId, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError e, Object errorBean) {
                handleError(request, e, (LMErrorResponse) errorBean);
            }

            @Override
            public void onResponse(Object response) {
                handleDetailResponse((LMContentResponse<LMGroupBuyDetailBean>) response);
            }

            public void handleDetailResponse(LMContentResponse<LMGroupBuyDetailBean> response) {
                // Only result code "100" counts as success; a null response or any other code is
                // reported through the API manager and the screen closes.
                if (response == null || !TextUtils.equals("100", response.getResultCode())) {
                    netApiManager.handleApiResponseError(mContext, response);
                    finish();
                    return;
                }

                // A successful response with null content leaves the loading layout visible and
                // detailBean null.
                detailBean = response.getResultContent();

                if (detailBean != null) {
                    contentScroll.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);

                    bindDetail(detailBean);
                }
            }

            // Transport errors are only reported; the screen stays on the loading animation and is
            // not closed.
            public void handleError(Request request, ApiError e, LMErrorResponse errorBean) {
                netApiManager.handleApiError(mContext, e, errorBean);
            }
        });
    }

    /**
     * Each part of the bean is bound only when it is present, so a missing owner or product leaves
     * those views as they are in the layout.
     */
    private void bindDetail(LMGroupBuyDetailBean bean) {
        LMGroupMemberInfoBean ownerUser = bean.getTeamOwnerUserInfo();
        if (ownerUser != null) {
            // The placeholder shows until the avatar loads, and it stays if the load fails.
            GlideUtil.load(mContext, ownerUser.getLogoPath(), originatorHeaderImg, new RequestOptions().placeholder(R.drawable.pic_default_square));
            originatorNameText.setText(ownerUser.getLoginName());
        }

        LMGroupBuyDetailBean.TenantProductInfoBean productBean = bean.getTenantProductInfo();
        if (productBean != null) {
            GlideUtil.load(mContext, productBean.getCoverPhoto(), productImg, new RequestOptions().placeholder(R.drawable.pic_default_square));
            productNameText.setText(productBean.getName());
            // The prefix comes from a string resource and the value is appended as returned, so a
            // null price shows as the text "null".
            singlePriceText.setText(getString(R.string.str_single_buy_price_RMB) + productBean.getMarketPrice());
            groupPriceText.setText(getString(R.string.str_group_buy_price_RMB) + productBean.getShowPrice());
            // setFlags replaces every paint flag, so anti-aliasing is set together with
            // strike-through to keep it on.
            singlePriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            // Each label becomes its own inflated TextView holding the label's name, so the tags
            // wrap across lines inside the flow layout.
            productTagLayout.setAdapter(new TagAdapter<LMGroupBuyDetailBean.TenantProductInfoBean.LablesBean>(productBean.getLables()) {
                @Override
                public View getView(FlowLayout parent, int position, LMGroupBuyDetailBean.TenantProductInfoBean.LablesBean s) {
                    return createTagView(parent, position, s);
                }

                public View createTagView(FlowLayout parent, int position, LMGroupBuyDetailBean.TenantProductInfoBean.LablesBean s) {
                    TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_group_buy_lables_tag, parent, false);
                    tv.setText(s.getName());
                    return tv;
                }
            });
        }

        // Status 1 shows the invite section with a countdown, status 2 shows the status image and
        // the red delivery step, and any other value hides both.
        switch (bean.getStatus()) {
            case 1: {
                actionButton.setText(R.string.str_share_to_group_and_raise_success_rate);
                stepInviteLayout.setVisibility(View.VISIBLE);
                statusImg.setVisibility(View.GONE);
                //Member list, padded with empty slots up to the team size
                List<LMGroupMemberInfoBean> groupMembers = bean.getTeamUserInfos();
                // May be null; the code below handles that case separately for the padding and for
                // the count shown in the text.
                LMProductActivityInfoBean activityInfo =  bean.getProductActivityInfo();

                // A null member list becomes an empty list so that padding and the adapter can
                // still work.
                if (groupMembers == null) {
                    groupMembers = new ArrayList<>();
                }

                if (activityInfo != null) {
                    // The list is padded with nulls up to the team size; for example, 2 members
                    // and a maximum of 5 gives left = 3, so 5 slots. When left is zero or
                    // negative, nothing is added.
                    int left = activityInfo.getMaxTeamMembers() - groupMembers.size();
                    for (int i = 0; i < left; i++) {
                        groupMembers.add(null);
                    }
                }

                // The adapter receives the padded list, so the slot count equals the team size
                // whenever activity info is present.
                CommonAdapter<LMGroupMemberInfoBean> memberAdapter = new CommonAdapter<LMGroupMemberInfoBean>(mContext, R.layout.item_circle_logo, groupMembers) {
                    @Override
                    protected void convert(ViewHolder holder, LMGroupMemberInfoBean user, int position) {
                        bindMemberView(holder, user, position);
                    }

                    // Null entries are the empty slots, and for them no image is loaded.
                    protected void bindMemberView(ViewHolder holder, LMGroupMemberInfoBean user, int position) {
                        if (user != null) {
                            GlideUtil.load(mContext, user.getLogoPath(), (ImageView) holder.getView(R.id.item_circle_logo_img), new RequestOptions().placeholder(R.drawable.pic_default_square));
                        }
                    }
                };
                memberRecycler.setAdapter(memberAdapter);

                // Gray arrow and gray delivery icon mark the second step as not yet reached while
                // the team is still forming.
                step12Img.setImageDrawable(getDrawable(R.drawable.pic_group_arrow_gray));

                step2InfoText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.pic_group_delivery_gray), null, null, null);
                step2InfoText.setTextColor(ContextCompat.getColor(mContext, R.color.gray_A1A1A1));

                // The count comes from getTeamMembers, not from the list size, and is clamped at
                // zero; for example, a maximum of 5 with 2 members replaces "${num}" with "3个".
                // Without activity info it shows "0个".
                String callInfo = getString(R.string.str_left_member_call_friends).replace("${num}", activityInfo == null ? "0个" : Math.max(0, activityInfo.getMaxTeamMembers() - bean.getTeamMembers()) + "个");
                SpannableString spannableString = new SpannableString(callInfo);
                // Only the single character at index 2 (the end index 3 is exclusive) gets the
                // primary color, so the highlight depends on where the count sits in the filled-in
                // text.
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorPrimary)), 2, 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                infoText.setText(spannableString);

                // Final so it can be used when the task is created below.
                final long endTime = bean.getEndTime();

                // A rebind, such as the reload after the countdown ends, stops the previous
                // countdown thread first so that two threads never tick the same views.
                if (countDownThread != null && countDownThread.isAlive()) {
                    countDownThread.interrupt();
                }

                // Bound to the main looper so that handleMessage runs on the UI thread even though
                // the countdown thread sends the messages.
                Handler handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 1) {
                            Bundle bundle = msg.getData();
                            // Negative remaining time is clamped to zero. For example, 3725000 ms
                            // gives 3725 s, which becomes hour 1, minute 2 and second 5, shown as
                            // "01", "02" and "05".
                            int second = (int) (Math.max(0, bundle.getLong("dltTime")) / 1000);
                            int hour = second / 60 / 60;
                            // The float cast does not change the result here: (float)3725/60 is
                            // 62.08, % 60 gives 2.08, and the int cast gives 2.
                            int minute = (int) ((float)second / 60 % 60);
                            second = (int) ((float)second % 60);

                            hourText.setText(String.format("%02d", hour));
                            minuteText.setText(String.format("%02d", minute));
                            secondText.setText(String.format("%02d", second));
                        } else if (msg.what == 2) {
                            // When the countdown ends, the detail is fetched and bound again from
                            // scratch, which also restarts the loading animation.
                            doAfterInit();
                        }
                    }
                };
                // The remaining time is the end time minus a current server time estimated from
                // the cached server timestamp and the moment it was fetched, so the countdown
                // follows server time and not the device clock.
                countDownThread = new Thread(new CountDownTask(handler, endTime- DateUtil.currentServerTimestamp(cacheManager.getNetDataCache().getServerTimestamp(),cacheManager.getNetDataCache().getWhenGetServerTimestamp())));
                countDownThread.start();

                break;
            }
            // Status 2 leaves the countdown thread and member list untouched; only the button
            // text, the status image and the step styling change.
            case 2: {
                actionButton.setText(R.string.str_query_more_group_buy_info);
                stepInviteLayout.setVisibility(View.GONE);
                statusImg.setVisibility(View.VISIBLE);

                step12Img.setImageDrawable(getDrawable(R.drawable.pic_group_arrow_red));

                step2InfoText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.pic_group_delivery_red), null, null, null);
                step2InfoText.setTextColor(ContextCompat.getColor(mContext, R.color.black_444444));
                break;
            }
            // Other status values leave the button text as set in the layout, so a tap on it opens
            // the share popup.
            default: {
                stepInviteLayout.setVisibility(View.GONE);
                statusImg.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The action button and the four popup buttons all share this one listener.
        switch (v.getId()) {
            case R.id.group_buy_detail_btn: {
                // The branch is chosen by comparing the button's current text with the status-2
                // label that bindDetail sets, not by the status value itself.
                if (TextUtils.equals(actionButton.getText().toString(), getString(R.string.str_query_more_group_buy_info))) {
                    startActivity(H5Activity.startAction(mContext, AppEnvironmentControler.getControler().getBaseWebViewUrl() + "TeamWork"));
                    finish();
                } else {
                    // The popup is anchored to its own content view and shown at the bottom of the
                    // window with the slide-in animation style.
                    sharePopup.setAnimationStyle(R.style.AnimPopBottomIn);
                    sharePopup.showAtLocation(sharePopupView, Gravity.BOTTOM, 0, 0);
                    // The activity window is dimmed to 40% alpha behind the popup.
                    ViewUtil.setBackgroundAlpha((Activity) mContext, 0.4f);
                }
                break;
            }
            // Cancel only closes the popup; the share buttons leave the popup open while their
            // requests run.
            case R.id.share_cancel_btn: {
                sharePopup.dismiss();
                break;
            }
            case R.id.share_create_img_btn: {
                share(3);
                break;
            }
            case R.id.share_to_wechat_friends_btn: {
                share(2);
                break;
            }
            case R.id.share_to_wechat_moments_btn: {
                share(1);
                break;
            }
        }
    }

    /**
     * Maps 1 to a composed picture sent to WeChat, 2 to a link card sent to WeChat, and 3 to a
     * composed picture saved to the device. Any other value matches no case.
     */
    private void share(int shareType) {
        // Without a loaded product nothing can be shared, so the call does nothing and shows no
        // progress.
        if (detailBean == null || detailBean.getTenantProductInfo() == null) {
            return;
        }

        final LMGroupBuyDetailBean.TenantProductInfoBean productInfo = detailBean.getTenantProductInfo();

        // Each failure path below dismisses this progress indicator before showing the failure
        // toast.
        showProgress();

        LMShareUrlRequest request = new LMShareUrlRequest();
        request.setId(groupBuyId);
        // The share type in the request is always 2, whichever target was chosen; the target only
        // decides what happens after the response.
        request.setShareType(2);

        netApiManager.apiGetShareUrl(request, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError e, Object errorBean) {
                handleError(request, e, (LMErrorResponse) errorBean);
            }

            @Override
            public void onResponse(Object response) {
                handleShareResponse((LMContentResponse<LMShareUrlBean>) response);
            }

            public void handleShareResponse(final LMContentResponse<LMShareUrlBean> response) {
                if (response != null && TextUtils.equals("100", response.getResultCode())) {
                    // shareType is captured by the callback, so the branch is chosen when the
                    // share-link response arrives.
                    switch (shareType) {
                        // The picture request passes 1 as its last argument, whereas the friends
                        // branch passes 0.
                        case 1: {   //Moments
                            createShareImg(response, new OnCreateImageListener() {
                                @Override
                                public void onCreateImage(Bitmap shareBmp) {
                                    WeChatManager.getManager().request(WeChatManager.getManager().createShareWeChatSharePictureReq(shareBmp, productInfo.getName(), 1));
                                }
                            });
                            break;
                        }
                        case 2: {   //Friends
                            // The cover is downloaded to the same fixed file name that
                            // createShareImg uses, so each download overwrites the previous one.
                            LMNetApiManager.getManager().getFile(productInfo.getCoverPhoto(), true, new FileDownloadCallback(LMConstants.PATH_INTERNAL_DOWNLOADS + File.separator + "product" + ".jpg") {
                                        @Override
                                        public void onError(Request request, ApiError e, Object errorBean) {
                                            handleError(request, e, (LMErrorResponse) errorBean);
                                        }

                                        @Override
                                        public void onResponse(Object response) {
                                            handleFile((File) response);
                                        }

                                        public void handleFile(File file) {
                                            dismissProgress();

                                            if (file != null) {
                                                // The full-size decode is reduced to a thumbnail
                                                // before it is attached to the request.
                                                Bitmap productBmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                                                productBmp = BitmapUtil.getImageThumbnail(productBmp);
                                                // For example, price "9.9" and name "Cup" give the
                                                // title "￥9.9 Cup"; an empty price gives just the
                                                // name.
                                                String price = productInfo.getShowPrice();
                                                if (!TextUtils.isEmpty(price)) {
                                                    price = "￥" + price + " ";
                                                } else {
                                                    price = "";
                                                }
                                                String title = price + productInfo.getName();
                                                // Response type 1 sends a mini-program card and type
                                                // 2 sends a web link card; any other type sends
                                                // nothing after the progress has been dismissed.
                                                if (response.getResultContent().getType() == 1) {
                                                    WeChatManager.getManager().request(WeChatManager.getManager().createShareWeChatMiniProgramReq(response.getResultContent().getUri(), productBmp, title, 0));
                                                } else if (response.getResultContent().getType() == 2) {
                                                    WeChatManager.getManager().request(WeChatManager.getManager().createShareWeChatWebH5Req(response.getResultContent().getUri(), title, productBmp, 0));
                                                }
                                            }
                                        }

                                        public void handleError(Request request, ApiError e, LMErrorResponse errorBean) {
                                            dismissProgress();
                                            ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                                        }
                                    }
                            );
                            break;
                        }
                        // The composed picture is saved instead of being sent anywhere.
                        case 3: {   //Save image
                            createShareImg(response, new OnCreateImageListener() {
                                @Override
                                public void onCreateImage(Bitmap shareBmp) {
                                    // The timestamp file name keeps each saved picture separate
                                    // from earlier ones.
                                    FileUtil.saveBitmap(mContext, shareBmp, DateUtil.timeStamp() + ".JPEG");
                                    ToastUtil.showCenter(mContext, "保存至相册");
                                }
                            });
                            break;
                        }
                    }
                } else {
                    dismissProgress();
                    ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                }
            }

            // Failure of the share-link request itself ends the share with a toast; no download is
            // started.
            public void handleError(Request request, ApiError e, LMErrorResponse errorBean) {
                dismissProgress();
                ToastUtil.showCenter(mContext,getString(R.string.str_share_failed));
            }
        });
    }

    /**
     * With WeChatMiniProgram QR code
     *
     * @param response
     * @param listener
     */
    public void createShareImg(final LMContentResponse<LMShareUrlBean> response, final OnCreateImageListener listener) {
        // Returns without calling the listener if the response or the product is missing.
        if (response == null || detailBean == null || detailBean.getTenantProductInfo() == null) {
            return;
        }

        final LMGroupBuyDetailBean.TenantProductInfoBean productInfo = detailBean.getTenantProductInfo();

        showProgress();

        netApiManager.getFile(productInfo.getCoverPhoto(), true, new FileDownloadCallback(LMConstants.PATH_INTERNAL_DOWNLOADS + File.separator + "product" + ".jpg") {
            @Override
            public void onError(Request request, ApiError e, Object errorBean) {
                handleError(request, e, (LMErrorResponse) errorBean);
            }

            @Override
            public void onResponse(Object response) {
                handleFile((File) response);
            }

            public void handleFile(File file) {
                dismissProgress();

                if (file == null) {
                    ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                } else {
                    // Downscaled by 2 in each dimension, so about a quarter of the pixels, since
                    // the cover is drawn only as part of the composed picture.
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inScaled = true;
                    // inSampleSize 2 halves the width and height during decoding, before the
                    // thumbnail step further reduces the image.
                    opt.inSampleSize = 2;
                    Bitmap productBmp = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
                    productBmp = BitmapUtil.getImageThumbnail(productBmp);

                    // Type 1 needs a separate QR code fetched from the server for the mini-program
                    // path; type 2 builds its QR code from the link itself.
                    if (response.getResultContent().getType() == 1) {   //Mini Program
                        Uri uri = Uri.parse(response.getResultContent().getUri());
                        if (uri == null) {
                            ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                        } else {
                            // The leading slash is removed, so "/pages/detail" is sent as
                            // "pages/detail".
                            String path = uri.getPath();
                            if (path.startsWith("/")) {
                                path = path.substring(1, path.length());
                            }
                            // The scene and store query parameters are joined as "scene;store"
                            // when a store is present; otherwise scene is sent alone.
                            String scene = uri.getQueryParameter("scene");
                            String store = uri.getQueryParameter("store");

                            if (!TextUtils.isEmpty(store)) {
                                scene = scene + ";" + store;
                            }

                            // A final copy is needed because the nested callbacks read the
                            // thumbnail after this method has returned.
                            final Bitmap finalProductBmp = productBmp;

                            // Progress is shown again because handleFile dismissed it just above,
                            // and the QR code requests still follow.
                            showProgress();
                            netApiManager.apiGetMiniProgramQrcode(scene, path, new CommonHttpCallback() {
                                @Override
                                public void onError(Request request, ApiError e, Object errorBean) {
                                    handleError(request, e, (LMErrorResponse) errorBean);
                                }

                                @Override
                                public void onResponse(Object response) {
                                    handleQrcodeUrl((LMContentResponse<String>) response);
                                }

                                public void handleQrcodeUrl(LMContentResponse<String> qrcodeResponse) {
                                    // Only result code "100" with content continues to the QR code
                                    // download; anything else ends with a toast.
                                    if (qrcodeResponse == null || !TextUtils.equals("100", qrcodeResponse.getResultCode())) {
                                        dismissProgress();
                                        ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                                    } else {
                                        // The response content is the URL of the QR code image,
                                        // which is downloaded to its own fixed file.
                                        netApiManager.getFile(qrcodeResponse.getResultContent(), true, new FileDownloadCallback(LMConstants.PATH_INTERNAL_DOWNLOADS + File.separator + "mini_program_qrcode" + ".jpg") {
                                                    @Override
                                                    public void onError(Request request, ApiError e, Object errorBean) {
                                                        handleError(request, e, (LMErrorResponse) errorBean);
                                                    }

                                                    @Override
                                                    public void onResponse(Object response) {
                                                        handleQrcodeFile((File) response);
                                                    }

                                                    public void handleQrcodeFile(File qrcodeFile) {
                                                        dismissProgress();
                                                        if (qrcodeFile == null) {
                                                            ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                                                        } else {
                                                            // Decodes the QR code at full size, since it is
                                                            // drawn into the composed picture.
                                                            Bitmap qrcode = BitmapFactory.decodeFile(qrcodeFile.getAbsolutePath());
                                                            Bitmap shareBmp = LMShareHelper.createMiniProgramGroupBuyShareBitmapSync(mContext, finalProductBmp, qrcode, productInfo.getName(), productInfo.getShowPrice());
                                                            // Both source bitmaps are recycled as soon as the
                                                            // composed picture exists, so neither may be used
                                                            // after this point.
                                                            finalProductBmp.recycle();
                                                            qrcode.recycle();

                                                            if (listener != null) {
                                                                listener.onCreateImage(shareBmp);
                                                            }
                                                        }
                                                    }

                                                    public void handleError(Request request, ApiError e, LMErrorResponse errorBean) {
                                                        dismissProgress();
                                                        ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                                                    }
                                                }
                                        );
                                    }
                                }

                                public void handleError(Request request, ApiError e, LMErrorResponse errorBean) {
                                    dismissProgress();
                                    ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                                }
                            });
                        }
                    } else if (response.getResultContent().getType() == 2) {    //H5
                        // The picture carries a QR code of the page link.
                        Bitmap shareBmp = LMShareHelper.createGroupBuyProductShareBitmapSync(mContext, productBmp, productInfo.getName(), productInfo.getShowPrice(), response.getResultContent().getUri());
                        // The listener receives the composed bitmap on the same path as the type-1
                        // branch.
                        if (listener != null) {
                            listener.onCreateImage(shareBmp);
                        }
                    }
                }
            }

            // A failed cover download ends the flow with a toast, and the listener is never
            // called.
            public void handleError(Request request, ApiError e, LMErrorResponse errorBean) {
                dismissProgress();
                ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Matches the registerReceiver in initData.
        if (wechatReceiver != null) {
            unregisterReceiver(wechatReceiver);
        }
        // Interrupting stops the countdown loop at its next check, so it does not go on posting
        // ticks or a reload to a finished activity.
        if (countDownThread != null) {
            countDownThread.interrupt();
        }
        super.onDestroy();
    }

    /**
     * Written only on the main thread by bindDetail; it is read there and in onDestroy to stop the
     * running countdown.
     */
    private Thread countDownThread;

    /**
     * Counts down on a background thread. It posts message 1 with the remaining milliseconds every
     * second, then message 2 once, unless it started with no time left or was interrupted.
     */
    private class CountDownTask implements Runnable {
        /**
         * Main-thread Handler that receives the tick and finish messages.
         */
        private Handler handler;
        /**
         * Remaining milliseconds, lowered by 1000 after each one-second sleep.
         */
        private long dltTime;

        private CountDownTask(Handler handler, long dltTime) {
            this.handler = handler;
            this.dltTime = dltTime;
        }

        @Override
        public void run() {
            // Records whether time had already run out at the start, so that no finish message,
            // and thus no reload, is sent in that case.
            boolean expired = dltTime <= 0;
            // Do-while sends at least one tick even when the time has run out, which shows
            // 00:00:00. For example, 2500 ms sends ticks for 2500, 1500 and 500, then stops at
            // -500 and sends the finish message.
            do {
                Message msg = new Message();
                msg.what = 1;   //Tick
                Bundle bundle = new Bundle();
                bundle.putLong("dltTime", dltTime);
                msg.setData(bundle);

                // The message carries the remaining time in its Bundle under "dltTime", the key
                // that handleMessage reads.
                handler.sendMessage(msg);
                // SystemClock.sleep does not throw on interrupt, so the interrupt flag is checked
                // in the loop condition after each sleep.
                SystemClock.sleep(1000);
            } while (!Thread.currentThread().isInterrupted() && (dltTime -= 1000) > 0);

            // A thread interrupted by a rebind or by onDestroy skips the finish message.
            if (!expired && !Thread.currentThread().isInterrupted()) {
                handler.sendEmptyMessage(2);    //Finish
            }
        }
    }

    /**
     * Builds the launching Intent with the id under the same "group_buy_id" key that initData
     * reads.
     */
    public static Intent startAction(Context context, String groupBuyId) {
        Intent intent = new Intent(context, GroupBuyDetailActivity.class);
        intent.putExtra("group_buy_id", groupBuyId);
        return intent;
    }

    /**
     * Assigned at construction, before initData passes it to the receiver; the share result it
     * receives is ignored.
     */
    private WeChatRespReceiver.OnWeChatResponseListener wechatResponseListener = new WeChatRespReceiver.OnWeChatResponseListener() {
        @Override
        public void onWeChatShareFinish(int result) {
        }
    };

}
