package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.event.EventType;

import java.util.Date;

/**
 * The player can play to the end without stalling, at the current rate.
 */
public class CanPlayThroughEvent extends TimedPlayerEvent<CanPlayThroughEvent> {

    public CanPlayThroughEvent(EventType<CanPlayThroughEvent> type, Date date, double currentTime) {
        super(type, date, currentTime);
    }
}
