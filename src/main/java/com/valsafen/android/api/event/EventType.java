package com.valsafen.android.api.event;

/**
 * The type of an event; listeners are registered per type.
 *
 * @param <E> the events of this type.
 */
public interface EventType<E extends Event> {

    /**
     * @return the event's name, as the player engine names it (e.g. "addtrack").
     */
    String getName();
}
