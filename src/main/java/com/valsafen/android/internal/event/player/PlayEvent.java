/*
 * Models a play request at a playback position. The factory reads the event time and the numeric
 * currentTime from the page payload, and ignores the script, type and player it is handed.
 */
package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.event.player.PlayerEventTypes;
import com.valsafen.android.api.player.Player;
import com.valsafen.android.internal.event.EventFactory;
import com.valsafen.android.internal.util.DateUtil;

import java.util.Date;

/**
 * Playback was asked for.
 */
public class PlayEvent extends TimedPlayerEvent<PlayEvent> {
    /**
     * Builds the event from the payload the WebView page sends, which carries the page player's state.
     */
    public static final EventFactory<PlayEvent, Player> FACTORY = (javaScript, type, json, player) ->
            new PlayEvent(DateUtil.getDate(json), json.optDouble("currentTime"));

    /**
     * Always typed PLAY whatever type reached the factory; a missing currentTime arrives as NaN
     * from optDouble.
     */
    public PlayEvent(Date date, double currentTime) {
        super(PlayerEventTypes.PLAY, date, currentTime);
    }
}
