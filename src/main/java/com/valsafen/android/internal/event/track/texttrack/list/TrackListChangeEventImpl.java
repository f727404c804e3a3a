/*
 * Builds the change event of a text track list. FACTORY reads a uid from the payload with
 * CueJsonHelper, looks the track up in the list, and stamps the event with the JSON's DateUtil
 * time. fromTrack wraps a known track with the TRACKLISTCHANGE type and the current time. A public
 * constant gives the name of a JavaScript processor function.
 */
package com.valsafen.android.internal.event.track.texttrack.list;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.texttrack.list.TextTrackListEventTypes;
import com.valsafen.android.api.event.track.texttrack.list.TrackListChangeEvent;
import com.valsafen.android.api.player.track.texttrack.TextTrack;
import com.valsafen.android.internal.event.EventFactory;
import com.valsafen.android.internal.event.EventTypeImpl;
import com.valsafen.android.internal.event.track.tracklist.TrackListEventImpl;
import com.valsafen.android.internal.player.track.TrackListImpl;
import com.valsafen.android.internal.player.texttrack.TextTrackImpl;
import com.valsafen.android.internal.util.CueJsonHelper;
import com.valsafen.android.internal.util.DateUtil;
import com.valsafen.android.internal.util.JavaScriptExecutor;

import java.util.Date;

import org.json.JSONObject;

public class TrackListChangeEventImpl extends TrackListEventImpl<TrackListChangeEvent, TextTrack> implements TrackListChangeEvent {
    /**
     * Dotted name of the texttrack_list_ChangeEvent_processor function on the
     * valsafenEventProcessors object; this class does not read it.
     */
    public static final String JS_PROCESSOR_FUNC = "valsafenEventProcessors.texttrack_list_ChangeEvent_processor";
    /**
     * The executor is left unused; the event depends only on the JSON and on the list's current
     * contents.
     */
    public static final EventFactory<TrackListChangeEvent, TrackListImpl<TextTrackImpl>> FACTORY = new EventFactory<TrackListChangeEvent, TrackListImpl<TextTrackImpl>>() {
        @Override
        public TrackListChangeEvent createEvent(JavaScriptExecutor jsExecutor, EventTypeImpl<TrackListChangeEvent, TrackListImpl<TextTrackImpl>> type, JSONObject jsonObj, TrackListImpl<TextTrackImpl> eventObj) {
            // CueJsonHelper reads the uid from the payload itself rather than from a nested
            // "track" object as the remove event does.
            int uid = CueJsonHelper.getUid(jsonObj);
            // The track comes from the list's own entries, so a change event refers to the same
            // TextTrackImpl the list holds for that uid.
            TextTrackImpl track = eventObj.getByUid(uid);
            // The timestamp is taken from the same JSON object the uid came from.
            return new TrackListChangeEventImpl(type, DateUtil.getDate(jsonObj), track);
        }
    };

    private TrackListChangeEventImpl(EventType<TrackListChangeEvent> type, Date timestamp, TextTrack track) {
        super(type, timestamp, track);
    }

    /**
     * Wraps the caller's track with new Date(), so no uid lookup takes place.
     */
    public static TrackListChangeEventImpl fromTrack(TextTrack track) {
        return new TrackListChangeEventImpl(TextTrackListEventTypes.TRACKLISTCHANGE, new Date(), track);
    }

    /**
     * Output reads texttrack.list.TrackListChangeEvent{ ... } around the base string.
     */
    @Override
    public String toString() {
        return "texttrack.list.TrackListChangeEvent{ " + super.toString() + " }";
    }
}
