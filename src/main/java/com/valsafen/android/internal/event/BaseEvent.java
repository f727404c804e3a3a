/*
 * Abstract base that holds an event's type and date, both fixed at construction, and supplies the
 * tail of the subclasses' toString output.
 */
package com.valsafen.android.internal.event;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.event.EventType;

import java.util.Date;

/**
 * Common base of all events: the type they are dispatched under and when they were raised.
 */
public abstract class BaseEvent<E extends Event> implements Event<E> {
    private final EventType<E> type;
    private final Date date;

    protected BaseEvent(EventType<E> type, Date date) {
        this.type = type;
        this.date = date;
    }

    @Override
    public EventType<E> getType() {
        return type;
    }

    @Override
    public Date getDate() {
        return date;
    }

    /**
     * The subclasses append this to their own fields.
     */
    @Override
    public String toString() {
        // Begins with a comma and names no class, so it is meant to follow a subclass's own
        // fields; type prints as EventTypeImpl's bare name.
        return ", type=" + type + ", date=" + date;
    }
}
