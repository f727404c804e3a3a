/*
 * Models playback starting or resuming at a position. The factory reads the event time and the
 * numeric currentTime from the page payload, and ignores the script, type and player arguments.
 */
package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.event.player.PlayerEventTypes;
import com.valsafen.android.api.player.Player;
import com.valsafen.android.internal.event.EventFactory;
import com.valsafen.android.internal.util.DateUtil;

import java.util.Date;

/**
 * Playback started or resumed.
 */
public class PlayingEvent extends TimedPlayerEvent<PlayingEvent> {
    /**
     * Builds the event from the payload the WebView page sends, which carries the page player's state.
     */
    public static final EventFactory<PlayingEvent, Player> FACTORY = (javaScript, type, json, player) ->
            new PlayingEvent(DateUtil.getDate(json), json.optDouble("currentTime"));

    /**
     * Always typed PLAYING whatever type reached the factory; a missing currentTime arrives as NaN
     * from optDouble.
     */
    public PlayingEvent(Date date, double currentTime) {
        super(PlayerEventTypes.PLAYING, date, currentTime);
    }
}
