package com.valsafen.android.api.event.track;

import com.valsafen.android.api.event.Event;

/**
 * An event raised by a track (text, audio or video).
 */
public interface TrackEvent<E extends Event> extends Event<E> {
}
