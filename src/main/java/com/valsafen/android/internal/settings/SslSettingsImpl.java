/*
 * SslSettings implementation that stores nothing.
 */
package com.valsafen.android.internal.settings;

import android.content.Context;

import com.valsafen.android.api.settings.SslSettings;

/**
 * Holds no settings in this build (see {@link SslSettings}).
 */
public class SslSettingsImpl implements SslSettings {

    /**
     * The context argument is accepted but not kept.
     */
    public SslSettingsImpl(Context appContext) {
    }
}
