/*
 * Signals that playback left a text track cue and carries just that cue, with the type and
 * timestamp kept by BaseTrackEvent. FACTORY builds the cue from the payload with
 * TextTrackCueFactory, using the emitting track's dispatcher and type, and does not keep the
 * track. create wraps an existing cue with the EXITCUE type and the current time.
 */
package com.valsafen.android.internal.event.texttrack;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.texttrack.ExitCueEvent;
import com.valsafen.android.api.event.track.texttrack.TextTrackEventTypes;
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
 * Implements the {@link ExitCueEvent} interface.
 */
public class TextTrackExitCueEvent extends BaseTrackEvent<ExitCueEvent> implements ExitCueEvent {

    /**
     * Public constant naming a processor function under valsafenEventProcessors for cue-exit
     * events.
     */
    public static final String JS_PROCESSOR_FUNC = "valsafenEventProcessors.texttrack_ExitCueEvent_processor";

    public static final EventFactory<ExitCueEvent, TextTrackImpl> FACTORY =
            new EventFactory<ExitCueEvent, TextTrackImpl>() {
                @Override
                public ExitCueEvent createEvent(JavaScriptExecutor javaScriptExecutor, EventTypeImpl<ExitCueEvent, TextTrackImpl> type, JSONObject jsonObject, TextTrackImpl eventEmitter) {
                    // The cue is assembled from the payload's id and its "cue" object, plus the
                    // emitting track's dispatcher and type.
                    BaseTextTrackCue cue = TextTrackCueFactory.create(eventEmitter.getPlayerEventDispatcher(), CueJsonHelper.getId(jsonObject), CueJsonHelper.getCueJson(jsonObject, "cue"), eventEmitter.getType());
                    // Only the cue and the payload timestamp reach the event, and the emitting
                    // track is not stored.
                    return new TextTrackExitCueEvent(type, DateUtil.parseDate(jsonObject), cue);
                }
            };

    /**
     * The factory-built cue on the FACTORY path, or the caller's cue on the create path; getCue
     * returns it.
     */
    private TextTrackCue cue;

    /**
     * Used without a payload: the type is always EXITCUE and the timestamp is taken at this call.
     */
    public static TextTrackExitCueEvent create(TextTrackCue cue) {
        return new TextTrackExitCueEvent(
                TextTrackEventTypes.EXITCUE,
                new Date(),
                cue);
    }

    @Override
    public TextTrackCue getCue() {
        return cue;
    }

    @Override
    public String toString() {
        // The text holds the label, the cue's string and then the superclass string.
        return "texttrack.ExitCueEvent{" +
                "cue=" + cue +
                super.toString() + "} ";
    }

    private TextTrackExitCueEvent(EventType<ExitCueEvent> type,
                                  Date timeStamp,
                                  TextTrackCue cue) {
        super(type, timeStamp);
        this.cue = cue;
    }
}
