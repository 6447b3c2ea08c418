/*
 * Decodes a QR code or barcode, either from a live camera preview or from a picked image, and
 * returns the text to the caller under RESULT_KEY_CODE_CONTENT with RESULT_OK. The camera opens
 * through CameraManager only when the camera permission is granted and the preview surface exists.
 * Whichever of these comes last (onResume, surfaceCreated or the permission result) calls
 * openCamera, which also creates the CaptureActivityHandler that reports back through
 * handleDecode, getHandler and the viewfinder methods. onPause stops that handler and closes the
 * camera, so the next onResume reopens it. For a picked image, onActivityResult resolves a file
 * path and decodes it on a worker thread with scanningImage.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.module.zxing.camera.CameraManager;
import cc.mibevan.lizmarket.module.zxing.decoding.CaptureActivityHandler;
import cc.mibevan.lizmarket.module.zxing.decoding.InactivityTimer;
import cc.mibevan.lizmarket.module.zxing.decoding.RGBLuminanceSource;
import cc.mibevan.lizmarket.module.zxing.view.ViewFinderView;
import cc.mibevan.lizmarket.utils.JLog;
import cc.mibevan.lizmarket.utils.PermissionUtil;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 二维码／条形码 扫码界面
 */
public class ScanCodeActivity extends BaseToolbarActivity implements
        SurfaceHolder.Callback {
    /**
     * The INTENT_KEY_TITLE extra sets the toolbar title, and RESULT_KEY_CODE_CONTENT is the key
     * for the decoded text in the result intent.
     */
    public static final String INTENT_KEY_TITLE = "INTENT_KEY_TITLE";
    public static final String RESULT_KEY_CODE_CONTENT = "RESULT_KEY_CODE_CONTENT";
    public static final int REQUEST_CODE_LOGISTIC_ORDER_NUM_QRCODE = 1000;
    /**
     * Used when asking for the camera permission and matched again in onRequestPermissionResult.
     */
    private static final int REQUEST_CODE_CAMERA = 1001;
    private ProgressDialog progressDialog;
    private String imagePath;
    private CaptureActivityHandler captureHandler;
    private SurfaceView surfaceView;
    /**
     * onResume resets decodeFormats and characterSet to null before any new CaptureActivityHandler
     * is built from them, so that handler receives nulls.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    /**
     * True only between surfaceCreated and surfaceDestroyed, and checked before the camera is
     * opened.
     */
    private boolean hasSurface;
    private boolean playBeep;
    private boolean vibrate;
    private ViewFinderView viewFinderView;
    /**
     * Holds the bitmap from the latest call to scanningImage.
     */
    private Bitmap scannedBitmap;

    /**
     * Rewinds the player to the start when playback ends, so the same sound can play again from
     * the beginning.
     */
    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Reads only QR codes from an image file. It returns null for an empty path, or when decoding
     * throws one of the three caught zxing exceptions, which are printed and swallowed. The first
     * decode with inJustDecodeBounds only reads the size, and the second decodes a subsampled
     * bitmap.
     */
    public Result scanningImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        hints.put(DecodeHintType.CHARACTER_SET, "UTF8"); // 设置二维码内容的编码

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 先获取原大小
        scannedBitmap = BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false; // 获取新的大小
        // The sample size is the height divided by 200, truncated. A 1000-pixel-high image gives
        // 5, and a 150-pixel one gives 0, which the next check raises to 1.
        int sampleSize = (int) (options.outHeight / (float) 200);
        if (sampleSize <= 0)
            sampleSize = 1;
        options.inSampleSize = sampleSize;
        scannedBitmap = BitmapFactory.decodeFile(path, options);
        RGBLuminanceSource source = new RGBLuminanceSource(scannedBitmap);
        BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        Result result = null;
        try {
            result = reader.decode(bitmap1, hints);
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        return result;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the surface already exists, as on returning after onPause, the camera opens at once.
        // Otherwise registering this callback puts the opening off until surfaceCreated.
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            openCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The beep stays on only in normal ringer mode, and silent or vibrate mode turns it off.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        vibrate = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The handler is stopped before the camera driver closes and set to null, so openCamera
        // builds a fresh one on the next resume.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_scan_code;
    }

    @Override
    protected void initView() {
        // 初始化 CameraManager
        CameraManager.init(getApplication());
        // CameraManager was set up just above with the application context, before openCamera or
        // onPause call CameraManager.get().
        surfaceView = (SurfaceView) findViewById(R.id.scan_code_preview_surfaceview);
        viewFinderView = (ViewFinderView) findViewById(R.id.scan_code_viewfinder);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    protected void initWindow() {
        StatusBarUtil.translucentStatusBar(this, true);
        addStatusBarHeight2Toolbar(mToolbar, true);
        // The fallback title is used only when there is no intent at all. An intent without the
        // extra gives a null title.
        setTitle(mIntent == null ? getString(R.string.title_qrcode_barcode) : mIntent.getStringExtra(INTENT_KEY_TITLE));
        setTitleColor(ContextCompat.getColor(this, R.color.white));
        setToolbarColor(ContextCompat.getColor(this, R.color.alpha_dark_CC));
        setNavigationButton(R.drawable.ic_detail_nav_back_white);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void doAfterInit() {
        // When the permission is missing, the request's answer arrives in
        // onRequestPermissionResult rather than here.
        if (!PermissionUtil.checkPermission(this, Manifest.permission.CAMERA)) {
            PermissionUtil.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
        }
    }

    /**
     * 处理 扫码结果
     *
     * @param result
     * @param barcode
     */
    public void handleDecode(Result result, Bitmap barcode) {
        // The result is always set as RESULT_OK, even for empty text, which only adds a toast
        // before the screen finishes.
        inactivityTimer.onActivity();
        String resultString = result.getText();
        JLog.T(TAG, "handleDecode--->" + resultString);
        Intent intent = new Intent();
        intent.putExtra(RESULT_KEY_CODE_CONTENT, resultString);
        setResult(RESULT_OK, intent);
        if (TextUtils.isEmpty(resultString)) {
            ToastUtil.showCenter(ScanCodeActivity.this, "Scan failed!");
        }
        finish();
    }

    private void openCamera(SurfaceHolder surfaceHolder) {
        // The camera opens only once its runtime permission is granted; doAfterInit asks for it.
        if (!PermissionUtil.checkPermission(this, Manifest.permission.CAMERA)) {
            return;
        }
        try {
            // An IOException or RuntimeException from opening the driver leaves the camera closed
            // and no handler created, with nothing shown to the user.
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException | RuntimeException ioe) {
            return;
        }
        // An existing handler is kept, so a second openCamera call in the same session does not
        // create another one.
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    protected void onRequestPermissionResult(int requestCode, @NonNull String permission, boolean isGrant) {
        // Handles a grant that arrives after the surface was already created, when surfaceCreated
        // could not open the camera yet.
        if (REQUEST_CODE_CAMERA == requestCode && isGrant && hasSurface) {
            openCamera(surfaceView.getHolder());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a repeated surfaceCreated from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    public ViewFinderView getViewFinderView() {
        return viewFinderView;
    }

    @Override
    public Handler getHandler() {
        return captureHandler;
    }

    public void drawViewfinder() {
        viewFinderView.drawViewfinder();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with request code 100 is handled here. The picked image's Uri is queried
        // for the MediaStore DATA column to get a file path for scanningImage.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // 照片的原始资源地址
                    Uri uri = data.getData();
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    // 在开启的Cursor中移动到第一行
                    if (cursor.moveToFirst()) {
                        // 最重要的一步，得到图片的绝对路径
                        imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    }
                    cursor.close();
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage("正在扫描...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // Decoding runs on a new thread so the main thread is not blocked by the two
                    // bitmap decodes and the QR reader.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Result result = scanningImage(imagePath);
                            if (result != null) {
                                Intent intent = new Intent();
                                String resultString = result.getText();
                                intent.putExtra(RESULT_KEY_CODE_CONTENT, resultString);
                                setResult(RESULT_OK, intent);
                                if (TextUtils.isEmpty(resultString)) {
                                    ToastUtil.showCenter(ScanCodeActivity.this, "Scan failed!");
                                }
                            } else {
                                // When nothing is decoded, a decode_failed message with a failure
                                // text is sent to the capture handler.
                                Message msg = captureHandler.obtainMessage();
                                msg.what = R.id.decode_failed;
                                msg.obj = "Scan failed!";
                                captureHandler.sendMessage(msg);
                            }
                        }
                    }).start();
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 启动 扫码
     *
     * @param context
     * @param title
     * @return
     */
    public static Intent startAction(Context context, String title) {
        // Only the title is passed, and the caller starts the intent, usually for a result.
        Intent intent = new Intent(context, ScanCodeActivity.class);
        intent.putExtra(INTENT_KEY_TITLE, title);
        return intent;
    }
}
