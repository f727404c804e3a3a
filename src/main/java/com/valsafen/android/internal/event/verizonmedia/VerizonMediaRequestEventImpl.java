/*
 * Abstract base that sits between VerizonMediaEventImpl and the events answering requests. It adds
 * no state; it only groups those events under one type.
 */
package com.valsafen.android.internal.event.verizonmedia;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.verizonmedia.VerizonMediaEvent;

import java.util.Date;

/**
 * Common base for the events that answer a request of the Verizon Media integration.
 */
public abstract class VerizonMediaRequestEventImpl<E extends VerizonMediaEvent<E>> extends VerizonMediaEventImpl<E> {

    /**
     * Package-private, so only subclasses in this package can extend it. The type and time go
     * straight to VerizonMediaEventImpl.
     */
    VerizonMediaRequestEventImpl(EventType<E> type, Date timestamp) {
        super(type, timestamp);
    }
}
