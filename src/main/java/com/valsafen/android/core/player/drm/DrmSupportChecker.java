package com.valsafen.android.core.player.drm;

import android.media.MediaCrypto;
import android.media.MediaDrm;
import android.os.Build;

import java.util.HashMap;
import java.util.UUID;

/**
 * Checks whether a given key system is supported.
 */
public class DrmSupportChecker {

    /**
     * Keyed by the key-system string only; the mime type is not part of the key, so the first
     * result for a key system is returned for any later mime type. Entries are never removed.
     */
    private HashMap<String, Boolean> supportedUuids = new HashMap<String, Boolean>();

    /**
     * Checks whether the given key system is supported by the device, caching the result per key system.
     *
     * @param keySystem key system {@link String} to check.
     * @param mimeType  mime type {@link String}.
     * @return {@code true} if the device supports the given arguments otherwise {@code false}.
     */
    public boolean supportsKeySystem(String keySystem, String mimeType) {
        Boolean cached = supportedUuids.get(keySystem);
        if (cached != null) {
            return cached;
        }

        // Throws IllegalArgumentException when keySystem is not a UUID string, and nothing is
        // cached then.
        UUID id = UUID.fromString(keySystem);
        boolean result;
        // The mime-type overload exists from API 19, API 18 checks the scheme alone, and older
        // devices fall back to MediaCrypto.
        if (Build.VERSION.SDK_INT >= 19) {
            result = MediaDrm.isCryptoSchemeSupported(id, mimeType);
        } else if (Build.VERSION.SDK_INT >= 18) {
            result = MediaDrm.isCryptoSchemeSupported(id);
        } else {
            result = MediaCrypto.isCryptoSchemeSupported(id);
        }
        supportedUuids.put(keySystem, result);
        return result;
    }
}
