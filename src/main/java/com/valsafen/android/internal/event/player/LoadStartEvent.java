/*
 * Event with only a type and a date, marking that loading of a source began. FACTORY takes nothing
 * from the payload but the date that DateUtil.getDate derives from it.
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
 * The player started loading the source.
 */
public class LoadStartEvent extends BaseEvent<LoadStartEvent> implements PlayerEvent<LoadStartEvent> {
    /**
     * Builds the event from the payload the WebView page sends, which carries the page player's state.
     */
    public static final EventFactory<LoadStartEvent, Player> FACTORY = (javaScript, type, json, player) ->
            new LoadStartEvent(type, DateUtil.getDate(json));

    /**
     * Unlike EndedEvent and ErrorEvent, the type is passed in, so the event reports the type
     * instance FACTORY received.
     */
    public LoadStartEvent(EventType<LoadStartEvent> type, Date date) {
        super(type, date);
    }
}
