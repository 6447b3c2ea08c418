/*
 * Lets the user create a team from a name, an optional description and an optional photo, and
 * sends it to the server. Two text watchers cap the fields and keep their counters current. The
 * name watcher also switches the create button on or off by whether the name is empty. Tapping the
 * photo or its change label opens the system image picker; the picked image is uploaded, and the
 * returned URL is kept in photoUrl and shown in the avatar. The create button sends the name, the
 * description and whatever photoUrl holds at that moment; only result code "100" counts as
 * success, and the result screen intent is passed to the listener.
 */
package cc.mibevan.lizmarket.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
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
import cc.mibevan.lizmarket.ui.activity.CreateTeamResultActivity;
import cc.mibevan.lizmarket.ui.widgets.CircleImageView;
import cc.mibevan.lizmarket.utils.GlideUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;

import com.bumptech.glide.request.RequestOptions;

import java.io.File;

import okhttp3.Request;

public class CreateTeamFragment extends BaseFragment implements View.OnClickListener {
    private CircleImageView photoImageView;
    private AppCompatEditText nameEdit;
    private AppCompatEditText descEdit;
    private TextView nameCountText;
    private TextView descCountText;
    private TextView createButton;
    /**
     * Stays empty until an upload succeeds, so a team created without a photo sends an empty URL.
     * A create tapped while an upload is still running sends the previous value.
     */
    private String photoUrl = "";
    private LMNetApiManager apiManager;
    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int len = s == null ? 0 : s.length();
            int max = 10;
            // Deleting the excess edits s, and Android calls afterTextChanged again for that edit.
            // The counter and button are therefore updated by the second call, which sees exactly
            // max characters. For example, pasting 14 characters trims the name to 10 and then
            // shows 10/10.
            if (len > max) {
                s.delete(max, s.length());
            } else {
                nameCountText.setText(String.format("%d/%d", len, max));
                // Only a non-empty name enables the create button; the description never affects
                // it.
                createButton.setEnabled(len > 0);
            }
        }
    };

    private TextWatcher descWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int len = s == null ? 0 : s.length();
            int max = 50;
            // Same trim-then-recount pattern as the name, with a limit of 50 and no button state.
            if (len > max) {
                s.delete(max, s.length());
            } else {
                descCountText.setText(String.format("%d/%d", len, max));
            }

        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.activity_team_create;
    }

    @Override
    protected void initView(View contentView) {
        photoImageView = (CircleImageView) contentView.findViewById(R.id.create_team_photo_iv);
        nameEdit = (AppCompatEditText) contentView.findViewById(R.id.create_team_name_edit);
        descEdit = (AppCompatEditText) contentView.findViewById(R.id.create_team_desc_edit);
        nameCountText = (TextView) contentView.findViewById(R.id.create_team_name_count_txt);
        descCountText = (TextView) contentView.findViewById(R.id.create_team_desc_count_txt);
        createButton = (TextView) contentView.findViewById(R.id.create_team_btn);

        // Watchers attached here run on every edit, including the trims they make themselves.
        nameEdit.addTextChangedListener(nameWatcher);
        descEdit.addTextChangedListener(descWatcher);
        photoImageView.setOnClickListener(this);
        createButton.setOnClickListener(this);
        contentView.findViewById(R.id.create_team_click_change_photo).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        apiManager = LMNetApiManager.getManager();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_team_photo_iv:
            case R.id.create_team_click_change_photo:
                // Both views lead to the same picker, and request code 1000 is matched in
                // onActivityResult.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 1000);
                break;
            case R.id.create_team_btn:
                Editable teamName = nameEdit.getText();
                Editable teamDesc = descEdit.getText();

                // Progress is shown on the host activity, and both the error and response paths
                // dismiss it.
                mActivity.showProgress();
                // A null description is sent as an empty string, while the name is read directly.
                apiManager.apiCreateTeam(teamName.toString(), teamDesc == null ? "" : teamDesc.toString(), photoUrl, new CommonHttpCallback() {

                    @Override
                    public void onError(Request request, ApiError e, Object errorResponse) {
                        handleCreateError(request, e, (LMErrorResponse) errorResponse);
                    }

                    @Override
                    public void onResponse(Object response) {
                        handleCreateResponse((LMContentResponse<LMTeamBean>) response);
                    }

                    public void handleCreateResponse(LMContentResponse<LMTeamBean> response) {
                        mActivity.dismissProgress();
                        // A null response or any code other than "100" shows the same generic
                        // failure toast as a network error.
                        if (response == null || !TextUtils.equals("100", response.getResultCode())) {
                            ToastUtil.showCenter(mContext, getString(R.string.str_create_team_failed));
                        } else {
                            // The listener receives the intent built from the returned team. With
                            // no listener, nothing follows beyond dismissing progress.
                            if (mListener != null)
                                mListener.onFinish(CreateTeamResultActivity.startAction(mContext, response.getResultContent()));
                        }
                    }

                    public void handleCreateError(Request request, ApiError error, LMErrorResponse response) {
                        mActivity.dismissProgress();
                        ToastUtil.showCenter(mContext, getString(R.string.str_create_team_failed));
                    }
                });

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data is ignored.
        if (resultCode != Activity.RESULT_OK || data == null)
            return;
        switch (requestCode) {
            case 1000:
                Uri selectedImage = data.getData();
                // Resolves the picked content Uri to a file path through the MediaStore DATA
                // column. An empty cursor or a missing column drops the pick silently.
                String[] filePathColumns = {MediaStore.Images.Media.DATA};
                Cursor c = mContext.getContentResolver().query(selectedImage,
                        filePathColumns, null, null, null);
                if (c == null)
                    return;
                String imagePath;
                try {
                    if (!c.moveToFirst())
                        return;
                    int columnIndex = c.getColumnIndex(filePathColumns[0]);
                    imagePath = columnIndex < 0 ? null : c.getString(columnIndex);
                } finally {
                    // The finally block closes the cursor even when moveToFirst fails and the
                    // method returns early.
                    c.close();
                }
                if (imagePath == null)
                    return;
                File file = new File(imagePath);
                // Uploads only a file that exists on disk; otherwise nothing happens and no
                // message is shown.
                if (file != null && file.exists()) {
                    showProgress();
                    apiManager.apiUploadFile(file, new CommonHttpCallback() {
                        @Override
                        public void onError(Request request, ApiError e, Object errorResponse) {
                            handleUploadError(request, e, (LMErrorResponse) errorResponse);
                        }

                        @Override
                        public void onResponse(Object response) {
                            handleUploadResponse((LMContentResponse<LMUploadFileBean>) response);
                        }

                        public void handleUploadResponse(LMContentResponse<LMUploadFileBean> response) {
                            dismissProgress();
                            if (response == null || !TextUtils.equals(response.getResultCode(), "100")) {
                                apiManager.handleApiResponseError(mContext, response);
                            } else {
                                // photoUrl changes only on a successful upload, so a failed upload
                                // keeps the earlier photo and URL.
                                photoUrl = response.getResultContent().getUrl();
                                GlideUtil.load(mContext, photoUrl, photoImageView,
                                        new RequestOptions().placeholder(R.drawable.pic_default_square));
                            }
                        }

                        public void handleUploadError(Request request, ApiError error, LMErrorResponse response) {
                            dismissProgress();
                            LMNetApiManager.getManager().handleApiError(mContext, error, response);
                        }
                    });
                }
                break;
        }
    }
}
