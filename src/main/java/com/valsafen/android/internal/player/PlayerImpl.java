/*
 * Implements the public Player on top of a ContentPlayer router bridge that does the playback
 * work. The constructor initialises the router with the live offset from the config, turns each
 * router event into the matching PlayerEvent for BaseEventDispatcher listeners, and wraps the
 * router's text, video and audio tracks and ABR in adapter objects. Most getters read straight
 * from the router, and most setters have a form taking a DoneCallback that fires after the router
 * call returns or its async Callback reports back. Locally it keeps only the current
 * SourceDescription, the last error message and the autoplay flag, which decides whether playback
 * starts after a source loads.
 */
package com.valsafen.android.internal.player;

import android.util.Log;
import android.view.Surface;

import com.valsafen.android.api.ValsaFenConfig;
import com.valsafen.android.api.abr.Abr;
import com.valsafen.android.api.ads.Ads;
import com.valsafen.android.api.error.ContentProtectionException;
import com.valsafen.android.api.error.ErrorCode;
import com.valsafen.android.api.error.ValsaFenException;
import com.valsafen.android.api.event.player.PlayerEvent;
import com.valsafen.android.api.event.player.PlayerEventTypes;
import com.valsafen.android.api.metrics.Metrics;
import com.valsafen.android.api.player.DoneCallback;
import com.valsafen.android.api.player.Player;
import com.valsafen.android.api.player.PreloadType;
import com.valsafen.android.api.player.ReadyState;
import com.valsafen.android.api.player.RequestCallback;
import com.valsafen.android.api.player.track.mediatrack.MediaTrackList;
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality;
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality;
import com.valsafen.android.api.player.track.texttrack.TextTrackList;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.api.timerange.TimeRanges;
import com.valsafen.android.api.verizonmedia.VerizonMedia;
import com.valsafen.android.api.vr.VR;
import com.valsafen.android.api.yospace.Yospace;
import com.valsafen.android.core.player.Callback;
import com.valsafen.android.core.player.ContentPlayer;
import com.valsafen.android.core.player.configuration.PlayerConfiguration;
import com.valsafen.android.core.player.track.MediaPlayerContainer;
import com.valsafen.android.core.sbggen.player.ContentPlayerRouterBridge;
import com.valsafen.android.internal.event.BaseEventDispatcher;
import com.valsafen.android.internal.event.player.CanPlayEvent;
import com.valsafen.android.internal.event.player.CanPlayThroughEvent;
import com.valsafen.android.internal.event.player.ContentProtectionErrorEvent;
import com.valsafen.android.internal.event.player.ContentProtectionSuccessEvent;
import com.valsafen.android.internal.event.player.DurationChangeEvent;
import com.valsafen.android.internal.event.player.EndedEvent;
import com.valsafen.android.internal.event.player.ErrorEvent;
import com.valsafen.android.internal.event.player.LoadStartEvent;
import com.valsafen.android.internal.event.player.LoadedDataEvent;
import com.valsafen.android.internal.event.player.LoadedMetadataEvent;
import com.valsafen.android.internal.event.player.PauseEvent;
import com.valsafen.android.internal.event.player.PlayEvent;
import com.valsafen.android.internal.event.player.PlayingEvent;
import com.valsafen.android.internal.event.player.RateChangeEvent;
import com.valsafen.android.internal.event.player.ReadyStateChangeEvent;
import com.valsafen.android.internal.event.player.ResizeEventImpl;
import com.valsafen.android.internal.event.player.SeekedEvent;
import com.valsafen.android.internal.event.player.SeekingEvent;
import com.valsafen.android.internal.event.player.SourceChangeEvent;
import com.valsafen.android.internal.event.player.TimeUpdateEvent;
import com.valsafen.android.internal.event.player.VolumeChangeEvent;
import com.valsafen.android.internal.event.player.WaitingEvent;
import com.valsafen.android.internal.player.abr.AbrImpl;
import com.valsafen.android.internal.player.texttrack.list.TextTrackListAdapter;
import com.valsafen.android.internal.player.tracklist.adapted.AudioQualityTrackList;
import com.valsafen.android.internal.player.tracklist.adapted.VideoQualityTrackList;
import com.valsafen.android.internal.timeranges.TimeRangesConverter;
import com.valsafen.android.internal.util.source.SourceDescriptionMapper;
import com.valsafen.mediacodec.bridge.SurfaceUser;

