package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.event.player.PlayerEventTypes;

import java.util.Date;

/**
 * A seek finished.
 */
public class SeekedEvent extends TimedPlayerEvent<SeekedEvent> {

    public SeekedEvent(Date date, double currentTime) {
        super(PlayerEventTypes.SEEKED, date, currentTime);
    }
}
