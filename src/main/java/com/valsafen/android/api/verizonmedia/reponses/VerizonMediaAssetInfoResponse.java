package com.valsafen.android.api.verizonmedia.reponses;

/**
 * The asset info response of the Verizon Media integration. Not part of this build.
 */
public interface VerizonMediaAssetInfoResponse {
}
