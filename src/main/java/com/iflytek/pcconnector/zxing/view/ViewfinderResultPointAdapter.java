package com.iflytek.pcconnector.zxing.view;

import com.a.a.n;
import com.a.a.o;

/**
 * This class acts as an adaptor between a ViewfinderView
 * and the reader, passing the {@link n}s discovered by the reader
 * on to the view.
 *
 */
public final class ViewfinderResultPointAdapter implements o {
  private final ViewfinderView viewfinder;

  public ViewfinderResultPointAdapter(ViewfinderView v) {
    this.viewfinder = v;
  }

  /**
   * Points go into the view's current set, which onDraw swaps out on its next frame.
   */
  @Override
public final void a(n point) {
    viewfinder.addPossibleResultPoint(point);
  }
}
