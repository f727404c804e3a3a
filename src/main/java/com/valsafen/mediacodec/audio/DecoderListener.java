/*
 * The central timing and state engine of one media controller. Players, buffer pools and the audio
 * renderer call in to report ranges, durations, ends and seeks, and they query the clock to
 * schedule output. Every report that can change the outcome calls changed(), which wakes the
 * HESP_Clock thread; that thread runs tick() at least every 10 ms. Under the lock, tick() derives
 * duration, seek completion, ready state, waiting and running from the shared fields and
 * dispatches controller events. Outside the lock, it completes or retries seeks, starts or pauses
 * renderers and wakes all players.
 */
package com.valsafen.mediacodec.audio;

import com.valsafen.android.api.error.ErrorCode;
import com.valsafen.mediacodec.MediaControllerImpl;
import com.valsafen.mediacodec.buffer.BufferPoolProvider;
import com.valsafen.mediacodec.buffer.Sample;
import com.valsafen.mediacodec.event.DurationChangeEvent;
import com.valsafen.mediacodec.event.ErrorEvent;
import com.valsafen.mediacodec.event.EventDispatcher;
import com.valsafen.mediacodec.event.InitAudioEvent;
import com.valsafen.mediacodec.event.MediaControllerEventTypes;
import com.valsafen.mediacodec.event.ResizeVideoEvent;
import com.valsafen.mediacodec.metrics.HespMetricsCollector;
import com.valsafen.mediacodec.util.SeekCallBack;
import com.valsafen.mediacodec.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The engine of one media controller: the playback clock, the buffered state of both tracks, the
 * ready state, seeks and the events of MediaControllerEventTypes. Players, pools and the renderer
 * report to it; a clock thread re-evaluates the state every few milliseconds and wakes the
 * players. Times are in microseconds.
 * <p>
 * Callbacks into players and the controller are made without holding this object's lock.
 */
public class DecoderListener
{
  /**
   * The longest wait between two ticks when nothing calls changed(); a change wakes the thread
   * sooner.
   */
  private static final long TICK_MS = 10;
  /**
   * At most one periodic TIMEUPDATE per 250 ms of wall time while the clock runs, so about four a
   * second.
   */
  private static final long TIMEUPDATE_INTERVAL_US = 250000;
  // a frame is rendered from this much before its time, and dropped once this late
  private static final long EARLY_FRAME_US = 10000;
  private static final long LATE_FRAME_US = 100000;
  // a gap this small at the playback position still counts as buffered (e.g. audio priming)
  private static final long GAP_TOLERANCE_US = 100000;

  /**
   * Bit flags that evaluate() returns and tick() acts on outside the lock. Several can be set in
   * one tick: a seek that completes while play is requested gives SEEK_DONE | PLAY = 5.
   */
  private static final int ACTION_PLAY = 1;
  private static final int ACTION_PAUSE = 2;
  private static final int ACTION_SEEK_DONE = 4;
  private static final int ACTION_RETRY_VIDEO = 8;
  private static final int ACTION_RETRY_AUDIO = 16;

  /**
   * The controller; every event goes out through it.
   */
  private final EventDispatcher dispatcher;
  // clock, played ranges, seek state; the two track states hold ranges, latency and end marks
  private final MediaCurrentState clock = new MediaCurrentState(0, false);
  private final MediaCurrentState videoTrack = new MediaCurrentState(0, false);
  private final MediaCurrentState audioTrack = new MediaCurrentState(0, true);

  /**
   * Copy-on-write lists let tick() and wakePlayers() iterate without the lock while players
   * register from other threads.
   */
  private final List<SeekListener> seekListeners = new CopyOnWriteArrayList<>();
  private final List<SyncListener> audioPlayers = new CopyOnWriteArrayList<>();
  private final List<SyncListener> renderers = new CopyOnWriteArrayList<>();
  private final List<Callback> videoPlayers = new CopyOnWriteArrayList<>();

  /**
   * The pools set these when a track is added, and nothing clears them. They decide which tracks
   * count toward the ready state and the end of playback.
   */
  private boolean hasVideo;
  private boolean hasAudio;
  /**
   * Track durations in µs from the pools. They are used only while no duration has been set from
   * the JavaScript side.
   */
  private long videoDuration;
  private long audioDuration;
  /**
   * duration is the value given to setDuration, or NaN when unset. reportedDuration is the last
   * value evaluate() compared against, so DURATIONCHANGE fires only when the value changes.
   */
  private double duration = Double.NaN;
  private double reportedDuration = Double.NaN;
  /**
   * The ready state that the last READYSTATECHANGE was dispatched for.
   */
  private int readyState;

