/*
 * Renders text as a QR code bitmap with ZXing: the writer produces a BitMatrix of on/off modules,
 * each becomes a black or white ARGB pixel, and the whole array is copied into a new bitmap in one
 * call.
 */
package cc.mibevan.lizmarket.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码生成
 */
public final class QRCodeUtil {
    private static final String TAG = "QRCodeUtil";

    private QRCodeUtil() {
    }

    /**
     * 生成黑白二维码图片
     *
     * @param content 二维码内容
     * @param width   宽度(px)
     * @param height  高度(px)
     * @return 二维码图片，内容为空或生成失败时为null
     */
    public static Bitmap createQRCodeBitmap(String content, int width, int height) {
        if (TextUtils.isEmpty(content) || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Leaves a quiet zone one module wide around the code, and encodes the text as UTF-8.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // The size is read back from the matrix instead of using width and height, because the
            // writer returns a larger matrix when the requested size is smaller than the code
            // needs.
            int matrixWidth = matrix.getWidth();
            int matrixHeight = matrix.getHeight();
            int[] pixels = new int[matrixWidth * matrixHeight];
            for (int y = 0; y < matrixHeight; y++) {
                // Pixels are stored row by row, so point (x, y) sits at y * matrixWidth + x; in a
                // 200-wide matrix, (5, 2) is index 405.
                int offset = y * matrixWidth;
                for (int x = 0; x < matrixWidth; x++) {
                    pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            JLog.W(TAG, "createQRCodeBitmap--->", e);
            return null;
        }
    }
}
