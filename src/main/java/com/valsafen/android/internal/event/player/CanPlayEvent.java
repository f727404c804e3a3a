/*
 * Event carrying the playback position at which the player became able to play. FACTORY reads
 * currentTime from the payload and takes the date from DateUtil.getDate. A payload without a
 * numeric currentTime gives NaN, because optDouble falls back to NaN.
 */
package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.player.Player;
import com.valsafen.android.internal.event.EventFactory;
import com.valsafen.android.internal.util.DateUtil;

import java.util.Date;

/**
 * The player can start playing.
 */
public class CanPlayEvent extends TimedPlayerEvent<CanPlayEvent> {
    /**
     * Builds the event from the payload the WebView page sends, which carries the page player's state.
     */
    public static final EventFactory<CanPlayEvent, Player> FACTORY = (javaScript, type, json, player) ->
            new CanPlayEvent(type, DateUtil.getDate(json), json.optDouble("currentTime"));

    /**
     * The type is passed in, so the event reports whichever type instance the factory was handed.
     */
    public CanPlayEvent(EventType<CanPlayEvent> type, Date date, double currentTime) {
        super(type, date, currentTime);
    }
}
