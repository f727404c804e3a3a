/*
 * Models a change of the player's ready state. The factory reads the event time and currentTime,
 * and turns the payload's integer readyState into a ReadyState through ReadyState.from.
 * TimedPlayerEvent keeps the position.
 */
package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.event.player.PlayerEventTypes;
import com.valsafen.android.api.player.Player;
import com.valsafen.android.api.player.ReadyState;
import com.valsafen.android.internal.event.EventFactory;
import com.valsafen.android.internal.util.DateUtil;

import java.util.Date;

/**
 * The player's ready state changed.
 */
public class ReadyStateChangeEvent extends TimedPlayerEvent<ReadyStateChangeEvent> {
    /**
     * Builds the event from the payload the WebView page sends, which carries the page player's state.
     */
    public static final EventFactory<ReadyStateChangeEvent, Player> FACTORY = (javaScript, type, json, player) ->
            new ReadyStateChangeEvent(DateUtil.getDate(json), json.optDouble("currentTime"), ReadyState.from(json.optInt("readyState")));

    /**
     * Converted from an integer. optInt supplies 0 when readyState is absent or not a number, so
     * ReadyState.from always receives some int.
     */
    private final ReadyState readyState;

    /**
     * The type is fixed to READYSTATECHANGE; the position is passed up to TimedPlayerEvent.
     */
    public ReadyStateChangeEvent(Date date, double currentTime, ReadyState readyState) {
        super(PlayerEventTypes.READYSTATECHANGE, date, currentTime);
        this.readyState = readyState;
    }

    public ReadyState getReadyState() {
        return readyState;
    }
}
