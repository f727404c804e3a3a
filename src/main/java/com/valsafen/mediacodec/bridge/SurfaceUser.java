/*
 * Lets the host pass the video output surface to a component, or clear it.
 */
package com.valsafen.mediacodec.bridge;

import android.view.Surface;

/**
 * Takes the surface video is rendered to; null when the surface is gone.
 */
public interface SurfaceUser
{
	void setSurface(Surface surface);
}
