package com.valsafen.android.internal.verizonmedia;

import com.valsafen.android.api.event.verizonmedia.VerizonMediaEvent;
import com.valsafen.android.internal.event.EventFactory;

/**
 * Builds the events that an ad break list raises.
 */
public interface VerizonMediaAdsEventFactory<E extends VerizonMediaEvent> extends EventFactory<E, VerizonMediaAdBreakListImpl> {
}
