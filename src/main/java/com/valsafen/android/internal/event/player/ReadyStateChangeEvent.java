package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.event.player.PlayerEventTypes;
import com.valsafen.android.api.player.ReadyState;

import java.util.Date;

/**
 * The player's ready state changed.
 */
public class ReadyStateChangeEvent extends TimedPlayerEvent<ReadyStateChangeEvent> {
    private final ReadyState readyState;

    public ReadyStateChangeEvent(Date date, double currentTime, ReadyState readyState) {
        super(PlayerEventTypes.READYSTATECHANGE, date, currentTime);
        this.readyState = readyState;
    }

    public ReadyState getReadyState() {
        return readyState;
    }
}
