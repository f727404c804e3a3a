/*
 * Builds update events for a text track cue. FACTORY combines a payload's DateUtil timestamp with
 * the cue it is handed, and fromCue stamps a locally made event with UPDATE and the current time.
 * It also carries the dotted name of a JavaScript processor function as a public constant.
 */
package com.valsafen.android.internal.event.track.texttrack.cue;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.texttrack.texttrackcue.TextTrackCueEventTypes;
import com.valsafen.android.api.event.track.texttrack.texttrackcue.UpdateEvent;
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue;
import com.valsafen.android.internal.event.EventFactory;
import com.valsafen.android.internal.event.EventTypeImpl;
import com.valsafen.android.internal.player.texttrack.cue.BaseTextTrackCue;
import com.valsafen.android.internal.util.DateUtil;
import com.valsafen.android.internal.util.JavaScriptExecutor;

import java.util.Date;

import org.json.JSONObject;

public class UpdateEventImpl extends TextTrackCueEventImpl<UpdateEvent> implements UpdateEvent {
    /**
     * Names the texttrackcue_UpdateEvent_processor function on the valsafenEventProcessors object;
     * nothing in this class reads it.
     */
    public static final String JS_PROCESSOR_FUNC = "valsafenEventProcessors.texttrackcue_UpdateEvent_processor";
    /**
     * Only the JSON's timestamp is taken from the payload; the cue comes in ready-made as
     * eventObj, and the executor is left unused.
     */
    public static final EventFactory<UpdateEvent, BaseTextTrackCue> FACTORY = new EventFactory<UpdateEvent, BaseTextTrackCue>() {
        @Override
        public UpdateEvent createEvent(JavaScriptExecutor jsExecutor, EventTypeImpl<UpdateEvent, BaseTextTrackCue> type, JSONObject jsonObj, BaseTextTrackCue eventObj) {
            return new UpdateEventImpl(type, DateUtil.getDate(jsonObj), eventObj);
        }
    };

    /**
     * Private; instances come only from FACTORY or fromCue.
     */
    private UpdateEventImpl(EventType<UpdateEvent> type, Date timestamp, TextTrackCue cue) {
        super(type, timestamp, cue);
    }

    /**
     * Uses new Date(), so the event's time is when this method runs.
     */
    public static UpdateEventImpl fromCue(TextTrackCue cue) {
        return new UpdateEventImpl(TextTrackCueEventTypes.UPDATE, new Date(), cue);
    }
}
