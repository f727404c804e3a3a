/*
 * Coordinates one audio and one video player under a single play or pause state. Its own worker
 * thread handles PROCESS_MESSAGE by applying the state and playback rate to the players and the
 * host; the setters change fields and post that message. Binding a buffer pool stops any earlier
 * player of that kind and builds a new one, and the pool's stream becomes the source used for
 * seeks. A seek first tries to position within the buffered streams with tryAcquire, and on -1
 * restarts the sources instead. Volume, mute and rate are kept here and pushed to the audio player
 * when one exists.
 */
package com.valsafen.mediacodec.audio;

import android.view.Surface;

import com.valsafen.mediacodec.buffer.BufferPoolProvider;
import com.valsafen.mediacodec.buffer.BufferStream;
import com.valsafen.mediacodec.buffer.HespTrack;
import com.valsafen.mediacodec.drmcontroller.WidevineDrmController;
import com.valsafen.mediacodec.metrics.HespMetricsCollector;
import com.valsafen.mediacodec.util.MediaLimits;
import com.valsafen.mediacodec.util.SeekCallBack;

public class HespPlayerController implements DecoderThread.ThreadListener, DecoderListener.SeekListener 
{
  private static final int STATE_RUNNING = 1;
  private static final int STATE_PAUSED = 2;
  // message posted to the worker thread to re-evaluate the playback state
  private static final int PROCESS_MESSAGE = 3333;
  private static final int ERROR_NO_ERROR = 0;
  private static final int ERROR_INVALID_PARAMETER = 1;

  private final DecoderListener host;
  private final WidevineDrmController drmController;
  private final DecoderThread worker;
  /**
   * 1 running, 2 paused, 4 after onStop. State 4 is never left: setPaused, setPlaying and
   * onSeekComplete ignore it, and applyPlaybackRatePause returns at once.
   */
  private int state = STATE_PAUSED;
  private Surface surface;
  private AudioPlayer audioPlayer = null;
  private VideoPlayer videoPlayer = null;
  private BufferStream videoSource = null;
  private BufferStream audioSource = null;
  /**
   * Volume requested by the caller, kept between 0 and MediaLimits.maxVolume; it is kept while
   * muted and refreshed from the renderer by applyVolume.
   */
  private double volume;
  private boolean muted;
  /**
   * Rate as last set, unclamped; any value at or below 0.1 counts as a pause.
   */
  private double playbackRate;
  
  public HespPlayerController(DecoderListener host, WidevineDrmController drmController) 
  {
    this.drmController = drmController;
    this.host = host;
    host.addListener(this);
    worker = new DecoderThread(this, MediaLimits.getMaxStreams(), "HESP_AVPlayer");
    volume = MediaLimits.maxVolume;
    muted = false;
    playbackRate = 1.0;
    // The worker starts with state paused, volume at maximum and rate 1.0, before any player is
    // bound.
    worker.start();
  }
  
  private void resetVideoAndAudio()
  {
    // Video is reset before audio; each step is skipped when that player is not bound.
    resetVideoDecoder();
    resetAudioDecoder();
  }
  
  private void pauseThreads()
  {
    pauseVideoThread();
    pauseAudioThread();
  }
  
  /**
   * While running, a rate at or below 0.1 requests a pause, stops host audio and then runs
   * pausePlayers. A higher rate starts the players, requests play and returns early. In the
   * paused state a pause is requested before pausePlayers. State 4 does nothing.
   */
  private void applyPlaybackRatePause()
  {
    switch (state)
    {
    case STATE_PAUSED:
      host.requestPause();
      break;
    case STATE_RUNNING:
      if (playbackRate <= 0.1)
      {
        host.requestPause();
        host.stopAudio();
      } else {
        startPlayers();
        host.requestPlay();
        return;
      }
      break;
    default:
      return;
    }
    pausePlayers();
  }
  
  private void pausePlayers()
  {
    pauseVideoPlayback();
    pauseAudioPlayback();
  }
  
  private void startPlayers()
  {
    startVideoPlayback();
    startAudioPlayback();
  }
  
  private void resumeThreads()
  {
    resumeVideoThread();
    resumeAudioThread();
  }
  
  private void stopVideoPlayer()
  {
    if (hasVideoPlayer()) {
      videoPlayer.stop();
    }
  }
  
  private void resetVideoDecoder()
  {
    if (hasVideoPlayer()) {
      videoPlayer.resetDecoder();
    }
  }
  
  private void pauseVideoThread()
  {
    if (hasVideoPlayer()) {
      videoPlayer.pauseThread();
    }
  }
  
