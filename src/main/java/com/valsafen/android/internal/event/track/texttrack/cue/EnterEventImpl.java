/*
 * Builds enter events for a text track cue in two ways that both end in the private constructor.
 * FACTORY turns a bridge payload and an already resolved BaseTextTrackCue into an event, taking
 * its timestamp from the JSON through DateUtil. fromCue makes one locally with the ENTER type and
 * the current clock time.
 */
package com.valsafen.android.internal.event.track.texttrack.cue;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.texttrack.texttrackcue.EnterEvent;
import com.valsafen.android.api.event.track.texttrack.texttrackcue.TextTrackCueEventTypes;
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue;
import com.valsafen.android.internal.event.EventFactory;
import com.valsafen.android.internal.event.EventTypeImpl;
import com.valsafen.android.internal.player.texttrack.cue.BaseTextTrackCue;
import com.valsafen.android.internal.util.DateUtil;
import com.valsafen.android.internal.util.JavaScriptExecutor;

import java.util.Date;

import org.json.JSONObject;

public class EnterEventImpl extends TextTrackCueEventImpl<EnterEvent> implements EnterEvent {
    /**
     * The JavaScript executor argument is not read here; only the type, the JSON timestamp and the
     * cue object shape the event.
     */
    public static final EventFactory<EnterEvent, BaseTextTrackCue> FACTORY = new EventFactory<EnterEvent, BaseTextTrackCue>() {
        @Override
        public EnterEvent createEvent(JavaScriptExecutor jsExecutor, EventTypeImpl<EnterEvent, BaseTextTrackCue> type, JSONObject jsonObj, BaseTextTrackCue eventObj) {
            return new EnterEventImpl(type, DateUtil.getDate(jsonObj), eventObj);
        }
    };

    /**
     * Private, so FACTORY and fromCue are the only ways to get an instance.
     */
    private EnterEventImpl(EventType<EnterEvent> type, Date timestamp, TextTrackCue cue) {
        super(type, timestamp, cue);
    }

    /**
     * new Date() stamps the event with the moment of this call, not with a time from any payload.
     */
    public static EnterEventImpl fromCue(TextTrackCue cue) {
        return new EnterEventImpl(TextTrackCueEventTypes.ENTER, new Date(), cue);
    }
}
