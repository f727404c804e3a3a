/*
 * Implemented by callers that need to learn when a seek has finished.
 */
package com.valsafen.mediacodec.util;

/**
 * Outcome of a seek: completed, or failed with an error message.
 */
public interface SeekCallBack
{
	void onSeekComplete();

	void onSeekError(String error);
}
