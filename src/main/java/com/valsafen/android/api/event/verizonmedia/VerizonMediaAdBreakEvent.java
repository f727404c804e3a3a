/*
 * The ad break itself is the source; list-level events use VerizonMediaAdBreakListEvent with the
 * same getter.
 */
package com.valsafen.android.api.event.verizonmedia;

import com.valsafen.android.api.verizonmedia.ads.VerizonMediaAdBreak;

/**
 * An event of an ad break; the ad break raised it.
 */
public interface VerizonMediaAdBreakEvent extends VerizonMediaEvent {

    VerizonMediaAdBreak getAdBreak();
}
