/*
 * Adds a long duration to Event for track-configuration events; subclasses choose the event type
 * and can read the protected field directly.
 */
package com.valsafen.mediacodec.event;

/**
 * Base of the events that announce a configured track; carries the track duration.
 */
public abstract class InitEvent<T extends InitEvent<T>> extends Event<T>
{
  protected final long duration;

  protected InitEvent(EventType<T> type, long duration)
  {
    super(type);
    this.duration = duration;
  }

  public long getDuration()
  {
    return duration;
  }
}
