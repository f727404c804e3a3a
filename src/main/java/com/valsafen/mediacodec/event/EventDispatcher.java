/*
 * Declares the listener contract MediaController inherits: listeners are added or removed for one
 * type or for several types at once. The EventListener<? super EV> bound lets a listener written
 * for a supertype of EV be registered.
 */
package com.valsafen.mediacodec.event;

/**
 * Registers listeners per event type and dispatches events to them.
 */
public interface EventDispatcher
{
  <EV extends Event<?>> void addEventListener(EventType<EV> eventType, EventListener<? super EV> eventListener);

  <EV extends Event<?>> void addEventListener(EventType<EV>[] eventTypes, EventListener<? super EV> eventListener);

  void dispatchEvent(Event<?> event);

  void dispatchEvent(EventType<EmptyEvent> eventType);

  <EV extends Event<?>> void removeEventListener(EventType<EV> eventType, EventListener<? super EV> eventListener);

  <EV extends Event<?>> void removeEventListener(EventType<EV>[] eventTypes, EventListener<? super EV> eventListener);
}
