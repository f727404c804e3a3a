package com.valsafen.android.internal.verizonmedia;

import com.valsafen.android.api.event.verizonmedia.VerizonMediaEvent;
import com.valsafen.android.internal.event.EventFactory;

/**
 * Builds the events that an ad list raises.
 */
public interface VerizonMediaAdListEventFactory<E extends VerizonMediaEvent> extends EventFactory<E, VerizonMediaAdListImpl> {
}
