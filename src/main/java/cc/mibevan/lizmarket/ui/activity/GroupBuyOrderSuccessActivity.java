/*
 * Shows the result screen after a group-buy order. It loads the group-buy detail and the order
 * detail in two independent requests, then fills the product, price, label, member-shortfall and
 * delivery views and runs a countdown to the group's end time. A background thread posts a tick to
 * a main-looper Handler each second, and when the time runs out the Handler calls doAfterInit to
 * reload everything. Sharing goes through a bottom popup: each choice first asks the server for a
 * share link, then sends a WeChat mini-program card, web-page card or poster, or saves the poster.
 * WeChat share results arrive through a registered broadcast receiver; when a reward is
 * configured, each result records a share and counts it, and the share button's own text then
 * decides whether the next click opens the popup or claims the reward.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.annotation.SuppressLint;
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
import cc.mibevan.lizmarket.bean.LMGroupBuyOrderDetailBean;
import cc.mibevan.lizmarket.bean.LMGroupBuyRewardBean;
import cc.mibevan.lizmarket.bean.LMGroupBuyShareRecordBean;
import cc.mibevan.lizmarket.bean.LMProductActivityInfoBean;
import cc.mibevan.lizmarket.bean.LMReceiverInfoBean;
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
import cc.mibevan.lizmarket.ui.dialog.LMGroupBuyGetRewardDialog;
import cc.mibevan.lizmarket.utils.BaseUtil;
import cc.mibevan.lizmarket.utils.BitmapUtil;
import cc.mibevan.lizmarket.utils.DateUtil;
import cc.mibevan.lizmarket.utils.FileUtil;
import cc.mibevan.lizmarket.utils.GlideUtil;
import cc.mibevan.lizmarket.utils.JLog;
import cc.mibevan.lizmarket.utils.PopupWindowUtil;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;
import cc.mibevan.lizmarket.utils.ViewUtil;

import com.bumptech.glide.request.RequestOptions;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Request;

public class GroupBuyOrderSuccessActivity extends BaseToolbarActivity implements View.OnClickListener {
    /**
     * Taken in initData. The cache supplies the server timestamp pair used for the countdown, and
     * the API manager issues the requests made here.
     */
    private LMCacheManager cacheManager;
    private LMNetApiManager netApiManager;

    /**
     * Read from the launch intent extras written by startAction. groupBuyId drives the detail
     * request and the share-link request, and orderId drives only the order-detail request. Either
     * one is null if its extra is missing.
     */
    private String groupBuyId, orderId;

    /**
     * Started in doAfterInit each time the screen loads. The layout that holds it is hidden once a
     * detail response with content arrives.
     */
    private AnimationDrawable loadingAnimation;

    /**
     * doAfterInit shows the loading layout and hides the content. A detail response that carries
     * content swaps them back.
     */
    private ScrollView contentScroll;
    private ViewGroup loadingLayout;
    private ImageView loadingImg;

    // product info
    private ImageView productImg;
    private TextView productNameText, singlePriceText, groupPriceText;
    private TagFlowLayout tagFlowLayout;
    private TextView infoText;

    // time countdown
    private TextView hourText, minuteText, secondText;
    /**
     * Kept so that bindGroupBuyDetail can interrupt an older countdown before it starts a new one
     * on reload, and so that onDestroy can stop it.
     */
    private Thread countDownThread;

    // share
    private TextView shareButton;
    /**
     * The popup and its view are built once, in initSharePopup. Its four buttons route back to
     * this activity's onClick.
     */
    private PopupWindow sharePopup;
    private View sharePopupView;
    /**
     * Counts successful share records on this screen. It is compared with
     * activityInfo.getShareGroupNum() to pick the share button text, and initData resets it to
     * zero.
     */
    private int shareCount = 0;
    /**
     * Assigned only by bindGroupBuyDetail, and only when the activity has a positive share-group
     * count and a positive reward. While it is null, WeChat share results do not record shares.
     */
    private LMProductActivityInfoBean activityInfo;
    /**
     * Null until the first successful detail response. addShareRecord, fetchShareReward,
     * shareToWeChat and createShareImg each do nothing while it is null.
     */
    private LMGroupBuyDetailBean groupBuyDetail;
    /**
     * Created and registered in initData and unregistered in onDestroy. It forwards share results
     * to wechatResponseListener.
     */
    private WeChatRespReceiver wechatReceiver;

    // delivery info
    private TextView deliveryPhoneText;
    /**
     * The three delivery views are filled only by the order-detail response in doAfterInit.
     */
    private TextView addressText;
    private TextView orderTimeText;
    /**
     * Date-only pattern for the order creation time, so the time of day is dropped.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * The result code is logged but not checked. Any result, not only success, leads to
     * addShareRecord while reward tracking is active.
     */
    private WeChatRespReceiver.OnWeChatResponseListener wechatResponseListener = new WeChatRespReceiver.OnWeChatResponseListener() {
        @Override
        public void onWeChatShareFinish(int resultCode) {
            JLog.E(TAG, "onWeChatShareFinish--->[resultCode]:" + resultCode);
            if (activityInfo != null) {
                addShareRecord();
            }
        }
    };

    /**
     * These three overrides return the ids of the toolbar, title and navigation views in the
     * content layout for the base class to use.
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

    @Override
    protected int getContentViewId() {
        return R.layout.activity_group_buy_order_success;
    }

    @Override
    protected void initView() {
        // Binds every view first, then wires the share button and builds the share popup ahead of
        // time, so onClick can show it directly.
        contentScroll = findViewById(R.id.group_buy_order_success_content_scroll);
        loadingLayout = findViewById(R.id.group_buy_order_success_loading_layout);
        loadingImg = findViewById(R.id.content_default_loading_img);

        productImg = findViewById(R.id.group_buy_product_img);
        productNameText = findViewById(R.id.group_buy_product_name_txt);
        singlePriceText = findViewById(R.id.group_buy_product_single_price_txt);
        groupPriceText = findViewById(R.id.group_buy_product_group_price_txt);
        tagFlowLayout = findViewById(R.id.group_buy_product_flowlayout);

        infoText = findViewById(R.id.group_buy_order_success_info_txt);

        hourText = findViewById(R.id.time_count_down_hour);
        minuteText = findViewById(R.id.time_count_down_minute);
        secondText = findViewById(R.id.time_count_down_second);

        shareButton = findViewById(R.id.group_buy_order_success_share_btn);

        deliveryPhoneText = findViewById(R.id.group_buy_order_success_delivery_phone_txt);
        addressText = findViewById(R.id.group_buy_order_success_place_order_address_txt);
        orderTimeText = findViewById(R.id.group_buy_order_success_place_order_time_txt);

        shareButton.setOnClickListener(this);
        initSharePopup();
    }

    @Override
    protected void initWindow() {
        // Gives the status bar the alpha_dark color, makes the toolbar white, and sets a dark
        // title and a black back icon.
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(this, R.color.alpha_dark));
        setToolbarColor(ContextCompat.getColor(this, R.color.white));
        setTitleColor(ContextCompat.getColor(this, R.color.black_444444));
        setNavigationButton(R.drawable.ic_detail_nav_back_black);
        setTitle(R.string.str_place_order_success);
    }

    @Override
    protected void initData() {
        // mIntent comes from the base class. When it is null, both ids stay null.
        if (mIntent != null) {
            groupBuyId = mIntent.getStringExtra("group_buy_id");
            orderId = mIntent.getStringExtra("order_id");
        }

        // doAfterInit and every callback use these managers, so they must be set before any
        // request is issued.
        cacheManager = LMCacheManager.getCache();
        netApiManager = LMNetApiManager.getManager();

        shareCount = 0;
        // Registers for the share-response broadcast. The matching unregisterReceiver call is in
        // onDestroy; without it the registered receiver would leak with the activity.
        wechatReceiver = new WeChatRespReceiver(wechatResponseListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction("cc.mibevan.lizmarket.ACTION.WECHAT_SHARE_RESPONSE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(wechatReceiver, filter);
    }

    /**
     * Records one share of this team on the server, passing the team id and the constant 2, then
     * moves the share button on. It is reached only from the WeChat listener when activityInfo is
     * set, so activityInfo is non-null inside the callback.
     */
    private void addShareRecord() {
        if (groupBuyDetail != null) {
            showProgress();
            netApiManager.apiAddGroupBuyShareRecord(groupBuyDetail.getTeamBuyingId(), 2, new CommonHttpCallback() {
                @Override
                public void onResponse(Object data) {
                    onShareRecordResponse((LMContentResponse) data);
                }

                @Override
                public void onError(Request request, ApiError error, Object data) {
                    onShareRecordError(request, error, (LMErrorResponse) data);
                }

                public void onShareRecordResponse(LMContentResponse<LMGroupBuyShareRecordBean> response) {
                    dismissProgress();
                    // Every handler here treats result code "100" as success. Any other code, or a
                    // null response, goes to the shared error handler and leaves shareCount and
                    // the button text unchanged.
                    if (response != null && TextUtils.equals("100", response.getResultCode())) {
                        // Worked example with getShareGroupNum() of 3. After the first success,
                        // shareCount is 1 and the text asks for 2 more shares. After the third
                        // success it equals 3 and the text becomes str_get_reward, which onClick
                        // reads to claim the reward. Later successes push it past 3 and show
                        // str_share_to_wechat.
                        shareCount++;
                        if (shareCount < activityInfo.getShareGroupNum()) {
                            shareButton.setText(getString(R.string.str_share_to_group_and_get_reward)
                                    .replace("${group_num}", String.valueOf(activityInfo.getShareGroupNum() - shareCount))
                                    .replace("${reward_yuan}", activityInfo.getRewardAmount())
                            );
                        } else if (shareCount == activityInfo.getShareGroupNum()) {
                            shareButton.setText(getString(R.string.str_get_reward));
                        } else {
                            shareButton.setText(getString(R.string.str_share_to_wechat));
                        }
                    } else {
                        netApiManager.handleApiResponseError(mContext, response);
                    }
                }

                public void onShareRecordError(Request request, ApiError error, LMErrorResponse response) {
                    dismissProgress();
                    netApiManager.handleApiError(mContext, error, response);
                }
            });
        }
    }

    /**
     * Claims the share reward for this team. On success the button switches to
     * str_share_to_wechat, so the next click opens the share popup instead of claiming again, and
     * a dialog shows the granted amount.
     */
    private void fetchShareReward() {
        if (groupBuyDetail != null) {
            showProgress();
            netApiManager.apiGetGroupBuyShareReward(groupBuyDetail.getTeamBuyingId(), new CommonHttpCallback() {
                @Override
                public void onResponse(Object data) {
                    onShareRewardResponse((LMContentResponse) data);
                }

                @Override
                public void onError(Request request, ApiError error, Object data) {
                    onShareRewardError(request, error, (LMErrorResponse) data);
                }

                public void onShareRewardResponse(LMContentResponse<LMGroupBuyRewardBean> response) {
                    dismissProgress();
                    if (response != null && TextUtils.equals("100", response.getResultCode())) {
                        shareButton.setText(getString(R.string.str_share_to_wechat));

                        LMGroupBuyGetRewardDialog dialog = new LMGroupBuyGetRewardDialog(mContext, R.style.ProgressDialogTheme_Base, response.getResultContent().getRewardAmount());
                        // The dialog can be dismissed with back or with a touch outside it. Its
                        // continue action opens the web page at the configured base URL with
                        // TeamWork appended.
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setListener(new LMGroupBuyGetRewardDialog.OnGroupBuyRewordListener() {
                            @Override
                            public void onContinueMakeGroup() {
                                mContext.startActivity(H5Activity.startAction(mContext, AppEnvironmentControler.getControler().getBaseWebViewUrl() + "TeamWork"));
                            }
                        });
                        dialog.show();
                    } else {
                        netApiManager.handleApiResponseError(mContext, response);
                    }
                }

                public void onShareRewardError(Request request, ApiError error, LMErrorResponse response) {
                    dismissProgress();
                    netApiManager.handleApiError(mContext, error, response);
                }
            });
        }
    }

    private void initSharePopup() {
        // Inflated with a null parent. The size passed to PopupWindowUtil below is full width by
        // content height.
        sharePopupView = LayoutInflater.from(GroupBuyOrderSuccessActivity.this).inflate(R.layout.pop_share_base, null);
        // All four buttons share onClick with the on-screen share button, and the switch there
        // tells them apart by view id.
        sharePopupView.findViewById(R.id.share_to_wechat_friends_btn).setOnClickListener(this);
        sharePopupView.findViewById(R.id.share_to_wechat_moments_btn).setOnClickListener(this);
        sharePopupView.findViewById(R.id.share_create_img_btn).setOnClickListener(this);
        sharePopupView.findViewById(R.id.share_cancel_btn).setOnClickListener(this);
        sharePopup = PopupWindowUtil.createPop(this, sharePopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void doAfterInit() {
        // Runs at start and again when the countdown Handler receives what 2, so it must be safe
        // to repeat. Each run shows the loading layout, restarts the animation and requests both
        // details again.
        loadingLayout.setVisibility(View.VISIBLE);
        contentScroll.setVisibility(View.GONE);
        // The cast requires anim_loading_screen_center to be an animation-list drawable; any other
        // drawable type throws ClassCastException.
        loadingAnimation = (AnimationDrawable) ContextCompat.getDrawable(this, R.drawable.anim_loading_screen_center);
        loadingImg.setImageDrawable(loadingAnimation);
        loadingAnimation.start();

        // The detail request and the order request are independent and may complete in either
        // order. Only the detail drives the loading state, the share setup and the countdown.
        netApiManager.apiGetGroupBuyDetail(groupBuyId, new CommonHttpCallback() {

            @Override
            public void onResponse(Object data) {
                onGroupBuyDetailResponse((LMContentResponse) data);
            }

            @Override
            public void onError(Request request, ApiError error, Object data) {
                onGroupBuyDetailError(request, error, (LMErrorResponse) data);
            }

            public void onGroupBuyDetailResponse(LMContentResponse<LMGroupBuyDetailBean> response) {
                // A failed or non-100 detail response closes the screen, because nothing else on
                // it can be shown without the detail.
                if (response == null || !TextUtils.equals("100", response.getResultCode())) {
                    netApiManager.handleApiResponseError(mContext, response);
                    finish();
                    return;
                }
                groupBuyDetail = response.getResultContent();
                // With a success code but no content, the loading layout stays up and nothing is
                // bound.
                if (groupBuyDetail != null) {
                    contentScroll.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    bindGroupBuyDetail(groupBuyDetail);
                }
            }

            public void onGroupBuyDetailError(Request request, ApiError error, LMErrorResponse response) {
                // A transport error is only reported here. The loading layout stays visible and
                // the activity stays open.
                netApiManager.handleApiError(mContext, error, response);
            }
        });

        netApiManager.apiGetGroupBuyOrderDetail(orderId, new CommonHttpCallback() {

            @Override
            public void onResponse(Object data) {
                onOrderDetailResponse((LMContentResponse) data);
            }

            @Override
            public void onError(Request request, ApiError error, Object data) {
                onOrderDetailError(request, error, (LMErrorResponse) data);
            }

            public void onOrderDetailResponse(LMContentResponse<LMGroupBuyOrderDetailBean> response) {
                // On any failure, or when receiver info is missing, the phone, address and date
                // views keep what the layout gave them.
                if (response != null && TextUtils.equals("100", response.getResultCode())) {
                    LMGroupBuyOrderDetailBean orderDetailBean = response.getResultContent();
                    if (orderDetailBean != null) {
                        LMReceiverInfoBean receiverInfoBean = orderDetailBean.getRecieverInfo();
                        if (receiverInfoBean != null) {
                            deliveryPhoneText.setText(receiverInfoBean.getRecieverPhone());
                            addressText.setText(receiverInfoBean.getRecieverAddr());
                            // getCreateDate() is passed to Date as epoch milliseconds and
                            // formatted in the device's default time zone.
                            orderTimeText.setText(dateFormat.format(new Date(orderDetailBean.getCreateDate())));
                        }
                    }
                }

            }

            // Errors from the order request are ignored, so the delivery views just stay unfilled.
            public void onOrderDetailError(Request request, ApiError error, LMErrorResponse response) {
            }
        });
    }

    /**
     * Binds product, member shortfall, share button and countdown from one detail bean. It runs
     * again after every reload, which is why it interrupts the previous countdown thread before
     * starting a new one.
     */
    private void bindGroupBuyDetail(LMGroupBuyDetailBean bean) {
        LMGroupBuyDetailBean.TenantProductInfoBean productBean = bean.getTenantProductInfo();

        // Without product info, the image, name, prices and labels are left untouched, but the
        // rest of the method still binds.
        if (productBean != null) {
            GlideUtil.load(mContext, productBean.getCoverPhoto(), productImg, new RequestOptions().placeholder(R.drawable.pic_default_square));
            productNameText.setText(productBean.getName());
            // Each price string from the bean is appended to its label text as returned, with no
            // number formatting.
            singlePriceText.setText(getString(R.string.str_single_buy_price_RMB) + productBean.getMarketPrice());
            groupPriceText.setText(getString(R.string.str_group_buy_price_RMB) + productBean.getShowPrice());
            // setFlags replaces the paint's whole flag set, so only strike-through and
            // anti-aliasing remain on this view's paint.
            singlePriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 加删除线

            tagFlowLayout.setAdapter(new TagAdapter<LMGroupBuyDetailBean.TenantProductInfoBean.LablesBean>(productBean.getLables()) {
                @Override
                public View getView(FlowLayout parent, int position, LMGroupBuyDetailBean.TenantProductInfoBean.LablesBean lablesBean) {
                    return createLabelView(parent, position, lablesBean);
                }

                public View createLabelView(FlowLayout parent, int position, LMGroupBuyDetailBean.TenantProductInfoBean.LablesBean lablesBean) {
                    // Inflated with attachToRoot false, so the TextView itself is returned for the
                    // flow layout to add.
                    TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_group_buy_lables_tag, parent, false);
                    tv.setText(lablesBean.getName());
                    return tv;
                }
            });
        }

        // This local variable shadows the activityInfo field. The field is assigned further down
        // only when the reward conditions hold.
        LMProductActivityInfoBean activityInfo = bean.getProductActivityInfo();
        // The shortfall is getMaxTeamMembers() minus getTeamMembers(). For example, 5 and 3
        // replace ${num} with 2人, while 5 and 5 show the plain success text instead.
        if (activityInfo != null && activityInfo.getMaxTeamMembers() - bean.getTeamMembers() > 0) {
            SpannableString spannableString =
                    new SpannableString(getString(R.string.str_group_buy_order_success_least_people)
                            .replace("${num}", activityInfo == null ? "0人" : Math.max(0, activityInfo.getMaxTeamMembers() - bean.getTeamMembers()) + "人")
                    );
            // The span runs from index 7 to 8 with an exclusive end, so it colors exactly one
            // character of the final text in colorPrimary.
            spannableString.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorPrimary)),
                    7,
                    8,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            infoText.setText(spannableString);
        } else {
            infoText.setText(getString(R.string.str_place_order_success));
        }

        // Reward sharing turns on only when the share-group count and the reward amount parsed by
        // BaseUtil are both positive. For example, a count of 3 and a reward of "5" fill
        // ${group_num} with 3 and ${reward_yuan} with 5.
        if (activityInfo != null && activityInfo.getShareGroupNum() > 0 && BaseUtil.parseAmountYuanString2Int(activityInfo.getRewardAmount()) > 0) {
            this.activityInfo = activityInfo;
            shareButton.setText(getString(R.string.str_share_to_group_and_get_reward)
                    .replace("${group_num}", String.valueOf(this.activityInfo.getShareGroupNum()))
                    .replace("${reward_yuan}", this.activityInfo.getRewardAmount())
            );
        } else {
            shareButton.setText(getString(R.string.str_share_to_group_and_raise_success_rate));
        }

        long endTime = bean.getEndTime();
        // After the interrupt, the old thread finishes its current one-second wait and then posts
        // nothing more, so two countdowns do not keep writing to the same text views.
        if (countDownThread != null && countDownThread.isAlive()) {
            countDownThread.interrupt();
        }
        // Bound to the main looper, so ticks sent from the countdown thread are handled on the UI
        // thread, where the text views may be touched.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @SuppressLint("DefaultLocale")
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // Converts milliseconds to hours, minutes and seconds, clamping negative
                    // values to zero. For example, 3723500 ms gives 3723 s, which is hour 1,
                    // minute 62 % 60 = 2 and second 3, shown as 01, 02 and 03. Hours do not wrap
                    // at 24, so 90000 s shows 25.
                    int intSecond = (int) (Math.max(0, msg.getData().getLong("dltTime")) / 1000);
                    int intHour = intSecond / 60 / 60;
                    int intMinute = (int) (intSecond / 60F % 60);
                    intSecond = (int) (intSecond % 60F);
                    hourText.setText(String.format("%02d", intHour));
                    minuteText.setText(String.format("%02d", intMinute));
                    secondText.setText(String.format("%02d", intSecond));
                } else if (msg.what == 2) {
                    // what 2 means the countdown reached zero. doAfterInit reloads the details,
                    // which rebinds the screen and starts a fresh countdown.
                    doAfterInit();
                }
            }
        };
        // The remaining time is endTime minus the value DateUtil.currentServerTimestamp derives
        // from the cached server timestamp and the moment it was fetched. Both are treated as
        // milliseconds, because each tick divides by 1000.
        countDownThread = new Thread(new CountDownRunnable(handler,
                endTime - DateUtil.currentServerTimestamp(
                        cacheManager.getNetDataCache().getServerTimestamp(),
                        cacheManager.getNetDataCache().getWhenGetServerTimestamp())
        ));
        countDownThread.start();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id across the on-screen share button and the four popup buttons.
        switch (v.getId()) {
            case R.id.group_buy_order_success_share_btn:
                // The button's visible text doubles as state. It equals str_get_reward only once
                // shareCount reaches the share-group count, and then a click claims the reward
                // instead of opening the popup.
                if (TextUtils.equals(shareButton.getText().toString(), getString(R.string.str_get_reward))) {
                    fetchShareReward();
                } else {
                    sharePopup.setAnimationStyle(R.style.AnimPopBottomIn);
                    sharePopup.showAtLocation(sharePopupView, Gravity.BOTTOM, 0, 0);
                    // The cast requires mContext to be this Activity.
                    ViewUtil.setBackgroundAlpha((Activity) mContext, 0.4f);
                }
                break;

            case R.id.share_to_wechat_friends_btn:
                // Friends sharing passes 2, moments sharing passes 1 and saving a poster passes 3;
                // these values select the branch in shareToWeChat.
                shareToWeChat(2);
                break;

            case R.id.share_to_wechat_moments_btn:
                shareToWeChat(1);
                break;

            case R.id.share_create_img_btn:
                shareToWeChat(3);
                break;

            case R.id.share_cancel_btn:
                // Only cancel closes the popup; the share choices leave it open.
                sharePopup.dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * Asks the server for a share link for this group buy, then, depending on shareType, sends a
     * poster to moments, sends a link card to friends, or saves the poster. The request always
     * sets share type 2, whichever button was pressed, and the response's getType() decides
     * between mini-program and web page.
     */
    private void shareToWeChat(final int shareType) {
        // Without loaded product info nothing happens, not even a progress indicator.
        if (groupBuyDetail != null && groupBuyDetail.getTenantProductInfo() != null) {
            final LMGroupBuyDetailBean.TenantProductInfoBean productInfo = groupBuyDetail.getTenantProductInfo();
            showProgress();
            LMShareUrlRequest request = new LMShareUrlRequest();
            request.setId(groupBuyId);
            request.setShareType(2);
            netApiManager.apiGetShareUrl(request, new CommonHttpCallback() {

                @Override
                public void onResponse(Object data) {
                    onShareUrlResponse((LMContentResponse) data);
                }

                @Override
                public void onError(Request request, ApiError error, Object data) {
                    onShareUrlError(request, error, (LMErrorResponse) data);
                }

                public void onShareUrlResponse(final LMContentResponse<LMShareUrlBean> response) {
                    if (response != null && TextUtils.equals("100", response.getResultCode())) {
                        switch (shareType) {
                            // Builds the poster through createShareImg and sends it as a picture
                            // request whose last argument is 1.
                            case 1:
                                createShareImg(response, new OnCreateImageListener() {
                                    @Override
                                    public void onCreateImage(Bitmap shareBmp) {
                                        WeChatManager.getManager().request(
                                                WeChatManager.getManager().createShareWeChatSharePictureReq(
                                                        shareBmp,
                                                        productInfo.getName(),
                                                        1));
                                    }
                                });
                                break;

                            case 2:
                                // Downloads the cover to product.jpg and turns it into a
                                // thumbnail. It then sends a mini-program card when getType() is 1
                                // or a web-page card when it is 2; any other type sends nothing.
                                LMNetApiManager.getManager().getFile(productInfo.getCoverPhoto(), true,
                                        new FileDownloadCallback(LMConstants.PATH_INTERNAL_DOWNLOADS + File.separator + "product.jpg") {

                                            @Override
                                            public void onResponse(Object data) {
                                                onFileDownloaded((File) data);
                                            }

                                            @Override
                                            public void onError(Request request, ApiError error, Object data) {
                                                onFileDownloadError(request, error, (LMErrorResponse) data);
                                            }

                                            public void onFileDownloaded(File file) {
                                                dismissProgress();
                                                // A null file only dismisses the progress indicator,
                                                // with no toast.
                                                if (file != null) {
                                                    Bitmap productBmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                                                    productBmp = BitmapUtil.getImageThumbnail(productBmp);

                                                    // Title example: a price of 9.9 and the name Tea
                                                    // give ￥9.9 Tea, while an empty price leaves just
                                                    // the name.
                                                    String price = productInfo.getShowPrice();
                                                    if (!TextUtils.isEmpty(price)) {
                                                        price = "￥" + price + " ";
                                                    } else {
                                                        price = "";
                                                    }
                                                    String title = price + productInfo.getName();

                                                    if (response.getResultContent().getType() == 1) {
                                                        WeChatManager.getManager().request(
                                                                WeChatManager.getManager().createShareWeChatMiniProgramReq(
                                                                        response.getResultContent().getUri(),
                                                                        productBmp,
                                                                        title,
                                                                        0));
                                                    } else if (response.getResultContent().getType() == 2) {
                                                        WeChatManager.getManager().request(
                                                                WeChatManager.getManager().createShareWeChatWebH5Req(
                                                                        response.getResultContent().getUri(),
                                                                        title,
                                                                        productBmp,
                                                                        0));
                                                    }
                                                }
                                            }

                                            public void onFileDownloadError(Request request, ApiError error, LMErrorResponse response) {
                                                dismissProgress();
                                                ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                                            }
                                        });
                                break;

                            case 3:
                                createShareImg(response, new OnCreateImageListener() {
                                    @Override
                                    public void onCreateImage(Bitmap shareBmp) {
                                        // The file name is a timestamp plus .JPEG, so each save
                                        // writes a new file as long as the timestamps differ.
                                        FileUtil.saveBitmap(mContext, shareBmp, DateUtil.timeStamp() + ".JPEG");
                                        ToastUtil.showCenter(mContext, "保存至相册");
                                    }
                                });
                                break;

                            default:
                                break;
                        }
                    } else {
                        // A non-success link response ends with the share-failed toast, whatever
                        // the shareType.
                        dismissProgress();
                        ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                    }
                }

                public void onShareUrlError(Request request, ApiError error, LMErrorResponse response) {
                    dismissProgress();
                    ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                }
            });
        }
    }

    /**
     * Builds the share picture and hands it to listener. For type 1 the picture combines the
     * product cover and a mini-program QR code. For type 2 it carries a QR code of the page link
     * instead. Both cover downloads write to the same product.jpg file, so each one overwrites the
     * last.
     */
    public void createShareImg(final LMContentResponse<LMShareUrlBean> response, final OnCreateImageListener listener) {
        // When the response or the product info is null, this returns without doing anything and
        // the listener is never called.
        if (response != null) {
            if (groupBuyDetail != null && groupBuyDetail.getTenantProductInfo() != null) {
                final LMGroupBuyDetailBean.TenantProductInfoBean productInfo = groupBuyDetail.getTenantProductInfo();
                showProgress();
                netApiManager.getFile(productInfo.getCoverPhoto(), true,
                        new FileDownloadCallback(LMConstants.PATH_INTERNAL_DOWNLOADS + File.separator + "product.jpg") {

                            @Override
                            public void onResponse(Object data) {
                                onProductImageDownloaded((File) data);
                            }

                            @Override
                            public void onError(Request request, ApiError error, Object data) {
                                onProductImageDownloadError(request, error, (LMErrorResponse) data);
                            }

                            public void onProductImageDownloaded(File file) {
                                dismissProgress();
                                // A null cover file stops here with a toast, and the listener is
                                // not called.
                                if (file == null) {
                                    ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                                } else {
                                    // inSampleSize 2 halves each dimension while decoding; a
                                    // 1200x800 cover, for example, decodes to 600x400 before it
                                    // goes through BitmapUtil.getImageThumbnail.
                                    BitmapFactory.Options opt = new BitmapFactory.Options();
                                    opt.inScaled = true;
                                    opt.inSampleSize = 2;
                                    Bitmap productBmp = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
                                    productBmp = BitmapUtil.getImageThumbnail(productBmp);

                                    // The mini-program case needs two more network steps before
                                    // the poster can be drawn: it asks the server for a QR code
                                    // image URL for the page and scene, then downloads that image.
                                    if (response.getResultContent().getType() == 1) {
                                        Uri uri = Uri.parse(response.getResultContent().getUri());
                                        if (uri == null) {
                                            ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                                        } else {
                                            // The QR request takes the page path without its
                                            // leading slash, so /pages/item becomes pages/item.
                                            String path = uri.getPath();
                                            if (path.startsWith("/")) {
                                                path = path.substring(1, path.length());
                                            }
                                            // The scene and store query parameters of the share
                                            // link are joined with a semicolon; scene a1 and store
                                            // s2, for example, give a1;s2. An empty store leaves
                                            // the scene as it is.
                                            String scene = uri.getQueryParameter("scene");
                                            String store = uri.getQueryParameter("store");
                                            if (!TextUtils.isEmpty(store)) {
                                                scene += ";" + store;
                                            }

                                            // Copied to a final local because productBmp is
                                            // reassigned above, and the anonymous callback below
                                            // can only capture a final or effectively final
                                            // variable.
                                            final Bitmap finalProductBmp = productBmp;
                                            showProgress();
                                            netApiManager.apiGetMiniProgramQrcode(scene, path, new CommonHttpCallback() {

                                                @Override
                                                public void onResponse(Object data) {
                                                    onMiniProgramQrcodeResponse((LMContentResponse) data);
                                                }

                                                @Override
                                                public void onError(Request request, ApiError error, Object data) {
                                                    onMiniProgramQrcodeError(request, error, (LMErrorResponse) data);
                                                }

                                                // This parameter shadows the outer share-link
                                                // response. Inside, response is the QR code
                                                // response, and its content is the image URL.
                                                public void onMiniProgramQrcodeResponse(LMContentResponse<String> response) {
                                                    if (response != null && TextUtils.equals("100", response.getResultCode())) {
                                                        netApiManager.getFile(
                                                                response.getResultContent(),
                                                                true,
                                                                new FileDownloadCallback(LMConstants.PATH_INTERNAL_DOWNLOADS + File.separator + "mini_program_qrcode.jpg") {

                                                                    @Override
                                                                    public void onResponse(Object data) {
                                                                        onQrcodeDownloaded((File) data);
                                                                    }

                                                                    @Override
                                                                    public void onError(Request request, ApiError error, Object data) {
                                                                        onQrcodeDownloadError(request, error, (LMErrorResponse) data);
                                                                    }

                                                                    public void onQrcodeDownloaded(File qrcodeFile) {
                                                                        dismissProgress();
                                                                        if (qrcodeFile == null) {
                                                                            ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                                                                        } else {
                                                                            Bitmap qrcode = BitmapFactory.decodeFile(qrcodeFile.getAbsolutePath());
                                                                            Bitmap shareBmp = LMShareHelper.createMiniProgramGroupBuyShareBitmapSync(
                                                                                    mContext,
                                                                                    finalProductBmp,
                                                                                    qrcode,
                                                                                    productInfo.getName(),
                                                                                    productInfo.getShowPrice());
                                                                            // Both source bitmaps are recycled once the poster
                                                                            // has been built, so neither may be drawn or read
                                                                            // after this point.
                                                                            finalProductBmp.recycle();
                                                                            qrcode.recycle();

                                                                            if (listener != null) {
                                                                                listener.onCreateImage(shareBmp);
                                                                            }
                                                                        }
                                                                    }

                                                                    public void onQrcodeDownloadError(Request request, ApiError error, LMErrorResponse response) {
                                                                        dismissProgress();
                                                                        ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                                                                    }
                                                                });
                                                    } else {
                                                        dismissProgress();
                                                        ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                                                    }
                                                }

                                                public void onMiniProgramQrcodeError(Request request, ApiError error, LMErrorResponse response) {
                                                    dismissProgress();
                                                    ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                                                }
                                            });
                                        }
                                    } else if (response.getResultContent().getType() == 2) {
                                        // The picture carries a QR code of the page link.
                                        Bitmap shareBmp = LMShareHelper.createGroupBuyProductShareBitmapSync(
                                                mContext,
                                                productBmp,
                                                productInfo.getName(),
                                                productInfo.getShowPrice(),
                                                response.getResultContent().getUri());
                                        // The poster is built synchronously, so the listener runs
                                        // inside the cover download callback with no further
                                        // request.
                                        if (listener != null) {
                                            listener.onCreateImage(shareBmp);
                                        }
                                    }
                                }
                            }

                            public void onProductImageDownloadError(Request request, ApiError error, LMErrorResponse response) {
                                dismissProgress();
                                ToastUtil.showCenter(mContext, getString(R.string.str_share_failed));
                            }
                        });
            }
        }
    }

    /**
     * Unregisters the receiver that initData registered and stops the countdown.
     */
    @Override
    protected void onDestroy() {
        if (wechatReceiver != null) {
            unregisterReceiver(wechatReceiver);
        }
        // The thread finishes its current one-second wait, sees the interrupt and stops without
        // sending the reload message.
        if (countDownThread != null) {
            countDownThread.interrupt();
        }
        super.onDestroy();
    }

    /**
     * Callers start the returned intent. The extra keys must match the ones initData reads.
     */
    public static Intent startAction(Context context, String groupBuyId, String orderId) {
        Intent intent = new Intent(context, GroupBuyOrderSuccessActivity.class);
        intent.putExtra("group_buy_id", groupBuyId);
        intent.putExtra("order_id", orderId);
        return intent;
    }

    /**
     * Posts the remaining time once a second. When the time runs out it posts what 2 to trigger a
     * reload, unless it started with no time left or was interrupted.
     */
    private class CountDownRunnable implements Runnable {
        /**
         * Main-looper handler that receives the ticks (what 1, carrying dltTime) and the reload
         * signal (what 2).
         */
        private Handler handler;
        /**
         * Milliseconds left. Only this thread changes it, by 1000 per tick.
         */
        private long remainingMillis;

        private CountDownRunnable(Handler handler, long remainingMillis) {
            this.handler = handler;
            this.remainingMillis = remainingMillis;
        }


        @Override
        public void run() {
            // Captured before the loop so that a countdown that starts already expired never
            // reloads; otherwise an end time in the past would reload, rebind and expire again in
            // an endless cycle.
            boolean expired = remainingMillis <= 0;
            // do-while posts at least one tick even when the time is already up. Zero or a
            // negative value gives one tick and no reload.
            do {
                Message msg = new Message();
                msg.what = 1;
                Bundle bd = new Bundle();
                bd.putLong("dltTime", remainingMillis);
                msg.setData(bd);
                // A new Message with its own Bundle is built for each tick, because a Message that
                // has been sent must not be reused.
                handler.sendMessage(msg);
                // SystemClock.sleep does not throw on interrupt; the interrupt flag stays set, and
                // the loop condition reads it.
                SystemClock.sleep(1000);
            } while (!Thread.currentThread().isInterrupted() && (remainingMillis -= 1000) > 0);
            if (!expired && !Thread.currentThread().isInterrupted()) {
                handler.sendEmptyMessage(2);
            }
        }
    }
}