  /**
   * playRequested is the host's request to play. running says whether the clock actually advances,
   * which also needs ready state 3 or more, no seek in progress and no end.
   */
  private boolean playRequested;
  private boolean running;
  /**
   * Speed factor applied to elapsed wall time. Changing it rebases the clock, so time already
   * played keeps the old rate.
   */
  private double rate = 1.0;
  /**
   * Wall time, in µs, of the last periodic TIMEUPDATE.
   */
  private long lastTimeUpdate;
  /**
   * The played range being extended now. Null makes the next running tick start a new range, as
   * after a seek or a restart.
   */
  private MediaCurrentState.TimeRange2 playedRange;

  /**
   * End of stream reached by each player. endTrack sets them once; flush and reset clear them.
   */
  private boolean videoEnded;
  private boolean audioEnded;
  /**
   * The pending flags hold while a player still works on a direct seek. The host flags hold while
   * a track waits for data at the seek time before seeking again. A seek completes only when all
   * four are clear.
   */
  private boolean videoSeekPending;
  private boolean audioSeekPending;
  private boolean videoHostSeek;
  private boolean audioHostSeek;
  /**
   * Callbacks of seeks that a later seek replaced; tick() fails them outside the lock.
   */
  private final List<SeekCallBack> interruptedSeeks = new ArrayList<>();

  /**
   * Decoded audio waiting for the renderer, in µs; hasBufferedData only compares it with 0.
   */
  private long audioOutputLatency;
  /**
   * The underrun flags make each underrun count once in the metrics, until progress clears the
   * flag.
   */
  private boolean audioUnderrun;
  private boolean videoUnderrun;
  /**
   * Makes the decoder error go out only once.
   */
  private boolean codecFailed;
  private int videoWidth;
  private int videoHeight;

  /**
   * changed() sets this flag so that a report arriving while tick() runs is not lost: runClock
   * then skips its wait.
   */
  private boolean changed;
  /**
   * Volatile because runClock reads it outside the lock.
   */
  private volatile boolean released;

  public DecoderListener(MediaControllerImpl controller)
  {
    // Assigned before the thread starts, because the first tick already dispatches through it.
    this.dispatcher = controller;
    Thread ticker = new Thread(this::runClock, "HESP_Clock");
    // A daemon thread does not keep the process alive; this one runs until release().
    ticker.setDaemon(true);
    ticker.start();
  }

  /* ------------------------------------ registration ------------------------------------ */

  public void addListener(SeekListener listener)
  {
    seekListeners.add(listener);
  }

  public void addListener(SyncListener audioPlayer)
  {
    // A SyncListener added here is woken as an audio player through onReady, while
    // registerSyncListener makes it a renderer that is played and paused.
    audioPlayers.add(audioPlayer);
  }

  public void registerSyncListener(SyncListener renderer)
  {
    renderers.add(renderer);
  }

  public void addCallback(Callback videoPlayer)
  {
    videoPlayers.add(videoPlayer);
  }

  /* ---------------------------------------- clock ---------------------------------------- */

  private long position()
  {
    // With no time base yet, before the first start or seek, the position is 0.
    if (clock.baseSystemTime == -1)
    {
      return 0;
    }
    // While paused or seeking, the frozen time is returned.
    if (!running)
    {
      return clock.currentTime;
    }
    // For example, a base of 5,000,000 µs plus 200,000 µs of wall time at rate 1.5 gives 5,300,000
    // µs.
    return clock.baseMediaTime + (long) ((TimeUtils.nowMicros() - clock.baseSystemTime) * rate);
  }

  private void setRunning(boolean run)
  {
    if (run != running)
    {
      // The position is read before running flips, so the new base starts at the position the old
      // mode showed and playback continues from there.
      long pos = position();
      running = run;
      clock.setBaseTime(pos);
    }
  }

  public synchronized long getPositionUs()
  {
    return position();
  }

  public synchronized long currentPosition()
  {
    return position();
  }

  public synchronized long getSyncTime()
  {
    return position();
  }

  /**
   * True until the clock got a time base from a first start or seek.
   */
  public synchronized boolean isEmpty()
  {
    return clock.baseSystemTime == -1;
  }

  public synchronized void setHostRate(double rate)
  {
    // The position is taken at the old rate before the switch; only time after this call runs at
    // the new rate.
    long pos = position();
    this.rate = rate;
    clock.setBaseTime(pos);
  }

