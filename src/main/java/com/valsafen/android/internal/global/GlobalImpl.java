/*
 * Provides the process-wide ValsaFenGlobal object. getInstance creates it lazily on the first
 * call, from the application context of the Context passed, and returns that same object
 * afterwards. The constructor builds the SSL settings, WebView settings and content-protection
 * registry once, and the getters hand out these same objects. registerContentProtectionIntegration
 * forwards to the registry, and the registry itself is exposed through
 * getContentProtectionIntegrationRegistry. The Application is known only after
 * setApplicationInstance has been called.
 */
package com.valsafen.android.internal.global;

import android.app.Application;
import android.content.Context;

import com.valsafen.android.api.ValsaFenGlobal;
import com.valsafen.android.api.cache.Cache;
import com.valsafen.android.api.contentprotection.ContentProtectionIntegrationFactory;
import com.valsafen.android.api.contentprotection.KeySystemId;
import com.valsafen.android.api.settings.SslSettings;
import com.valsafen.android.api.settings.WebViewSettings;
import com.valsafen.android.internal.contentprotection.ContentProtectionIntegrationRegistry;
import com.valsafen.android.internal.settings.SslSettingsImpl;
import com.valsafen.android.internal.settings.WebViewSettingsImpl;

public class GlobalImpl extends ValsaFenGlobal {

  /**
   * Static and shared by every caller once getInstance has created it.
   */
  private static GlobalImpl instance;

  private Context appContext;
  private Application application;
  private final SslSettings sslSettings;
  private final WebViewSettings webViewSettings;
  private GlobalBase core;
  private final ContentProtectionIntegrationRegistry contentProtectionIntegrationRegistry;

  private GlobalImpl(Context appContext) {
    this.appContext = appContext;
    sslSettings = new SslSettingsImpl(appContext);
    webViewSettings = new WebViewSettingsImpl();
    contentProtectionIntegrationRegistry = new ContentProtectionIntegrationRegistry();
  }

  /**
   * The first call fixes the instance, built from that context's application context; contexts
   * passed to later calls are ignored.
   */
  public static GlobalImpl getInstance(Context context) {
    if (instance == null) {
      instance = new GlobalImpl(context.getApplicationContext());
    }
    return instance;
  }

  @Override
  public SslSettings getSsl() {
    return sslSettings;
  }

  @Override
  public WebViewSettings getWebViewSettings() {
    return webViewSettings;
  }

  @Override
  public void registerContentProtectionIntegration(final String contentProtectionId, KeySystemId keySystemId, ContentProtectionIntegrationFactory integrationFactory) {
    // Replacing earlier entries and notifying listeners both happen inside the registry.
    contentProtectionIntegrationRegistry.registerIntegration(contentProtectionId, keySystemId, integrationFactory);
  }

  @Override
  public Cache getCache() {
    return null;
  }

  @Override
  public void setApplicationInstance(Application application) {
    // Stored as given; getApplication returns null until this has been called.
    this.application = application;
  }

  /**
   * The registrations, for the players that use content-protection integrations.
   */
  public ContentProtectionIntegrationRegistry getContentProtectionIntegrationRegistry() {
    return contentProtectionIntegrationRegistry;
  }

  /**
   * Returns the application instance that has been set via setApplicationInstance.
   */
  public Application getApplication() {
    return application;
  }
}
