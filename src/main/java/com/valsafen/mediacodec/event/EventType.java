/*
 * Names an event kind; the name is what EventTypeRegistry keys on.
 */
package com.valsafen.mediacodec.event;

/**
 * Identifies one kind of event; T is the class of the events dispatched under it.
 */
public interface EventType<T extends Event<?>>
{
  String getName();
}