  /**
   * The renderer's position: the presentation time now audible. Audio leads the clock when it
   * falls behind it. Returns false, so the renderer pauses, while the clock is not running.
   */
  public synchronized boolean updatePosition(long audioPositionUs, long unplayedUs)
  {
    // Any position report from the renderer ends an audio underrun.
    audioUnderrun = false;
    if (!running)
    {
      return false;
    }
    // This only moves the clock back. When audio lags, for example clock 2,040,000 µs and audio
    // 2,000,000 µs, the clock is rebased to the audio; when audio is ahead, the clock is left
    // alone.
    if (audioPositionUs < position())
    {
      clock.setBaseTime(audioPositionUs);
    }
    return true;
  }

  /**
   * Whether the video frame at the head of the decoder is shown now (0), kept for later (1) or
   * dropped because it is late (4).
   */
  public synchronized int computeSyncAction(long headTimeUs, long frameDurationUs)
  {
    // A paused clock keeps every frame.
    if (!running)
    {
      return 1;
    }
    long pos = position();
    // At position 1,000,000 µs, a head at 1,015,000 µs is more than 10 ms early and is kept; a
    // head at 990,000 µs is shown.
    if (headTimeUs > pos + EARLY_FRAME_US)
    {
      return 1;
    }
    // The frame's end is more than 100 ms behind: at position 1,000,000 µs, a head at 880,000 µs
    // lasting 16,000 µs ends at 896,000 µs, which is below 900,000 µs, so the frame is dropped.
    if (headTimeUs + frameDurationUs < pos - LATE_FRAME_US)
    {
      return 4;
    }
    // Only frames that are shown update the desync metric, with the clock time and the frame time.
    HespMetricsCollector.getCollector().updateDesyncMetric(pos, headTimeUs);
    return 0;
  }

  /* ------------------------------------ playback state ------------------------------------ */

  public void requestPlay()
  {
    synchronized (this)
    {
      // This only records the request; a later tick starts the clock once the ready state is 3 or
      // more and no seek or end holds it.
      playRequested = true;
    }
    changed();
  }

  public void requestPause()
  {
    synchronized (this)
    {
      playRequested = false;
      // Pausing stops the clock at once under the lock instead of waiting for the tick.
      setRunning(false);
    }
    changed();
  }

  /**
   * Stops audio output at once, for rates too low to play.
   */
  public void stopAudio()
  {
    // Runs without the lock; tick() also calls it for ACTION_PAUSE.
    for (SyncListener renderer : renderers)
    {
      renderer.pause();
    }
  }

  public synchronized void flushAudio()
  {
    // A flush resets the end mark, the latency and the underrun flag for the data that follows.
    audioEnded = false;
    audioOutputLatency = 0;
    audioUnderrun = false;
  }

  public synchronized void flushVideo()
  {
    videoEnded = false;
    videoUnderrun = false;
  }

  public void enableVideo()
  {
    dispatcher.dispatchEvent(MediaControllerEventTypes.ENABLEVIDEO);
  }

  public void disableVideo()
  {
    dispatcher.dispatchEvent(MediaControllerEventTypes.DISABLEVIDEO);
  }

  public boolean isReleased()
  {
    return released;
  }

  /**
   * Ends the clock thread; players stop through their own stop().
   */
  public void release()
  {
    // The clock thread sees the flag on its next loop; changed() wakes it from its wait so it ends
    // without waiting out the tick.
    released = true;
    changed();
  }

  /* ---------------------------------------- seeking ---------------------------------------- */

  private void beginSeek(long time, SeekCallBack callback)
  {
    // Both tracks seek with the same callback. The second call keeps the state that the first call
    // set up, including the first call's pending flag.
    if (clock.seeking && clock.seekCallBack == callback)
    {
      return; // the other track of the same seek
    }
    // A seek still running with another callback is replaced; its callback is queued to fail in
    // the next tick.
    if (clock.seeking && clock.seekCallBack != null)
    {
      interruptedSeeks.add(clock.seekCallBack);
    }
    // a time past the end of a stream marked ended goes to that end (host seeks flush the marks)
    long end = Math.max(videoTrack.sourceEnd, audioTrack.sourceEnd);
    // For example, with video finished at sourceEnd 30,000,000 µs and audio at 29,900,000 µs, a
    // seek to 40,000,000 µs goes to 30,000,000 µs.
    if ((videoTrack.finished || audioTrack.finished) && time > end)
    {
      time = end;
    }
    // The clock stops before it is rebased, so position() returns the seek time, frozen, until the
    // seek completes.
    setRunning(false);
    clock.seeking = true;
    clock.seekingTime = time;
    clock.seekCallBack = callback;
    clock.setBaseTime(time);
    playedRange = null;
    // Clears the flags of any earlier seek; the caller then sets the flags of this seek.
    videoSeekPending = audioSeekPending = videoHostSeek = audioHostSeek = false;
  }