  private void pauseVideoPlayback()
  {
    if (hasVideoPlayer()) {
      videoPlayer.pausePlayback();
    }
  }
  
  private void startVideoPlayback()
  {
    if (videoPlayer != null) {
      videoPlayer.startPlayback();
    }
  }
  
  private void resumeVideoThread()
  {
    if (hasVideoPlayer()) {
      videoPlayer.resumeThread();
    }
  }
  
  /**
   * videoSource is bound with the video player (bindVideoSource), so this checks the player
   * before touching it. Its stream must be a HespTrack or the cast throws.
   */
  private void startVideoSource()
  {
    if (hasVideoPlayer())
    {
      ((HespTrack)videoSource).startPlayback();
      videoSource.flush();
    }
  }
  
  /**
   * audioSource is bound with the audio player (bindAudioSource), hence the audio-player check.
   */
  private void startAudioSource()
  {
    if (hasAudioPlayer())
    {
      ((HespTrack)audioSource).startPlayback();
      audioSource.flush();
    }
  }
  
  private void updateSurfaceState(Surface surface)
  {
    // A null or invalid surface turns host video off; a valid one turns it on.
    if ((surface == null) || (!surface.isValid())) {
      host.disableVideo();
    } else {
      host.enableVideo();
    }
  }
  
  private void applyVolume()
  {
    if (hasAudioPlayer())
    {
      // Muting sends 0 but keeps volume. When not muted, volume is read back from
      // the renderer's target, which holds it even before a track exists to apply it to.
      audioPlayer.setVolumeRatio(muted ? 0.0d : volume);
      if (!muted) {
        volume = audioPlayer.getVolume();
      }
    }
  }
  
  private void setVideoSurface(Surface surface)
  {
    if (hasVideoPlayer()) {
      videoPlayer.setSurface(surface);
    }
  }
  
  /**
   * audioSource must be bound (bindAudioSource) before this runs. A result of -1 restarts that
   * source and queues reprocessing, and the method returns false. Any other value resets and
   * flushes audio, seeks it and returns true.
   */
  private synchronized boolean seekAudioSource(long positionUs, SeekCallBack callback)
  {
    pauseAudioThread();
    long seq = audioSource != null ? audioSource.tryAcquire(positionUs, null) : -1L;
    if (seq != -1L)
    {
      resetAudioDecoder();
      host.flushAudio();
      seekAudioPlayer(positionUs, callback);
    } else {
      startAudioSource();
    }
    resumeAudioThread();
    if (seq == -1L) {
      worker.handleMessage(PROCESS_MESSAGE);
    }
    return seq != -1L;
  }
  
  private void seekAudioPlayer(long positionUs, SeekCallBack callback)
  {
    // Asks the host to seek audio, then puts the audio player into flushing so that it drops its
    // held input.
    if (hasAudioPlayer())
    {
      host.seekAudio(positionUs, callback);
      audioPlayer.flushPending();
    }
  }
  
  private void seekAll(long positionUs, SeekCallBack callback)
  {
    // Video is seeked before audio; each call does nothing when its player is not bound.
    seekVideoPlayer(positionUs, callback);
    seekAudioPlayer(positionUs, callback);
  }
  
  private void seekVideoPlayer(long positionUs, SeekCallBack callback)
  {
    if (hasVideoPlayer())
    {
      host.seekVideo(positionUs, callback);
      videoPlayer.flushPending();
    }
  }
  
  /**
   * Mirror of seekAudioSource for the stream from the video pool. bindVideoSource must have run
   * first.
   */
  synchronized boolean seekVideoSource(long positionUs, SeekCallBack callback)
  {
    pauseVideoThread();
    long seq = videoSource.tryAcquire(positionUs, null);
    if (seq != -1L)
    {
      resetVideoDecoder();
      host.flushVideo();
      seekVideoPlayer(positionUs, callback);
    } else {
      startVideoSource();
    }
    resumeVideoThread();
    if (seq == -1L) {
      worker.handleMessage(PROCESS_MESSAGE);
    }
    return seq != -1L;
  }
  
  private long getHostPosition()
  {
    return host.getPositionUs();
  }
  
  private boolean hasAudioPlayer()
  {
    return audioPlayer != null;
  }
  
  private boolean hasAudioSource()
  {
    return audioSource != null;
  }
  
  private boolean hasVideoPlayer()
  {
    return videoPlayer != null;
  }
  
  private boolean hasVideoSource()
  {
    return videoSource != null;
  }
  
