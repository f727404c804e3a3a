/*
 * Builds the player configuration by starting a fresh builder, copying the live offset from any
 * given config, and then letting a liveOffset layout attribute override it. For example, a given
 * offset of 10 with a layout value of 3 resolves to 3.
 */
package com.valsafen.android.internal.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.valsafen.android.R;
import com.valsafen.android.api.ValsaFenConfig;

/**
 * The configuration a view's player is built with: the given one (or the default), updated with
 * the values set on the view in its layout.
 */
public final class ConfigResolver {
    private ConfigResolver() {
    }

    public static ValsaFenConfig resolve(Context context, ValsaFenConfig configuration, AttributeSet attributeSet) {
        // A new builder is used, so only the live offset is carried over from the given
        // configuration.
        ValsaFenConfig.Builder builder = new ValsaFenConfig.Builder();
        if (configuration != null) {
            builder.liveOffset(configuration.getLiveOffset());
        }
        if (attributeSet != null) {
            // Reads only the ValsaFenView styleable; other attributes in the set are not
            // consulted.
            TypedArray values = context.obtainStyledAttributes(attributeSet, R.styleable.ValsaFenView);
            try {
                // Checked with hasValue so an unset attribute never replaces the given offset with
                // the getFloat default.
                if (values.hasValue(R.styleable.ValsaFenView_liveOffset)) {
                    builder.liveOffset((double) values.getFloat(R.styleable.ValsaFenView_liveOffset, 0));
                }
            } finally {
                // Done in finally so the TypedArray is recycled even if reading throws.
                values.recycle();
            }
        }
        return builder.build();
    }
}
