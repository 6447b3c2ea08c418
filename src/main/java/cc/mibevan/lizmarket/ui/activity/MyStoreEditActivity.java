/*
 * Loads store info from the server, shows its background, logo, name and description, and lets the
 * user change them and send the result back. doAfterInit fetches the info into originalInfo and
 * puts a copy in editedInfo. The text watchers and the image upload callbacks write changes into
 * editedInfo only, and each then calls updateSaveState, which compares the two objects to enable
 * or disable the save button. Picking an image runs from onClick through the system picker to
 * onActivityResult, which uploads the file and stores the returned URL. Saving sends editedInfo
 * and, on success, resets both objects from the server's reply.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMLizStoreInfoBean;
import cc.mibevan.lizmarket.bean.LMUploadFileBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.module.data.cache.LMCacheManager;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.widgets.CircleImageView;
import cc.mibevan.lizmarket.utils.GlideUtil;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;

import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class MyStoreEditActivity extends BaseToolbarActivity implements View.OnClickListener {

    private ImageView bgImage;
    private CircleImageView iconImage;
    private AppCompatEditText nameEdit;
    private AppCompatEditText introductionEdit;
    private TextView nameCountText;
    private TextView introductionCountText;
    private TextView saveButton;
    /**
     * Baseline from the last successful load or save, which updateSaveState compares editedInfo
     * against. It stays null until the first load succeeds.
     */
    private LMLizStoreInfoBean originalInfo;
    /**
     * Working copy that the watchers and upload callbacks modify and that the save request sends.
     * It stays null until the load succeeds, so those writers skip it before then.
     */
    private LMLizStoreInfoBean editedInfo;
    private LMCacheManager cacheManager;
    private LMNetApiManager netApiManager;
    /**
     * Rebuilt from empty on each updateSaveState call and never holds more than one code.
     */
    private List<Integer> changedFields;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_my_store_edit;
    }

    @Override
    protected void initView() {
        bgImage = (ImageView) findViewById(R.id.edit_my_store_bg_img);
        iconImage = (CircleImageView) findViewById(R.id.edit_my_store_icon_img);
        nameEdit = (AppCompatEditText) findViewById(R.id.edit_my_store_name_edit);
        introductionEdit = (AppCompatEditText) findViewById(R.id.edit_my_store_introduction_edit);
        nameCountText = (TextView) findViewById(R.id.edit_my_store_name_input_count_txt);
        introductionCountText = (TextView)findViewById(R.id.edit_my_store_introduction_input_count_txt);
        saveButton = (TextView) findViewById(R.id.edit_my_store_save_btn);
        // The watchers are attached before any text is set, so the setText calls in the load
        // response also pass through them.
        nameEdit.addTextChangedListener(nameWatcher);
        introductionEdit.addTextChangedListener(introductionWatcher);
        saveButton.setOnClickListener(this);
        bgImage.setOnClickListener(this);
        iconImage.setOnClickListener(this);
    }

    @Override
    protected void initWindow() {
        StatusBarUtil.translucentStatusBar(this,true);
        addStatusBarHeight2Toolbar(mToolbar,true);
        setTitle("");
        setToolbarColor(Color.TRANSPARENT);
        setNavigationButton(R.drawable.ic_nav_back_white);
    }

    @Override
    protected void initData() {
        cacheManager = LMCacheManager.getCache();
        netApiManager = LMNetApiManager.getManager();
        changedFields = new ArrayList<>();
    }

    @Override
    protected void doAfterInit() {
        // The progress indicator is dismissed in both the response handler and the error handler,
        // so a finished request hides it either way.
        showProgress();
        netApiManager.apiGetStoreInfo(new CommonHttpCallback<LMContentResponse<LMLizStoreInfoBean>>() {
            @Override
            public void onError(Request resquest, ApiError apiError, LMErrorResponse errorResponse) {
                handleError(resquest,apiError,errorResponse);
            }

            @Override
            public void onResponse(LMContentResponse<LMLizStoreInfoBean> storeInfoBeanLMContentResponse) {
                handleResponse(storeInfoBeanLMContentResponse);

            }

            public void handleResponse(LMContentResponse<LMLizStoreInfoBean> response){
                dismissProgress();
                // Only result code "100" counts as success. Any other code, or a null response,
                // goes to the shared response-error handler and leaves the info objects as they
                // were.
                if(response != null && TextUtils.equals("100",response.getResultCode())){
                    originalInfo = response.getResultContent();
                    if(originalInfo != null){
                        // The working copy is taken before the fields are filled, because setText
                        // below fires the watchers, which write into editedInfo and call
                        // updateSaveState.
                        editedInfo = LMLizStoreInfoBean.copy(originalInfo);
                        // The fetched info is also stored in the shared network-data cache.
                        cacheManager.getNetDataCache().setLizStoreInfoBean(originalInfo);
                        // An empty or null image URL skips loading and leaves whatever the layout
                        // already shows.
                        if(!TextUtils.isEmpty(originalInfo.getStoreBackground())) {
                            GlideUtil.load(mContext,originalInfo.getStoreBackground(),bgImage,null);
                        }
                        if(!TextUtils.isEmpty(originalInfo.getStoreLogo())){
                            GlideUtil.load(mContext,originalInfo.getStoreLogo(),iconImage,null);
                        }
                        nameEdit.setText(originalInfo.getStoreName());
                        introductionEdit.setText(originalInfo.getStoreDescription());
                    }

                }else {
                    netApiManager.handleApiResponseError(mContext,response);
                }
            }

            public void handleError(Request resquest, ApiError apiError, LMErrorResponse errorResponse){
                dismissProgress();
                netApiManager.handleApiError(mContext,apiError,errorResponse);
            }
        });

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
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.edit_my_store_bg_img:{
                Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 1000 marks a background pick and 2000 a logo pick. onActivityResult
                // uses them to choose which view and which field get the uploaded URL.
                startActivityForResult(intent,1000);
                break;
            }

            case R.id.edit_my_store_icon_img:{
                Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent,2000);
                break;
            }
            case R.id.edit_my_store_save_btn:{
                // Validation reads editedInfo, not the widgets, because the watchers keep the two
                // in step. An empty name or description shows a toast and sends nothing.
                if(TextUtils.isEmpty(editedInfo.getStoreName())){
                    ToastUtil.showCenter(mContext,getString(R.string.please_input_store_name));
                    break;
                }
                if(TextUtils.isEmpty(editedInfo.getStoreDescription())){
                    ToastUtil.showCenter(mContext,getString(R.string.please_input_store_description));
                    break;
                }
                showProgress();
                netApiManager.apiUpdateStoreInfo(editedInfo, new CommonHttpCallback<LMContentResponse<LMLizStoreInfoBean>>() {
                    @Override
                    public void onError(Request resquest, ApiError apiError, LMErrorResponse errorResponse) {
                        handleError(resquest,apiError,errorResponse);
                    }

                    @Override
                    public void onResponse(LMContentResponse<LMLizStoreInfoBean> storeInfoBeanLMContentResponse) {
                        handleResponse(storeInfoBeanLMContentResponse);
                    }

                    public void handleResponse(LMContentResponse<LMLizStoreInfoBean> response){
                        dismissProgress();
                        if(response != null &&TextUtils.equals("100",response.getResultCode())){
                            LMLizStoreInfoBean info = response.getResultContent();
                            cacheManager.getNetDataCache().setLizStoreInfoBean(info);
                            // Both the baseline and the working copy are rebuilt from the server
                            // reply, so the reply becomes the new state. updateSaveState then
                            // finds them equal and disables the save button.
                            originalInfo = LMLizStoreInfoBean.copy(info);
                            editedInfo = LMLizStoreInfoBean.copy(info);
                            updateSaveState();
                            ToastUtil.showCenter(mContext,getString(R.string.message_save_success));
                        }else {
                            // A non-success reply leaves editedInfo as it is, so the user's edits
                            // remain and can be saved again.
                            ToastUtil.showCenter(mContext,getString(R.string.message_save_failed));
                        }
                    }

                    public void handleError(Request resquest, ApiError apiError, LMErrorResponse errorResponse){
                        dismissProgress();
                        ToastUtil.showCenter(mContext,getString(R.string.message_save_failed));
                    }

                });
                break;
            }
        }
    }

    // Enables saving only when the edited info differs; records the changed field
    // (1 background, 2 logo, 3 name, 4 description)
    private void updateSaveState(){
        // The list is cleared first so it reflects only this comparison. If either object is null,
        // for example before the store info has loaded, saving stays disabled.
        changedFields.clear();
        if(originalInfo != null && editedInfo != null) {

            if (TextUtils.equals(originalInfo.getStoreBackground(), editedInfo.getStoreBackground()) &&
                    TextUtils.equals(originalInfo.getStoreLogo(), editedInfo.getStoreLogo()) &&
                    TextUtils.equals(originalInfo.getStoreName(), editedInfo.getStoreName()) &&
                    TextUtils.equals(originalInfo.getStoreDescription(), editedInfo.getStoreDescription())) {
                saveButton.setEnabled(false);
            } else {
                // The else-if chain records only the first differing field, checked in the order
                // background, logo, name, description. For example, changing both the logo and the
                // name adds only 2.
                if (!TextUtils.equals(originalInfo.getStoreBackground(), editedInfo.getStoreBackground())) {
                    changedFields.add(1);
                } else if (!TextUtils.equals(originalInfo.getStoreLogo(), editedInfo.getStoreLogo())) {
                    changedFields.add(2);
                } else if (!TextUtils.equals(originalInfo.getStoreName(), editedInfo.getStoreName())) {
                    changedFields.add(3);
                } else if (!TextUtils.equals(originalInfo.getStoreDescription(), editedInfo.getStoreDescription())) {
                    changedFields.add(4);
                }
                saveButton.setEnabled(true);
            }
        }else {
            saveButton.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing data intent does nothing.
        if(resultCode == RESULT_OK && data != null){
            switch (requestCode){
                case 1000:{

                    Uri selectedImage = data.getData();
                    // The picked content URI is resolved to a file path through the media DATA
                    // column. A null cursor, no row or a missing column ends the case here with no
                    // upload.
                    String[] filePathColumns={MediaStore.Images.Media.DATA};
                    Cursor c = getContentResolver().query(selectedImage,filePathColumns,null,null,null);
                    if(c == null){
                        break;
                    }
                    int columnIndex = c.getColumnIndex(filePathColumns[0]);
                    String imagePath = c.moveToFirst() && columnIndex >= 0 ? c.getString(columnIndex) : null;
                    // The cursor is closed before the upload starts, since only the path string is
                    // needed afterwards.
                    c.close();
                    if(imagePath == null){
                        break;
                    }
                    File imageFile = new File(imagePath);
                    // Only an existing file is uploaded; otherwise the pick is dropped without a
                    // message.
                    if(imageFile != null && imageFile.exists()){
                        showProgress();
                        netApiManager.apiUploadFile(imageFile, new CommonHttpCallback<LMContentResponse<LMUploadFileBean>>() {
                            @Override
                            public void onError(Request resquest, ApiError apiError, LMErrorResponse errorResponse) {
                                handleError(resquest,apiError,errorResponse);
                            }

                            @Override
                            public void onResponse(LMContentResponse<LMUploadFileBean> lmUploadFileBeanLMContentResponse) {
                                handleResponse(lmUploadFileBeanLMContentResponse);
                            }

                            public void handleResponse(LMContentResponse<LMUploadFileBean> response){
                                dismissProgress();
                                if (response != null && TextUtils.equals(response.getResultCode(),
                                        "100")) {
                                    LMUploadFileBean bean = response.getResultContent();
                                    // The preview loads from the returned URL, and the same URL
                                    // becomes the background in editedInfo. Nothing reaches the
                                    // store record until Save is pressed.
                                    GlideUtil.load(mContext, bean.getUrl(), bgImage,
                                            new RequestOptions().placeholder(R.drawable.pic_banner_default));
                                    if(editedInfo != null) {
                                        // If the store info never loaded, editedInfo is null, so
                                        // the image is shown but not recorded.
                                        editedInfo.setStoreBackground(bean.getUrl());
                                    }
                                    updateSaveState();
                                }else{
                                    netApiManager.handleApiResponseError(mContext,response);
                                }
                            }

                            public void handleError(Request resquest, ApiError apiError, LMErrorResponse errorResponse){
                                dismissProgress();
                                LMNetApiManager.getManager().handleApiError(mContext,apiError,errorResponse);
                            }
                        });
                    }
                    break;
                }

                // This case does the same path lookup and upload as the background case. The
                // result goes to the round logo view, with a square placeholder, and to the logo
                // field.
                case 2000:{
                    Uri selectedImage = data.getData();
                    String[] filePathColumns={MediaStore.Images.Media.DATA};
                    Cursor c = getContentResolver().query(selectedImage,filePathColumns,null,null,null);
                    if(c == null){
                        break;
                    }
                    int columnIndex = c.getColumnIndex(filePathColumns[0]);
                    String imagePath = c.moveToFirst() && columnIndex >= 0 ? c.getString(columnIndex) : null;
                    c.close();
                    if(imagePath == null){
                        break;
                    }
                    File imageFile = new File(imagePath);
                    if(imageFile != null && imageFile.exists()){
                        showProgress();
                        netApiManager.apiUploadFile(imageFile, new CommonHttpCallback<LMContentResponse<LMUploadFileBean>>() {
                            @Override
                            public void onError(Request resquest, ApiError apiError, LMErrorResponse errorResponse) {
                                handleError(resquest,apiError,errorResponse);
                            }

                            @Override
                            public void onResponse(LMContentResponse<LMUploadFileBean> lmUploadFileBeanLMContentResponse) {
                                handleResponse(lmUploadFileBeanLMContentResponse);
                            }

                            public void handleResponse(LMContentResponse<LMUploadFileBean> response){
                                dismissProgress();
                                if (response != null && TextUtils.equals(response.getResultCode(),
                                        "100")) {
                                    LMUploadFileBean bean = response.getResultContent();
                                    GlideUtil.load(mContext, bean.getUrl(), iconImage,
                                            new RequestOptions().placeholder(R.drawable.pic_default_square));
                                    if(editedInfo != null) {
                                        editedInfo.setStoreLogo(bean.getUrl());
                                    }
                                    updateSaveState();
                                }else{
                                    netApiManager.handleApiResponseError(mContext,response);
                                }
                            }

                            public void handleError(Request resquest, ApiError apiError, LMErrorResponse errorResponse){
                                dismissProgress();
                                LMNetApiManager.getManager().handleApiError(mContext,apiError,errorResponse);
                            }
                        });
                    }
                    break;
                }
            }
        }
    }

    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows the number of characters typed against a limit of 10; for example, 7
            // characters shows "7/10". This code only displays the limit and does not trim the
            // text.
            nameCountText.setText(String.format("%d/%d",s.length(),10));
            if(editedInfo != null) {
                // Each edit copies the full text into the working copy and then recomputes the
                // save state.
                editedInfo.setStoreName(s.toString());
            }
            updateSaveState();
        }
    };

    private TextWatcher introductionWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Works like the name counter, with a limit of 20; for example, 12 characters shows
            // "12/20".
            introductionCountText.setText(String.format("%d/%d",s.length(),20));
            if(editedInfo != null) {
                editedInfo.setStoreDescription(s.toString());
            }
            updateSaveState();
        }
    };
}
