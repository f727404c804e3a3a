/*
 * Moves decoded audio from the decoder into an AudioRenderer and forwards transport, speed and
 * volume calls to that renderer. The base player thread calls drainBuffer, which reads one output
 * buffer into a new Sample and offers it to the renderer. A refused Sample is kept in
 * currentSample and offered again on the next call. The constructor registers with the host as a
 * sync listener and starts the thread, so a new instance is already running.
 */
package com.valsafen.mediacodec.audio;

import java.nio.ByteBuffer;

import com.valsafen.mediacodec.buffer.BufferPoolProvider;
import com.valsafen.mediacodec.buffer.Sample;
import com.valsafen.mediacodec.buffer.SyncSample;
import com.valsafen.mediacodec.buffer.AudioSyncSample;
import com.valsafen.mediacodec.drmcontroller.WidevineDrmController;
import com.valsafen.mediacodec.util.MediaLimits;

public class AudioPlayer extends BaseMediaPlayer
        implements AudioRenderer.RenderListener, DecoderListener.SyncListener
{
  private AudioRenderer renderer;
  /**
   * Chunk read from the decoder but not yet accepted by the renderer; null means the next
   * drainBuffer reads a fresh one.
   */
  private Sample currentSample;
  
  public AudioPlayer(DecoderListener host, WidevineDrmController handler, BufferPoolProvider bufferPool)
  {
    super(new AudioDecoder(host, handler), host, bufferPool, MediaLimits.getMaxVideoChannels(), "HESP_AudioPlayer");

    renderer = AudioRenderer.create(host, bufferPool.asSink(), this);
    currentSample = null;
    host.addListener(this);
    startThread();
  }
  
  @Override
  protected boolean isVideoPlayer()
  {
    return false;
  }
  
  @Override
  protected boolean onStreamEmpty()
  {
    listener.notifyAudio();
    return true;
  }
  
  @Override
  protected void handleEnd()
  {
    renderer.notifyEnd();
  }
  
  @Override
  protected int drainBuffer()
  {
    // Flushing while the audio seek is pending ends the flush: state returns to 2, the host is told
    // and nothing is drained.
    if ((state == 3) && (listener.isAudioSeekPending())) {
      endFlush();
      return 0;
    }
    if (currentSample == null)
    {
      int headSize = decoder.getHeadSize();
      byte[] newSample = new byte[headSize];
      long timeUs = decoder.getHeadTimeUs();
      ByteBuffer buffer = decoder.readOutput(newSample);
      // The output buffer is released right after the read, even when the read yielded no usable
      // data.
      decoder.releaseOutputBuffer(false);
      if ((buffer != null) && (headSize > 0))
      {
        // Vorbis streams get an AudioSyncSample and others a SyncSample; both use the head time as
        // their timestamp and as their sync time.
        if (decoder.getVorbis()) {
          currentSample = new AudioSyncSample(timeUs, ByteBuffer.wrap(newSample), decoder.getSampleDurationUs(), timeUs);
        } else {
          currentSample = new SyncSample(timeUs, ByteBuffer.wrap(newSample), decoder.getSampleDurationUs(), timeUs);
        }
        currentSample.setFormatInfo(decoder.getCurrentFormat());
      }
      else
      {
        currentSample = null;
        return 0;
      }
    }
    boolean status = renderer.writeChunk(currentSample);
    if (status) {
      currentSample = null;
    } else {
      // 1 tells the caller the renderer did not take the chunk; the same chunk is offered again
      // next time.
      return 1;
    }
    return 0;
  }
  
  public double getVolume()
  {
    return renderer != null ? renderer.getVolume() : 0.0D;
  }
  
  protected void endFlush()
  {
    state = 2;
    listener.endAudioSeek();
  }
  
  public void setSpeed(double speed)
  {
    if (renderer != null) {
      renderer.setSpeed(speed);
    }
  }
  
  public void setVolumeRatio(double ratio)
  {
    if (renderer != null) {
      renderer.setVolumeRatio(ratio);
    }
  }
  
  @Override
  public void onReady()
  {
    // A host ready signal wakes a playing or flushing player.
    if (isPlayingOrFlushing()) {
      thread.handleMessage(PROCESS_MESSAGE);
    }
  }

  @Override
  public void resetDecoder()
  {
    // Drops the held chunk and empties the renderer before the base class drops its pending input
    // and flushes the decoder.
    currentSample = null;
    renderer.flush();
    super.resetDecoder();
  }

  @Override
  protected boolean shouldRestart()
  {
    return true;
  }

  @Override
  public void onShutdown()
  {
    if (renderer != null)
    {
      renderer.resumeLoop();
      renderer.shutdown();
    }
  }

  @Override
  public void onPauseThread()
  {
    if (renderer != null) {
      renderer.pauseLoop();
    }
  }

  @Override
  public void onPausePlayback()
  {
    if (renderer != null) {
      renderer.requestPause();
    }
  }

  @Override
  public void onStartPlayback()
  {
    if (renderer != null) {
      renderer.requestPlay();
    }
  }

  @Override
  public void onResumeThread()
  {
    if (renderer != null) {
      renderer.resumeLoop();
    }
  }
  
  @Override
  protected void processFrame()
  {
    listener.notifyAudio();
  }
}
