/*
 * Models the loaded-data player event raised by the page player. The factory reads the event time
 * through DateUtil and the position from the payload's currentTime key, and keeps the type it was
 * dispatched with. Unlike the TimedPlayerEvent subclasses, this class extends BaseEvent directly
 * and keeps the position as text, so no number parsing happens here.
 */
package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.player.PlayerEvent;
import com.valsafen.android.api.player.Player;
import com.valsafen.android.internal.event.BaseEvent;
import com.valsafen.android.internal.event.EventFactory;
import com.valsafen.android.internal.util.DateUtil;

import java.util.Date;

/**
 * The media at the current position has loaded.
 */
public class LoadedDataEvent extends BaseEvent<LoadedDataEvent> implements PlayerEvent<LoadedDataEvent> {
    /**
     * Builds the event from the payload the WebView page sends, which carries the page player's state.
     */
    public static final EventFactory<LoadedDataEvent, Player> FACTORY = (javaScript, type, json, player) ->
            new LoadedDataEvent(type, DateUtil.getDate(json), json.optString("currentTime"));

    /**
     * The payload's currentTime exactly as optString returns it; callers that need seconds as a
     * number must parse it themselves.
     */
    private final String currentTime;

    /**
     * The type comes from the caller, so the factory passes on whatever type the dispatcher
     * matched rather than a fixed constant.
     */
    public LoadedDataEvent(EventType<LoadedDataEvent> type, Date date, String currentTime) {
        super(type, date);
        this.currentTime = currentTime;
    }

    /**
     * @return the playback position in seconds, as text.
     */
    public String getCurrentTime() {
        return currentTime;
    }
}
