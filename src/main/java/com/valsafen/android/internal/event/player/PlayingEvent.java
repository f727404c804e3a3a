package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.event.player.PlayerEventTypes;

import java.util.Date;

/**
 * Playback started or resumed.
 */
public class PlayingEvent extends TimedPlayerEvent<PlayingEvent> {

    public PlayingEvent(Date date, double currentTime) {
        super(PlayerEventTypes.PLAYING, date, currentTime);
    }
}
