/*
 * Carries a double duration under the fixed DURATIONCHANGEEVENT type, unlike InitEvent, which
 * stores a long.
 */
package com.valsafen.mediacodec.event;

/**
 * Payload of the DURATIONCHANGEEVENT event: the new duration in seconds.
 */
public class DurationChangeEvent extends Event<DurationChangeEvent>
{
  private final double duration;

  public DurationChangeEvent(double duration)
  {
    super(MediaControllerEventTypes.DURATIONCHANGEEVENT);
    this.duration = duration;
  }

  public double getDuration()
  {
    return duration;
  }
}
