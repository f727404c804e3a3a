/*
 * Signals that the active cues of a text track changed and carries only the track, with the type
 * and timestamp kept by BaseTrackEvent. FACTORY uses the emitting TextTrackImpl as the track and
 * reads only the timestamp from the payload. create wraps a given track with the CUECHANGE type
 * and the current time.
 */
package com.valsafen.android.internal.event.texttrack;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.texttrack.CueChangeEvent;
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
 * Implements the {@link CueChangeEvent} interface.
 */
public class TextTrackCueChangeEvent extends BaseTrackEvent<CueChangeEvent> implements CueChangeEvent {

    /**
     * Public constant naming a processor function under valsafenEventProcessors for text track cue
     * change events.
     */
    public static final String JS_PROCESSOR_FUNC = "valsafenEventProcessors.texttrack_CueChangeEvent_processor";

    public static final EventFactory<CueChangeEvent, TextTrackImpl> FACTORY =
            new EventFactory<CueChangeEvent, TextTrackImpl>() {
                @Override
                public CueChangeEvent createEvent(JavaScriptExecutor javaScriptExecutor, EventTypeImpl<CueChangeEvent, TextTrackImpl> type, JSONObject jsonObject, TextTrackImpl eventEmitter) {
                    // The emitter is stored as the track, and no cue data is read from the
                    // payload.
                    return new TextTrackCueChangeEvent(
                            type,
                            DateUtil.parseDate(jsonObject),
                            eventEmitter);
                }
            };

    /**
     * On the FACTORY path this is the emitting track; on the create path it is the caller's track.
     */
    private final TextTrack track;

    /**
     * Used without a payload: the type is always CUECHANGE and the timestamp is taken at this
     * call.
     */
    public static TextTrackCueChangeEvent create(TextTrack track) {
        return new TextTrackCueChangeEvent(
                TextTrackEventTypes.CUECHANGE,
                new Date(),
                track);
    }

    /**
     * This event exposes its track through getTextTrack, whereas the other text track events here
     * use getTrack.
     */
    @Override
    public TextTrack getTextTrack() {
        return track;
    }

    @Override
    public String toString() {
        // The text holds the label, the track's string and then the superclass string.
        return "texttrack.CueChangeEvent{" +
                "track=" + track +
                super.toString() + " }";
    }

    private TextTrackCueChangeEvent(EventType<CueChangeEvent> type,
                                    Date timeStamp,
                                    TextTrack track) {
        super(type, timeStamp);
        this.track = track;
    }
}
