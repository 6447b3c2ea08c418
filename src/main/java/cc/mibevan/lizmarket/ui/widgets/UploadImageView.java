/*
 * Shows one image tile that previews a local picture, uploads it and switches its overlay views by
 * an int state: default, uploading, succeed or fail. The static onActivityResult turns a gallery
 * pick into a file path and creates a tile for it. It then decodes the preview with setFileUrl,
 * starts the upload and inserts the tile at the front of a GridLayout, and the close icon removes
 * the tile again. On a successful upload the server's url and id are stored in imgUrl and imgId,
 * where the owner can read them.
 */
package cc.mibevan.lizmarket.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMUploadFileBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.utils.BitmapUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;

import java.io.File;

import okhttp3.Request;

public class UploadImageView extends LinearLayout {

    /**
     * setFileUrl treats this exact path as a marker and skips decoding.
     */
    public static final String defualtimg = "DEFUALTIMG";

    /**
     * These state values are switched on in setState; fail is -1 so it cannot clash with the
     * non-negative states.
     */
    public static final int defult = 0;
    public static final int uploading = 1;
    public static final int succeed = 2;
    public static final int fail = -1;


    /**
     * onActivityResult ignores any result that does not carry this request code.
     */
    public static final int REQUEST_CODE_CHOOSE = 1001;


    public static final int MSG_CODE_UPLOAD_IMG = 78353;

    public ImageView main_img;
    public ImageView close_img;
    public LinearLayout state_layout;
    ProgressBar progressBar;
    TextView stateText;
    public LinearLayout default_layout;
    public TextView defaultTv;

    private Context context;
    /**
     * The field starts at defult, but setState is not called during construction, so the inflated
     * layout's own visibilities stay in place until the first setState call.
     */
    public int state = defult;

    /**
     * fileUrl is the local file path; imgUrl and imgId stay empty unless an upload succeeds.
     */
    public String fileUrl = "";
    public String imgUrl = "";
    public String imgId = "";


    public UploadImageView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public UploadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;

