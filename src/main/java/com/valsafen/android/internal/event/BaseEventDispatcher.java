/*
 * Generic listener registry: a map from event type to a copy-on-write list of listeners. Adding
 * and removing hold the map's lock, and so does the lookup in dispatchEvent. The listeners
 * themselves are then called outside the lock, over a snapshot of the list.
 */
package com.valsafen.android.internal.event;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.EventType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps listeners per event type and calls them synchronously, on the dispatching thread, in the
 * order they were added. A listener may add or remove listeners while an event is dispatched; the
 * change takes effect from the next event.
 *
 * @param <E> the events this object raises.
 */
public class BaseEventDispatcher<E extends Event> {
    /**
     * Keyed by type with HashMap, so two type objects that are not equal, such as two
     * EventTypeImpl instances with the same name, keep separate lists; a list is created on first
     * add and never removed, even when it becomes empty.
     */
    private final Map<EventType<?>, CopyOnWriteArrayList<EventListener<?>>> listeners = new HashMap<>();

    /**
     * Adding a listener that is already registered for the type has no effect.
     */
    public <T extends E> void addEventListener(EventType<T> type, EventListener<? super T> listener) {
        synchronized (listeners) {
            CopyOnWriteArrayList<EventListener<?>> typeListeners = listeners.get(type);
            if (typeListeners == null) {
                typeListeners = new CopyOnWriteArrayList<>();
                listeners.put(type, typeListeners);
            }
            // addIfAbsent compares with equals, so adding L twice and then removing L once leaves
            // no L.
            typeListeners.addIfAbsent(listener);
        }
    }

    public <T extends E> void removeEventListener(EventType<T> type, EventListener<? super T> listener) {
        synchronized (listeners) {
            CopyOnWriteArrayList<EventListener<?>> typeListeners = listeners.get(type);
            if (typeListeners != null) {
                // Removing a listener that was never added, or from a type with no list, does
                // nothing.
                typeListeners.remove(listener);
            }
        }
    }

    /**
     * Calls every listener of the event's type before returning.
     */
    @SuppressWarnings("unchecked")
    protected void dispatchEvent(E event) {
        CopyOnWriteArrayList<EventListener<?>> typeListeners;
        // Only the lookup is locked, so a listener that adds or removes listeners while running
        // does not contend with its own dispatch.
        synchronized (listeners) {
            typeListeners = listeners.get(event.getType());
        }
        if (typeListeners != null) {
            // Iterates the snapshot taken when the loop starts; a listener that throws ends the
            // loop, and the remaining listeners miss the event.
            for (EventListener<?> listener : typeListeners) {
                ((EventListener<E>) listener).handleEvent(event);
            }
        }
    }
}
