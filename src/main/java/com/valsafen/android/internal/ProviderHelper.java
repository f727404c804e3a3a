package com.valsafen.android.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper to ensure the latest Security Provider is used.
 */
public class ProviderHelper implements ProviderInstaller.ProviderInstallListener {
  /**
   * Every install result is forwarded to each entry in list order; while the list is empty,
   * results reach no one.
   */
  private List<ProviderHelperListener> listeners = new ArrayList<>();

  /**
   * Install the Security Provider if applicable for ValsaFen.
   * @param context ValsaFen Context
   */
  public void installIfNeeded(Context context) {
    // The install is requested only below API 21; on 21 and later nothing runs and no listener
    // callback fires.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP /*21*/) {
      ProviderInstaller.installIfNeededAsync(context, this);
    }
  }

  @Override
  public void onProviderInstallFailed(int errorCode, Intent intent) {
    // Failures split two ways: user-resolvable codes go out with the error intent; any other code
    // is reported as the installer being unavailable.
    if (GoogleApiAvailability.getInstance().isUserResolvableError(errorCode)) {
      // Recoverable error: let the listeners resolve it.
      for (ProviderHelperListener listener : listeners) {
        listener.onProviderResolvableError(errorCode, intent);
      }
    } else {
      // Google Play services is not available.
      for (ProviderHelperListener listener : listeners) {
        listener.onProviderInstallerNotAvailable();
      }
    }
  }

  @Override
  public void onProviderInstalled() {
    // Provider is up-to-date.
    for (ProviderHelperListener listener : listeners) {
      listener.onProviderInstalled();
    }
  }

  public interface ProviderHelperListener {
    void onProviderResolvableError(int errorCode, Intent intent);
    void onProviderInstallerNotAvailable();
    void onProviderInstalled();
  }
}
