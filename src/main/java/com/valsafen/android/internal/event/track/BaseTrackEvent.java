/*
 * Marks an event as a track event without adding state: the constructor hands the event type and
 * timestamp straight to BaseEvent, and subclasses get the TrackEvent interface through this
 * abstract class.
 */
package com.valsafen.android.internal.event.track;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.TrackEvent;
import com.valsafen.android.internal.event.BaseEvent;

import java.util.Date;

/**
 * <p><b>Package</b>: com.valsafen.android.internal.event.track</p>
 * <p><b>Class</b>: BaseTrackEvent<E></p>
 * <p>
 * Basic implementation of a track-type event
 */
public abstract class BaseTrackEvent<E extends Event> extends BaseEvent<E> implements TrackEvent<E> {

    protected BaseTrackEvent(EventType<E> type, Date timeStamp) {
        super(type, timeStamp);
    }


}
