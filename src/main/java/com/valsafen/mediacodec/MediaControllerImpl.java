/*
 * Implements the MediaController contract by delegating to three collaborators: a DecoderListener
 * engine that reports events to this dispatcher, a DRM controller built on the engine (API 18 and
 * up only), and a HespPlayerController pipeline built from both. Source buffers are created per
 * MIME type, bound to the pipeline, and kept until destroy. Times cross this interface in seconds
 * and are converted to or from microseconds for the engine and pipeline. Metrics calls go to the
 * shared HespMetricsCollector rather than to the pipeline.
 */
package com.valsafen.mediacodec;

import android.os.Build;
import android.view.Surface;

import com.valsafen.mediacodec.audio.DecoderListener;
import com.valsafen.mediacodec.audio.HespPlayerController;
import com.valsafen.mediacodec.audio.MediaCurrentState;
import com.valsafen.mediacodec.bridge.DrmController;
import com.valsafen.mediacodec.bridge.MediaBuffer;
import com.valsafen.mediacodec.bridge.MediaController;
import com.valsafen.mediacodec.bridge.timeranges.TimeRange;
import com.valsafen.mediacodec.bridge.timeranges.TimeRanges;
import com.valsafen.mediacodec.buffer.BufferPoolProvider;
import com.valsafen.mediacodec.drmcontroller.WidevineDrmController;
import com.valsafen.mediacodec.event.EventDispatcherImpl;
import com.valsafen.mediacodec.event.MediaControllerEventTypes;
import com.valsafen.mediacodec.metrics.HespMetricsCollector;
import com.valsafen.mediacodec.metrics.MediaMetrics;
import com.valsafen.mediacodec.util.SeekCallBack;
import com.valsafen.mediacodec.util.SharedCallbackHelper;

import java.util.ArrayList;

public class MediaControllerImpl extends EventDispatcherImpl implements MediaController
{
	/**
	 * getPlayed refills this list on every call and returns the same playedTimeRanges wrapper each
	 * time.
	 */
	private final ArrayList<TimeRange> playedRanges = new ArrayList<>();
	private final TimeRanges playedTimeRanges = new TimeRanges(playedRanges);

	/**
	 * Holds every buffer that was bound successfully; destroy tears them down and empties the
	 * list.
	 */
	private final ArrayList<MediaBuffer> mediaBuffers = new ArrayList<>();

	private final DecoderListener engine;
	private final WidevineDrmController drmManager;
	private final HespPlayerController pipeline;

	public MediaControllerImpl()
	{
		engine = new DecoderListener(this);

		// Below API 18 no DRM controller exists, so getDrmController returns null and destroy
		// skips the release using the same version check.
		if (Build.VERSION.SDK_INT >= 18)
		{
			drmManager = new WidevineDrmController(engine);
		}
		else
		{
			drmManager = null;
		}

		// Built last because it needs both the engine and the DRM controller, which may be null.
		pipeline = new HespPlayerController(engine, drmManager);
	}

	/**
	 * The video check runs first, so a type containing both markers goes down the video path; null
	 * is returned for a null or unrecognised type or when the pipeline refuses the binding.
	 */
	private SourceBuffer createSourceBuffer (String mimeType)
	{
		if (isVideoMimeType(mimeType))
		{
			SourceBuffer videoBuffer = new SourceBuffer(mimeType, this, engine);

			if (addVideoBuffer(videoBuffer))
			{
				return videoBuffer;
			}
		}
		else if (isAudioMimeType(mimeType))
		{
			SourceBuffer audioBuffer = new SourceBuffer(mimeType, this, engine);

			if (addAudioBuffer(audioBuffer))
			{
				return audioBuffer;
			}
		}

		return null;
	}

	private boolean addAudioBuffer(BufferPoolProvider audioBuffer)
	{
		// A return of 0 from the pipeline means success; any other value is treated as a failed
		// binding.
		return pipeline.bindAudioSource(audioBuffer) == 0;
	}

	private boolean addVideoBuffer(BufferPoolProvider videoBuffer)
	{
		return pipeline.bindVideoSource(videoBuffer) == 0;
	}

	private boolean isAudioMimeType(String mimeType)
	{
		// Matches the marker anywhere in the string, not only as a prefix, e.g. "audio/mp4" and
		// "application/x-audio/y" both count.
		return mimeType != null && mimeType.contains("audio/");
	}

	private boolean isVideoMimeType(String mimeType)
	{
		return mimeType != null && mimeType.contains("video/");
	}

	@Override
	public void destroy()
	{
		// Players are unbound before the buffers are destroyed, then listeners and DRM sessions
		// are released last.
		pipeline.unbindPlayers();

		for (MediaBuffer mediaBuffer : mediaBuffers)
		{
			mediaBuffer.destroy();
		}
		mediaBuffers.clear();

		clearEventListeners();

		if (Build.VERSION.SDK_INT >= 18)
		{
			drmManager.releaseAll();
		}
	}

