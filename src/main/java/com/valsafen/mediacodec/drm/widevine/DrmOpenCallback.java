/*
 * Receives the outcome of opening a Widevine session: the session, or error text.
 */
package com.valsafen.mediacodec.drm.widevine;

public interface DrmOpenCallback {

    void success(WidevineDrmSession session);

    void failure(String errorMessage);
}
