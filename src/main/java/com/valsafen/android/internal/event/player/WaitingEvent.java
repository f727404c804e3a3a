/*
 * Models playback stalling for data. Like LoadedDataEvent, it extends BaseEvent directly and keeps
 * the payload's currentTime as text, but its type is fixed to WAITING instead of being taken from
 * the dispatcher.
 */
package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.event.player.PlayerEvent;
import com.valsafen.android.api.event.player.PlayerEventTypes;
import com.valsafen.android.api.player.Player;
import com.valsafen.android.internal.event.BaseEvent;
import com.valsafen.android.internal.event.EventFactory;
import com.valsafen.android.internal.util.DateUtil;

import java.util.Date;

/**
 * Playback stopped because the player needs more data.
 */
public class WaitingEvent extends BaseEvent<WaitingEvent> implements PlayerEvent<WaitingEvent> {
    /**
     * Builds the event from the payload the WebView page sends, which carries the page player's state.
     */
    public static final EventFactory<WaitingEvent, Player> FACTORY = (javaScript, type, json, player) ->
            new WaitingEvent(DateUtil.getDate(json), json.optString("currentTime"));

    /**
     * Holds the payload's currentTime as optString returned it; no conversion to seconds happens
     * here.
     */
    private final String currentTime;

    /**
     * Always typed WAITING, unlike LoadedDataEvent, whose constructor takes the type as a
     * parameter.
     */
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
