/*
 * Serves any event type that needs no payload; the caller picks the type, unlike the fixed-type
 * events. EventDispatcher has an overload that takes just such a type.
 */
package com.valsafen.mediacodec.event;

/**
 * An event that carries nothing but its type.
 */
public class EmptyEvent extends Event<EmptyEvent>
{
  public EmptyEvent(EventType<EmptyEvent> type)
  {
    super(type);
  }

  @Override
  public String toString()
  {
    return "EmptyEvent{" + getType() + '}';
  }
}
