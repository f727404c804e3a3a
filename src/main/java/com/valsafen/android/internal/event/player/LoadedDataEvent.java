package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.player.PlayerEvent;
import com.valsafen.android.internal.event.BaseEvent;

import java.util.Date;

/**
 * The media at the current position has loaded.
 */
public class LoadedDataEvent extends BaseEvent<LoadedDataEvent> implements PlayerEvent<LoadedDataEvent> {
    private final String currentTime;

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
