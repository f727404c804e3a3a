/*
 * Models a change or removal of the player's source, carrying only its type and time. It extends
 * BaseEvent directly, so it has no playback position. The factory reads nothing from the payload
 * beyond what DateUtil takes for the date.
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
 * The source changed (or was unset).
 */
public class SourceChangeEvent extends BaseEvent<SourceChangeEvent> implements PlayerEvent<SourceChangeEvent> {
    /**
     * Builds the event from the payload the WebView page sends, which carries the page player's state.
     */
    public static final EventFactory<SourceChangeEvent, Player> FACTORY = (javaScript, type, json, player) ->
            new SourceChangeEvent(type, DateUtil.getDate(json));

    /**
     * Keeps the type it is given, so the factory's dispatched type is passed through unchanged.
     */
    public SourceChangeEvent(EventType<SourceChangeEvent> type, Date date) {
        super(type, date);
    }
}
