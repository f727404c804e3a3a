package com.valsafen.android.internal.verizonmedia;

import com.valsafen.android.api.event.verizonmedia.VerizonMediaEvent;
import com.valsafen.android.internal.event.EventFactory;

/**
 * Builds the events that the Verizon Media integration raises.
 */
public interface VerizonMediaEventFactory<E extends VerizonMediaEvent> extends EventFactory<E, VerizonMediaImpl> {
}