  public void seekVideo(long time, SeekCallBack callback)
  {
    synchronized (this)
    {
      beginSeek(time, callback);
      // Set after beginSeek, which clears it. seekVideo(t, cb) followed by seekAudio(t, cb) leaves
      // both flags set, and the seek completes when both players have ended their part.
      videoSeekPending = true;
    }
    changed();
  }

  public void seekAudio(long time, SeekCallBack callback)
  {
    synchronized (this)
    {
      beginSeek(time, callback);
      audioSeekPending = true;
    }
    changed();
  }

  /**
   * The time is not buffered: each track seeks again once data around it has been appended.
   */
  public void seekHost(long time, SeekCallBack callback)
  {
    synchronized (this)
    {
      beginSeek(time, callback);
      // Only tracks with a registered player wait for data; with neither, the seek completes on
      // the next tick.
      videoHostSeek = !videoPlayers.isEmpty();
      audioHostSeek = !audioPlayers.isEmpty();
    }
    changed();
  }

  /**
   * True while the video player must show the first frame at the seek time.
   */
  public synchronized boolean isVideoSeekPending()
  {
    return videoSeekPending;
  }

  /**
   * The video player showed the first frame after a seek (or had none to show).
   */
  public void endVideoSeek()
  {
    synchronized (this)
    {
      videoSeekPending = false;
    }
    changed();
  }

  /**
   * True while the audio player flushes for a seek.
   */
  public synchronized boolean isAudioSeekPending()
  {
    return audioSeekPending;
  }

  /**
   * The audio player has decoded again after a seek.
   */
  public void endAudioSeek()
  {
    synchronized (this)
    {
      audioSeekPending = false;
    }
    changed();
  }

  /**
   * A host seek pending means the appended data replaces what is buffered.
   */
  public synchronized boolean allowsBufferReset()
  {
    return videoHostSeek || audioHostSeek;
  }

  /* ------------------------------------ player reports ------------------------------------ */

  /**
   * The video player queued a sample.
   */
  public synchronized void advance()
  {
    videoUnderrun = false;
  }

  /**
   * The video player has neither input nor output.
   */
  public synchronized void onVideoUnderrun()
  {
    // Counted once per underrun: the flag stays set until advance() or flushVideo(), and nothing
    // is counted while paused or after the end.
    if (running && !videoUnderrun && !videoEnded)
    {
      videoUnderrun = true;
      HespMetricsCollector.getCollector().increaseVideoBufferEmpty();
    }
  }

  /**
   * A video sample passed without a surface counts as progress like a decoded one.
   */
  public void onSampleDecoded(Sample sample)
  {
    advance();
  }

  /**
   * The audio player made a step or found its stream empty. A seek onto the end of the audio
   * leaves nothing ahead to decode, so no output ends it through endAudioSeek: it is done here.
   */
  public void notifyAudio()
  {
    synchronized (this)
    {
      // Returns while no audio seek waits, or while audio is still buffered (latency above 0); in
      // that case endAudioSeek ends the seek instead.
      if (!audioSeekPending || audioTrack.latency > 0)
      {
        return;
      }
      audioSeekPending = false;
    }
    changed();
  }

  /**
   * The renderer found nothing to play; while the clock runs that is an audio buffer underrun.
   */
  public synchronized void onAudioUnderrun()
  {
    if (running && !audioUnderrun && !audioEnded)
    {
      audioUnderrun = true;
      HespMetricsCollector.getCollector().increaseAudioBufferEmpty();
    }
  }

  /**
   * Whether the renderer may output audio now.
   */
  public synchronized boolean isClockRunning()
  {
    return running;
  }

  public synchronized boolean hasBufferedData()
  {
    // True while decoded audio waits for the renderer.
    return audioOutputLatency > 0;
  }

  /**
   * Duration of decoded audio waiting for the renderer.
   */
  public synchronized void onLatency(long latencyUs)
  {
    audioOutputLatency = latencyUs;
  }

  public void notifyVideoEnd()
  {
    endTrack(false);
  }

  public void notifyEndOfStream()
  {
    endTrack(true);
  }

  /**
   * The audio output could not be set up, so no more audio comes.
   */
  public void notifyEnd()
  {
    // Treated as the end of audio, so the ended and ready checks stop waiting for audio.
    endTrack(true);
  }