import java.util.Date;

public class PlayerImpl extends BaseEventDispatcher<PlayerEvent> implements Player, SurfaceUser {
  private static final String TAG = "ValsaFen";

  /**
   * The description last handed to applySource, set before the router confirms it and reset to
   * null if the router rejects it; getSource and getSrc read this field.
   */
  private SourceDescription source = null;
  /**
   * Last message from onError, empty until the first error and never cleared afterwards, not even
   * by a new source.
   */
  private String error = "";
  /**
   * Adapters built once in the constructor around the router's lists and ABR; the getters return
   * these same objects.
   */
  private final TextTrackListAdapter textTracks;
  private final MediaTrackList<VideoQuality> videoTracks;
  private final MediaTrackList<AudioQuality> audioTracks;
  private final AbrImpl abrController;
  /**
   * Held only here and never sent to the router; playIfAutoplay is what acts on it.
   */
  private boolean autoPlay = false;

  private final ContentPlayer contentPlayerRouter;

  /**
   * Plays only when a source is set, the router reports paused and autoplay is on. With
   * setAutoplay(true) on a paused, loaded source, playback starts at once; with no source yet,
   * nothing happens until applySource succeeds and calls this again.
   */
  private void playIfAutoplay() {
    if (source != null && isPaused() && autoPlay) {
      play();
    }
  }

