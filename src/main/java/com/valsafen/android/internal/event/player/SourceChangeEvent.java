package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.player.PlayerEvent;
import com.valsafen.android.internal.event.BaseEvent;

import java.util.Date;

/**
 * The source changed (or was unset).
 */
public class SourceChangeEvent extends BaseEvent<SourceChangeEvent> implements PlayerEvent<SourceChangeEvent> {

    public SourceChangeEvent(EventType<SourceChangeEvent> type, Date date) {
        super(type, date);
    }
}
