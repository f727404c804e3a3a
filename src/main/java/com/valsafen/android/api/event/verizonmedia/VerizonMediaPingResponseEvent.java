/*
 * The ping answer is left as JSON text for the listener to parse.
 */
package com.valsafen.android.api.event.verizonmedia;

/**
 * A ping was answered; {@link #getResponse()} is the response as JSON text.
 */
public interface VerizonMediaPingResponseEvent extends VerizonMediaEvent {

    String getResponse();
}
