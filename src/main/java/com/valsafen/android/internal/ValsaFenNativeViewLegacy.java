package com.valsafen.android.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.valsafen.android.api.ValsaFenConfig;

/**
 * Legacy variant of {@link ValsaFenNativeView}.
 */
public class ValsaFenNativeViewLegacy extends ValsaFenNativeView {
    /**
     * Adds no behaviour: it builds exactly like ValsaFenNativeView, with every argument passed
     * through unchanged.
     */
    public ValsaFenNativeViewLegacy(ValsaFenViewHolder valsaFenViewHolder, FrameLayout frameLayout, Context context, AttributeSet attributeSet, ValsaFenConfig configuration, boolean developmentDelivery) {
        super(valsaFenViewHolder, frameLayout, context, attributeSet, configuration, developmentDelivery);
    }
}
