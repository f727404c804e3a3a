/*
 * Event carrying the position at which playback ended. FACTORY reads currentTime, which gives NaN
 * if it is missing, and takes the date from DateUtil.getDate.
 */
package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.event.player.PlayerEventTypes;
import com.valsafen.android.api.player.Player;
import com.valsafen.android.internal.event.EventFactory;
import com.valsafen.android.internal.util.DateUtil;

import java.util.Date;

/**
 * Playback reached the end.
 */
public class EndedEvent extends TimedPlayerEvent<EndedEvent> {
    /**
     * Builds the event from the payload the WebView page sends, which carries the page player's state.
     */
    public static final EventFactory<EndedEvent, Player> FACTORY = (javaScript, type, json, player) ->
            new EndedEvent(DateUtil.getDate(json), json.optDouble("currentTime"));

    public EndedEvent(Date date, double currentTime) {
        // Always PlayerEventTypes.ENDED: the type handed to FACTORY is ignored, even if it is
        // another instance with the same name.
        super(PlayerEventTypes.ENDED, date, currentTime);
    }
}
