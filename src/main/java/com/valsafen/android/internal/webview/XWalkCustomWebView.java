package com.valsafen.android.internal.webview;

/**
 * Adds no methods of its own; the static flag defaults to false and can be reassigned.
 */
public abstract class XWalkCustomWebView implements CustomWebView {

    // Whether the XWalk webview is part of the build
    public static Boolean XWALK_IN_BUILD = false;

}
