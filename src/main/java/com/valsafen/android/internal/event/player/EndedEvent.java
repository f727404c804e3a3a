package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.event.player.PlayerEventTypes;

import java.util.Date;

/**
 * Playback reached the end.
 */
public class EndedEvent extends TimedPlayerEvent<EndedEvent> {

    public EndedEvent(Date date, double currentTime) {
        super(PlayerEventTypes.ENDED, date, currentTime);
    }
}
