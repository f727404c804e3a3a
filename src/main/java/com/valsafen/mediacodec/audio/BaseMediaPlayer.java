/*
 * Shared playback loop for one decoder running on its own DecoderThread. Each PROCESS_MESSAGE
 * handled while the listener is not released runs one step. A step drains decoder output through
 * the subclass, polls output, then feeds one input sample from the buffer stream and acts on the
 * decode status. state moves between playing, paused, flushing and ended under the synchronized
 * control methods, and most transitions post a new step.
 */
package com.valsafen.mediacodec.audio;

import com.valsafen.mediacodec.buffer.BufferPoolProvider;
import com.valsafen.mediacodec.buffer.BufferStream;
import com.valsafen.mediacodec.buffer.Sample;

abstract class BaseMediaPlayer implements DecoderThread.ThreadListener, BufferPoolProvider.QualityListener
{
  // message that triggers one processing step on the player thread
  static final int PROCESS_MESSAGE = 2222;

  private final String threadName;
  private final int priority;
  DecoderListener listener;
  BufferStream stream;
  /**
   * Input sample taken from the stream but not yet consumed by the decoder; it survives across
   * steps so that an unhandled decode status retries it.
   */
  private Sample pendingSample;
  AbstractCodecDecoder decoder;
  protected DecoderThread thread;
  boolean restartPending;
  /**
   * 1 playing, 2 paused (initial), 3 flushing, 4 ended. Volatile because callers write it while the
   * player thread reads it.
   */
  volatile int state;

  BaseMediaPlayer(AbstractCodecDecoder decoder, DecoderListener listener, BufferPoolProvider bufferPool, int priority, String tag)
  {
    threadName = tag;
    this.priority = priority;
    this.listener = listener;
    bufferPool.addListener(this);
    stream = bufferPool.asPool();
    pendingSample = null;
    this.decoder = decoder;
    restartPending = false;
    state = 2;
    thread = null;
  }

  protected abstract boolean onStreamEmpty();

  abstract void handleEnd();

  protected abstract int drainBuffer();

  public synchronized void flushPending()
  {
    // Only a player that has not ended can enter flushing.
    if (isActive())
    {
      markFlushing();
    }
  }

  private void doProcess()
  {
    if ((shouldRestart()) || (isPlayingOrFlushing()) || (restartPending))
    {
      canRecover();
    }
    hasPendingOutput();
    if (pendingSample == null) {
      pendingSample = stream.dequeue();
    }
    if (pendingSample != null)
    {
      writeOutput();
      processFrame();
    }
    else
    {
      onStreamEmpty();
    }
  }

  protected void startThread()
  {
    if (thread == null)
    {
      // The thread name gets _V or _A from isVideoPlayer; a second call leaves the existing thread
      // in place.
      thread = new DecoderThread(this, priority, threadName + (isVideoPlayer() ? "_V" : "_A"));

      thread.start();
    }
  }

  /**
   * thread is null until startThread, so this, requestProcess and pauseThread need it started.
   */
  public void resumeThread()
  {
    onResumeThread();
    thread.resumeLoop();
  }

  private boolean canRecover()
  {
    return (decoder.isReadyToRender()) && (drainBuffer() == 0);
  }

  public void requestProcess()
  {
    thread.handleMessage(PROCESS_MESSAGE);
  }

  @Override
  public void onEvent(int eventType)
  {
    // Messages arriving while the listener is released are dropped, not deferred.
    if ((eventType == PROCESS_MESSAGE) &&
            (!listener.isReleased())) {
      doProcess();
    }
  }

  private boolean isNotEnded()
  {
    return state != 4;
  }

  private boolean isPlaying()
  {
    return state == 1;
  }

  private boolean isPaused()
  {
    return state == 2;
  }

  private boolean hasPendingOutput()
  {
    return decoder.pollOutput() == 0;
  }

  protected void emitSample(Sample sample)
  {
    listener.onSampleDecoded(sample);
    pendingSample = null;
  }

  private boolean writeOutput()
  {
    int status = decoder.decode(pendingSample);
    // Statuses 0 and 1 return true: 0 drops the sample and 1 hands it to the listener. Statuses 5
    // and 6 drop it and queue another step, and 7 drops it and runs handleEnd. Any other status
    // keeps pendingSample for the next step.
    switch (status)
    {
      case 0:
        pendingSample = null;
        return true;
      case 1:
        emitSample(pendingSample);
        return true;
      case 5:
      case 6:
        pendingSample = null;
        thread.handleMessage(PROCESS_MESSAGE);
        break;
      case 7:
        pendingSample = null;
        handleEnd();
        break;
    }
    return false;
  }

  @Override
  public void onStateChanged(boolean discontinuity)
  {
    if ((isPlayingOrFlushing()) || (restartPending)) {
      thread.handleMessage(PROCESS_MESSAGE);
    }
  }

  @Override
  public void onStart() {}

  @Override
  public synchronized void onStop()
  {
    decoder.release();
    state = 4;
  }

  public synchronized void stop()
  {
    // The ended check makes repeated calls do nothing; onShutdown runs before the thread is shut
    // down.
    if (isNotEnded()) {
      state = 4;
      onShutdown();
      thread.shutdown();
    }
  }

  public void resetDecoder()
  {
    pendingSample = null;
    decoder.flush();
  }

  abstract boolean shouldRestart();

  boolean isPlayingOrFlushing()
  {
    return (state == 1) || (state == 3);
  }

  protected boolean isActive()
  {
    return (state == 1) || (state == 2) || (state == 3);
  }

  protected void onShutdown() {}

  abstract boolean isVideoPlayer();

  protected void onPauseThread() {}

  public void pauseThread()
  {
    onPauseThread();
    thread.pauseLoop();
  }

  protected void onPausePlayback() {}

  public synchronized void pausePlayback()
  {
    if (isPlaying())
    {
      onPausePlayback();
      state = 2;
      // Removes steps already queued so that none runs after the pause.
      thread.clearMessage(PROCESS_MESSAGE);
    }
  }

  protected void onStartPlayback() {}

  protected void markFlushing()
  {
    // Drops the held input so that decoding restarts from whatever the stream yields next.
    pendingSample = null;
    state = 3;
    thread.handleMessage(PROCESS_MESSAGE);
  }

  protected void onResumeThread() {}

  public synchronized void startPlayback()
  {
    if (isPaused())
    {
      onStartPlayback();
      state = 1;
      thread.handleMessage(PROCESS_MESSAGE);
    }
  }

  abstract void processFrame();
}
