package com.valsafen.android.api.settings;

/**
 * The players' TLS settings. This build has none to change: connections use the platform's.
 */
public interface SslSettings {
}
