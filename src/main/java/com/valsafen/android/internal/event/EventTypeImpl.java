/*
 * Names an event type and may carry the factory that turns a page payload into an event.
 * EventTypeImpl does not override equals, so BaseEventDispatcher tells two instances apart even
 * when they share a name, while PlayerEventDispatcher matches registrations by name.
 */
package com.valsafen.android.internal.event;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.internal.util.JavaScriptExecutor;

import org.json.JSONObject;

/**
 * An event type: its name and, for the events the JavaScript player sends, the factory that builds
 * them from their payload.
 *
 * @param <E> the events of this type.
 * @param <T> the object that raises them.
 */
public class EventTypeImpl<E extends Event, T> implements EventType<E> {
    private final String name;
    private final EventFactory<E, T> factory;

    /**
     * A type whose events are only built on the Java side.
     */
    public EventTypeImpl(String name) {
        // Without a factory createEvent always returns null, so PlayerEventDispatcher skips page
        // events of this type.
        this(name, null);
    }

    public EventTypeImpl(String name, EventFactory<E, T> factory) {
        this.name = name;
        this.factory = factory;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Builds the event of this type from a payload of the JavaScript player.
     *
     * @return the event, or null when this type has no factory.
     */
    public E createEvent(JavaScriptExecutor javaScriptExecutor, JSONObject json, T target) {
        // Passes this as the type so that the factory can stamp it on the event; anything the
        // factory throws reaches the caller.
        return factory != null ? factory.createEvent(javaScriptExecutor, this, json, target) : null;
    }

    @Override
    public String toString() {
        // The bare name, which is what BaseEvent.toString prints for the type.
        return name;
    }
}
