/*
 * A failed ping exposes only its error text, with no other error detail.
 */
package com.valsafen.android.api.event.verizonmedia;

/**
 * A ping failed; {@link #getError()} is the error text.
 */
public interface VerizonMediaPingErrorEvent extends VerizonMediaEvent {

    String getError();
}