  public PlayerImpl(ValsaFenConfig configuration, MediaPlayerContainer mediaPlayerContainer) {
    // Only the live offset is taken from the given config.
    PlayerConfiguration playerConfiguration = new PlayerConfiguration(configuration.getLiveOffset());
    contentPlayerRouter = new ContentPlayerRouterBridge();
    // The router is initialised with the configuration and media container before the listener is
    // attached and before its tracks and ABR are read below.
    contentPlayerRouter.initJs(playerConfiguration, mediaPlayerContainer);
    // Each router event becomes a PlayerEvent stamped with the current wall-clock Date; most carry
    // the time read back through getCurrentTime at dispatch, not a time passed into the callback.
    contentPlayerRouter.setEventsListener(new ContentPlayer.EventsListener() {
      @Override
      public void onCanPlay() {
        dispatchEvent(new CanPlayEvent(PlayerEventTypes.CANPLAY, new Date(), getCurrentTime()));
      }

      @Override
      public void onCanPlayThrough() {
        dispatchEvent(new CanPlayThroughEvent(PlayerEventTypes.CANPLAYTHROUGH, new Date(), getCurrentTime()));
      }

      @Override
      public void onContentProtectionError(int code, String message, String errorType, int isSecurityError, String responseData, String responseUrl, int statusCode) {
        // The numeric code becomes an ErrorCode through fromId; the remaining details go into the
        // ContentProtectionException, and the message is also set on the event.
        dispatchEvent(new ContentProtectionErrorEvent(PlayerEventTypes.CONTENTPROTECTIONERROR, new Date(), new ContentProtectionException(ErrorCode.fromId(code), message, errorType, isSecurityError, responseData, responseUrl, statusCode), message));
      }

      @Override
      public void onContentProtectionSuccess() {
        dispatchEvent(new ContentProtectionSuccessEvent(PlayerEventTypes.CONTENTPROTECTIONSUCCESS, new Date(), ""));
      }

      @Override
      public void onDurationChange(double duration) {
        dispatchEvent(new DurationChangeEvent(PlayerEventTypes.DURATIONCHANGE, new Date(), duration));
      }

      @Override
      public void onEnded() {
        dispatchEvent(new EndedEvent(new Date(), getCurrentTime()));
      }

      @Override
      public void onError(int code, String message) {
        // Stored before dispatching so that a listener calling getError from the event already
        // sees this message.
        error = message;
        dispatchEvent(new ErrorEvent(new Date(), new ValsaFenException(ErrorCode.fromId(code), message), message));
      }

      @Override
      public void onLoadStart() {
        dispatchEvent(new LoadStartEvent(PlayerEventTypes.LOADSTART, new Date()));
      }

      @Override
      public void onLoadedData() {
        // This event takes the time as a string, so 12.5 seconds is sent as "12.5".
        dispatchEvent(new LoadedDataEvent(PlayerEventTypes.LOADEDDATA, new Date(), getCurrentTime() + ""));
      }

      @Override
      public void onLoadedMetadata() {
        dispatchEvent(new LoadedMetadataEvent(PlayerEventTypes.LOADEDMETADATA, new Date(), getCurrentTime()));
      }

      @Override
      public void onPause() {
        dispatchEvent(new PauseEvent(new Date(), getCurrentTime()));
      }

      @Override
      public void onPlay() {
        dispatchEvent(new PlayEvent(new Date(), getCurrentTime()));
      }

      @Override
      public void onPlaying() {
        dispatchEvent(new PlayingEvent(new Date(), getCurrentTime()));
      }

      @Override
      public void onRateChange(double playbackRate) {
        // The rate is read back from the router, not taken from the playbackRate argument.
        dispatchEvent(new RateChangeEvent(new Date(), getCurrentTime(), getPlaybackRate()));
      }

      @Override
      public void onReadyStateChange(double currentTime, int readyState) {
        // The int state is mapped with ReadyState.from, while the time comes from getCurrentTime
        // rather than the currentTime argument.
        dispatchEvent(new ReadyStateChangeEvent(new Date(), getCurrentTime(), ReadyState.from(readyState)));
      }

      @Override
      public void onResize(int width, int height) {
        // Width comes before height, in the same order as the callback parameters.
        dispatchEvent(new ResizeEventImpl(new Date(), getCurrentTime(), width, height));
      }

      @Override
      public void onSeeked(double currentTime) {
        dispatchEvent(new SeekedEvent(new Date(), getCurrentTime()));
      }

      @Override
      public void onSeeking(double currentTime) {
        dispatchEvent(new SeekingEvent(new Date(), getCurrentTime()));
      }

      @Override
      public void onTimeUpdate(double currentTime) {
        dispatchEvent(new TimeUpdateEvent(new Date(), getCurrentTime(), null));
      }

      @Override
      public void onVolumeChange(double currentTime, boolean muted) {
        // Only the volume, read back from the router, goes on the event; the muted flag is not
        // forwarded.
        dispatchEvent(new VolumeChangeEvent(new Date(), getCurrentTime(), getVolume()));
      }

      @Override
      public void onWaiting() {
        // String.valueOf turns the current time into the string this event expects.
        dispatchEvent(new WaitingEvent(new Date(), String.valueOf(getCurrentTime())));
      }
    });

    // Each adapter wraps the list or ABR object that the router returns at construction time.
    textTracks = new TextTrackListAdapter(contentPlayerRouter.getTextTracks());
    videoTracks = new VideoQualityTrackList(contentPlayerRouter.getVideoTracks());
    audioTracks = new AudioQualityTrackList(contentPlayerRouter.getAudioTracks());
    abrController = new AbrImpl(contentPlayerRouter.getAbr());
  }

  /**
   * Read live from the router on every call; each event above uses it for its time.
   */
  public double getCurrentTime() {
    return contentPlayerRouter.getCurrentTime();
  }

  @Override
  public Abr getAbr() {
    return abrController;
  }

  @Override
  public Ads getAds() {
    throw new RuntimeException("Function not implemented: getAds");
  }

