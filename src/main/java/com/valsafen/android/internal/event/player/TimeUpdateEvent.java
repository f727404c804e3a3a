package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.event.player.PlayerEventTypes;

import java.util.Date;

/**
 * The playback position moved on.
 */
public class TimeUpdateEvent extends TimedPlayerEvent<TimeUpdateEvent> {
    private final Date currentProgramDateTime;

    /**
     * @param currentProgramDateTime the wall-clock time of the position in the stream, or null.
     */
    public TimeUpdateEvent(Date date, double currentTime, Date currentProgramDateTime) {
        super(PlayerEventTypes.TIMEUPDATE, date, currentTime);
        this.currentProgramDateTime = currentProgramDateTime;
    }

    public Date getCurrentProgramDateTime() {
        return currentProgramDateTime;
    }
}
