package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.event.player.PlayerEventTypes;

import java.util.Date;

/**
 * The playback rate changed.
 */
public class RateChangeEvent extends TimedPlayerEvent<RateChangeEvent> {
    private final double playbackRate;

    public RateChangeEvent(Date date, double currentTime, double playbackRate) {
        super(PlayerEventTypes.RATECHANGE, date, currentTime);
        this.playbackRate = playbackRate;
    }

    public double getPlaybackRate() {
        return playbackRate;
    }
}