  private void endTrack(boolean audio)
  {
    synchronized (this)
    {
      // Each end goes out once; ENDAUDIO or ENDVIDEO is dispatched again only after a flush or
      // reset clears the mark.
      if (audio ? audioEnded : videoEnded)
      {
        return;
      }
      if (audio)
      {
        audioEnded = true;
      }
      else
      {
        videoEnded = true;
      }
    }
    // Dispatched after the lock is released; changed() then lets evaluate() detect the end of
    // playback.
    dispatcher.dispatchEvent(audio ? MediaControllerEventTypes.ENDAUDIO : MediaControllerEventTypes.ENDVIDEO);
    changed();
  }

  public void onCodecFailure()
  {
    synchronized (this)
    {
      // Only the first failure dispatches the error.
      if (codecFailed)
      {
        return;
      }
      codecFailed = true;
    }
    dispatcher.dispatchEvent(new ErrorEvent(ErrorCode.MEDIA_LOAD_ERROR, "No decoder could be started for the stream."));
  }

  /**
   * No session holds the sample's key yet; the sample is retried until onDrmKeysLoaded.
   */
  public void onDrmFailure()
  {
  }

  public void onDrmKeysLoaded()
  {
    // New keys arrived, so the players are woken to process their pending samples again.
    wakePlayers();
  }

  public void onSurfaceUpdated()
  {
    // Only the video players are asked to process, so they can render to the new surface.
    for (Callback videoPlayer : videoPlayers)
    {
      videoPlayer.requestProcess();
    }
  }

  /**
   * Codec and buffer notifications the engine has no use for: the players retry on their own.
   */
  public void onVideoFormatChanging()
  {
  }

  public void onVideoOutputChanged()
  {
  }

  public void onAudioOutputChanged()
  {
  }

  public void onVideoInputUnavailable()
  {
  }

  public void onAudioInputUnavailable()
  {
  }

  public void onPendingFrameCountChanged(int count)
  {
  }

  public void onVideoSizeChanged(int width, int height, int rotation)
  {
    synchronized (this)
    {
      videoWidth = width;
      videoHeight = height;
    }
    // The size is stored under the lock, and the event is dispatched after the lock is released.
    dispatcher.dispatchEvent(new ResizeVideoEvent(width, height, rotation));
  }

  /**
   * The tracks carry no rotation.
   */
  public int getRotation()
  {
    return 0;
  }

  public void configureAudio(int channelCount, int sampleRate, long durationUs)
  {
    dispatcher.dispatchEvent(new InitAudioEvent(channelCount, sampleRate, durationUs));
  }

  /**
   * Duration of the audio track as read from its init segment.
   */
  public synchronized long getAudioDuration()
  {
    return audioDuration;
  }

  /* ------------------------------------- pool reports ------------------------------------- */

  public synchronized void addVideoTrack()
  {
    // Nothing undoes this; an added track always counts toward the ready state and the end.
    hasVideo = true;
  }

  public synchronized void addAudioTrack()
  {
    hasAudio = true;
  }

  public void setVideoDuration(long durationUs)
  {
    synchronized (this)
    {
      videoDuration = durationUs;
    }
    // changed() lets the next tick report the new duration.
    changed();
  }

  public void setAudioDuration(long durationUs)
  {
    synchronized (this)
    {
      audioDuration = durationUs;
    }
    changed();
  }

  public void onVideoFormatLoaded()
  {
    synchronized (this)
    {
      // changed() lets the next tick recompute the ready state with the loaded format.
      videoTrack.ready = true;
    }
    changed();
  }

  public void onAudioFormatLoaded()
  {
    synchronized (this)
    {
      audioTrack.ready = true;
    }
    changed();
  }

  public void onVideoSampleQueued()
  {
    // These reports only wake the clock thread; the ranges themselves arrive through the set*Range
    // calls.
    changed();
  }

  public void onAudioSampleQueued()
  {
    changed();
  }

  public void onAudioPositionUpdated()
  {
    changed();
  }

  public void onVideoPositionUpdated()
  {
    changed();
  }

  public void onVideoBufferCleared()
  {
    synchronized (this)
    {
      // A cleared buffer marks the track finished, which lets beginSeek clamp a seek past the
      // track's end to sourceEnd.
      videoTrack.finished = true;
    }
    changed();
  }

  public void onAudioBufferCleared()
  {
    synchronized (this)
    {
      audioTrack.finished = true;
    }
    changed();
  }

  public synchronized void resetVideo()
  {
    videoTrack.reset();
    videoEnded = false;
  }

  public synchronized void resetAudio()
  {
    audioTrack.reset();
    audioEnded = false;
  }

