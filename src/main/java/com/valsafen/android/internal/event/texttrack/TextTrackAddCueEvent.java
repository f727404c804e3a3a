/*
 * Signals that a cue was added to a text track, and carries both that track and the cue on top of
 * the type and timestamp kept by BaseTrackEvent. FACTORY uses the emitting TextTrackImpl as the
 * track. It builds the cue from the payload through TextTrackCueFactory, giving it the track's
 * dispatcher and type. create pairs a caller-supplied track and cue with the ADDCUE type and the
 * current time.
 */
package com.valsafen.android.internal.event.texttrack;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.texttrack.AddCueEvent;
import com.valsafen.android.api.event.track.texttrack.TextTrackEventTypes;
import com.valsafen.android.api.player.track.texttrack.TextTrack;
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue;
import com.valsafen.android.internal.event.EventTypeImpl;
import com.valsafen.android.internal.event.EventFactory;
import com.valsafen.android.internal.event.track.BaseTrackEvent;
import com.valsafen.android.internal.player.texttrack.TextTrackImpl;
import com.valsafen.android.internal.player.texttrack.cue.BaseTextTrackCue;
import com.valsafen.android.internal.player.texttrack.cue.TextTrackCueFactory;
import com.valsafen.android.internal.util.CueJsonHelper;
import com.valsafen.android.internal.util.DateUtil;
import com.valsafen.android.internal.util.JavaScriptExecutor;

import java.util.Date;

import org.json.JSONObject;

/**
 * Implements the {@link AddCueEvent} interface.
 */
public class TextTrackAddCueEvent extends BaseTrackEvent<AddCueEvent> implements AddCueEvent {

    public static final EventFactory<AddCueEvent, TextTrackImpl> FACTORY =
            new EventFactory<AddCueEvent, TextTrackImpl>() {
                @Override
                public AddCueEvent createEvent(JavaScriptExecutor javaScriptExecutor, EventTypeImpl<AddCueEvent, TextTrackImpl> type, JSONObject jsonObject, TextTrackImpl eventEmitter) {
                    // The cue is built from three payload-driven parts plus the track's own state.
                    // These are the id from CueJsonHelper.getId, the "cue" object from
                    // CueJsonHelper.getCueJson, and the emitting track's dispatcher and type.
                    BaseTextTrackCue cue = TextTrackCueFactory.create(eventEmitter.getPlayerEventDispatcher(), CueJsonHelper.getId(jsonObject), CueJsonHelper.getCueJson(jsonObject, "cue"), eventEmitter.getType());
                    // The emitting TextTrackImpl itself is stored as the event's track, so
                    // getTrack returns the very object that raised the event.
                    return new TextTrackAddCueEvent(
                            type,
                            DateUtil.parseDate(jsonObject),
                            eventEmitter, cue);
                }
            };

    /**
     * On the FACTORY path this is the emitter; on the create path it is whatever the caller
     * passed.
     */
    private final TextTrack track;
    /**
     * Cue built by TextTrackCueFactory on the FACTORY path, or the caller's cue on the create
     * path; getCue returns it.
     */
    private TextTrackCue cue;

    /**
     * For callers that already hold both objects: the type is always ADDCUE and the timestamp is
     * the time of this call.
     */
    public static TextTrackAddCueEvent create(TextTrack track, TextTrackCue cue) {
        return new TextTrackAddCueEvent(
                TextTrackEventTypes.ADDCUE,
                new Date(),
                track,
                cue);
    }

    @Override
    public TextTrackCue getCue() {
        return cue;
    }

    @Override
    public TextTrack getTrack() {
        return track;
    }

    @Override
    public String toString() {
        // The text holds the label, the track's string and then the superclass string, closed by "
        // }".
        return "texttrack.AddCueEvent{" +
                "track=" + track +
                super.toString() + " }";
    }

    /**
     * Private, so only FACTORY and create produce instances. The type and timestamp go to
     * BaseTrackEvent, and the track and cue are kept here.
     */
    private TextTrackAddCueEvent(EventType<AddCueEvent> type,
                                 Date timeStamp,
                                 TextTrack track,
                                 TextTrackCue cue) {
        super(type, timeStamp);
        this.track = track;
        this.cue = cue;
    }
}
