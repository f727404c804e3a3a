/*
 * Raised by an ad list; getAd gives the ad the event is about.
 */
package com.valsafen.android.api.event.verizonmedia;

import com.valsafen.android.api.verizonmedia.ads.VerizonMediaAd;

/**
 * An event of an ad list about one of its ads.
 */
public interface VerizonMediaAdListEvent extends VerizonMediaEvent {

    VerizonMediaAd getAd();
}