  public synchronized void setVideoCurrentRange(long start, long end)
  {
    // setRange also clears the pending range and marks the track active.
    setRange(videoTrack, start, end);
  }

  public synchronized void setVideoNextRange(long start, long end)
  {
    // The next range is stored in the sink fields.
    videoTrack.sinkStart = start;
    videoTrack.sinkEnd = end;
  }

  public synchronized void setVideoPendingRange(long start, long end)
  {
    videoTrack.pendingStart = start;
    videoTrack.pendingEnd = end;
  }

  public synchronized void setVideoBufferedDuration(long durationUs)
  {
    // For audio, notifyAudio compares this latency with 0 to decide whether to end a seek.
    videoTrack.latency = durationUs;
  }

  public synchronized void setAudioCurrentRange(long start, long end)
  {
    setRange(audioTrack, start, end);
  }

  public synchronized void setAudioNextRange(long start, long end)
  {
    audioTrack.sinkStart = start;
    audioTrack.sinkEnd = end;
  }

  public synchronized void setAudioPendingRange(long start, long end)
  {
    audioTrack.pendingStart = start;
    audioTrack.pendingEnd = end;
  }

  public synchronized void setAudioBufferedDuration(long durationUs)
  {
    audioTrack.latency = durationUs;
  }

  /**
   * The current range comes first on every update; the pending range follows only while a
   * pending buffer exists, so it is cleared here.
   */
  private void setRange(MediaCurrentState track, long start, long end)
  {
    track.sourceStart = start;
    track.sourceEnd = end;
    track.pendingStart = track.pendingEnd = -1;
    track.active = true;
  }

  /* ------------------------------------ state and queries ------------------------------------ */

  public synchronized void setStartPlaybackLatency(long latencyUs)
  {
    // Both tracks get the same minimum buffer time.
    videoTrack.setMinBufferTime(latencyUs);
    audioTrack.setMinBufferTime(latencyUs);
  }

  /**
   * In seconds; set by the JavaScript side, else the longest track duration, else NaN.
   */
  public synchronized double getDuration()
  {
    // A duration set through setDuration takes precedence over the track durations.
    if (!Double.isNaN(duration))
    {
      return duration;
    }
    long longest = Math.max(videoDuration, audioDuration);
    // For example, video at 10,000,000 µs and audio at 9,980,000 µs give 10.0 s; with both at 0
    // the result is NaN.
    return longest > 0 ? longest / 1000000d : Double.NaN;
  }

  public void setDuration(double duration)
  {
    synchronized (this)
    {
      // Setting NaN makes getDuration fall back to the track durations.
      this.duration = duration;
    }
    changed();
  }

  public synchronized int getReadyState()
  {
    // Computed now rather than taken from the last dispatched value, so it can differ from the
    // last READYSTATECHANGE.
    return computeReadyState(position());
  }

  /**
   * Copies, since the clock thread keeps extending the last range.
   */
  public synchronized List<MediaCurrentState.TimeRange2> getPlayedRanges()
  {
    // Each range is copied into a new TimeRange2, so callers never hold the range the clock thread
    // extends.
    List<MediaCurrentState.TimeRange2> ranges = new ArrayList<>();
    for (MediaCurrentState.TimeRange2 range : clock.getSegments())
    {
      MediaCurrentState.TimeRange2 copy = new MediaCurrentState.TimeRange2();
      copy.start = range.start;
      copy.end = range.end;
      ranges.add(copy);
    }
    return ranges;
  }

  public synchronized int getVideoWidth()
  {
    return videoWidth;
  }

  public synchronized int getVideoHeight()
  {
    return videoHeight;
  }

  public synchronized boolean isAudioEndOfStream()
  {
    return audioEnded;
  }

  public synchronized boolean isVideoEndOfStream()
  {
    return videoEnded;
  }

  /**
   * HTMLMediaElement ready states, the lowest over the tracks: 0 nothing, 1 metadata, 2 waiting
   * for the minimum buffer, 3 future data, 4 enough data or end of stream appended.
   */
  private int computeReadyState(long pos)
  {
    // With no track added yet, the state is 0.
    if (!hasVideo && !hasAudio)
    {
      return 0;
    }
    // Starts at 4 and takes the minimum over the present tracks: video at 4 with audio at 2 gives
    // 2.
    int state = 4;
    if (hasVideo)
    {
      state = Math.min(state, trackReadyState(videoTrack, pos));
    }
    if (hasAudio)
    {
      state = Math.min(state, trackReadyState(audioTrack, pos));
    }
    return state;
  }

