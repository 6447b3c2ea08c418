/*
 * Collects what is needed to verify a withdrawal account: a name, an 18-character ID number, a
 * bound Alipay account and front and back ID-card photos. It then submits them in one request. The
 * Alipay account and each photo arrive through onActivityResult: the binding screen returns the
 * account name and number, and each picked gallery image is uploaded at once. The server's image
 * id and URL are kept as a MapsBean. submitApplication checks these pieces in a fixed order and
 * sends them only when all are present. On success it opens IdentificationStatusActivity in the
 * pending state and closes this form. The text watchers and focus listener keep each field's clear
 * icon visible only while that field has focus and some text.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMUploadFileBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.request.LMAccountthirdRequest;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.utils.GlideUtil;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class IdentifyWithdrawFundAccountActivity extends BaseToolbarActivity implements View.OnClickListener,
        View.OnFocusChangeListener {
    /**
     * Request code passed when launching the Alipay binding screen and matched again in
     * onActivityResult.
     */
    public static int JUMP_ALIPAY_ACCOUNT;

    private AppCompatEditText nameEdit;
    private ImageView nameClearButton;
    private AppCompatEditText idNoEdit;
    private ImageView idNoClearButton;
    /**
     * Updates the name clear icon on every edit: it shows while the field holds at least one
     * character and hides when it is emptied.
     */
    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            nameClearButton.setVisibility(s == null || TextUtils.isEmpty(s.toString()) ? View.INVISIBLE : View.VISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Same rule as nameWatcher, applied to the ID-number field and its clear icon.
     */
    private TextWatcher idNoWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            idNoClearButton.setVisibility(s == null || TextUtils.isEmpty(s.toString()) ? View.INVISIBLE : View.VISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private TextView alipayHint;
    /**
     * Filled only from the binding screen's result; both must be non-empty before a submission can
     * go out.
     */
    private String accountName;
    private String accountNo;
    private ImageButton frontPhotoButton;
    private ImageButton backPhotoButton;
    private ImageView frontPhotoView;
    private ImageView backPhotoView;

    /**
     * Remembers which card side the last picker launch was for; the upload callback reads it when
     * the response arrives to decide whether the front or the back slot gets the image.
     */
    private boolean pickingFront = false;
    /**
     * Each stays null until its image has uploaded with result code "100"; submitApplication
     * refuses to send while either is null.
     */
    LMAccountthirdRequest.MapsBean frontPhoto;
    LMAccountthirdRequest.MapsBean backPhoto;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_identification;
    }

    @Override
    protected void initView() {
        findViewById(R.id.identification_bind_alipay_account_layout).setOnClickListener(this);
        alipayHint = (TextView) findViewById(R.id.identification_bind_alipay_hint_tv);

        frontPhotoButton = (ImageButton) findViewById(R.id.identification_add_idcard_photo_front_btn);
        backPhotoButton = (ImageButton) findViewById(R.id.identification_add_idcard_photo_back_btn);
        frontPhotoView = (ImageView) findViewById(R.id.identification_idcard_photo_front_img);
        backPhotoView = (ImageView) findViewById(R.id.identification_idcard_photo_back_img);

        nameEdit = (AppCompatEditText) findViewById(R.id.identification_idcard_name_edit);
        nameEdit.addTextChangedListener(nameWatcher);
        nameClearButton = (ImageView) findViewById(R.id.identification_idcard_name_del_img);
        nameClearButton.setOnClickListener(this);
        nameEdit.setOnFocusChangeListener(this);

        idNoEdit = (AppCompatEditText) findViewById(R.id.identification_idcard_no_edit);
        idNoEdit.addTextChangedListener(idNoWatcher);
        idNoClearButton = (ImageView) findViewById(R.id.identification_idcard_no_del_img);
        idNoClearButton.setOnClickListener(this);
        idNoEdit.setOnFocusChangeListener(this);

        findViewById(R.id.identification_submit_application_btn).setOnClickListener(this);

        frontPhotoButton.setOnClickListener(this);
        backPhotoButton.setOnClickListener(this);
    }

    @Override
    protected void initWindow() {
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(this, R.color.alpha_dark));
        setTitle(R.string.str_identification);
        setTitleColor(ContextCompat.getColor(this, R.color.black_444444));
        setToolbarColor(ContextCompat.getColor(this, R.color.white));
        setNavigationButton(R.drawable.ic_detail_nav_back_black);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void doAfterInit() {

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
            case R.id.identification_bind_alipay_account_layout:
                // The current account name and number are passed in, so the binding screen can
                // show an account that is already bound.
                startActivityForResult(BindAlipayAccountActivity.startAction(mContext, accountName, accountNo),
                        JUMP_ALIPAY_ACCOUNT);
                break;
            case R.id.identification_idcard_name_del_img:
                // Clearing the text also fires the watcher, which hides this icon again.
                nameEdit.setText("");
                break;
            case R.id.identification_idcard_no_del_img:
                idNoEdit.setText("");
                break;
            case R.id.identification_submit_application_btn:
                submitApplication();
                break;
            case R.id.identification_add_idcard_photo_front_btn:
                // The side flag must be set before launching the picker because the result only
                // carries the image, not which button asked for it.
                pickingFront = true;
                pickIdCardImage();
                break;
            case R.id.identification_add_idcard_photo_back_btn:
                pickingFront = false;
                pickIdCardImage();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: name, ID number present,
     * exact length, Alipay binding, front photo, back photo. For example, a 17-character ID shows
     * the 18-digit message even when the photos are missing.
     */
    private void submitApplication() {
        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showCenter(mContext, "请输入姓名");
            return;
        }
        String idNo = idNoEdit.getText().toString();
        if (TextUtils.isEmpty(idNo)) {
            ToastUtil.showCenter(mContext, "请输入身份证号码");
            return;
        }
        // Only the length is checked; any 18 characters pass this step.
        if (idNo.length() != 18) {
            ToastUtil.showCenter(mContext, "请输入正确的18位身份证号");
            return;
        }

        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(accountNo)) {
            ToastUtil.showCenter(mContext, "请去绑定支付宝信息");
            return;
        }

        if (frontPhoto == null) {
            ToastUtil.showCenter(mContext, "请上传身份证正面照片");
            return;
        }

        if (backPhoto == null) {
            ToastUtil.showCenter(mContext, "请上传身份证背面照片");
            return;
        }

        // Besides the user's data, the request always sends type "4", status "0", and personalFlag
        // and withdrawFlag both true.
        LMAccountthirdRequest request = new LMAccountthirdRequest();
        request.setIdNo(idNo);
        request.setName(name);
        request.setAccountName(accountName);
        request.setAccountNo(accountNo);
        request.setPersonalFlag(true);
        request.setType("4");
        request.setStatus("0");
        request.setWithdrawFlag(true);
        // The list is built front first, then back, matching their seqNo values 0 and 1.
        List<LMAccountthirdRequest.MapsBean> list = new ArrayList<>();
        list.add(frontPhoto);
        list.add(backPhoto);
        request.setMaps(list);
        // Each of the two callback paths below calls dismissProgress itself.
        showProgress();
        LMNetApiManager.getManager().apiAccountThird(request, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError e, Object body) {
                handleFailure(request, e, (LMErrorResponse) body);
            }

            @Override
            public void onResponse(Object body) {
                handleSuccess((LMContentResponse) body);
            }

            public void handleSuccess(LMContentResponse response) {
                dismissProgress();
                // Only result code "100" counts as success; a null code or any other value goes to
                // the shared API error handler, and the form stays open with its data.
                if (response.getResultCode() != null && response.getResultCode().equals("100")) {
                    ToastUtil.showCenter(mContext, getString(R.string.str_submit_success));
                    // Opens the status page in the pending state; finishing here means back from
                    // that page does not return to a filled-in form.
                    startActivity(IdentificationStatusActivity.startAction(mContext,
                            IdentificationStatusActivity.FLAG_IDENTIFICATION_STATUS_VERIFING));
                    finish();
                } else {
                    LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                }
            }

            public void handleFailure(Request request, ApiError error, LMErrorResponse response) {
                dismissProgress();
                LMNetApiManager.getManager().handleApiError(mContext, error, response);
            }
        });
    }

    /**
     * Opens the system gallery for one image; 1001 is the request code that onActivityResult
     * matches for picked photos.
     */
    private void pickIdCardImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Binding result: the account values come back as the "accountName" and "accountNo"
        // extras, and the hint text switches to show that an account is bound.
        if (RESULT_OK == resultCode) {
            if (requestCode == JUMP_ALIPAY_ACCOUNT) {
                accountName = data.getStringExtra("accountName");
                accountNo = data.getStringExtra("accountNo");
                alipayHint.setText("已绑定");
            }
        }
        // Photo result: handled only when the picker returned OK with a data intent.
        if (requestCode == 1001 && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();

            // Asks MediaStore for the DATA column, which holds the file-system path of the picked
            // image.
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor c = selectedImage == null ? null
                    : mContext.getContentResolver().query(selectedImage, filePathColumns, null, null, null);
            String imagePath = null;
            if (c != null) {
                int columnIndex = c.getColumnIndex(filePathColumns[0]);
                // The path stays null if the query gave no row or lacks the column; the cursor is
                // closed either way before any upload starts.
                imagePath = c.moveToFirst() && columnIndex >= 0 ? c.getString(columnIndex) : null;
                c.close();
            }
            // Without a resolved path the pick is dropped silently, with no upload and no message,
            // and the earlier photo for that side is kept.
            if (imagePath == null) {
                return;
            }

            File file = new File(imagePath);
            showProgress();
            // Uploads the picked file; a photo counts as chosen only after the server returns its
            // id and URL.
            LMNetApiManager.getManager().apiUploadFile(file, new CommonHttpCallback() {
                @Override
                public void onError(Request request, ApiError e, Object body) {
                    handleFailure(request, e, (LMErrorResponse) body);
                }

                @Override
                public void onResponse(Object body) {
                    handleSuccess((LMContentResponse) body);
                }

                public void handleSuccess(LMContentResponse<LMUploadFileBean> response) {
                    dismissProgress();
                    if (response.getResultCode() != null && response.getResultCode().equals("100")) {
                        LMUploadFileBean bean = response.getResultContent();
                        // A newer successful upload for a side replaces that side's earlier
                        // MapsBean and preview.
                        if (pickingFront) {
                            // 在此获取到服务器返回的身份证正面照片地址和ID
                            frontPhoto = new LMAccountthirdRequest.MapsBean();
                            frontPhoto.setImageId(bean.getId());
                            frontPhoto.setImagePath(bean.getUrl());
                            // seqNo "0" marks the front side; the back side uses "1".
                            frontPhoto.setSeqNo("0");

                            GlideUtil.load(mContext, bean.getUrl(), frontPhotoView, null);
                        } else {
                            // 在此获取到服务器返回的身份证反面照片地址和ID
                            backPhoto = new LMAccountthirdRequest.MapsBean();
                            backPhoto.setImageId(bean.getId());
                            backPhoto.setImagePath(bean.getUrl());
                            backPhoto.setSeqNo("1");
                            GlideUtil.load(mContext, bean.getUrl(), backPhotoView, null);
                        }
                    } else {
                        // On a failed upload the side's previous MapsBean is left unchanged, so an
                        // earlier successful photo still counts.
                        LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                    }
                }

                public void handleFailure(Request request, ApiError error, LMErrorResponse response) {
                    dismissProgress();
                    LMNetApiManager.getManager().handleApiError(mContext, error, response);
                }
            });
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.identification_idcard_name_edit:
                if (hasFocus) {
                    nameClearButton.setVisibility(TextUtils.isEmpty(nameEdit.getText().toString()) ?
                            View.INVISIBLE : View.VISIBLE);
                } else {
                    nameClearButton.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.identification_idcard_no_edit:
                if (hasFocus) {
                    idNoClearButton.setVisibility(TextUtils.isEmpty(idNoEdit.getText().toString()) ?
                            View.INVISIBLE : View.VISIBLE);
                } else {
                    idNoClearButton.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                break;
        }
    }
}
