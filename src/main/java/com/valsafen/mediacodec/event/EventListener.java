package com.valsafen.mediacodec.event;

/**
 * Receives the events of the types it was added for, on the dispatcher's looper thread.
 */
public interface EventListener<E extends Event<?>>
{
  void handleEvent(E event);
}
