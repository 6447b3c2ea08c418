/*
 * Collects a team name, a description and an optional photo, then submits them through
 * LMNetApiManager.apiCreateTeam. Tapping the photo or its change-photo control opens the gallery.
 * onActivityResult resolves the picked image to a file path, uploads it, and stores the returned
 * URL in photoUrl for the submit request. Two text watchers cap the name at 10 and the description
 * at 50 characters, keep the counters current, and enable submit only while the name is non-empty.
 * A successful create opens the result screen with the returned team and finishes this one.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMTeamBean;
import cc.mibevan.lizmarket.bean.LMUploadFileBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.widgets.CircleImageView;
import cc.mibevan.lizmarket.utils.GlideUtil;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;

import com.bumptech.glide.request.RequestOptions;

import java.io.File;

import okhttp3.Request;

public class CreateTeamActivity extends BaseToolbarActivity implements View.OnClickListener {

    private CircleImageView photoView;
    private AppCompatEditText nameEdit;
    private AppCompatEditText descEdit;
    private TextView nameCountText;
    private TextView descCountText;
    private TextView submitButton;

    private LMNetApiManager apiManager;
    /**
     * Set only by a successful upload; until then apiCreateTeam receives the initial value.
     */
    private String photoUrl = "";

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
        return R.layout.activity_team_create;
    }

    @Override
    protected void initView() {
        photoView = (CircleImageView) findViewById(R.id.create_team_photo_iv);
        nameEdit = (AppCompatEditText) findViewById(R.id.create_team_name_edit);
        descEdit = (AppCompatEditText) findViewById(R.id.create_team_desc_edit);
        nameCountText = (TextView) findViewById(R.id.create_team_name_count_txt);
        descCountText = (TextView) findViewById(R.id.create_team_desc_count_txt);
        submitButton = (TextView) findViewById(R.id.create_team_btn);
        nameEdit.addTextChangedListener(nameWatcher);
        descEdit.addTextChangedListener(descWatcher);
        photoView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        findViewById(R.id.create_team_click_change_photo).setOnClickListener(this);
    }

    @Override
    protected void initWindow() {
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(this, R.color.alpha_dark));
        setTitle(R.string.str_create_team);
        setTitleColor(ContextCompat.getColor(this, R.color.black_444444));
        setToolbarColor(ContextCompat.getColor(this, R.color.white));
        setNavigationButton(R.drawable.ic_detail_nav_back_black);
    }

    @Override
    protected void initData() {
        // Must run before any click or result handler, since they call apiManager directly.
        apiManager = LMNetApiManager.getManager();
    }

    @Override
    protected void doAfterInit() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.create_team_photo_iv:
            case R.id.create_team_click_change_photo:
                // Both the photo and the change-photo control open the gallery picker; request
                // code 1000 is what onActivityResult matches.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 1000);
                break;
            case R.id.create_team_btn:
                // The name length is not checked again here; nameWatcher enables the button only
                // when the name has at least one character.
                Editable name = nameEdit.getText();
                Editable desc = descEdit.getText();
                showProgress();
                apiManager.apiCreateTeam(name.toString(), desc == null ? "" : desc.toString(), photoUrl, new CommonHttpCallback() {
                    @Override
                    public void onError(Request request, ApiError error, Object pData) {
                        handleFailure(request, error, (LMErrorResponse) pData);
                    }

                    @Override
                    public void onResponse(Object pData) {
                        LMContentResponse response = (LMContentResponse) pData;
                        handleSuccess(response);
                    }

                    void handleSuccess(LMContentResponse<LMTeamBean> response){
                        dismissProgress();
                        // On a "100" result code the result screen gets the returned team content,
                        // and this activity finishes so Back does not return to the form. Any
                        // other code, and any network error, shows the same failure toast.
                        if (null != response && TextUtils.equals("100", response.getResultCode())) {
                            startActivity(CreateTeamResultActivity.startAction(mContext, response.getResultContent()));
                            finish();
                        } else {
                            ToastUtil.showCenter(mContext, getString(R.string.str_create_team_failed));
                        }
                    }

                    void handleFailure(Request request, ApiError error, LMErrorResponse response){
                        dismissProgress();
                        ToastUtil.showCenter(mContext, getString(R.string.str_create_team_failed));
                    }
                });
                break;
        }
    }

    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Deleting inside afterTextChanged calls this method again with the trimmed text, so
            // the counter and button are updated on that second pass. Pasting 13 characters
            // deletes positions 10 to 13, and the rerun sees 10 and shows "10/10".
            int count = null == editable ? 0 : editable.length();
            if (count > 10) {
                editable.delete(10, editable.length());
            } else {
                nameCountText.setText(String.format("%d/%d", count, 10));
                // The button's enabled state changes only here, on edits to the name.
                submitButton.setEnabled(count > 0);
            }
        }
    };

    private TextWatcher descWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            int count = null == editable ? 0 : editable.length();
            // Same trim-and-rerun flow as the name, with a limit of 50 and no effect on the submit
            // button.
            if (count > 50) {
                editable.delete(50, editable.length());
            } else {
                descCountText.setText(String.format("%d/%d", count, 50));
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data is ignored, leaving the current photo and photoUrl as
        // they were.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 1000:
                    Uri selectedImage = data.getData();
                    String[] filePathColumns={MediaStore.Images.Media.DATA};
                    // Reads the file path from the MediaStore DATA column; a null cursor, an empty
                    // cursor or a missing column each end the handling without an upload.
                    Cursor c = getContentResolver().query(selectedImage, filePathColumns, null,null,null);
                    if (c == null) {
                        break;
                    }
                    int columnIndex = c.getColumnIndex(filePathColumns[0]);
                    String imagePath = c.moveToFirst() && columnIndex >= 0 ? c.getString(columnIndex) : null;
                    // The cursor is closed as soon as the path is read, before the upload starts.
                    c.close();
                    if (imagePath == null) {
                        break;
                    }
                    File imageFile = new File(imagePath);
                    // Only a file that exists on disk is uploaded.
                    if (imageFile != null && imageFile.exists()) {
                        showProgress();
                        apiManager.apiUploadFile(imageFile, new CommonHttpCallback() {
                            @Override
                            public void onError(Request request, ApiError error, Object pData) {
                                handleUploadFailure(request, error, (LMErrorResponse) pData);
                            }

                            @Override
                            public void onResponse(Object pData) {
                                LMContentResponse response = (LMContentResponse) pData;
                                handleUploadSuccess(response);
                            }

                            void handleUploadSuccess(LMContentResponse<LMUploadFileBean> response){
                                dismissProgress();
                                if (null != response && TextUtils.equals(response.getResultCode(), "100")) {
                                    // photoUrl is overwritten only on success, so a failed upload
                                    // keeps any earlier photo; the same URL is then loaded into
                                    // photoView with a placeholder while it loads.
                                    photoUrl = response.getResultContent().getUrl();
                                    GlideUtil.load(mContext, photoUrl, photoView, new RequestOptions()
                                            .placeholder(R.drawable.pic_default_square));
                                } else {
                                    apiManager.handleApiResponseError(mContext, response);
                                }
                            }

                            // Progress is dismissed before the error goes to handleApiError,
                            // matching the success path.
                            void handleUploadFailure(Request request, ApiError error, LMErrorResponse response){
                                dismissProgress();
                                LMNetApiManager.getManager().handleApiError(mContext, error, response);
                            }
                        });
                    }
                    break;
            }
        }
    }
}
