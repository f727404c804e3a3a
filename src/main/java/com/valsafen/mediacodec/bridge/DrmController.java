/*
 * Opens a DRM session for a stream type and returns it through a callback.
 */
package com.valsafen.mediacodec.bridge;

import com.valsafen.android.core.player.Callback;

public interface DrmController
{
	void openSession(int streamType, Callback<DrmSession> callback);
}
