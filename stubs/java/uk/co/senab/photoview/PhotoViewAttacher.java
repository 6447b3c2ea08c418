package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Stand-in for PhotoView's PhotoViewAttacher, written for this app from its calls; not the
 * library's code.
 * <p>
 * Makes an ImageView zoomable: the picture is fitted to the view, a double tap zooms in to 2x at
 * that point (or back out), pinching zooms between 1x and 3x and a zoomed picture can be dragged.
 * A single tap is reported as a tap on the photo (with the tap's position as fractions of the
 * picture) or outside it; a long press goes to the long-click listener.
 */
public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    /** Fits the picture into the view. */
    private final Matrix baseMatrix = new Matrix();
    /** The user's zoom and drag on top of that. */
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private OnPhotoTapListener photoTapListener;
    private View.OnLongClickListener longClickListener;
    private int fittedViewWidth;
    private int fittedViewHeight;
    private int fittedPictureWidth;
    private int fittedPictureHeight;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float target = getScale() < MID_SCALE ? MID_SCALE : 1f;
                zoomBy(target / getScale(), e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(PhotoViewAttacher.this.imageView);
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() > 1f) {
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    keepInBounds();
                    applyMatrix();
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                zoomBy(target / scale, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        fitPicture();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /** Refits when the view or the picture changes size (e.g. once the image has loaded). */
    @Override
    public void onGlobalLayout() {
        fitPicture();
    }

    private void fitPicture() {
        Drawable drawable = imageView.getDrawable();
        int viewWidth = imageView.getWidth();
        int viewHeight = imageView.getHeight();
        if (drawable == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        int pictureWidth = pictureWidth(drawable);
        int pictureHeight = pictureHeight(drawable);
        if (viewWidth == fittedViewWidth && viewHeight == fittedViewHeight
                && pictureWidth == fittedPictureWidth && pictureHeight == fittedPictureHeight) {
            return;
        }
        fittedViewWidth = viewWidth;
        fittedViewHeight = viewHeight;
        fittedPictureWidth = pictureWidth;
        fittedPictureHeight = pictureHeight;
        baseMatrix.setRectToRect(new RectF(0, 0, pictureWidth, pictureHeight),
                new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        suppMatrix.reset();
        applyMatrix();
    }

    private int pictureWidth(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        return width > 0 ? width : imageView.getWidth();
    }

    private int pictureHeight(Drawable drawable) {
        int height = drawable.getIntrinsicHeight();
        return height > 0 ? height : imageView.getHeight();
    }

    private float getScale() {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        suppMatrix.postScale(factor, factor, focusX, focusY);
        keepInBounds();
        applyMatrix();
    }

    /** Where the picture is drawn in the view, or null without a picture. */
    private RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, pictureWidth(drawable), pictureHeight(drawable));
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        drawMatrix.mapRect(rect);
        return rect;
    }

    /** Centres a picture smaller than the view and stops a larger one leaving gaps at the edges. */
    private void keepInBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        suppMatrix.postTranslate(
                boundsShift(rect.left, rect.right, imageView.getWidth()),
                boundsShift(rect.top, rect.bottom, imageView.getHeight()));
    }

    private static float boundsShift(float start, float end, int viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    private void onTap(float x, float y) {
        if (photoTapListener == null) {
            return;
        }
        RectF rect = getDisplayRect();
        if (rect != null && rect.contains(x, y)) {
            photoTapListener.onPhotoTap(imageView, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
        } else {
            photoTapListener.onOutsidePhotoTap();
        }
    }

    public interface OnPhotoTapListener {
        /** x and y are the tap's position as fractions (0..1) of the picture's width and height. */
        void onPhotoTap(View view, float x, float y);

        /** A tap beside the picture (or with no picture). */
        void onOutsidePhotoTap();
    }
}
