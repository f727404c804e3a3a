package com.valsafen.android.api.event.verizonmedia;

import com.valsafen.android.api.event.Event;

/**
 * An event of the Verizon Media integration. Not part of this build.
 * <p>
 * The events of this package extend it raw: their implementations extend the raw event base class,
 * and a type can't inherit this interface both raw and with arguments.
 */
public interface VerizonMediaEvent<E extends VerizonMediaEvent<E>> extends Event<E> {
}
