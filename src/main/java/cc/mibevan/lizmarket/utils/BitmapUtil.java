package cc.mibevan.lizmarket.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.view.View;

/**
 * 图片处理工具
 */
public final class BitmapUtil {
    /**
     * 分享缩略图边长(px)，与WeChatManager缩放后的尺寸一致
     */
    private static final int THUMBNAIL_SIZE = 320;

    private BitmapUtil() {
    }

    /**
     * 取图片中间的正方形并缩小到分享缩略图大小。The source bitmap is recycled when a new one is
     * made. A null bitmap gives null.
     */
    public static Bitmap getImageThumbnail(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int size = Math.min(THUMBNAIL_SIZE, Math.min(bitmap.getWidth(), bitmap.getHeight()));
        if (size <= 0) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, size, size, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * 计算BitmapFactory.Options.inSampleSize。options must hold the bounds from an
     * inJustDecodeBounds pass. -1 leaves that limit out. The result is a power of 2 up to 8,
     * and a multiple of 8 above that.
     *
     * @param minSideLength  解码后短边的最小长度，-1表示不限
     * @param maxNumOfPixels 解码后的最大像素数，-1表示不限
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        if (w <= 0 || h <= 0) {
            // 尺寸未知（解码失败），不缩放
            return 1;
        }
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        if (upperBound < lowerBound) {
            // 两个条件冲突时以像素数为准
            return lowerBound;
        }
        if (maxNumOfPixels == -1 && minSideLength == -1) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * 把已测量并布局的View绘制成ARGB_8888图片。A view without size gives null.
     */
    public static Bitmap createBitmapByView(View view) {
        if (view == null) {
            return null;
        }
        int width = view.getWidth() > 0 ? view.getWidth() : view.getMeasuredWidth();
        int height = view.getHeight() > 0 ? view.getHeight() : view.getMeasuredHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
}