  @Override
  public MediaTrackList<AudioQuality> getAudioTracks() {
    return audioTracks;
  }

  @Override
  public double getDuration() {
    return contentPlayerRouter.getDuration();
  }

  @Override
  public String getError() {
    return error;
  }

  @Override
  public Metrics getMetrics() {
    throw new RuntimeException("Function not implemented: getMetrics");
  }

  @Override
  public double getPlaybackRate() {

	return contentPlayerRouter.getPlaybackRate();
  }

  @Override
  public PreloadType getPreload() {
    // The router's preload string is upper-cased and looked up by constant name, so its case does
    // not matter; a name with no matching constant makes valueOf throw IllegalArgumentException.
    return PreloadType.valueOf(contentPlayerRouter.getPreload().toUpperCase());
  }

  @Override
  public ReadyState getReadyState() {
    // The router reports the ready state as an int, which ReadyState.from maps to the enum.
    return ReadyState.from(contentPlayerRouter.getReadyState());
  }

  @Override
  public SourceDescription getSource() {
    return source;
  }

  @Override
  public String getSrc() {
    try {
      // Returns the src of the first source. A null source, source list or first entry ends in
      // NullPointerException, and an empty list in IndexOutOfBoundsException; both give an empty
      // string.
      return source.getSources().get(0).getSrc();
    } catch (NullPointerException | IndexOutOfBoundsException e) {
      return "";
    }
  }

  @Override
  public TextTrackList getTextTracks() {
    return textTracks;
  }

  @Override
  public VR getVR() {
    // VR, Verizon Media and Yospace are not available in this build: each of their getters logs an
    // error and returns null, so callers must handle null.
    Log.e(TAG, "trying to do getVR(), but vr feature is not enabled in this build. Returning null.");
    return null;
  }

  @Override
  public VerizonMedia getVerizonMedia() {
    Log.e(TAG, "trying to do getVerizonMedia(), but VerizonMedia feature is not enabled in this build. Returning null.");
    return null;
  }

  @Override
  public MediaTrackList<VideoQuality> getVideoTracks() {

    return videoTracks;
  }

  @Override
  public double getVolume() {

    return contentPlayerRouter.getVolume();
  }

  @Override
  public Yospace getYospace() {
    Log.e(TAG, "trying to do getYospace(), but Yospace feature is not enabled in this build. Returning null.");
    return null;
  }

  @Override
  public boolean isAutoplay() {
    return autoPlay;
  }

  @Override
  public boolean isEnded() {

    return contentPlayerRouter.isEnded();
  }

  @Override
  public boolean isMuted() {

    return contentPlayerRouter.isMuted();
  }

  @Override
  public boolean isPaused() {

    return contentPlayerRouter.isPaused();
  }

  @Override
  public boolean isSeeking() {

    return contentPlayerRouter.isSeeking();
  }

  @Override
  public void pause() {
    // The no-argument play and pause forward to their callback forms with a null callback.
    pause(null);
  }

  @Override
  public void play() {
    play(null);
  }

  @Override
  public void requestBuffered(RequestCallback<TimeRanges> callback) {
    // Each request method answers on the calling thread before returning; a null callback skips
    // the router query entirely.
    if (callback != null) {
      callback.handleResult(TimeRangesConverter.toTimeRanges(contentPlayerRouter.getBuffered()));
    }
  }

  @Override
  public void requestCurrentProgramDateTime(RequestCallback<Date> callback) {
    if (callback != null) {
      // The router returns a boxed Long so it can report no value: null is passed on as a null
      // Date, and anything else is read as milliseconds since the epoch.
      final Long currentProgramDateTime = contentPlayerRouter.getCurrentProgramDateTime();
      callback.handleResult(currentProgramDateTime == null ? null : new Date(currentProgramDateTime));
    }
  }

  @Override
  public void requestCurrentTime(RequestCallback<Double> callback) {
    if (callback != null) {
      callback.handleResult(getCurrentTime());
    }
  }

