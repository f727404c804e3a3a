/*
 * Keeps listeners per event type and delivers each event asynchronously on the looper of the
 * thread that built the dispatcher. dispatchEvent only posts a runnable, and the listener list for
 * the type is looked up when that runnable runs, so listeners added or removed in between take
 * effect. A type's entry is removed once its last listener is removed.
 */
package com.valsafen.mediacodec.event;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventDispatcherImpl implements EventDispatcher 
{
  private final Map<EventType<?>, CopyOnWriteArrayList<EventListener<?>>> eventListenersMap;
  private final Handler handler;
  
  public EventDispatcherImpl() 
  {
    eventListenersMap = new HashMap<EventType<?>, CopyOnWriteArrayList<EventListener<?>>>();
    // Looper.myLooper() is read at construction, so the constructing thread must have a looper.
    handler = new Handler(Looper.myLooper());
  }
  
  @Override
  public <EV extends Event<?>> void
  addEventListener(final EventType<EV> eventType, final EventListener<? super EV> eventListener) 
  {
    if (eventListenersMap.get(eventType) == null) 
    {
      eventListenersMap.put(eventType, new CopyOnWriteArrayList<EventListener<?>>());
    }
    // The lists allow duplicates, so a listener added twice is called twice per event, and
    // removing it takes out one copy.
    eventListenersMap.get(eventType).add(eventListener);
  }
  
  @Override
  public <EV extends Event<?>> void
  addEventListener(final EventType<EV>[] eventTypes, final EventListener<? super EV> eventListener) 
  {
    for (EventType<EV> eventType : eventTypes) 
    {
      addEventListener(eventType, eventListener);
    }
  }
  
  protected synchronized void clearEventListeners() 
  {
    eventListenersMap.clear();
  }
  
  @Override
  public void dispatchEvent(final Event<?> e) 
  {
    final EventType<?> type = e.getType();
      handler.post(new Runnable() 
    {
      @SuppressWarnings("unchecked")
      @Override
      public void run() 
      {
        if (eventListenersMap.get(type) == null) return;
        // CopyOnWriteArrayList iterates over a snapshot, so listeners may add or remove listeners
        // during delivery.
        for (EventListener eventListener : eventListenersMap.get(type)) 
        {
          eventListener.handleEvent(e);
        }
      }
    });
  }
  
  @Override
  public void dispatchEvent(final EventType<EmptyEvent> eventType) 
  {
    dispatchEvent(new EmptyEvent(eventType));
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public synchronized <EV extends Event<?>> void
  removeEventListener(final EventType<EV> eventType, final EventListener<? super EV> listener) 
  {
    if (eventListenersMap.get(eventType) == null) return;
    eventListenersMap.get(eventType).remove(listener);
    if (eventListenersMap.get(eventType).isEmpty()) 
    {
      eventListenersMap.remove(eventType);
    }
  }
  
  @Override
  public <EV extends Event<?>> void 
  removeEventListener(final EventType<EV>[] eventTypes, final EventListener<? super EV> listener) 
  {
    for (EventType<EV> eventType : eventTypes) 
    {
      removeEventListener(eventType, listener);
    }
  }
}
