/*
 * Event carrying the new duration in seconds. FACTORY reads the payload's duration field and takes
 * the date from DateUtil.getDate.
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
 * The source's duration changed.
 */
public class DurationChangeEvent extends BaseEvent<DurationChangeEvent> implements PlayerEvent<DurationChangeEvent> {
    /**
     * Builds the event from the payload the WebView page sends, which carries the page player's state.
     */
    public static final EventFactory<DurationChangeEvent, Player> FACTORY = (javaScript, type, json, player) ->
            new DurationChangeEvent(type, DateUtil.getDate(json), json.optDouble("duration"));

    /**
     * NaN when the payload's duration is missing or not a number, because optDouble falls back to
     * NaN.
     */
    private final double duration;

    /**
     * The type is passed in, so the event reports whichever type instance the factory was handed.
     */
    public DurationChangeEvent(EventType<DurationChangeEvent> type, Date date, double duration) {
        super(type, date);
        this.duration = duration;
    }

    /**
     * @return the duration in seconds.
     */
    public double getDuration() {
        return duration;
    }
}
