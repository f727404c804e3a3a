package com.valsafen.android.api.contentprotection;

/**
 * Makes the content-protection integration (license requests of a DRM vendor) that the app
 * registers with {@code ValsaFenGlobal.registerContentProtectionIntegration}.
 */
public interface ContentProtectionIntegrationFactory {
}
