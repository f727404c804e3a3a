/*
 * Contract for an object mirrored from the page that raises events. Its listeners live in the
 * shared PlayerEventDispatcher, which finds the object by identity for Java registrations. For
 * page events it finds the object by comparing getJsRef() with equals, so that reference has to
 * match the string the page sends.
 */
package com.valsafen.android.internal.event;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.EventType;

/**
 * An object mirrored from the JavaScript player that raises events: its listeners are kept by the
 * player's {@link PlayerEventDispatcher}, and the page addresses it by its JavaScript reference.
 *
 * @param <E> the events it raises.
 */
public interface InternalEventDispatcher<E extends Event> {

    <T extends E> void addEventListener(EventType<T> type, EventListener<? super T> listener);

    <T extends E> void removeEventListener(EventType<T> type, EventListener<? super T> listener);

    /**
     * @return the JavaScript expression of the mirrored object in the page.
     */
    String getJsRef();

    PlayerEventDispatcher getPlayerEventDispatcher();
}
