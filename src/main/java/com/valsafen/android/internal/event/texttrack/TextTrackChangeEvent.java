/*
 * Signals a change on a text track and carries only the track, with the type and timestamp kept by
 * BaseTrackEvent. FACTORY uses the emitting TextTrackImpl as the track and reads just the
 * timestamp from the payload. create wraps a given track with the CHANGE type and the current
 * time.
 */
package com.valsafen.android.internal.event.texttrack;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.texttrack.ChangeEvent;
import com.valsafen.android.api.event.track.texttrack.TextTrackEventTypes;
import com.valsafen.android.api.player.track.texttrack.TextTrack;
import com.valsafen.android.internal.event.EventTypeImpl;
import com.valsafen.android.internal.event.EventFactory;
import com.valsafen.android.internal.event.track.BaseTrackEvent;
import com.valsafen.android.internal.player.texttrack.TextTrackImpl;
import com.valsafen.android.internal.util.DateUtil;
import com.valsafen.android.internal.util.JavaScriptExecutor;

import java.util.Date;

import org.json.JSONObject;

/**
 * Implements the {@link ChangeEvent} interface.
 */
public class TextTrackChangeEvent extends BaseTrackEvent<ChangeEvent> implements ChangeEvent {

    /**
     * Public constant naming a processor function under valsafenEventProcessors for text track
     * change events.
     */
    public static final String JS_PROCESSOR_FUNC = "valsafenEventProcessors.texttrack_ChangeEvent_processor";

    public static final EventFactory<ChangeEvent, TextTrackImpl> FACTORY =
            new EventFactory<ChangeEvent, TextTrackImpl>() {
                @Override
                public ChangeEvent createEvent(JavaScriptExecutor javaScriptExecutor, EventTypeImpl<ChangeEvent, TextTrackImpl> type, JSONObject jsonObject, TextTrackImpl eventEmitter) {
                    // Besides the timestamp, nothing is read from the payload. The emitter itself
                    // becomes the event's track.
                    return new TextTrackChangeEvent(
                            type,
                            DateUtil.parseDate(jsonObject),
                            eventEmitter);
                }
            };

    /**
     * The emitting track on the FACTORY path, or the caller's track on the create path; getTrack
     * returns it.
     */
    private final TextTrack track;

    /**
     * The return type is the ChangeEvent interface rather than this class. The type is always
     * CHANGE and the timestamp is the time of this call.
     */
    public static ChangeEvent create(TextTrack track) {
        return new TextTrackChangeEvent(
                TextTrackEventTypes.CHANGE,
                new Date(),
                track);
    }

    @Override
    public TextTrack getTrack() {
        return track;
    }

    @Override
    public String toString() {
        // The text holds the label, the track's string and then the superclass string.
        return "texttrack.ChangeEvent{" +
                "track=" + track +
                super.toString() + " }";
    }

    private TextTrackChangeEvent(EventType<ChangeEvent> type,
                                 Date timeStamp,
                                 TextTrack track) {
        super(type, timeStamp);
        this.track = track;
    }
}
