/*
 * Shows and edits the signed-in user's profile (photo, nickname, contact phone and sex) and
 * manages the WeChat binding on the same screen. Each editable field is held twice: a saved value,
 * the last state known from cache or server, and a pending value, the state shown in the UI.
 * refreshSaveState compares each pair, records the ones that differ in changedFieldKeys and
 * recolors the save menu button. initData fills both values from the cache, doAfterInit replaces
 * them with the server copy, and the save button sends only the listed fields before copying
 * pending into saved. A picked photo is uploaded first and only its returned URL is staged, while
 * WeChat binding sends an auth request and is completed by a broadcast receiver registered for the
 * activity's lifetime.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMUploadFileBean;
import cc.mibevan.lizmarket.bean.LMUserBean;
import cc.mibevan.lizmarket.bean.LMWeChatIdBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.request.LMUpdateUserInfoRequest;
import cc.mibevan.lizmarket.module.WeChatManager;
import cc.mibevan.lizmarket.module.data.LMConstants;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.widgets.CircleImageView;
import cc.mibevan.lizmarket.utils.GlideUtil;
import cc.mibevan.lizmarket.utils.JLog;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;

import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class UserInfoActivity extends BaseToolbarActivity
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Request code passed to startActivityForResult for the gallery pick and matched again in
     * onActivityResult.
     */
    public static final int REQUEST_CHANGE_USER_ICON = 1000;
    /**
     * 用户信息保存在一个List<Integer>中
     * 这个List中包含了所有在原始数据基础上进行了调整的字段 以基准key的形式存储
     * 点击确认保存按钮 遍历List构造HTTP请求参数上传服务器
     */
    private List<Integer> changedFieldKeys;

    /**
     * 缓存管理对象
     */
    private LMCacheManager cacheManager;
    /**
     * 网络请求管理对象
     */
    private LMNetApiManager netApiManager;

    /**
     * Saved/pending pairs: the saved value mirrors the cache or server, the pending value mirrors
     * the UI. Saved strings start empty, while pending strings stay null until a load, a watcher
     * or refreshSaveState sets them.
     */
    private String savedLogoPath = "";
    private String pendingLogoPath;

    private String savedUserName = "";
    private String pendingUserName;

    private String savedContactTel = "";
    private String pendingContactTel;

    /**
     * 1 selects the female radio button and 0 the male one, both when filling the UI and in
     * onCheckedChanged.
     */
    private int savedSex = 1;// default female
    private int pendingSex;

    /**
     * Bound WeChat id reported by the server, where empty or null means not bound; the unbind
     * request sends it back.
     */
    private String wechatId;

    private CircleImageView photoView;
    private EditText nicknameEdit;
    private EditText contactPhoneEdit;

    private RadioGroup sexRadioGroup;
    private RadioButton maleRadioButton;
    private RadioButton femaleRadioButton;

    private TextView nicknameCountText;

    private TextView wechatBindStatusText;

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so bind results only
     * arrive while this activity exists.
     */
    private WeChatBindReceiver wechatBindReceiver;
    private WeChatManager weChatManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver must be registered before the user can start a bind from onClick, because
        // the auth result comes back as a broadcast with this action and a code extra.
        wechatBindReceiver = new WeChatBindReceiver();
        IntentFilter filter = new IntentFilter("cc.mibevan.lizjishi.action.WECHAT_AUTH_REQUEST_BIND");
        registerReceiver(wechatBindReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver stops getting broadcasts once
        // the activity is destroyed.
        unregisterReceiver(wechatBindReceiver);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void initView() {
        // Both the caption row and the photo itself open the gallery picker; onClick routes the
        // two ids to the same branch.
        findViewById(R.id.user_info_click_change_photo).setOnClickListener(this);

        photoView = (CircleImageView) findViewById(R.id.user_info_photo_iv);
        photoView.setOnClickListener(this);

        nicknameEdit = (EditText) findViewById(R.id.user_info_nickname_edit);
        contactPhoneEdit = (EditText) findViewById(R.id.user_info_contact_phone_edit);

        sexRadioGroup = (RadioGroup) findViewById(R.id.user_info_sex_radio_grp);
        maleRadioButton = (RadioButton) findViewById(R.id.user_info_sex_male_radio_btn);
        femaleRadioButton = (RadioButton) findViewById(R.id.user_info_sex_female_radio_btn);

        wechatBindStatusText = (TextView) findViewById(R.id.user_info_wechat_bind_status_txt);

        nicknameCountText = (TextView) findViewById(R.id.user_info_nickname_count_txt);
        // Starting value for the counter; the nickname watcher rewrites it on the first text
        // change.
        nicknameCountText.setText("0/10");

        // Watchers are attached here, so the setText calls in initData and doAfterInit already run
        // them and, through them, refreshSaveState.
        nicknameEdit.addTextChangedListener(nicknameWatcher);
        contactPhoneEdit.addTextChangedListener(contactPhoneWatcher);
        sexRadioGroup.setOnCheckedChangeListener(this);
        findViewById(R.id.user_info_wechat_bind_status_layout).setOnClickListener(this);
    }

    @Override
    protected void initWindow() {
        setTitle(R.string.title_user_info);
        setTitleColor(ContextCompat.getColor(mContext, R.color.black_444444));
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(mContext, R.color.alpha_dark));
        setToolbarColor(ContextCompat.getColor(mContext, R.color.white));
        // The save menu button starts grey, the same color refreshSaveState uses when nothing
        // differs, and passes this activity as its click listener.
        setMenuButtonText(R.string.str_save, ContextCompat.getColor(this, R.color.grey_text_color_normal), this);
        setNavigationButton(R.drawable.icon_back);
    }

    @Override
    protected void initData() {
        // Created before the setText and setChecked calls below, because those fire the watchers
        // and the radio listener, which call refreshSaveState and rebuild this list.
        changedFieldKeys = new ArrayList<>();

        cacheManager = LMCacheManager.getCache();
        netApiManager = LMNetApiManager.getManager();
        weChatManager = WeChatManager.getManager();

        // retrieve data from cache
        LMUserBean user = cacheManager.getUserInfo().getUserInfo();
        // With no cached user the saved values keep their defaults and the pending strings stay
        // null until the watchers fill them.
        if (user != null) {
            LMUserBean.LMUserInfo userInfo = user.getUserinfo();
            if (userInfo != null) {
                savedLogoPath = userInfo.getLogoPath();
                savedUserName = userInfo.getUserName();
                savedContactTel = userInfo.getContactTel();
                savedSex = userInfo.getSex();

                // Pending starts equal to saved so that, once the views are filled,
                // refreshSaveState finds no change and leaves the save button grey.
                pendingLogoPath = savedLogoPath;
                pendingUserName = savedUserName;
                pendingContactTel = savedContactTel;
                pendingSex = savedSex;
            }
        }
        // load image from glide
        GlideUtil.load(mContext, savedLogoPath, photoView,
                new RequestOptions().placeholder(R.drawable.pic_me_profile_defult));
        // display other information from userInfo
        nicknameEdit.setText(savedUserName);
        contactPhoneEdit.setText(savedContactTel);
        // Any sex value other than 0 or 1 checks neither button.
        switch (savedSex) {
            case 0:
                maleRadioButton.setChecked(true);
                break;
            case 1:
                femaleRadioButton.setChecked(true);
                break;
        }
    }

    @Override
    protected void doAfterInit() {
        // attempt to request user info
        showProgress();
        // The server copy replaces the cached one, and the progress shown above is dismissed in
        // both callbacks.
        netApiManager.apiGetUserInfo(new CommonHttpCallback<LMContentResponse<LMUserBean>>() {

            @Override
            public void onResponse(LMContentResponse<LMUserBean> response) {
                dismissProgress();
                // Result code "100" is the success code checked by every callback in this class;
                // anything else goes to handleApiResponseError.
                if (response != null && TextUtils.equals("100", response.getResultCode())) {
                    LMUserBean user = response.getResultContent();
                    if (user != null) {
                        LMUserBean.LMUserInfo userInfo = user.getUserinfo();
                        // update user info cache
                        cacheManager.getUserInfo().setUserInfo(user);
                        if (userInfo != null) {
                            // update UI
                            if (user != null) {
                                userInfo = user.getUserinfo();
                                if (userInfo != null) {
                                    savedLogoPath = userInfo.getLogoPath();
                                    savedUserName = userInfo.getUserName();
                                    savedContactTel = userInfo.getContactTel();
                                    savedSex = userInfo.getSex();

                                    // Resetting pending to the server values drops any edits made
                                    // while the request was in flight. The setText calls below
                                    // then trigger refreshSaveState, which empties
                                    // changedFieldKeys.
                                    pendingLogoPath = savedLogoPath;
                                    pendingUserName = savedUserName;
                                    pendingContactTel = savedContactTel;
                                    pendingSex = savedSex;
                                }
                            }

                            // Unlike initData, the image is only reloaded when the server returns
                            // a path, so an empty path keeps whatever initData showed.
                            if (!TextUtils.isEmpty(savedLogoPath)) {
                                GlideUtil.load(mContext, savedLogoPath, photoView,
                                        new RequestOptions().placeholder(R.drawable.pic_me_profile_defult));
                            }

                            nicknameEdit.setText(savedUserName);
                            contactPhoneEdit.setText(savedContactTel);
                            switch (savedSex) {
                                case 0:
                                    maleRadioButton.setChecked(true);
                                    break;
                                case 1:
                                    femaleRadioButton.setChecked(true);
                                    break;
                            }
                        }
                    }
                } else {
                    netApiManager.handleApiResponseError(mContext, response);
                }
            }

            @Override
            public void onError(Request request, ApiError error, LMErrorResponse response) {
                dismissProgress();
            }
        });
        // Runs alongside the profile request; its callback sets wechatId and the bind label that
        // onClick later reads.
        netApiManager.apiCheckWeChatBound(wechatIdCallback);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_toolbar_menu:
                // attempt to update user profile
                if (changedFieldKeys.isEmpty()) {
                    // nothing to do
                } else {
                    LMUpdateUserInfoRequest request = new LMUpdateUserInfoRequest();
                    // Only the changed fields are put on the request. Example: after editing just
                    // the nickname the list is [1], so only setUserName is called.
                    for (int key : changedFieldKeys) {
                        switch (key) {
                            case 0:
                                request.setLogoPath(pendingLogoPath);
                                break;
                            case 1:
                                request.setUserName(pendingUserName);
                                break;
                            case 2:
                                request.setContactTel(pendingContactTel);
                                break;
                            case 3:
                                request.setGender(pendingSex);
                                break;
                        }
                    }
                    // The user id for the update comes from the cache; without a cached user the
                    // save is refused, and this break leaves the switch before any request is
                    // sent.
                    LMUserBean cachedUser = cacheManager.getUserInfo().getUserInfo();
                    if (cachedUser == null || cachedUser.getUserinfo() == null) {
                        ToastUtil.showCenter(UserInfoActivity.this, getString(R.string.message_save_failed));
                        break;
                    }
                    showProgress();
                    netApiManager
                            .apiUpdateUserInfo(cachedUser.getUserinfo().getUserId(), request,
                                    new CommonHttpCallback<LMContentResponse<String>>() {

                                        @Override
                                        public void onResponse(LMContentResponse<String> response) {
                                            dismissProgress();
                                            if (response != null && TextUtils
                                                    .equals(response.getResultCode(), "100")) {
                                                ToastUtil
                                                        .showCenter(UserInfoActivity.this,
                                                                getString(R.string.message_save_success));
                                                // save info to cache
                                                LMUserBean user = cacheManager.getUserInfo().getUserInfo();
                                                if (user != null) {
                                                    LMUserBean.LMUserInfo userInfo = user.getUserinfo();
                                                    if (userInfo != null) {
                                                        userInfo.setLogoPath(pendingLogoPath);
                                                        userInfo.setUserName(pendingUserName);
                                                        userInfo.setContactTel(pendingContactTel);
                                                        userInfo.setSex(pendingSex);
                                                        cacheManager.getUserInfo().setUserInfo(user);
                                                    }
                                                }
                                                // Promoting pending to saved and then refreshing
                                                // empties changedFieldKeys and turns the save button
                                                // grey again.
                                                savedLogoPath = pendingLogoPath;
                                                savedUserName = pendingUserName;
                                                savedContactTel = pendingContactTel;
                                                savedSex = pendingSex;
                                                refreshSaveState();
                                            } else {
                                                ToastUtil
                                                        .showCenter(UserInfoActivity.this,
                                                                getString(R.string.message_save_failed));
                                            }
                                        }

                                        @Override
                                        public void onError(Request request, ApiError error, LMErrorResponse response) {
                                            dismissProgress();
                                            // Errors go to the shared handler while the pending
                                            // values stay as they are, so the save can be pressed
                                            // again.
                                            netApiManager.handleApiError(mContext, error, response);
                                        }
                                    });
                }
                break;
            case R.id.user_info_click_change_photo:
            case R.id.user_info_photo_iv:
                // Opens the system picker for images; the chosen URI comes back in
                // onActivityResult under REQUEST_CHANGE_USER_ICON.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_CHANGE_USER_ICON);
                break;
            case R.id.user_info_wechat_bind_status_layout:
                // The action is chosen from the label text set by the WeChat callbacks, so the
                // label doubles as the bind state. If the label matches neither string, the click
                // does nothing.
                if (TextUtils.equals(getString(R.string.str_go_to_bind), wechatBindStatusText.getText().toString())) {
                    if (weChatManager.isWXAppInstalled()) {
                        // Marks the auth request as a bind on the shared WeChatManager before
                        // sending it.
                        weChatManager.wechatAuthRequest = LMConstants.WECHAT_AUTH_REQUEST_BIND;
                        boolean res = weChatManager.request(weChatManager.createWeChatAuthCodeReq());
                        // A false return from request means the auth request was not sent, and the
                        // user is told.
                        if (!res) {
                            ToastUtil
                                    .showCenter(this, getString(R.string.str_wechat_request_auth_code_failed));
                        }
                    } else {
                        ToastUtil.showCenter(this, getString(R.string.str_wechat_not_installed_yet));
                    }
                } else if (TextUtils.equals(getString(R.string.str_unbind), wechatBindStatusText.getText().toString())) {
                    showProgress();
                    netApiManager
                            .apiUnbindWeChat(wechatId, new CommonHttpCallback<LMContentResponse<String>>() {

                                @Override
                                public void onResponse(LMContentResponse<String> response) {
                                    dismissProgress();
                                    if (response != null && TextUtils
                                            .equals("100", response.getResultCode())) {
                                        ToastUtil
                                                .showCenter(UserInfoActivity.this, getString(R.string.str_unbind_success));
                                        // Switching the label back to the bind text makes the next
                                        // click start a new bind.
                                        wechatBindStatusText.setText(R.string.str_go_to_bind);
                                    } else {
                                        ToastUtil
                                                .showCenter(UserInfoActivity.this, getString(R.string.str_unbind_failed));
                                    }
                                }

                                @Override
                                public void onError(Request request, ApiError error, LMErrorResponse response) {
                                    dismissProgress();
                                    netApiManager.handleApiError(mContext, error, response);
                                }
                            });
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked button to the sex code (female 1, male 0), then recomputes the changed
        // fields; other ids are ignored.
        switch (checkedId) {
            case R.id.user_info_sex_female_radio_btn:
                pendingSex = 1;
                refreshSaveState();
                break;
            case R.id.user_info_sex_male_radio_btn:
                pendingSex = 0;
                refreshSaveState();
                break;
        }
    }

    /**
     * refresh menu button color when pending value different to saved value
     */
    private void refreshSaveState() {
        // The list is rebuilt from scratch on every call, so a field that is edited and then
        // restored drops out of it again.
        changedFieldKeys.clear();
        // Nulls become empty strings so that a missing value and an empty field compare as equal.
        if (savedLogoPath == null) {
            savedLogoPath = "";
        }
        if (pendingLogoPath == null) {
            pendingLogoPath = "";
        }
        if (savedUserName == null) {
            savedUserName = "";
        }
        if (pendingUserName == null) {
            pendingUserName = "";
        }
        if (savedContactTel == null) {
            savedContactTel = "";
        }
        if (pendingContactTel == null) {
            pendingContactTel = "";
        }
        // Example: with saved name "Amy", pending name "Amy2" and the other pairs equal, this test
        // fails, only key 1 is added below, and the button turns colorPrimary.
        if (TextUtils.equals(savedLogoPath, pendingLogoPath) && TextUtils
                .equals(savedUserName, pendingUserName) && TextUtils
                .equals(savedContactTel, pendingContactTel) && savedSex == pendingSex) {
            changeMenuButtonTextColor(ContextCompat.getColor(this, R.color.grey_text_color_normal));
        } else {
            // Keys are 0 logo, 1 user name, 2 contact phone and 3 sex, matching the switch in the
            // save branch of onClick.
            if (!TextUtils.equals(savedLogoPath, pendingLogoPath)) {
                changedFieldKeys.add(0);
            }
            if (!TextUtils.equals(savedUserName, pendingUserName)) {
                changedFieldKeys.add(1);
            }
            if (!TextUtils.equals(savedContactTel, pendingContactTel)) {
                changedFieldKeys.add(2);
            }
            if (savedSex != pendingSex) {
                changedFieldKeys.add(3);
            }
            changeMenuButtonTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JLog.E(TAG, "onActivityResult--->[requestCode]:" + requestCode + " [resultCode]: [data]:" + data);
        if (requestCode == REQUEST_CHANGE_USER_ICON) {
            if (resultCode == RESULT_OK && data != null) {
                Uri selectedImage = data.getData();
                String[] filePathColumns = {MediaStore.Images.Media.DATA};
                // Reads the file path of the picked image from the MediaStore DATA column. A null
                // cursor, an empty result or a missing column returns here without any upload.
                Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
                if (c == null) {
                    return;
                }
                String imagePath = null;
                try {
                    int columnIndex = c.getColumnIndex(filePathColumns[0]);
                    if (c.moveToFirst() && columnIndex >= 0) {
                        imagePath = c.getString(columnIndex);
                    }
                } finally {
                    // Closed in finally so the cursor is released even if reading the column
                    // throws.
                    c.close();
                }
                if (imagePath == null) {
                    return;
                }
                File imageFile = new File(imagePath);
                // Only a file that exists is uploaded.
                if (imageFile != null && imageFile.exists()) {
                    showProgress();
                    netApiManager.apiUploadFile(imageFile,
                            new CommonHttpCallback<LMContentResponse<LMUploadFileBean>>() {
                                @Override
                                public void onResponse(LMContentResponse<LMUploadFileBean> response) {
                                    dismissProgress();
                                    if (response != null && TextUtils
                                            .equals(response.getResultCode(), "100")) {
                                        LMUploadFileBean bean = response.getResultContent();
                                        // The uploaded image is shown at once but only staged in
                                        // pendingLogoPath; the profile changes on the server only
                                        // when the user presses save.
                                        GlideUtil.load(mContext, bean.getUrl(), photoView,
                                                new RequestOptions()
                                                        .placeholder(R.drawable.pic_default_square));
                                        pendingLogoPath = bean.getUrl();
                                        refreshSaveState();
                                    } else {
                                        netApiManager.handleApiResponseError(mContext, response);
                                    }
                                }

                                @Override
                                public void onError(Request request, ApiError error, LMErrorResponse response) {
                                    dismissProgress();
                                    LMNetApiManager.getManager().handleApiError(mContext, error, response);

                                }
                            });
                }
            }
        }
    }

    private TextWatcher nicknameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The counter shows the current length over 10; for example, "abc" gives 3/10.
            nicknameCountText.setText(String.format("%d/%d", s.toString().length(), 10));
            // Every text change, including setText from the load paths, updates the pending name
            // and recomputes the changed fields.
            pendingUserName = s.toString();
            refreshSaveState();
        }
    };

    private TextWatcher contactPhoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // do not need this feature
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // do not need this feature
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same pattern as the nickname watcher, but without a counter.
            pendingContactTel = s.toString();
            refreshSaveState();
        }
    };

    private CommonHttpCallback<LMContentResponse<LMWeChatIdBean>> wechatIdCallback = new CommonHttpCallback<LMContentResponse<LMWeChatIdBean>>() {

        @Override
        public void onResponse(LMContentResponse<LMWeChatIdBean> response) {
            // Non-success responses and errors leave both the label and wechatId unchanged.
            if (response != null && TextUtils.equals(response.getResultCode(), "100")) {
                // Null content is treated as an empty id, meaning not bound.
                wechatId = response.getResultContent() == null ? "" : response.getResultContent().getId();
                if (TextUtils.isEmpty(wechatId)) {
                    // has not bind yet
                    wechatBindStatusText.setText(R.string.str_go_to_bind);
                } else {
                    // bind already
                    wechatBindStatusText.setText(R.string.str_unbind);
                }
            }
        }

        @Override
        public void onError(Request request, ApiError error, LMErrorResponse response) {

        }
    };

    /**
     * Handles the bind broadcast: it shows progress, sends the code, and sets the label and toast
     * from the result.
     */
    private class WeChatBindReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again here even though the filter registered in onCreate
            // already limits it.
            if (intent != null && TextUtils
                    .equals(intent.getAction(), "cc.mibevan.lizjishi.action.WECHAT_AUTH_REQUEST_BIND")) {
                showProgress();
                // bind wechat now
                netApiManager.apiBindWeChat(intent.getStringExtra("code"), new CommonHttpCallback<LMContentResponse<LMWeChatIdBean>>() {

                    @Override
                    public void onResponse(LMContentResponse<LMWeChatIdBean> response) {
                        dismissProgress();
                        if (response != null && TextUtils.equals(response.getResultCode(), "100")) {
                            wechatId = response.getResultContent() == null ? "" : response.getResultContent().getId();
                            // A success result with an empty id still counts as a failed bind.
                            if (TextUtils.isEmpty(wechatId)) {
                                // bind failed
                                wechatBindStatusText.setText(R.string.str_go_to_bind);
                                ToastUtil.showCenter(UserInfoActivity.this, getString(R.string.str_bind_failed));
                            } else {
                                // bind succeed
                                wechatBindStatusText.setText(R.string.str_unbind);
                                ToastUtil.showCenter(UserInfoActivity.this, getString(R.string.str_bind_success));
                            }
                        }
                    }

                    @Override
                    public void onError(Request request, ApiError error, LMErrorResponse response) {
                        dismissProgress();
                        // On error the label is left as it was, so the user can try the bind
                        // again.
                        ToastUtil.showCenter(UserInfoActivity.this, getString(R.string.str_bind_failed));
                        netApiManager.handleApiError(mContext, error, response);
                    }
                });
            }
        }
    }
}
