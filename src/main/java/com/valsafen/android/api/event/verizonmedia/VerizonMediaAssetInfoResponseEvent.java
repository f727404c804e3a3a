/*
 * Hands the answer as a typed VerizonMediaAssetInfoResponse, unlike the ping response, which is
 * given as JSON text.
 */
package com.valsafen.android.api.event.verizonmedia;

import com.valsafen.android.api.verizonmedia.reponses.VerizonMediaAssetInfoResponse;

/**
 * The asset info response to a request arrived.
 */
public interface VerizonMediaAssetInfoResponseEvent extends VerizonMediaEvent {

    VerizonMediaAssetInfoResponse getResponse();
}
