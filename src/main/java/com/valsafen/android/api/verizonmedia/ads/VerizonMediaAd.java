package com.valsafen.android.api.verizonmedia.ads;

/**
 * An ad of the Verizon Media integration. Not part of this build.
 */
public interface VerizonMediaAd {
}
