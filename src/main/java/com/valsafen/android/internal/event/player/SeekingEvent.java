package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.event.player.PlayerEventTypes;

import java.util.Date;

/**
 * A seek started.
 */
public class SeekingEvent extends TimedPlayerEvent<SeekingEvent> {

    public SeekingEvent(Date date, double currentTime) {
        super(PlayerEventTypes.SEEKING, date, currentTime);
    }
}
