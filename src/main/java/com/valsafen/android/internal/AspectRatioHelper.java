/*
 * Holds a width:height ratio and fits the largest box of that ratio inside the sizes of two
 * measure specs; setAspectRatio asks the view for a new layout so the fit is redone.
 */
package com.valsafen.android.internal;

import android.util.Pair;
import android.view.View;

public class AspectRatioHelper {
  private int mAspectRatioWidth;
  private int mAspectRatioHeight;

  public AspectRatioHelper() {
  }

  public void setAspectRatio(final View targetView, final int width, final int height) {
    mAspectRatioWidth = width;
    mAspectRatioHeight = height;
    targetView.requestLayout();
    targetView.invalidate();
  }

  protected Pair<Integer, Integer> measureWithAspectRatio(int widthMeasureSpec, int heightMeasureSpec) {
    // If either ratio value is zero, nothing is fitted and the two specs come back exactly as
    // given.
    if (mAspectRatioHeight == 0 || mAspectRatioWidth == 0)
      return Pair.create(widthMeasureSpec, heightMeasureSpec);

    int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
    int measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);

    // calculate width or height based on aspect ratio
    int w = measuredWidth;
    int h = measuredHeight;
    // Fits to the width first. At 1080x1920 with 16:9, 1080*9/16 = 607 fits, so h becomes 607. At
    // 1920x800, 1080 is more than 800, so w becomes 16*800/9 = 1422 and h stays 800.
    int heightForWidth = measuredWidth * mAspectRatioHeight / mAspectRatioWidth;
    if (heightForWidth > measuredHeight) {
      w = mAspectRatioWidth * measuredHeight / mAspectRatioHeight;
    } else {
      h = heightForWidth;
    }

    return Pair.create(w, h);
  }
}