  private int trackReadyState(MediaCurrentState track, long pos)
  {
    // The track's state is computed with the clock's waiting flag.
    track.waiting = clock.waiting;
    int state = track.getState(false);
    // A track with data but none at the position drops to 1, metadata only. The second check, 100
    // ms ahead, lets a range that starts slightly after the position still count.
    if (state > 1 && !track.isBuffered(pos) && !track.isBuffered(pos + GAP_TOLERANCE_US))
    {
      return 1;
    }
    return state;
  }

  private boolean isEnded()
  {
    // Ended when every present track has ended; with video only, videoEnded alone is enough, and
    // with no tracks the result is false.
    return (hasVideo || hasAudio) && (!hasVideo || videoEnded) && (!hasAudio || audioEnded);
  }

  /* ------------------------------------- clock thread ------------------------------------- */

  private void changed()
  {
    synchronized (this)
    {
      changed = true;
      // Wakes runClock from its wait.
      notifyAll();
    }
  }

  private void runClock()
  {
    while (!released)
    {
      tick();
      synchronized (this)
      {
        // The wait is skipped when something changed while tick() ran; otherwise it lasts up to 10
        // ms or until changed() notifies.
        if (!changed && !released)
        {
          try
          {
            wait(TICK_MS);
          }
          catch (InterruptedException e)
          {
            // An interrupt ends the clock thread.
            return;
          }
        }
        // Cleared on both paths, so one change triggers one extra tick.
        changed = false;
      }
    }
  }

  /**
   * Works out the state under the lock, then calls players and listeners without it.
   */
  private void tick()
  {
    int actions;
    long seekTime;
    SeekCallBack seekCallBack;
    List<SeekCallBack> interrupted;
    synchronized (this)
    {
      // Read in the same locked block as evaluate(), so a seek started afterwards cannot mix its
      // time or callback into this tick's actions.
      seekTime = clock.seekingTime;
      seekCallBack = clock.seekCallBack;
      actions = evaluate();
      // The interrupted callbacks are taken out under the lock and failed outside it.
      interrupted = new ArrayList<>(interruptedSeeks);
      interruptedSeeks.clear();
    }

    for (SeekCallBack callBack : interrupted)
    {
      callBack.onSeekError("Seek interrupted by a later seek.");
    }
    if ((actions & ACTION_PAUSE) != 0)
    {
      stopAudio();
    }
    if ((actions & ACTION_PLAY) != 0)
    {
      for (SyncListener renderer : renderers)
      {
        renderer.play();
      }
    }
    // The seek's own callback is called first, then every SeekListener.
    if ((actions & ACTION_SEEK_DONE) != 0)
    {
      seekCallBack.onSeekComplete();
      for (SeekListener listener : seekListeners)
      {
        listener.onSeekComplete();
      }
    }
    if ((actions & (ACTION_RETRY_VIDEO | ACTION_RETRY_AUDIO)) != 0)
    {
      retryHostSeek(actions, seekTime, seekCallBack);
    }
    // Every tick ends by waking all players, so they are woken at least every 10 ms.
    wakePlayers();
  }

  private void retryHostSeek(int actions, long time, SeekCallBack callBack)
  {
    for (SeekListener listener : seekListeners)
    {
      // The video track retries through seekAsync and the audio track through seek. True clears
      // the host flag; false leaves it set, so the next tick tries again while the seek time stays
      // buffered.
      if ((actions & ACTION_RETRY_VIDEO) != 0 && listener.seekAsync(time, callBack))
      {
        synchronized (this)
        {
          videoHostSeek = false;
        }
      }
      if ((actions & ACTION_RETRY_AUDIO) != 0 && listener.seek(time, callBack))
      {
        synchronized (this)
        {
          audioHostSeek = false;
        }
      }
    }
  }

  private void wakePlayers()
  {
    for (Callback videoPlayer : videoPlayers)
    {
      videoPlayer.onStateChanged(false);
    }
    for (SyncListener audioPlayer : audioPlayers)
    {
      audioPlayer.onReady();
    }
  }

