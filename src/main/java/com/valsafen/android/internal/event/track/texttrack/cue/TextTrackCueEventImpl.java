/*
 * Holds the cue shared by the enter, exit and update events and returns it from getCue, while
 * BaseEvent keeps the type and timestamp.
 */
package com.valsafen.android.internal.event.track.texttrack.cue;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.texttrack.texttrackcue.TextTrackCueEvent;
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue;
import com.valsafen.android.internal.event.BaseEvent;

import java.util.Date;

public abstract class TextTrackCueEventImpl<E extends TextTrackCueEvent<E>> extends BaseEvent<E> implements TextTrackCueEvent<E> {
    private final TextTrackCue cue;

    /**
     * Package-private, so only classes in this package can extend it; the cue is stored as given,
     * with no null check.
     */
    TextTrackCueEventImpl(EventType<E> type, Date timestamp, TextTrackCue cue) {
        super(type, timestamp);
        this.cue = cue;
    }

    @Override
    public TextTrackCue getCue() {
        return this.cue;
    }
}
