/*
 * Holds the device name, manufacturer and model, read from Build when the class loads, along with
 * API-level checks. It also has a per-codec check that combines the API level with the blacklist
 * rules for changing the output surface.
 */
package com.valsafen.mediacodec.util;

import android.media.MediaCodec;
import android.os.Build;

import com.valsafen.mediacodec.util.blacklist.BlacklistLoader;
import com.valsafen.mediacodec.util.blacklist.CodecFeature;

public class DeviceInfo {
    public static final int sdkInt = android.os.Build.VERSION.SDK_INT;
    public static final String device;
    public static final String manufacturer;
    public static final String model;

    static {
        device = android.os.Build.DEVICE;
        manufacturer = android.os.Build.MANUFACTURER;
        model = android.os.Build.MODEL;
    }

    public static boolean isLollipopCapable() {
        return sdkInt >= 21;
    }

    public static boolean hasLollipopApi() {
        return sdkInt >= 21;
    }

    public static boolean hasKitKatApi() {
        return sdkInt >= 19;
    }

    public static boolean supportsLollipopCodec() {
        return sdkInt >= 21;
    }

    public static boolean hasMarshmallowApi() {
        return sdkInt >= 23;
    }

    /**
     * Requires API 23 and requires that BlacklistLoader does not flag setOutputSurface; codec
     * names starting with OMX.google are never flagged by that loader.
     */
    public static boolean supportsOutputSurface(MediaCodec mediaCodec) {
        return sdkInt >= Build.VERSION_CODES.M && !BlacklistLoader.isBlacklisted(CodecFeature.setOutputSurface, mediaCodec.getName());
    }
}
