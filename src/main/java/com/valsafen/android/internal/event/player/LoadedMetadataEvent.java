package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.event.EventType;

import java.util.Date;

/**
 * The source's metadata (duration, tracks) has loaded.
 */
public class LoadedMetadataEvent extends TimedPlayerEvent<LoadedMetadataEvent> {

    public LoadedMetadataEvent(EventType<LoadedMetadataEvent> type, Date date, double currentTime) {
        super(type, date, currentTime);
    }
}
