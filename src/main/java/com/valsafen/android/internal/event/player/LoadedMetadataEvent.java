/*
 * Models the loaded-metadata player event. The factory passes on the dispatched type, the event
 * time from DateUtil and the numeric currentTime, and TimedPlayerEvent stores the position.
 */
package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.player.Player;
import com.valsafen.android.internal.event.EventFactory;
import com.valsafen.android.internal.util.DateUtil;

import java.util.Date;

/**
 * The source's metadata (duration, tracks) has loaded.
 */
public class LoadedMetadataEvent extends TimedPlayerEvent<LoadedMetadataEvent> {
    /**
     * Builds the event from the payload the WebView page sends, which carries the page player's state.
     */
    public static final EventFactory<LoadedMetadataEvent, Player> FACTORY = (javaScript, type, json, player) ->
            new LoadedMetadataEvent(type, DateUtil.getDate(json), json.optDouble("currentTime"));

    /**
     * The type is taken from the caller rather than fixed. optDouble yields NaN when the payload
     * has no numeric currentTime, and that NaN is stored unchanged.
     */
    public LoadedMetadataEvent(EventType<LoadedMetadataEvent> type, Date date, double currentTime) {
        super(type, date, currentTime);
    }
}
