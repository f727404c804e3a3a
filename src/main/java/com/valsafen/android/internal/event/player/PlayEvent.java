package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.event.player.PlayerEventTypes;

import java.util.Date;

/**
 * Playback was asked for.
 */
public class PlayEvent extends TimedPlayerEvent<PlayEvent> {

    public PlayEvent(Date date, double currentTime) {
        super(PlayerEventTypes.PLAY, date, currentTime);
    }
}
