/*
 * Common generic base for the ad, ad-break and list events; it adds nothing beyond passing type
 * and timestamp to BaseEvent.
 */
package com.valsafen.android.internal.event.verizonmedia;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.verizonmedia.VerizonMediaEvent;
import com.valsafen.android.internal.event.BaseEvent;

import java.util.Date;

public abstract class VerizonMediaEventImpl<E extends VerizonMediaEvent<E>> extends BaseEvent<E>  implements VerizonMediaEvent<E> {

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    VerizonMediaEventImpl(EventType<E> type, Date timestamp) {
        super(type, timestamp);
    }
}
