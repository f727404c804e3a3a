/*
 * Shared base for the player events that carry a numeric playback position. Subclasses pass their
 * type, time and position up through the constructor. This class stores the position and adds it
 * to toString ahead of BaseEvent's own text.
 */
package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.player.PlayerEvent;
import com.valsafen.android.internal.event.BaseEvent;

import java.util.Date;

/**
 * A player event that carries the playback position at which it was raised.
 */
public abstract class TimedPlayerEvent<E extends PlayerEvent> extends BaseEvent<E> implements PlayerEvent<E> {
    /**
     * Seconds as given by the subclass, which may be NaN when the payload had no numeric
     * currentTime.
     */
    private final double currentTime;

    protected TimedPlayerEvent(EventType<E> type, Date date, double currentTime) {
        super(type, date);
        this.currentTime = currentTime;
    }

    /**
     * @return the playback position in seconds.
     */
    public double getCurrentTime() {
        return currentTime;
    }

    @Override
    public String toString() {
        // For example, a PauseEvent at 12.5 s prints "PauseEvent{currentTime=12.5", followed
        // directly by BaseEvent's toString and then " }", with no separator between them.
        return getClass().getSimpleName() + "{currentTime=" + currentTime + super.toString() + " }";
    }
}
