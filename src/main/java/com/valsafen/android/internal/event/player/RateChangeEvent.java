/*
 * Models a playback-rate change. The factory reads the event time, the numeric currentTime and
 * playbackRate from the page payload. The position goes to TimedPlayerEvent and the rate is kept
 * here.
 */
package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.event.player.PlayerEventTypes;
import com.valsafen.android.api.player.Player;
import com.valsafen.android.internal.event.EventFactory;
import com.valsafen.android.internal.util.DateUtil;

import java.util.Date;

/**
 * The playback rate changed.
 */
public class RateChangeEvent extends TimedPlayerEvent<RateChangeEvent> {
    /**
     * Builds the event from the payload the WebView page sends, which carries the page player's state.
     */
    public static final EventFactory<RateChangeEvent, Player> FACTORY = (javaScript, type, json, player) ->
            new RateChangeEvent(DateUtil.getDate(json), json.optDouble("currentTime"), json.optDouble("playbackRate"));

    /**
     * Read from the payload's playbackRate with optDouble, so it is NaN when the key is absent or
     * not a number.
     */
    private final double playbackRate;

    /**
     * The type is fixed to RATECHANGE, and the dispatched type the factory receives is not used.
     */
    public RateChangeEvent(Date date, double currentTime, double playbackRate) {
        super(PlayerEventTypes.RATECHANGE, date, currentTime);
        this.playbackRate = playbackRate;
    }

    public double getPlaybackRate() {
        return playbackRate;
    }
}
