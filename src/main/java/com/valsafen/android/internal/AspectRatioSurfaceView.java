/*
 * A SurfaceView whose layout params ask a parent FrameLayout to centre it at wrap-content size.
 * setAspectRatio stores the ratio in an AspectRatioHelper and requests a layout, and onMeasure
 * then forces the fitted size. addSurfaceCallback passes the surface's lifecycle to a
 * SurfaceLifecycleListener.
 */
package com.valsafen.android.internal;

import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

class AspectRatioSurfaceView extends SurfaceView {
  private final AspectRatioHelper aspectRatioHelper;
  private static final String TAG = "AspectRatio";

  AspectRatioSurfaceView(final Context context) {
    super(context);
    // Main constructor to center the view
    final ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
      ViewGroup.LayoutParams.WRAP_CONTENT);
    ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;
    this.setLayoutParams(layoutParams);
    aspectRatioHelper = new AspectRatioHelper();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    final Pair<Integer, Integer> measures = aspectRatioHelper.measureWithAspectRatio(widthMeasureSpec, heightMeasureSpec);
    // Both fitted values are turned into EXACTLY specs, so super.onMeasure takes them as the final
    // size rather than as upper limits.
    int w = View.MeasureSpec.makeMeasureSpec(measures.first, View.MeasureSpec.EXACTLY);
    int h = MeasureSpec.makeMeasureSpec(measures.second, View.MeasureSpec.EXACTLY);
    super.onMeasure(w, h);
  }

  public void setAspectRatio(final int width, final int height) {
    aspectRatioHelper.setAspectRatio(this, width, height);
  }

  public void addSurfaceCallback(final SurfaceLifecycleListener surfaceLifecycleListener) {
    this.getHolder().addCallback(surfaceLifecycleListener);
  }
}
