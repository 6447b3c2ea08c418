/*
 * Draws the scanner overlay above the camera preview. Each onDraw asks CameraManager for the
 * framing rectangle and darkens everything outside it. It then either paints a captured result
 * bitmap inside the rectangle, or draws the border, corners, label, a moving laser oval and the
 * candidate points. Points arrive through addPossibleResultPoint and collect in a set that onDraw
 * takes over on each pass. While no result bitmap is set, onDraw reposts a redraw of the framing
 * rectangle every 10 ms, which drives the animation. drawResultBitmap stops that loop and
 * drawViewfinder starts it again.
 */
package cc.mibevan.lizmarket.module.zxing.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.module.zxing.camera.CameraManager;
import cc.mibevan.lizmarket.utils.ViewUtil;

import com.google.zxing.ResultPoint;

import java.util.Collection;
import java.util.HashSet;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
 * transparency outside it, as well as the laser scanner animation and result points.
 */
public final class ViewFinderView extends View {

  private static final int[] scannerAlphas = {0, 64, 128, 192, 255, 192, 128, 64};
  /**
   * Vertical position of the laser oval in canvas pixels, and the limit where it wraps. Both are
   * static, so they are shared by every instance. Zero in either one means not yet set, and onDraw
   * then copies the frame's top and bottom into them.
   */
  public static int scannerStart = 0;
  public static int scannerEnd = 0;

  private final int laserColor;
  private final int resultPointColor;
  private final int maskColor;
  private final int resultMaskColor;
  private final int labelTextColor;
  private final int cornerColor;
  private final int frameColor;
  private int scanCounter;

  private final String labelText;
  private final float labelTextSize;
  private final int labelTextPadding;

  private final Paint paint;
  private Bitmap resultBitmap;
  /**
   * Points reported since the previous pass. onDraw replaces this set with a new one whenever it
   * is not empty. lastPossibleResultPoints holds the set drawn on the previous pass, or null when
   * that pass had none.
   */
  private Collection<ResultPoint> possibleResultPoints;
  private Collection<ResultPoint> lastPossibleResultPoints;

