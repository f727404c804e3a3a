/*
 * Specialises the codec decoder for audio. It reports itself as the audio clock and decides
 * whether a new input format can keep the running codec. It replaces the output format only when
 * the PCM layout changes, and before release it sends a changed channel count or sample rate to
 * the host.
 */
package com.valsafen.mediacodec.audio;

import android.media.MediaFormat;

import com.valsafen.mediacodec.buffer.Sample;
import com.valsafen.mediacodec.drmcontroller.WidevineDrmController;
import com.valsafen.mediacodec.metrics.HespMetricsCollector;
import com.valsafen.mediacodec.mp4.CodecFormats;
import com.valsafen.mediacodec.mp4.Mp4FormatInfo;

public class AudioDecoder extends AbstractCodecDecoder
{
  /**
   * Channel count and sample rate last sent to the host through configureAudio; both stay zero
   * until the first valid format arrives.
   */
  private int lastChannels = 0;
  private int lastSampleRate = 0;
  
  public AudioDecoder(DecoderListener listener, WidevineDrmController drmHandler) {
    super(listener, drmHandler, "HESP_AudioDecoder");
  }
  
  @Override
  boolean isVideo()
  {
    return false;
  }
  
  @Override
  int handleFormat(Mp4FormatInfo inputFormat)
  {
    HespMetricsCollector.getCollector().increaseAudioDecoderResets();
    // Returns 0 (keep the codec) only when the format is compatible and the DRM session is
    // unchanged, otherwise 2; the resets metric is counted on every call.
    return (CodecFormats.isCompatible(inputFormat, this.inputFormat)) && (!drmSessionChanged) ? 
            0 : 2;
  }
  
  @Override
  boolean isAudioClock()
  {
    return true;
  }
  
  @Override
  protected void onOutputFormatChanged(MediaFormat newFormat) {
    Mp4FormatInfo newFormatInfo = new Mp4FormatInfo(newFormat);

    if ((format == null) || (!CodecFormats.isPcmCompatible(newFormatInfo, format))) {
      format = newFormatInfo;
    }
  }
  
  @Override
  public int decode(Sample sample) {
    if (sample.isEndOfStream()) {
      return getRetryResult();
    }
    return super.decode(sample);
  }
  
  @Override
  protected void prepareRelease()
  {
    if ((fallbackFormat != inputFormat) && (inputFormat != null))
    {
      int newChannels = inputFormat.getInteger("channel-count");
      int newSampleRate = inputFormat.getInteger("sample-rate");
      // Example: going from 2 channels at 44100 to 6 channels at 48000 calls configureAudio(6,
      // 48000); a zero value or an unchanged pair does not.
      if (((newChannels != lastChannels) || (newSampleRate != lastSampleRate)) && 
              (newChannels > 0) && (newSampleRate > 0))
      {
        lastChannels = newChannels;
        lastSampleRate = newSampleRate;
        fallbackFormat = inputFormat;
        listener.configureAudio(newChannels, newSampleRate, listener.getAudioDuration());
      }
    }
  }
}
