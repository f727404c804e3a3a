/*
 * Raised by the ad itself; VerizonMediaAdListEvent carries an ad from a list the same way.
 */
package com.valsafen.android.api.event.verizonmedia;

import com.valsafen.android.api.verizonmedia.ads.VerizonMediaAd;

/**
 * An event of an ad; the ad raised it.
 */
public interface VerizonMediaAdEvent extends VerizonMediaEvent {

    VerizonMediaAd getAd();
}
