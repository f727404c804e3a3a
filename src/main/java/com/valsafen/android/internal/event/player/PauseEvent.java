package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.event.player.PlayerEventTypes;

import java.util.Date;

/**
 * Playback was paused.
 */
public class PauseEvent extends TimedPlayerEvent<PauseEvent> {

    public PauseEvent(Date date, double currentTime) {
        super(PlayerEventTypes.PAUSE, date, currentTime);
    }
}
