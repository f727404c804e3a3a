package com.valsafen.android.internal.verizonmedia;

/**
 * The Verizon Media integration of the WebView player. Not part of this build.
 */
public class VerizonMediaImpl {
}
