package com.valsafen.android.api.verizonmedia;

/**
 * The Verizon Media integration. Not part of this build.
 */
public interface VerizonMedia {
}