  private int evaluate()
  {
    int actions = 0;
    long pos = position();

    double newDuration = getDuration();
    // Double.compare treats NaN as equal to NaN, so an unknown duration fires no event; the first
    // known value, such as 10.0, fires DURATIONCHANGE once.
    if (Double.compare(newDuration, reportedDuration) != 0)
    {
      reportedDuration = newDuration;
      if (!Double.isNaN(newDuration))
      {
        dispatcher.dispatchEvent(new DurationChangeEvent(newDuration));
      }
    }

    if (clock.seeking)
    {
      // A host seek is retried once data at the seek time has been appended.
      if (videoHostSeek && videoTrack.isBuffered(clock.seekingTime))
      {
        actions |= ACTION_RETRY_VIDEO;
      }
      if (audioHostSeek && audioTrack.isBuffered(clock.seekingTime))
      {
        actions |= ACTION_RETRY_AUDIO;
      }
      // The seek completes only when no pending or host flag remains.
      if (!videoSeekPending && !audioSeekPending && !videoHostSeek && !audioHostSeek)
      {
        clock.seeking = false;
        actions |= ACTION_SEEK_DONE;
        // Reports the position the seek landed on.
        dispatcher.dispatchEvent(MediaControllerEventTypes.TIMEUPDATE);
      }
    }

    int state = computeReadyState(pos);
    if (state != readyState)
    {
      int oldState = readyState;
      readyState = state;
      dispatcher.dispatchEvent(MediaControllerEventTypes.READYSTATECHANGE);
      // CANPLAY fires when the state crosses from below 3 to 3 or more: 2 to 3 fires it, and 3 to
      // 4 does not.
      if (oldState < 3 && state >= 3)
      {
        dispatcher.dispatchEvent(MediaControllerEventTypes.CANPLAY);
      }
    }

    boolean ended = isEnded();
    clock.finished = ended;
    // Playback is wanted only if play was requested, no seek is running and the media has not
    // ended.
    boolean wanted = playRequested && !clock.seeking && !ended;
    // WAITING is dispatched once per stall; the flag stays set until playback is no longer wanted
    // or the state reaches 3.
    if (wanted && state < 3 && !clock.waiting)
    {
      clock.waiting = true;
      dispatcher.dispatchEvent(MediaControllerEventTypes.WAITING);
    }
    else if (!wanted || state >= 3)
    {
      clock.waiting = false;
    }

    // The clock runs only when playback is wanted and the ready state is at least 3.
    boolean run = wanted && state >= 3;
    if (run != running)
    {
      setRunning(run);
      if (run)
      {
        // Restarting begins a new played range and resets the TIMEUPDATE timer.
        playedRange = null;
        lastTimeUpdate = TimeUtils.nowMicros();
        dispatcher.dispatchEvent(MediaControllerEventTypes.PLAYING);
        actions |= ACTION_PLAY;
      }
      else
      {
        // Stopping reports the final position.
        dispatcher.dispatchEvent(MediaControllerEventTypes.TIMEUPDATE);
        actions |= ACTION_PAUSE;
      }
    }

    if (running)
    {
      // Read again after setRunning may have rebased the clock.
      pos = position();
      if (playedRange == null)
      {
        playedRange = new MediaCurrentState.TimeRange2();
        playedRange.start = pos;
        clock.segments.add(playedRange);
      }
      // max keeps the range end from moving back when the audio pulls the clock back.
      playedRange.end = Math.max(playedRange.end, pos);
      long now = TimeUtils.nowMicros();
      // For example, ticks every 10 ms produce a TIMEUPDATE on about every 25th tick.
      if (now - lastTimeUpdate >= TIMEUPDATE_INTERVAL_US)
      {
        lastTimeUpdate = now;
        dispatcher.dispatchEvent(MediaControllerEventTypes.TIMEUPDATE);
      }
    }
    return actions;
  }

  /* ------------------------------------- nested types ------------------------------------- */

  /**
   * The controller side of seeking: the engine retries per track once a host seek's data is
   * buffered, and tells it when a seek completed.
   */
  public interface SeekListener
  {
    /**
     * retryHostSeek calls this without the lock for the audio track; true means the seek was
     * accepted, and the track stops waiting.
     */
    boolean seek(long time, SeekCallBack callback);

    /**
     * The video track's counterpart of seek.
     */
    boolean seekAsync(long time, SeekCallBack callback);

    boolean seekAndCheck(long time, SeekCallBack callback);

    void onSeekComplete();
  }

  /**
   * Audio side listeners: the audio player is woken with onReady, the renderer started and
   * paused with play and pause.
   */
  public interface SyncListener
  {
    /**
     * The defaults do nothing, so each listener implements only the calls it uses.
     */
    default void onReady()
    {
    }

    default void play()
    {
    }

    default void pause()
    {
    }
  }

  /**
   * The video player, woken with onStateChanged (which acts only while it plays or flushes) or
   * requestProcess.
   */
  public interface Callback extends BufferPoolProvider.QualityListener
  {
    /**
     * Called when the surface changes, so the player can process again.
     */
    void requestProcess();
  }
}