  // This constructor is used when the class is built from an XML resource.
  public ViewFinderView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Initialize these once for performance rather than calling them every time in onDraw().
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ViewFinderView);
    // Each attribute falls back to the ARGB default given here when the layout does not set it.
    laserColor = typedArray.getColor(R.styleable.ViewFinderView_laserColor, 0x0000FF00);
    cornerColor = typedArray.getColor(R.styleable.ViewFinderView_cornerColor, 0x0000FF00);
    frameColor = typedArray.getColor(R.styleable.ViewFinderView_frameColor, 0x00FFFFFF);
    resultPointColor = typedArray.getColor(R.styleable.ViewFinderView_resultPointColor, 0xC0FFFF00);
    maskColor = typedArray.getColor(R.styleable.ViewFinderView_maskColor, 0x60000000);
    resultMaskColor = typedArray.getColor(R.styleable.ViewFinderView_resultMaskColor, 0xB0000000);
    labelTextColor = typedArray.getColor(R.styleable.ViewFinderView_labelTextColor, 0x90FFFFFF);

    labelText = typedArray.getString(R.styleable.ViewFinderView_labelText);
    // Size defaults to 14 sp and padding to 10 dp, both turned into pixels by ViewUtil before use.
    labelTextSize = typedArray.getDimensionPixelSize(R.styleable.ViewFinderView_labelTextSize, ViewUtil.sp2px(context, 14.0F));
    labelTextPadding = typedArray.getDimensionPixelSize(R.styleable.ViewFinderView_labelTextPadding, ViewUtil.dp2px(context, 10.0F));

    paint = new Paint();
    paint.setAntiAlias(true);
    scanCounter = 0;
    possibleResultPoints = new HashSet<>(5);
  }

  @Override
  public void onDraw(Canvas canvas) {
    // When CameraManager returns no framing rectangle, nothing is drawn and no redraw is posted,
    // so the animation pauses until something else invalidates the view.
    Rect frame = CameraManager.get().getFramingRect();
    if (frame == null) {
      return;
    }

    // On the first pass the laser starts at the frame top and wraps at the frame bottom.
    if (scannerStart == 0 || scannerEnd == 0) {
      scannerStart = frame.top;
      scannerEnd = frame.bottom;
    }

    int width = canvas.getWidth();
    int height = canvas.getHeight();

    // Draw the exterior (i.e. outside the framing rect) darkened
    drawMask(canvas, frame, width, height);

    // A result bitmap replaces the live display, and this branch posts no redraw, so the laser
    // stops moving.
    if (resultBitmap != null) {
      // Draw the opaque result bitmap over the scanning rectangle
      paint.setAlpha(0xFF);
      canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
    } else {

      // Draw lines to enclose the scan area
      drawFrameBorder(canvas, frame);
      // Draw the corners
      drawCorners(canvas, frame);
      // Draw the label
      drawLabel(canvas, frame);

      drawLaserScanner(canvas, frame);

      // A new set is swapped in before drawing. Each reported point is therefore drawn at 6 px
      // radius on one pass, then at 3 px and half alpha on the next pass, then dropped. Point
      // coordinates are relative to the frame's top-left corner.
      Collection<ResultPoint> currentPossible = possibleResultPoints;
      Collection<ResultPoint> currentLast = lastPossibleResultPoints;
      if (currentPossible.isEmpty()) {
        lastPossibleResultPoints = null;
      } else {
        possibleResultPoints = new HashSet<>(5);
        lastPossibleResultPoints = currentPossible;
        paint.setAlpha(0xFF);
        paint.setColor(resultPointColor);
        for (ResultPoint point : currentPossible) {
          canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6.0f, paint);
        }
      }
      if (currentLast != null) {
        paint.setAlpha(0x7F);
        paint.setColor(resultPointColor);
        for (ResultPoint point : currentLast) {
          canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 3.0f, paint);
        }
      }
      // Request another update at the animation interval, but only repaint
      // the framing rect, not the entire viewfinder mask.
      postInvalidateDelayed(10L, frame.left, frame.top,
              frame.right, frame.bottom);
    }
  }

  private void drawLabel(Canvas canvas, Rect frame) {
    paint.setColor(labelTextColor);
    paint.setTextSize(labelTextSize);
    paint.setTextAlign(Paint.Align.CENTER);
    // The text is centred horizontally on the frame, and its baseline sits 40 px plus
    // labelTextPadding below the frame bottom.
    canvas.drawText(labelText, frame.left + (frame.width() / 2), frame.bottom + 40 + labelTextPadding, paint);
  }

  /**
   * Each corner is an L made of two bars, 8 px thick and 40 px long, flush with the frame edges.
   * For example, top-left is x from left to left+8 over y from top to top+40, plus x from left to
   * left+40 over y from top to top+8.
   */
  private void drawCorners(Canvas canvas, Rect frame) {
    paint.setColor(cornerColor);
    canvas.drawRect(frame.left, frame.top, frame.left + 8, frame.top + 40, paint);
    canvas.drawRect(frame.left, frame.top, frame.left + 40, frame.top + 8, paint);
    canvas.drawRect(frame.right - 8, frame.top, frame.right, frame.top + 40, paint);
    canvas.drawRect(frame.right - 40, frame.top, frame.right, frame.top + 8, paint);
    canvas.drawRect(frame.left, frame.bottom - 8, frame.left + 40, frame.bottom, paint);
    canvas.drawRect(frame.left, frame.bottom - 40, frame.left + 8, frame.bottom, paint);
    canvas.drawRect(frame.right - 8, frame.bottom - 40, frame.right, frame.bottom, paint);
    canvas.drawRect(frame.right - 40, frame.bottom - 8, frame.right, frame.bottom, paint);
  }

  /**
   * Fills a 10 px tall oval, inset 20 px from each side, at scannerStart with a radial gradient.
   * The gradient runs from laserColor at the centre to its 0x20-alpha shade at a 360 px radius.
   * Each call that draws moves scannerStart down 5 px.
   */
  private void drawLaserScanner(Canvas canvas, Rect frame) {
    paint.setColor(laserColor);

    LinearGradient linearGradient = new LinearGradient(frame.left, scannerStart,
            frame.left, scannerStart + 10, shadeColor(laserColor), laserColor, Shader.TileMode.MIRROR);

    RadialGradient radialGradient = new RadialGradient(frame.left + frame.width() / 2, scannerStart + 5,
            360, laserColor, shadeColor(laserColor), Shader.TileMode.MIRROR);

    new SweepGradient(frame.left + frame.width() / 2, scannerStart + 10, shadeColor(laserColor), laserColor);
    new ComposeShader(radialGradient, linearGradient, PorterDuff.Mode.ADD);
    paint.setShader(radialGradient);

    // Example: a frame from y=100 to y=400 gets ovals at 100, 105, … 400, which is 61 passes. The
    // next pass sees 405, draws nothing and resets to 100.
    if (scannerStart <= scannerEnd) {
      RectF oval = new RectF(frame.left + 20, scannerStart, frame.right - 20, scannerStart + 10);
      canvas.drawOval(oval, paint);
      scannerStart += 5;
    } else {
      scannerStart = frame.top;
    }

    // The paint is shared, so the shader must be cleared here. Otherwise the next pass would fill
    // the mask, border and corners with the gradient instead of their plain colours.
    paint.setShader(null);
  }

  /**
   * Keeps the RGB part and sets the alpha to 0x20. For example, 0xFF00FF00 gives "ff00ff00", then
   * "2000ff00", then 0x2000FF00. The hex string is zero-padded to 8 digits, so any alpha works.
   */
  public int shadeColor(int color) {
    String hex = String.format("%08x", color);
    String result = "20" + hex.substring(2);
    // Parsing with radix 16 cannot overflow an int, because the leading "20" keeps the value below
    // Integer.MAX_VALUE.
    return Integer.valueOf(result, 16);
  }

  /**
   * Draws a 2 px outline. The right and bottom bars reach one pixel past frame.right and
   * frame.bottom, which matches the +1 offsets drawMask leaves uncovered.
   */
  private void drawFrameBorder(Canvas canvas, Rect frame) {
    paint.setColor(frameColor);
    canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 2, paint);
    canvas.drawRect(frame.left, frame.top + 2, frame.left + 2, frame.bottom - 1, paint);
    canvas.drawRect(frame.right - 1, frame.top, frame.right + 1, frame.bottom - 1, paint);
    canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1, frame.bottom + 1, paint);
  }

  /**
   * Darkens four strips: full width above and below the frame, and to its left and right between
   * top and bottom+1. Uses resultMaskColor while a result bitmap is shown, maskColor otherwise.
   */
  private void drawMask(Canvas canvas, Rect frame, int width, int height) {
    paint.setColor(resultBitmap != null ? resultMaskColor : maskColor);
    canvas.drawRect(0, 0, width, frame.top, paint);
    canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
    canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
    canvas.drawRect(0, frame.bottom + 1, width, height, paint);
  }

  /**
   * Clearing the bitmap lets the next onDraw draw the live overlay and post its 10 ms redraw
   * again.
   */
  public void drawViewfinder() {
    resultBitmap = null;
    invalidate();
  }

  /**
   * Draw a bitmap with the result points highlighted instead of the live scanning display.
   *
   * @param barcode An image of the decoded barcode.
   */
  public void drawResultBitmap(Bitmap barcode) {
    // The bitmap is drawn at the frame's top-left corner at its own size, with no scaling.
    resultBitmap = barcode;
    invalidate();
  }

  public void addPossibleResultPoint(ResultPoint point) {
    // Points go into a HashSet, so a point equal to one already pending is stored only once until
    // onDraw takes the set.
    possibleResultPoints.add(point);
  }

}
