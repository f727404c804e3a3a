/*
 * Stores the one field all events share; each subclass passes its type constant to the protected
 * constructor.
 */
package com.valsafen.mediacodec.event;

/**
 * An event of the media pipeline; the type parameter is the event's own class, so its
 * EventType only accepts listeners for that class.
 */
public abstract class Event<T extends Event<T>>
{
  private final EventType<T> type;

  protected Event(EventType<T> type)
  {
    this.type = type;
  }

  public EventType<T> getType()
  {
    return type;
  }
}
