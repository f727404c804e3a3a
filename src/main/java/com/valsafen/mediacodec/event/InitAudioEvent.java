/*
 * Event of type INITAUDIO that carries the audio's channel count and sample rate, plus the
 * duration held by InitEvent.
 */
package com.valsafen.mediacodec.event;

public class InitAudioEvent extends InitEvent<InitAudioEvent> 
{
  private int channel_count;
  private long samplerate;


  public InitAudioEvent(int channel_count, long samplerate, long duration) {
    super(MediaControllerEventTypes.INITAUDIO, duration);
    this.channel_count = channel_count;
    this.samplerate = samplerate;
  }

  public int getChannel_count() {
    return channel_count;
  }

  public long getSamplerate() {
    return samplerate;
  }

  @Override
  public String toString() {
    // The text label, EventInitAudioData, differs from the class name.
    return "EventInitAudioData{" +
        "channel_count=" + channel_count +
        ", samplerate=" + samplerate +
        ", duration=" + duration +
        '}';
  }
}