        if (!TextUtils.isEmpty(this.fileUrl) && !this.fileUrl.equals(defualtimg)) {

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // Bounds-only decoding fills in opts with the width and height without allocating
            // pixels.
            BitmapFactory.decodeFile(this.fileUrl, opts);

            // 计算压缩率
            final int MAX_SIZE = 16384;
            // The decoder rounds inSampleSize down to a power of two; for example, a value of 4
            // decodes a 4000x3000 photo as 1000x750.
            opts.inSampleSize = BitmapUtil.computeSampleSize(opts, -1, MAX_SIZE);
            opts.inJustDecodeBounds = false;
            Bitmap bmp = BitmapFactory.decodeFile(this.fileUrl, opts);
            main_img.setImageBitmap(bmp);

        }
    }

    private void initViews() {
        // Inflating with this view as the root attaches the layout's children directly, so the
        // findViewById calls below must match ids in that layout or the fields stay null.
        LayoutInflater.from(context).inflate(R.layout.upload_image_view, this);

        main_img = (ImageView) findViewById(R.id.upload_main_img);
        close_img = (ImageView) findViewById(R.id.upload_colse_img);
        state_layout = (LinearLayout) findViewById(R.id.upload_state_layout);
        progressBar = (ProgressBar) findViewById(R.id.upload_state_progress);
        stateText = (TextView) findViewById(R.id.upload_state_text);
        default_layout = (LinearLayout) findViewById(R.id.upload_default_layout);
        defaultTv = (TextView) findViewById(R.id.upload_default_tv);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (state == defult) {
                }
            }
        });
    }

    public void setMaxCountTv(int count) {
        // For a count of 9 the label reads with 9 placed inside the fixed text.
        defaultTv.setText("(最多" + count + "张)");
    }

    public void startUpload() {
        // An empty path only shows a toast and leaves the state unchanged.
        if (TextUtils.isEmpty(fileUrl)) {
            ToastUtil.showCenter(context, "图片资源路径为空");
        } else {
            // The state is switched to uploading before the request is sent, so the progress
            // overlay appears at once.
            setState(uploading);
            uploadImg(fileUrl);
        }
    }

    public void uploadImg(String imgPath) {
        final File file = new File(imgPath);

        // The callback casts the result objects, so the manager must deliver an LMContentResponse
        // of LMUploadFileBean on success and an LMErrorResponse on error.
        LMNetApiManager.getManager().apiUploadFile(file, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError apiError, Object o) {
                handleUploadError(request, apiError, (LMErrorResponse) o);
            }

            @Override
            public void onResponse(Object response) {
                handleUploadResponse((LMContentResponse<LMUploadFileBean>) response);
            }

            public void handleUploadResponse(LMContentResponse<LMUploadFileBean> response) {
                // Only the result code "100" counts as success; a null code or any other value
                // goes to the fail branch, and the null check keeps equals from throwing.
                if (response.getResultCode() != null && response.getResultCode().equals("100")) {
                    LMUploadFileBean uploadFileBean = response.getResultContent();
                    imgUrl = uploadFileBean.getUrl();
                    imgId = uploadFileBean.getId();
                    setState(succeed);
                } else {
                    setState(fail);
                    LMNetApiManager.getManager().handleApiResponseError(context, response);
                }
            }

            public void handleUploadError(Request request, ApiError error, LMErrorResponse errorResponse) {
                setState(fail);
                LMNetApiManager.getManager().handleApiError(context, error, errorResponse);
            }
        });

    }

    /**
     * 设置图片显示状态
     *
     * @param ste
     */
    public void setState(int ste) {
        // Common views are reset first and each case then adjusts them; a value matching no case
        // keeps just this reset.
        this.state = ste;
        main_img.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        close_img.setVisibility(View.GONE);
        //默认
        default_layout.setVisibility(View.GONE);
        switch (this.state) {
            case uploading:
                //上传图片中动画
                state_layout.setVisibility(View.VISIBLE);
                stateText.setText("上传中...");
                break;
            // The fail case leaves state_layout as it was, so after uploading it stays visible
            // with the failure text and the progress bar hidden.
            case fail:
                //上传失败
                progressBar.setVisibility(View.GONE);
                stateText.setText("上传失败，请点击重试");
                break;
            case succeed:
                //上传成功
                state_layout.setVisibility(View.GONE);
                close_img.setVisibility(View.VISIBLE);
                break;
            case defult:
                main_img.setVisibility(View.GONE);
                default_layout.setVisibility(View.VISIBLE);
                close_img.setVisibility(View.GONE);
                state_layout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 当onActivityResult时回调
     *
     * @param context
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(final Context context, final GridLayout gridLayout, int requestCode,
                                        int resultCode, Intent data) {
        // Returns quietly unless this is the picker's request, the user confirmed and an intent
        // came back.
        if (requestCode != REQUEST_CODE_CHOOSE) return;
        if (resultCode != Activity.RESULT_OK) return;
        if (data == null) return;
        //获取图片路径
        Uri selectedImage = data.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // Asks the content resolver for the file-path column of the picked image; a null cursor
        // ends the handling.
        Cursor c = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        if (c == null) return;
        try {
        int columnIndex = c.getColumnIndex(filePathColumn[0]);
        // The path is null when the cursor has no rows or the column is missing, and then no tile
        // is made.
        String imagePath = c.moveToFirst() && columnIndex >= 0 ? c.getString(columnIndex) : null;
        if (imagePath == null) return;
        //设置图片，上传图片
        final UploadImageView view = new UploadImageView(context);
        view.setFileUrl(imagePath);
        view.startUpload();
        view.close_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gridLayout.removeView(view);
            }
        });
        // Index 0 places the newest tile first in the grid.
        gridLayout.addView(view, 0);
        } finally {
            // The finally block closes the cursor on every exit after the query, including the
            // early return for a null path.
            c.close();
        }
    }
}