  @Override
  public void requestMetrics(RequestCallback<Metrics> callback) {
    if (callback == null) {
      throw new IllegalArgumentException("The given callback cannot be null.");
    }
    throw new RuntimeException("Function not implemented: requestMetrics");
  }

  @Override
  public void requestPlayed(RequestCallback<TimeRanges> callback) {
    if (callback != null) {
      callback.handleResult(TimeRangesConverter.toTimeRanges(contentPlayerRouter.getPlayed()));
    }
  }

  @Override
  public void requestSeekable(RequestCallback<TimeRanges> callback) {
    if (callback != null) {
      callback.handleResult(TimeRangesConverter.toTimeRanges(contentPlayerRouter.getSeekable()));
    }
  }

  @Override
  public void requestVideoHeight(RequestCallback<Integer> callback) {
    if (callback != null) {
      callback.handleResult(contentPlayerRouter.getVideoHeight());
    }
  }

  @Override
  public void requestVideoWidth(RequestCallback<Integer> callback) {
    if (callback != null) {
      callback.handleResult(contentPlayerRouter.getVideoWidth());
    }
  }

  @Override
  public void setAutoplay(boolean autoplay) {
    // Each one-argument setter forwards to its callback form with a null callback.
    setAutoplay(autoplay, null);
  }

  @Override
  public void setCurrentProgramDateTime(Date currentProgramDateTime) {
    setCurrentProgramDateTime(currentProgramDateTime, null);
  }

  @Override
  public void setCurrentTime(double currentTime) {
    setCurrentTime(currentTime, null);
  }

  @Override
  public void setMuted(boolean muted) {
    setMuted(muted, null);
  }

  @Override
  public void setPlaybackRate(double playbackRate) {
    setPlaybackRate(playbackRate, null);
  }

  @Override
  public void setPreload(PreloadType preload) {
    setPreload(preload, null);
  }

  @Override
  public void setSource(SourceDescription source) {
    setSource(source, null);
  }

  @Override
  public void setSrc(String src) {
    setSrc(src, null);
  }

  @Override
  public void setSurface(Surface surface) {
    // The surface goes straight to the router's own SurfaceUser; this object keeps no reference to
    // it.
    contentPlayerRouter.getSurfaceUser().setSurface(surface);
  }

  @Override
  public void setVolume(double volume) {
    setVolume(volume, null);
  }

  @Override
  public void stop() {
    stop(null);
  }

  @Override
  public void pause(DoneCallback callback) {
    // The callback runs as soon as the router's pause call returns.
    contentPlayerRouter.pause();
    if (callback != null) {
      callback.handleResult();
    }
  }

  @Override
  public void play(final DoneCallback callback) {
    // The DoneCallback runs on both success and error, so it signals only that the play request
    // finished, not that playback started.
    contentPlayerRouter.play(new Callback<String>() {
      @Override
      public void onSuccess(String result) {
        if (callback != null) {
          callback.handleResult();
        }
      }

      @Override
      public void onError(ErrorCode code, String message) {
        if (callback != null) {
          callback.handleResult();
        }
      }
    });
  }

  @Override
  public void setAutoplay(boolean autoPlay, DoneCallback callback) {
    // The flag is stored first so that playIfAutoplay sees it; turning autoplay off does not pause
    // playback that is already running.
    this.autoPlay = autoPlay;
    playIfAutoplay();
    if (callback != null) {
      callback.handleResult();
    }
  }

  @Override
  public void setCurrentProgramDateTime(Date currentProgramDateTime, DoneCallback callback) {
    // The date is sent as milliseconds since the epoch, so currentProgramDateTime must not be
    // null.
    contentPlayerRouter.setCurrentProgramDateTime(currentProgramDateTime.getTime());
    if (callback != null) {
      callback.handleResult();
    }
  }