	@Override
	public double getCurrentTime()
	{
		long currentPosition = pipeline.getPosition();
		// A position of -1 means no position yet and is reported as 0; otherwise microseconds
		// become seconds, e.g. 2500000 gives 2.5.
		return currentPosition == -1L ? 0 : currentPosition / 1000000d;
	}

	@Override
	public DrmController getDrmController()
	{
		return drmManager;
	}

	@Override
	public double getDuration()
	{
		return engine.getDuration();
	}

	@Override
	public int getHeight()
	{
		return engine.getVideoHeight();
	}

	@Override
	public MediaMetrics getMetrics()
	{
		return HespMetricsCollector.getCollector().getMediaMetrics();
	}

	@Override
	public boolean getMuted()
	{
		return pipeline.isMuted();
	}

	@Override
	public double getPlaybackRate()
	{
		return pipeline.getPlaybackRate();
	}

	@Override
	public TimeRanges getPlayed()
	{
		playedRanges.clear();

		for (MediaCurrentState.TimeRange2 range : engine.getPlayedRanges())
		{
			// Each engine range arrives in microseconds and is converted to seconds.
			playedRanges.add(new TimeRange(range.start / 1000000d, range.end / 1000000d));
		}

		return playedTimeRanges;
	}

	@Override
	public int getReadyState()
	{
		return engine.getReadyState();
	}

	@Override
	public Surface getSurface()
	{
		return pipeline.getSurface();
	}

	@Override
	public double getVolume()
	{
		return pipeline.getVolume();
	}

	@Override
	public int getWidth()
	{
		return engine.getVideoWidth();
	}

	@Override
	public MediaBuffer[] initialiseMediaBuffer(String[] mimeTypes)
	{
		// Types that cannot be created or bound are skipped without an error.
		for (String mimeType : mimeTypes)
		{
			SourceBuffer mediaBuffer = createSourceBuffer(mimeType);
			if (mediaBuffer != null)
			{
				mediaBuffers.add(mediaBuffer);
			}
		}

		// Returns every buffer held so far, including ones from earlier calls, not only those
		// created by this call.
		return mediaBuffers.toArray(new MediaBuffer[0]);
	}

	@Override
	public boolean isAudioEndOfStream()
	{
		return engine.isAudioEndOfStream();
	}

	@Override
	public boolean isVideoEndOfStream()
	{
		return engine.isVideoEndOfStream();
	}

	@Override
	public void pause()
	{
		pipeline.setPaused();
	}

	@Override
	public void play()
	{
		pipeline.setPlaying();
	}

	@Override
	public void resetMetrics()
	{
		HespMetricsCollector.getCollector().resetMetrics();
	}

	@Override
	public void seek(double timeSeconds, final int callbackID)
	{
		// Seconds become whole microseconds by truncation, e.g. 1.5 gives 1500000.
		long targetUs = (long)(timeSeconds * 1e3 * 1e3);
		pipeline.seekAndWait(targetUs, new SeekCallBack()
		{
			@Override
			public void onSeekComplete()
			{
				// The caller's callbackID is reported back with a null error to mean success, or
				// with the error text on failure.
				SharedCallbackHelper.getSharedListenerHelper().callback(callbackID, null);
			}

			@Override
			public void onSeekError(String error)
			{
				SharedCallbackHelper.getSharedListenerHelper().callback(callbackID, error);
			}
		});
	}

	@Override
	public void setDuration(double durationSeconds)
	{
		engine.setDuration(durationSeconds);
	}

	@Override
	public void setMuted(boolean muted)
	{
		pipeline.setMutedState(muted);
	}

	@Override
	public void setPaused(boolean paused)
	{
		if (paused)
		{
			pause();
		}
		else
		{
			play();
		}
	}

	@Override
	public void setPlaybackRate(double playbackRate)
	{
		pipeline.setPlaybackRate(playbackRate);
	}

	@Override
	public void setStartPlaybackLatencyMillisec(long latencyMillis)
	{
		// Milliseconds become microseconds, e.g. 250 gives 250000.
		engine.setStartPlaybackLatency(latencyMillis * 1000);
	}

	@Override
	public void setSurface(Surface surface)
	{
		// The enable or disable event goes out before the surface is bound; a null or invalid
		// surface disables video.
		dispatchEvent((surface == null || !surface.isValid()) ? MediaControllerEventTypes.DISABLEVIDEO : MediaControllerEventTypes.ENABLEVIDEO);

		pipeline.bindSurface(surface);
	}

	@Override
	public void setVolume(double volume)
	{
		pipeline.setVolume(volume);
	}
}
