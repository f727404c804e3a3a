/*
 * Signals that a cue was removed from a text track, and carries both that track and the cue on top
 * of the type and timestamp kept by BaseTrackEvent. FACTORY takes the emitting TextTrackImpl as
 * the track. It builds the removed cue from the payload through TextTrackCueFactory, so the event
 * holds a cue made from the payload rather than one looked up on the track. create pairs a given
 * track and cue with the REMOVECUE type and the current time.
 */
package com.valsafen.android.internal.event.texttrack;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.texttrack.RemoveCueEvent;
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
 * Implements the {@link RemoveCueEvent} interface.
 */
public class TextTrackRemoveCueEvent extends BaseTrackEvent<RemoveCueEvent> implements RemoveCueEvent {

    /**
     * Public constant naming a processor function under valsafenEventProcessors for cue-removal
     * events.
     */
    public static final String JS_PROCESSOR_FUNC = "valsafenEventProcessors.texttrack_RemoveCueEvent_processor";

    public static final EventFactory<RemoveCueEvent, TextTrackImpl> FACTORY =
            new EventFactory<RemoveCueEvent, TextTrackImpl>() {
                @Override
                public RemoveCueEvent createEvent(JavaScriptExecutor javaScriptExecutor, EventTypeImpl<RemoveCueEvent, TextTrackImpl> type, JSONObject jsonObject, TextTrackImpl eventEmitter) {
                    // As in the add-cue event, the cue is built from the payload's id and "cue"
                    // object, together with the emitting track's dispatcher and type. No lookup by
                    // id on the track takes place here.
                    BaseTextTrackCue cue = TextTrackCueFactory.create(eventEmitter.getPlayerEventDispatcher(), CueJsonHelper.getId(jsonObject), CueJsonHelper.getCueJson(jsonObject, "cue"), eventEmitter.getType());
                    // The emitter itself is stored as the track, so getTrack returns the object
                    // that raised the event.
                    return new TextTrackRemoveCueEvent(
                            type,
                            DateUtil.parseDate(jsonObject),
                            eventEmitter, cue);
                }
            };

    /**
     * On the FACTORY path this is the emitting track; on the create path it is the caller's track.
     */
    private final TextTrack track;
    /**
     * The cue built from the payload on the FACTORY path, or the caller's cue on the create path.
     */
    private TextTrackCue cue;

    /**
     * For callers that already hold both objects: the type is always REMOVECUE and the timestamp
     * is the time of this call.
     */
    public static TextTrackRemoveCueEvent create(TextTrack track, TextTrackCue cue) {
        return new TextTrackRemoveCueEvent(
                TextTrackEventTypes.REMOVECUE,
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
        return "texttrack.RemoveCueEvent{" +
                "track=" + track +
                super.toString() + " }";
    }

    /**
     * Private, so only FACTORY and create produce instances. The type and timestamp go to
     * BaseTrackEvent, and the track and cue are kept here.
     */
    private TextTrackRemoveCueEvent(EventType<RemoveCueEvent> type,
                                    Date timeStamp,
                                    TextTrack track,
                                    TextTrackCue cue) {
        super(type, timeStamp);
        this.track = track;
        this.cue = cue;
    }
}
