/*
 * Wraps zxing's RGBLuminanceSource built from a Bitmap's ARGB pixels. Only getRow and getMatrix
 * are forwarded to it.
 */
package cc.mibevan.lizmarket.module.zxing.decoding;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * The luminance of a Bitmap's pixels, for decoding a code from a picture. zxing's own
 * RGBLuminanceSource does the work.
 */
public final class RGBLuminanceSource extends LuminanceSource {
    private final com.google.zxing.RGBLuminanceSource source;

    public RGBLuminanceSource(Bitmap bitmap) {
        // The wrapped source is built first because super needs its width and height.
        this(fromBitmap(bitmap));
    }

    private RGBLuminanceSource(com.google.zxing.RGBLuminanceSource source) {
        super(source.getWidth(), source.getHeight());
        this.source = source;
    }

    private static com.google.zxing.RGBLuminanceSource fromBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Copies every pixel row by row with stride width, so pixels[y*width+x] holds pixel (x,
        // y).
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return new com.google.zxing.RGBLuminanceSource(width, height, pixels);
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        return source.getRow(y, row);
    }

    @Override
    public byte[] getMatrix() {
        return source.getMatrix();
    }
}
