package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.event.player.PlayerEvent;
import com.valsafen.android.api.event.player.PlayerEventTypes;
import com.valsafen.android.internal.event.BaseEvent;

import java.util.Date;

/**
 * Playback stopped because the player needs more data.
 */
public class WaitingEvent extends BaseEvent<WaitingEvent> implements PlayerEvent<WaitingEvent> {
    private final String currentTime;

    public WaitingEvent(Date date, String currentTime) {
        super(PlayerEventTypes.WAITING, date);
        this.currentTime = currentTime;
    }

    /**
     * @return the playback position in seconds, as text.
     */
    public String getCurrentTime() {
        return currentTime;
    }
}
