package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.event.EventType;

import java.util.Date;

/**
 * The player can start playing.
 */
public class CanPlayEvent extends TimedPlayerEvent<CanPlayEvent> {

    public CanPlayEvent(EventType<CanPlayEvent> type, Date date, double currentTime) {
        super(type, date, currentTime);
    }
}