  private void startSources()
  {
    startVideoSource();
    startAudioSource();
  }
  
  private void stopAudioPlayer()
  {
    if (hasAudioPlayer()) {
      audioPlayer.stop();
    }
  }
  
  private void resetAudioDecoder()
  {
    if (hasAudioPlayer()) {
      audioPlayer.resetDecoder();
    }
  }
  
  private void pauseAudioThread()
  {
    if (hasAudioPlayer()) {
      audioPlayer.pauseThread();
    }
  }
  
  private void pauseAudioPlayback()
  {
    if (hasAudioPlayer()) {
      audioPlayer.pausePlayback();
    }
  }
  
  private void startAudioPlayback()
  {
    if (audioPlayer != null) {
      audioPlayer.startPlayback();
    }
  }
  
  private void resumeAudioThread()
  {
    if (hasAudioPlayer()) {
      audioPlayer.resumeThread();
    }
  }
  
  private void updateAfterSeek()
  {
    // Calls the host flush for each player kind that is bound.
    if (hasAudioPlayer()) {
      host.flushAudio();
    }
    if (hasVideoPlayer()) {
      host.flushVideo();
    }
  }
  
  private void stopAudioAndVideo()
  {
    stopVideoPlayer();
    stopAudioPlayer();
  }
  
  /**
   * A null pool returns 1 and changes nothing. The player's pending speed starts at the current
   * playback rate clamped to [0.1, 2.0], matching what setPlaybackRate passes.
   */
  public synchronized int bindAudioSource(BufferPoolProvider audioBufferPool)
  {
    if (audioBufferPool == null) {
      return ERROR_INVALID_PARAMETER;
    }
    // An audio player bound before is stopped, as unbindPlayers stops it.
    stopAudioPlayer();
    audioPlayer = new AudioPlayer(host, drmController, audioBufferPool);
    audioPlayer.setSpeed(Math.max(0.1, Math.min(getPlaybackRate(), 2.0)));
    applyVolume();
    // The pool's stream is kept as the source that seekAudioSource and seekAndWait position.
    audioSource = audioBufferPool.asPool();
    
    // A queued step applies the current state and rate to the new player.
    worker.handleMessage(PROCESS_MESSAGE);
    return ERROR_NO_ERROR;
  }
  
  public synchronized void setPlaybackRate(double rate) 
  {
    final double oldRate = playbackRate;
    if (rate == oldRate) return;
    
    playbackRate = rate;
    // Example: going from 1.0 to 0.05 crosses the threshold, pauses through applyPlaybackRatePause
    // and reports 0 to metrics; going from 0.05 to 0.08 stays paused and does nothing more.
    if (rate <= 0.1)
    {
      if (oldRate > 0.1)
      {
        applyPlaybackRatePause();
        HespMetricsCollector.getCollector().updatePlaybackRateMetrics(0.0);
      }
      return;
    }
    if (rate < 0.1) rate = 0.1;
    // A rate above 2.0 is clamped only for the host, the renderer and metrics; playbackRate keeps
    // the raw value, so 3.0 is stored but 2.0 is applied.
    if (rate > 2.0) rate = 2.0;
    HespMetricsCollector.getCollector().updatePlaybackRateMetrics(rate);
    host.setHostRate(rate);
    if (hasAudioPlayer()) {
      audioPlayer.setSpeed(rate);
    }
    // Coming back from a paused rate, such as 0.05 to 1.5, reapplies the state so that running
    // players restart; a change between two rates above 0.1 only updates the speed.
    if (oldRate <= 0.1) {
      applyPlaybackRatePause();
    }
  }
  
  @Override
  public synchronized void onEvent(int eventType)
  {
    if (eventType == PROCESS_MESSAGE) {
      applyPlaybackRatePause();
    }
  }
  
  public synchronized void setMutedState(boolean muted)
  {
    this.muted = muted;
    applyVolume();
  }
  
  @Override
  public boolean seek(long time, SeekCallBack callback) {
    // Seeks audio only, through seekAudioSource.
    return seekAudioSource(time, callback);
  }
  
  public synchronized int unbindPlayers()
  {
    worker.shutdown();
    host.release();
    stopAudioAndVideo();
    return ERROR_NO_ERROR;
  }
  
