/*
 * Defines the native media element as one interface: the player creates buffers from mime types,
 * drives playback and seeking, reads state back, and listens for events through the inherited
 * EventDispatcher. The SurfaceUser part hands it the render surface. Seek results arrive later
 * under a callback id rather than as a return value.
 */
package com.valsafen.mediacodec.bridge;

import android.view.Surface;

import com.valsafen.mediacodec.bridge.timeranges.TimeRanges;
import com.valsafen.mediacodec.event.EventDispatcher;
import com.valsafen.mediacodec.metrics.MediaMetrics;

/**
 * The native media element the JavaScript player drives: media buffers to append to, playback
 * control, state queries and the events of MediaControllerEventTypes. Times are in seconds.
 */
public interface MediaController extends EventDispatcher, SurfaceUser
{
	/**
	 * Creates one media buffer per recognised mime type and returns all buffers created so far.
	 */
	MediaBuffer[] initialiseMediaBuffer(String[] mimeTypes);

	void destroy();

	void play();

	void pause();

	void setPaused(boolean paused);

	/**
	 * Seeks to the given time in seconds; the outcome goes to SharedCallbackHelper under
	 * callbackID.
	 */
	void seek(double time, int callbackID);

	double getCurrentTime();

	double getDuration();

	void setDuration(double duration);

	TimeRanges getPlayed();

	int getReadyState();

	boolean isAudioEndOfStream();

	boolean isVideoEndOfStream();

	double getPlaybackRate();

	void setPlaybackRate(double playbackRate);

	double getVolume();

	void setVolume(double volume);

	boolean getMuted();

	void setMuted(boolean muted);

	int getWidth();

	int getHeight();

	Surface getSurface();

	/**
	 * Unlike the other times in this interface, this value is in milliseconds, as the parameter
	 * name says.
	 */
	void setStartPlaybackLatencyMillisec(long latencyMillis);

	DrmController getDrmController();

	MediaMetrics getMetrics();

	void resetMetrics();
}
