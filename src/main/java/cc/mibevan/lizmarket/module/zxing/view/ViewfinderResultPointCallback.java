package cc.mibevan.lizmarket.module.zxing.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * A callback class for the viewfinder view to be notified about new
 * possible result points of detected barcodes.
 */
public final class ViewfinderResultPointCallback implements ResultPointCallback {
  private final ViewFinderView viewFinder;

  public ViewfinderResultPointCallback(ViewFinderView viewFinderView) {
    this.viewFinder = viewFinderView;
  }

  /**
   * Passes each candidate point from the decoder to the view, which draws it on its next frame.
   */
  @Override
  public void foundPossibleResultPoint(ResultPoint point) {
    viewFinder.addPossibleResultPoint(point);
  }
}
