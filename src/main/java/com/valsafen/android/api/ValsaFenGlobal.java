/*
 * Process-wide entry point that every player view shares. getSharedInstance hands back the single
 * instance held by GlobalImpl, creating it on the first call. The abstract members give the shared
 * SSL and WebView settings, content-protection integration registration and the cache, so a change
 * made here applies to every player in the process.
 */
package com.valsafen.android.api;

import android.app.Application;
import android.content.Context;

import com.valsafen.android.api.cache.Cache;
import com.valsafen.android.api.contentprotection.ContentProtectionIntegrationFactory;
import com.valsafen.android.api.contentprotection.KeySystemId;
import com.valsafen.android.api.settings.SslSettings;
import com.valsafen.android.api.settings.WebViewSettings;
import com.valsafen.android.internal.global.GlobalImpl;

/**
 * What the players of the process share: settings, content-protection integrations, the cache.
 */
public abstract class ValsaFenGlobal {

    /**
     * @return the process's one instance; the first call makes it.
     */
    public static ValsaFenGlobal getSharedInstance(Context context) {
        // The context is only passed through to GlobalImpl, which owns creation and caching of the
        // instance.
        return GlobalImpl.getInstance(context);
    }

    public abstract SslSettings getSsl();

    public abstract WebViewSettings getWebViewSettings();

    /**
     * Registers an integration for a content-protection id and key system; it replaces one registered
     * earlier for the same two.
     */
    public abstract void registerContentProtectionIntegration(String integrationId, KeySystemId keySystemId, ContentProtectionIntegrationFactory integrationFactory);

    /**
     * @return the cache, or null when this build has none.
     */
    public abstract Cache getCache();

    public abstract void setApplicationInstance(Application application);
}
