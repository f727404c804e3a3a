package com.valsafen.android.internal.ads;

import com.valsafen.android.api.ads.Ads;

/**
 * The advertisements of the WebView player. Not part of this build.
 */
public class AdsImpl implements Ads {
}
