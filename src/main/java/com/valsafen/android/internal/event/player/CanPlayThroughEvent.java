/*
 * Event carrying the position at which the player judged it could play through. FACTORY reads
 * currentTime from the payload and takes the date from DateUtil.getDate. A missing or non-numeric
 * currentTime gives NaN, because optDouble falls back to NaN.
 */
package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.player.Player;
import com.valsafen.android.internal.event.EventFactory;
import com.valsafen.android.internal.util.DateUtil;

import java.util.Date;

/**
 * The player can play to the end without stalling, at the current rate.
 */
public class CanPlayThroughEvent extends TimedPlayerEvent<CanPlayThroughEvent> {
    /**
     * Builds the event from the payload the WebView page sends, which carries the page player's state.
     */
    public static final EventFactory<CanPlayThroughEvent, Player> FACTORY = (javaScript, type, json, player) ->
            new CanPlayThroughEvent(type, DateUtil.getDate(json), json.optDouble("currentTime"));

    /**
     * The type is passed in, so the event reports whichever type instance the factory was handed.
     */
    public CanPlayThroughEvent(EventType<CanPlayThroughEvent> type, Date date, double currentTime) {
        super(type, date, currentTime);
    }
}
