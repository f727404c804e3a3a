/*
 * Minimal ad that holds its uid, fixed at construction and returned by getUid.
 */
package com.valsafen.android.internal.verizonmedia;

import com.valsafen.android.api.verizonmedia.ads.VerizonMediaAd;

/**
 * An ad mirrored from the JavaScript player, known by its uid. Not part of this build.
 */
public class VerizonMediaAdImpl implements VerizonMediaAd {
    private final int uid;

    public VerizonMediaAdImpl(int uid) {
        this.uid = uid;
    }

    public int getUid() {
        return uid;
    }
}
