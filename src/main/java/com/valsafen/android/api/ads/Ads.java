package com.valsafen.android.api.ads;

/**
 * The player's advertisements. Not part of this build.
 */
public interface Ads {
}
