/*
 * Models a volume or mute change. The factory reads the event time, the numeric currentTime and
 * volume from the page payload. The position goes to TimedPlayerEvent and the volume is kept here.
 */
package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.event.player.PlayerEventTypes;
import com.valsafen.android.api.player.Player;
import com.valsafen.android.internal.event.EventFactory;
import com.valsafen.android.internal.util.DateUtil;

import java.util.Date;

/**
 * The volume changed, or the player was muted or unmuted.
 */
public class VolumeChangeEvent extends TimedPlayerEvent<VolumeChangeEvent> {
    /**
     * Builds the event from the payload the WebView page sends, which carries the page player's state.
     */
    public static final EventFactory<VolumeChangeEvent, Player> FACTORY = (javaScript, type, json, player) ->
            new VolumeChangeEvent(DateUtil.getDate(json), json.optDouble("currentTime"), json.optDouble("volume"));

    /**
     * From the payload's volume through optDouble, so it is NaN when the key is absent or not a
     * number.
     */
    private final double volume;

    /**
     * The type is fixed to VOLUMECHANGE, and the dispatched type the factory receives is not used.
     */
    public VolumeChangeEvent(Date date, double currentTime, double volume) {
        super(PlayerEventTypes.VOLUMECHANGE, date, currentTime);
        this.volume = volume;
    }

    public double getVolume() {
        return volume;
    }
}