  public synchronized int bindSurface(Surface surface)
  {
    // Binding the same surface again does nothing. A new surface is stored even without a video
    // player, so that bindVideoSource can apply it later.
    if (this.surface == surface) {
      return ERROR_NO_ERROR;
    }
    this.surface = surface;
    if (!hasVideoPlayer()) {
      return ERROR_NO_ERROR;
    }
    if ((surface == null) || (!surface.isValid()))
    {
      // An invalid surface pauses both player threads, audio included; a valid one is handed to
      // the video player before both threads resume.
      pauseThreads();
    } else {
      setVideoSurface(surface);
      resumeThreads();
    }
    return ERROR_NO_ERROR;
  }
  
  public synchronized int bindVideoSource(BufferPoolProvider videoBufferPool)
  {
    if (videoBufferPool == null) {
      return ERROR_INVALID_PARAMETER;
    }
    // A video player bound before is stopped (stopVideoPlayer calls its stop()).
    stopVideoPlayer();
    videoPlayer = new VideoPlayer(host, drmController, videoBufferPool);
    // The stored surface, possibly null, sets the host video state and is given to the new player.
    updateSurfaceState(surface);
    videoPlayer.setSurface(surface);
    videoSource = videoBufferPool.asPool();
    worker.handleMessage(PROCESS_MESSAGE);
    return ERROR_NO_ERROR;
  }
  
  public synchronized void setVolume(double volume)
  {
    double maxVolume = MediaLimits.maxVolume;
    // Clamps into the range 0 to maxVolume; for example, -0.5 becomes 0.
    if (volume > maxVolume) {
      volume = maxVolume;
    }
    if (volume < 0.0D) {
      volume = 0.0D;
    }
    this.volume = volume;
    applyVolume();
  }
  
  @Override
  public boolean seekAsync(long time, SeekCallBack callback) {
    // Seeks video only, through seekVideoSource.
    return seekVideoSource(time, callback);
  }
  
  @Override
  public boolean seekAndCheck(long time, SeekCallBack callback) {
    // seekAndWait returns 0 on every path, so this returns true.
    return seekAndWait(time, callback) != -1;
  }
  
  @Override
  public void onStart() {}
  
  public synchronized int seekAndWait(long time, SeekCallBack callback)
  {
    HespMetricsCollector.getCollector().increaseSeekNumber();
    // Both threads pause so that neither player decodes while the streams and decoders are
    // repositioned.
    pauseThreads();
    long seq = -1L;
    if (hasVideoSource()) {
      // With a video source, audioSource is passed along so that one tryAcquire positions both
      // streams; audio alone is used only when there is no video.
      seq = videoSource.tryAcquire(time, audioSource);
    } else if (hasAudioSource()) {
      seq = audioSource.tryAcquire(time, null);
    }
    // Both decoders are reset whichever way the seek goes.
    resetVideoAndAudio();
    // On -1 the sources restart and the host seeks the whole session; otherwise the host is
    // flushed and each bound player seeks on its own.
    if (seq == -1L)
    {
      startSources();
      host.seekHost(time, callback);
    } else {
      updateAfterSeek();
      seekAll(time, callback);
    }
    resumeThreads();
    // The posted step reapplies play or pause after the threads resume.
    worker.handleMessage(PROCESS_MESSAGE);
    return ERROR_NO_ERROR;
  }
  
  @Override
  public synchronized void onStop()
  {
    state = 4;
  }
  
  public long getPosition()
  {
    // The position comes from the host, not from either player.
    return getHostPosition();
  }
  
  public synchronized boolean isMuted()
  {
    return muted;
  }
  
  public synchronized double getPlaybackRate()
  {
    return playbackRate;
  }
  
  public Surface getSurface()
  {
    return surface;
  }
  
  /**
   * Returns the renderer's volume when unmuted with an audio player, otherwise the volume last set.
   */
  public synchronized double getVolume()
  {
    if ((!muted) && (audioPlayer != null)) {
      return audioPlayer.getVolume();
    }
    return volume;
  }
  
  @Override
  public void onSeekComplete()
  {
    // A finished seek reapplies the state unless the controller has stopped.
    if (state != 4) {
      worker.handleMessage(PROCESS_MESSAGE);
    }
  }
  
  public synchronized int setPaused()
  {
    // Posts a step only on an actual change, so repeated calls add no work.
    if ((state != STATE_PAUSED) && (state != 4))
    {
      state = STATE_PAUSED;
      worker.handleMessage(PROCESS_MESSAGE);
    }
    return ERROR_NO_ERROR;
  }
  
  public synchronized int setPlaying()
  {
    if ((state != STATE_RUNNING) && (state != 4))
    {
      state = STATE_RUNNING;
      worker.handleMessage(PROCESS_MESSAGE);
    }
    return ERROR_NO_ERROR;
  }
}