  @Override
  public void setCurrentTime(double currentTime, DoneCallback callback) {
    // The seek is handed to the router, and the callback runs once that call returns.
    contentPlayerRouter.setCurrentTime(currentTime);
    if (callback != null) {
      callback.handleResult();
    }
  }

  @Override
  public void setMuted(boolean muted, DoneCallback callback) {
    contentPlayerRouter.setMuted(muted);
    if (callback != null) {
      callback.handleResult();
    }
  }

  @Override
  public void setPlaybackRate(double playbackRate, DoneCallback callback) {
    contentPlayerRouter.setPlaybackRate(playbackRate);
    if (callback != null) {
      callback.handleResult();
    }
  }

  @Override
  public void setPreload(PreloadType preload, DoneCallback callback) {
    // The router takes the string from getType, so preload must not be null.
    contentPlayerRouter.setPreload(preload.getType());
    if (callback != null) {
      callback.handleResult();
    }
  }


  @Override
  public void setSource(final SourceDescription source, final DoneCallback doneCallback) {
    // The router is reset first, and the source is applied only from its callback. If the reset
    // fails, null is applied instead of the requested source, leaving the player with no source
    // while doneCallback still fires.
    contentPlayerRouter.reset(new Callback<String>() {
      @Override
      public void onSuccess(String result) {
        applySource(source, doneCallback);
      }

      @Override
      public void onError(ErrorCode code, String message) {
        applySource(null, doneCallback);
      }
    });
  }


  @Override
  public void setSrc(String src, DoneCallback callback) {
    throw new RuntimeException("Function not implemented: setSrc");
  }

  @Override
  public void setVolume(double volume, DoneCallback callback) {
    contentPlayerRouter.setVolume(volume);
    if (callback != null) {
      callback.handleResult();
    }
  }

  @Override
  public void stop(final DoneCallback callback) {
    // Stopping resets the router, then calls setSource(null), which resets again and applies a
    // null source; the callback is handed down so that it fires once that null source has been
    // applied.
    contentPlayerRouter.reset(new Callback<String>() {
      @Override
      public void onSuccess(String result) {
        setSource(null, callback);
      }

      @Override
      public void onError(ErrorCode code, String message) {
        setSource(null, callback);
      }
    });
  }

  /**
   * The field is set before the router answers, so getSource already returns the new description
   * while it loads.
   */
  private void applySource(SourceDescription source, final DoneCallback doneCallback) {
    this.source = source;
    // SourceDescriptionMapper converts the API description into the router's form; clearing the
    // source passes null through it.
    contentPlayerRouter.setSource(SourceDescriptionMapper.map(source), new Callback<String>() {
      @Override
      public void onSuccess(String result) {
        // On success the done callback runs first, then the autoplay check, then SOURCECHANGE, so
        // playback has already been requested when listeners get the event.
        if (doneCallback != null) {
          doneCallback.handleResult();
        }
        playIfAutoplay();
        dispatchEvent(new SourceChangeEvent(PlayerEventTypes.SOURCECHANGE, new Date()));
      }

      @Override
      public void onError(ErrorCode code, String message) {
        if (doneCallback != null) {
          doneCallback.handleResult();
        }

        // On failure the stored source is dropped so that getSource and getSrc report none;
        // autoplay is not tried, yet SOURCECHANGE is still dispatched.
        PlayerImpl.this.source = null;

        dispatchEvent(new SourceChangeEvent(PlayerEventTypes.SOURCECHANGE, new Date()));
      }
    });
  }

  public void destroy() {
    destroy(null);
  }

  public void destroy(final DoneCallback callback) {
    // The callback fires whether the router's destroy succeeds or fails.
    contentPlayerRouter.destroy(new Callback<String>() {
      @Override
      public void onSuccess(String result) {
        if (callback != null) {
          callback.handleResult();
        }
      }

      @Override
      public void onError(ErrorCode code, String message) {
        if (callback != null) {
          callback.handleResult();
        }
      }
    });
  }

}
