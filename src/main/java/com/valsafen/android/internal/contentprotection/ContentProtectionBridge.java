package com.valsafen.android.internal.contentprotection;

/**
 * Hands registered content-protection integrations to the WebView player. Not part of this build.
 */
public class ContentProtectionBridge {
}
