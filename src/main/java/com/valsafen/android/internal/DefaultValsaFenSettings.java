/*
 * Settings with full-screen orientation coupling fixed off: the getter always returns false and
 * the setter ignores its argument.
 */
package com.valsafen.android.internal;

import com.valsafen.android.api.ValsaFenSettings;

public class DefaultValsaFenSettings implements ValsaFenSettings {

  public DefaultValsaFenSettings() {
  }

  @Override
  public boolean isFullScreenOrientationCoupled() {
    return false;
  }

  @Override
  public void setFullScreenOrientationCoupled(boolean fullScreenOrientationCoupled) {
  }
}
