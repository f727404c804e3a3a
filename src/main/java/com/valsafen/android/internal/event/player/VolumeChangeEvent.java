package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.event.player.PlayerEventTypes;

import java.util.Date;

/**
 * The volume changed, or the player was muted or unmuted.
 */
public class VolumeChangeEvent extends TimedPlayerEvent<VolumeChangeEvent> {
    private final double volume;

    public VolumeChangeEvent(Date date, double currentTime, double volume) {
        super(PlayerEventTypes.VOLUMECHANGE, date, currentTime);
        this.volume = volume;
    }

    public double getVolume() {
        return volume;
    }
}
