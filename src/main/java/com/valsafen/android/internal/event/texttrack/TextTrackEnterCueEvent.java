/*
 * Signals that playback entered a text track cue and carries just that cue, with the type and
 * timestamp kept by BaseTrackEvent. FACTORY builds the cue from the payload with
 * TextTrackCueFactory, using the emitting track's dispatcher and type. Unlike the add and remove
 * cue events, the emitting track itself is not stored. create wraps an existing cue with the
 * ENTERCUE type and the current time.
 */
package com.valsafen.android.internal.event.texttrack;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.texttrack.EnterCueEvent;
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
 * Implements the {@link EnterCueEvent} interface.
 */
public class TextTrackEnterCueEvent extends BaseTrackEvent<EnterCueEvent> implements EnterCueEvent {

    /**
     * Public constant naming a processor function under valsafenEventProcessors for cue-enter
     * events.
     */
    public static final String JS_PROCESSOR_FUNC = "valsafenEventProcessors.texttrack_EnterCueEvent_processor";

    public static final EventFactory<EnterCueEvent, TextTrackImpl> FACTORY =
            new EventFactory<EnterCueEvent, TextTrackImpl>() {
                @Override
                public EnterCueEvent createEvent(JavaScriptExecutor javaScriptExecutor, EventTypeImpl<EnterCueEvent, TextTrackImpl> type, JSONObject jsonObject, TextTrackImpl eventEmitter) {
                    // The cue comes from the id given by CueJsonHelper.getId and the "cue" object
                    // from the payload. It also gets the emitting track's dispatcher and type, so
                    // the track still shapes the cue even though it is not kept.
                    BaseTextTrackCue cue = TextTrackCueFactory.create(eventEmitter.getPlayerEventDispatcher(), CueJsonHelper.getId(jsonObject), CueJsonHelper.getCueJson(jsonObject, "cue"), eventEmitter.getType());
                    // Only the cue and the payload timestamp reach the event, and the emitter is
                    // dropped after building the cue.
                    return new TextTrackEnterCueEvent(type, DateUtil.parseDate(jsonObject), cue);
                }
            };

    /**
     * The factory-built cue on the FACTORY path, or the caller's cue on the create path; getCue
     * returns it.
     */
    private TextTrackCue cue;

    /**
     * Used without a payload: the type is always ENTERCUE and the timestamp is the time of this
     * call.
     */
    public static TextTrackEnterCueEvent create(TextTrackCue cue) {
        return new TextTrackEnterCueEvent(
                TextTrackEventTypes.ENTERCUE,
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
        return "texttrack.EnterCueEvent{" +
                "cue=" + cue +
                super.toString() + " }";
    }

    private TextTrackEnterCueEvent(EventType<EnterCueEvent> type,
                                   Date timeStamp,
                                   TextTrackCue cue) {
        super(type, timeStamp);
        this.cue = cue;
    }
}
