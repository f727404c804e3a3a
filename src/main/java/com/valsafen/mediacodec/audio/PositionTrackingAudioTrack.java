/*
 * AudioTrack that counts the frames written and played so that it can report how much audio is
 * still queued. write adds frames, the playback head's movement adds played frames, and flush or
 * stop resets both counts. getPositionForMode returns a fixed value, the buffer length or the
 * queued time; the last two are in microseconds.
 */
package com.valsafen.mediacodec.audio;

import android.media.AudioTrack;

import com.valsafen.mediacodec.mp4.CodecFormats;
import com.valsafen.mediacodec.util.DeviceInfo;

public class PositionTrackingAudioTrack extends AudioTrack
{
  private long writtenFrames;
  private long accumulatedPlayback;
  private int lastHeadPosition;
  private int bytesPerFrame;

  PositionTrackingAudioTrack(int streamType, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes, int mode)
  {
    super(streamType, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes, mode);

    bytesPerFrame = (getChannelCount() * CodecFormats.getBytesPerSample(audioFormat));
    resetCounters();
  }

  private long getFrameStart()
  {
    return 80000L;
  }

  private long getPlaybackPosition()
  {
    int newPosition = getPlaybackHeadPosition();
    // Subtracting int head positions gives the correct step even when the head value wraps past
    // Integer.MAX_VALUE.
    accumulatedPlayback += (newPosition - lastHeadPosition);
    lastHeadPosition = newPosition;
    // Example: 48000 frames written and 24000 played at 48000 Hz gives 500000 µs still queued.
    return (writtenFrames - accumulatedPlayback) * 1000000L / getSampleRate();
  }

  private long getBufferDuration()
  {
    return getBufferSizeInFrames() * 1000000L / getSampleRate();
  }

  private void resetCounters()
  {
    writtenFrames = 0L;
    accumulatedPlayback = 0L;
    lastHeadPosition = 0;
  }

  public long getPositionForMode(int mode)
  {
    switch (mode)
    {
      case 0:
        return getFrameStart();
      case 1:
        return getBufferDuration();
      case 2:
        return getPlaybackPosition();
    }
    return 0L;
  }

  @Override
  public void flush()
  {
    super.flush();
    resetCounters();
  }

  @Override
  public int getBufferSizeInFrames()
  {
    if (DeviceInfo.hasMarshmallowApi()) {
      return super.getBufferSizeInFrames();
    }
    return super.getNativeFrameCount();
  }

  @Override
  public void stop()
  {
    super.stop();
    resetCounters();
  }

  @Override
  public int write(byte[] audioData, int offsetInBytes, int sizeInBytes)
  {
    // Counts whole frames of the requested size before writing: 4096 bytes at 4 bytes per frame
    // adds 1024.
    writtenFrames += (sizeInBytes / bytesPerFrame);

    return super.write(audioData, offsetInBytes, sizeInBytes);
  }
}
