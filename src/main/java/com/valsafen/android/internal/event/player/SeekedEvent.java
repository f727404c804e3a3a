/*
 * Models the end of a seek at the position reached. The factory reads the event time and the
 * numeric currentTime from the page payload, and ignores the script, type and player it is handed.
 */
package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.event.player.PlayerEventTypes;
import com.valsafen.android.api.player.Player;
import com.valsafen.android.internal.event.EventFactory;
import com.valsafen.android.internal.util.DateUtil;

import java.util.Date;

/**
 * A seek finished.
 */
public class SeekedEvent extends TimedPlayerEvent<SeekedEvent> {
    /**
     * Builds the event from the payload the WebView page sends, which carries the page player's state.
     */
    public static final EventFactory<SeekedEvent, Player> FACTORY = (javaScript, type, json, player) ->
            new SeekedEvent(DateUtil.getDate(json), json.optDouble("currentTime"));

    /**
     * Always typed SEEKED; a missing currentTime arrives as NaN from optDouble.
     */
    public SeekedEvent(Date date, double currentTime) {
        super(PlayerEventTypes.SEEKED, date, currentTime);
    }
}
