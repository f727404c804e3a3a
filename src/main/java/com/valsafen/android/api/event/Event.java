package com.valsafen.android.api.event;

import java.util.Date;

/**
 * An event raised by the player or one of its parts.
 *
 * @param <E> the event's own type, so that {@link #getType()} names it.
 */
public interface Event<E extends Event> {

    /**
     * @return the type the event was dispatched under.
     */
    EventType<E> getType();

    /**
     * @return when the event was raised.
     */
    Date getDate();
}
