package com.iflytek.pcconnector.zxing.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * This class acts as an adaptor between a ViewfinderView
 * and the reader, passing the {@link ResultPoint}s discovered by the reader
 * on to the view.
 *
 */
public final class ViewfinderResultPointAdapter implements ResultPointCallback {
  private final ViewfinderView viewfinder;

  public ViewfinderResultPointAdapter(ViewfinderView v) {
    this.viewfinder = v;
  }

  /**
   * Points go into the view's current set, which onDraw swaps out on its next frame.
   */
  @Override
public final void foundPossibleResultPoint(ResultPoint point) {
    viewfinder.addPossibleResultPoint(point);
  }
}
