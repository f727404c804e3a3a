package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.player.PlayerEvent;
import com.valsafen.android.internal.event.BaseEvent;

import java.util.Date;

/**
 * The player started loading the source.
 */
public class LoadStartEvent extends BaseEvent<LoadStartEvent> implements PlayerEvent<LoadStartEvent> {

    public LoadStartEvent(EventType<LoadStartEvent> type, Date date) {
        super(type, date);
    }
}
