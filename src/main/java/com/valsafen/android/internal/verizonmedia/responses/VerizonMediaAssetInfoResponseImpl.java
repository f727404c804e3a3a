package com.valsafen.android.internal.verizonmedia.responses;

import com.valsafen.android.api.verizonmedia.reponses.VerizonMediaAssetInfoResponse;

/**
 * The asset info response, mapped from its JSON by Gson. Not part of this build.
 */
public class VerizonMediaAssetInfoResponseImpl implements VerizonMediaAssetInfoResponse {
}
