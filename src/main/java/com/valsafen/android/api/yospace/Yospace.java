package com.valsafen.android.api.yospace;

/**
 * The Yospace server-side ad insertion integration. Not part of this build.
 */
public interface Yospace {
}
