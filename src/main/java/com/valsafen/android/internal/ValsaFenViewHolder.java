/*
 * Wraps a ValsaFenView together with a per-instance id and an optional OrientationHandler. After
 * destroy the view reference is null, so getView and getResources throw ViewDestroyedException.
 * Ids come from a static counter, so successive holders get 0, 1, 2 and so on.
 */
package com.valsafen.android.internal;

import android.content.res.Resources;
import android.widget.FrameLayout;

import com.valsafen.android.api.ValsaFenView;
import com.valsafen.android.internal.orientation.OrientationHandler;

public class ValsaFenViewHolder {

  private static int viewCount;
  private int id;
  private ValsaFenView tpv;
  private OrientationHandler orientationHandler;

  public ValsaFenViewHolder(ValsaFenView tpv) {
    this.id = viewCount++;
    this.tpv = tpv;
  }

  public ValsaFenView getView() throws ViewDestroyedException {
    if (tpv == null) {// Verify that the view has not been destroyed.
      throw new ViewDestroyedException();
    }
    return tpv;
  }

  public Resources getResources() throws ViewDestroyedException {
    // Reading the field once into a local means the null check and getResources use the same
    // reference; the assignment compiles because ValsaFenView is a FrameLayout.
    FrameLayout tpv = this.tpv;
    if (tpv == null) {// Verify that the view has not been destroyed.
      throw new ViewDestroyedException();
    }
    return tpv.getResources();
  }

  public int getId() {
    return this.id;
  }

  public void destroy() {
    // A repeated destroy returns here, so the handler's onDestroy is not called again.
    if (tpv == null) {
      // ValsaFenView has already been removed
      return;
    }
    tpv = null;

    if (orientationHandler != null) {
      orientationHandler.onDestroy();
    }
  }

  public void setOrientationHandler(OrientationHandler orientationHandler) {
    this.orientationHandler = orientationHandler;
  }

  public OrientationHandler getOrientationHandler() {
    return orientationHandler;
  }
}
