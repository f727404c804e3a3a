/*
 * Read-only view, by index, over a list of ads.
 */
package com.valsafen.android.internal.verizonmedia;

import com.valsafen.android.api.verizonmedia.ads.VerizonMediaAd;

import java.util.List;

/**
 * The ads mirrored from the JavaScript player. Not part of this build.
 */
public class VerizonMediaAdListImpl {
    private final List<VerizonMediaAd> ads;

    public VerizonMediaAdListImpl(List<VerizonMediaAd> ads) {
        // The list is stored, not copied, so later changes to the caller's list show through here.
        this.ads = ads;
    }

    public int length() {
        return ads.size();
    }

    /**
     * The index must be within 0..length()-1.
     */
    public VerizonMediaAd getItem(int index) {
        return ads.get(index);
    }
}
