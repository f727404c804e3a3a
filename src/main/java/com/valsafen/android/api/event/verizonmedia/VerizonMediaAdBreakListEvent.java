/*
 * Same payload as VerizonMediaAdBreakEvent, but raised by the list rather than by the ad break.
 */
package com.valsafen.android.api.event.verizonmedia;

import com.valsafen.android.api.verizonmedia.ads.VerizonMediaAdBreak;

/**
 * An event of an ad break list about one of its ad breaks.
 */
public interface VerizonMediaAdBreakListEvent extends VerizonMediaEvent {

    VerizonMediaAdBreak getAdBreak();
}
