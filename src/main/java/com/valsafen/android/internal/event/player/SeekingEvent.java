/*
 * Models the start of a seek. The factory reads the event time and the numeric currentTime from
 * the page payload, and ignores the script, type and player it is handed.
 */
package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.event.player.PlayerEventTypes;
import com.valsafen.android.api.player.Player;
import com.valsafen.android.internal.event.EventFactory;
import com.valsafen.android.internal.util.DateUtil;

import java.util.Date;

/**
 * A seek started.
 */
public class SeekingEvent extends TimedPlayerEvent<SeekingEvent> {
    /**
     * Builds the event from the payload the WebView page sends, which carries the page player's state.
     */
    public static final EventFactory<SeekingEvent, Player> FACTORY = (javaScript, type, json, player) ->
            new SeekingEvent(DateUtil.getDate(json), json.optDouble("currentTime"));

    /**
     * Always typed SEEKING; a missing currentTime arrives as NaN from optDouble.
     */
    public SeekingEvent(Date date, double currentTime) {
        super(PlayerEventTypes.SEEKING, date, currentTime);
    }
}
