/*
 * Codec features that have blacklist rules; each constant's name is the top-level key of its rule
 * array in the blacklist JSON.
 */
package com.valsafen.mediacodec.util.blacklist;

public enum CodecFeature {
    setOutputSurface
}
