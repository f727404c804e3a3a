package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.player.PlayerEvent;
import com.valsafen.android.internal.event.BaseEvent;

import java.util.Date;

/**
 * The source's duration changed.
 */
public class DurationChangeEvent extends BaseEvent<DurationChangeEvent> implements PlayerEvent<DurationChangeEvent> {
    private final double duration;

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
