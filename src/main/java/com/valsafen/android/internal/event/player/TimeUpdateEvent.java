/*
 * Models a move of the playback position. The factory reads the event time and the numeric
 * currentTime from the page payload. The event can also hold a wall-clock program date-time for
 * that position.
 */
package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.event.player.PlayerEventTypes;
import com.valsafen.android.api.player.Player;
import com.valsafen.android.internal.event.EventFactory;
import com.valsafen.android.internal.util.DateUtil;

import java.util.Date;

/**
 * The playback position moved on.
 */
public class TimeUpdateEvent extends TimedPlayerEvent<TimeUpdateEvent> {
    /**
     * Builds the event from the payload the WebView page sends, which carries the page player's state.
     */
    public static final EventFactory<TimeUpdateEvent, Player> FACTORY = (javaScript, type, json, player) ->
            new TimeUpdateEvent(DateUtil.getDate(json), json.optDouble("currentTime"), null);

    /**
     * Stays null for every event built by FACTORY, which passes null; only a direct constructor
     * call can supply a date.
     */
    private final Date currentProgramDateTime;

    /**
     * @param currentProgramDateTime the wall-clock time of the position in the stream, or null.
     */
    public TimeUpdateEvent(Date date, double currentTime, Date currentProgramDateTime) {
        // The type is fixed to TIMEUPDATE whatever type reached the factory.
        super(PlayerEventTypes.TIMEUPDATE, date, currentTime);
        this.currentProgramDateTime = currentProgramDateTime;
    }

    public Date getCurrentProgramDateTime() {
        return currentProgramDateTime;
    }
}
