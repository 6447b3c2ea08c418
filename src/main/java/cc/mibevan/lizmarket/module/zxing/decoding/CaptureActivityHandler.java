/*
 * Runs a scan loop between the main thread and a "decode" HandlerThread. The main handler asks
 * CameraManager for one preview frame at a time, delivered to the decode handler, which turns the
 * frame upright, decodes the scan box and replies decode_succeeded or decode_failed. A failure
 * asks for the next frame; a success hands the Result to the activity and ends the loop.
 * CameraManager must be initialised and the camera opened before construction.
 */
package cc.mibevan.lizmarket.module.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.module.zxing.camera.CameraManager;
import cc.mibevan.lizmarket.module.zxing.view.ViewfinderResultPointCallback;
import cc.mibevan.lizmarket.ui.activity.ScanCodeActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs the scan on the main thread: asks the camera for preview frames and focus, decodes each
 * frame on its own thread, and hands a decoded code to the scanning screen.
 */
public final class CaptureActivityHandler extends Handler {

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final ScanCodeActivity activity;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    /**
     * PREVIEW while frames and focus are being requested, SUCCESS after a decode (both loops
     * stop), DONE after quitSynchronously.
     */
    private State state;

    /**
     * Null formats mean QR codes and the common 1D barcodes; a null character set leaves it to
     * the decoder.
     */
    public CaptureActivityHandler(ScanCodeActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        // Replies from the decode thread and the focus callbacks are handled on the main thread,
        // where the activity's views may be touched.
        super(Looper.getMainLooper());
        this.activity = activity;
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<>();
            decodeFormats.add(BarcodeFormat.QR_CODE);
            decodeFormats.add(BarcodeFormat.CODE_128);
            decodeFormats.add(BarcodeFormat.CODE_39);
            decodeFormats.add(BarcodeFormat.EAN_13);
            decodeFormats.add(BarcodeFormat.EAN_8);
            decodeFormats.add(BarcodeFormat.UPC_A);
            decodeFormats.add(BarcodeFormat.UPC_E);
            decodeFormats.add(BarcodeFormat.ITF);
        }
        Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultPointCallback(activity.getViewFinderView()));
        reader.setHints(hints);

        // getLooper returns null for a thread that has not started, so the thread must start
        // before the decode handler is built.
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == R.id.decode) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };
        // Starting at SUCCESS lets restartPreviewAndDecode pass its guard. The preview must
        // already run, because CameraManager ignores frame and focus requests while not
        // previewing.
        state = State.SUCCESS;
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.auto_focus) {
            // Focus again and again while the preview runs.
            if (state == State.PREVIEW) {
                CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            }
        } else if (message.what == R.id.decode_succeeded) {
            // Leaving PREVIEW stops the auto-focus loop, and no new frame is requested.
            state = State.SUCCESS;
            activity.handleDecode((Result) message.obj, null);
        } else if (message.what == R.id.decode_failed) {
            // Try the next frame.
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
        }
    }

    /**
     * Stops the preview and the decode thread; no message of this handler is delivered after it.
     */
    public void quitSynchronously() {
        // DONE turns any auto_focus message still queued into a no-op.
        state = State.DONE;
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            // Waits at most 500 ms for a running decode to finish, so the reply it posts is
            // already queued when the removals below drop it.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
            CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            activity.drawViewfinder();
        }
    }

    /**
     * Turns the landscape frame to portrait, as the screen shows it, and decodes the scan box.
     */
    private void decode(byte[] data, int width, int height) {
        // Turns the frame 90° clockwise: landscape pixel (x, y) goes to row x, column height-y-1
        // of a height-wide image. With width 4 and height 3, (0,0) lands at 0*3+3-0-1 = 2, the end
        // of the first row. Only the first width*height bytes are moved.
        byte[] rotated = new byte[data.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        Result result = null;
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                    CameraManager.get().buildLuminanceSource(rotated, height, width)));
            result = reader.decodeWithState(bitmap);
        } catch (ReaderException re) {
            // No code in this frame.
        } finally {
            // Clears the state that decodeWithState keeps, whether or not a code was found.
            reader.reset();
        }
        if (result != null) {
            Message.obtain(this, R.id.decode_succeeded, result).sendToTarget();
        } else {
            // A miss replies decode_failed, which requests another frame, so scanning goes on
            // until a success or a quit.
            Message.obtain(this, R.id.decode_failed).sendToTarget();
        }
    }
}
