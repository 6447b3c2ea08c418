/*
 * Tests the scan screen: the camera permission is asked for only once, and the camera stays closed
 * until the user allows it. A preview frame holding a QR code is then fed to the shadow camera.
 * The screen must finish with the code's text as its result. frameWithCode builds that frame, and
 * camera() reads the camera that the CameraManager singleton holds.
 */
package cc.mibevan.lizmarket.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;

import cc.mibevan.lizmarket.AppTestBase;
import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.module.zxing.camera.CameraManager;
import cc.mibevan.lizmarket.ui.activity.ScanCodeActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class ScanCodeTest extends AppTestBase {

    /** The code in the middle of a landscape preview frame, as the camera sees a parcel's label. */
    private static byte[] frameWithCode(String text, int width, int height) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        // The buffer is sized for a YUV 4:2:0 preview frame: a full luminance plane plus half as
        // many chroma bytes. For example, 640x480 gives 307200 + 153600 = 460800 bytes. Only the
        // luminance plane is filled white, and the chroma bytes stay zero.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 0xFF);
        // Centres the 200x200 code in the frame, so 640x480 gives left 220 and top 140. A frame
        // narrower or shorter than 200 would give negative offsets and out-of-range indexes.
        int left = (width - 200) / 2;
        int top = (height - 200) / 2;
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                if (code.get(x, y)) {
                    // Luminance is stored row by row, so pixel (left + x, top + y) sits at that
                    // row times width plus the column. Dark modules become 0 on the white ground.
                    frame[left + x + (top + y) * width] = 0;
                }
            }
        }
        return frame;
    }

    private static Camera camera() throws Exception {
        // Reads the private field by reflection, so renaming the field breaks this helper. The
        // value is null until the activity has opened the camera.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(CameraManager.get());
    }

    @Test
    public void scanningALabelReturnsItsTrackingNumber() throws Exception {
        ScanCodeActivity scan = start(ScanCodeActivity.class,
                ScanCodeActivity.startAction(RuntimeEnvironment.getApplication(), "扫一扫"));
        SurfaceView preview = (SurfaceView) scan.findViewById(R.id.scan_code_preview_surfaceview);

        // The camera is asked for once, when the screen opens; it opens once the user allows it.
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(scan).getLastRequestedPermission();
        // The surface is created by hand here, and the permission request from the start must
        // still be the latest one. The camera must also still be unopened.
        scan.surfaceCreated(preview.getHolder());
        assertSame(asked, Shadows.shadowOf(scan).getLastRequestedPermission());
        assertNull(camera());
        Shadows.shadowOf(scan).grantPermissions(Manifest.permission.CAMERA);
        // The request code and the grant result 0 (PERMISSION_GRANTED) are passed as the activity
        // receives them after the user allows the camera.
        scan.onRequestPermissionsResult(1001, new String[]{Manifest.permission.CAMERA}, new int[]{0});

        Camera camera = camera();
        // The frame is built at the camera's own preview size, so the buffer length matches what
        // the preview callback expects.
        Camera.Size size = camera.getParameters().getPreviewSize();
        Shadows.shadowOf(camera).invokePreviewCallback(frameWithCode("SF1234567890", size.width, size.height));
        // Waits because the result is set only once the frame has been decoded and the activity
        // finishes itself.
        waitUntil(scan::isFinishing);

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(scan).getResultCode());
        Intent result = Shadows.shadowOf(scan).getResultIntent();
        assertEquals("SF1234567890", result.getStringExtra(ScanCodeActivity.RESULT_KEY_CODE_CONTENT));
    }
}
