/*
 * Builds the text track list event for an added track. FACTORY creates a new TextTrackImpl from
 * the payload through TextTrackFactory and wraps it with a timestamp that DateUtil reads from the
 * same JSON. fromTrack wraps a track the caller already has, using the ADDTRACK type and the
 * current time. toString labels the output from the track-list base.
 */
package com.valsafen.android.internal.event.track.texttrack.list;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.texttrack.list.AddTrackEvent;
import com.valsafen.android.api.event.track.texttrack.list.TextTrackListEventTypes;
import com.valsafen.android.api.player.track.texttrack.TextTrack;
import com.valsafen.android.internal.event.EventFactory;
import com.valsafen.android.internal.event.EventTypeImpl;
import com.valsafen.android.internal.event.track.tracklist.TrackListEventImpl;
import com.valsafen.android.internal.player.track.TrackListImpl;
import com.valsafen.android.internal.player.texttrack.TextTrackFactory;
import com.valsafen.android.internal.player.texttrack.TextTrackImpl;
import com.valsafen.android.internal.util.DateUtil;
import com.valsafen.android.internal.util.JavaScriptExecutor;
import com.valsafen.android.internal.util.json.wrapper.JSONObjectWrapper;

import java.util.Date;

import org.json.JSONObject;

public class AddTrackEventImpl extends TrackListEventImpl<AddTrackEvent, TextTrack> implements AddTrackEvent {
    /**
     * Unlike the remove and change factories, this one does not look the track up in the list; it
     * builds a fresh track object from the payload.
     */
    public static final EventFactory<AddTrackEvent, TrackListImpl<TextTrackImpl>> FACTORY = new EventFactory<AddTrackEvent, TrackListImpl<TextTrackImpl>>() {
        @Override
        public AddTrackEvent createEvent(JavaScriptExecutor jsExecutor, EventTypeImpl<AddTrackEvent, TrackListImpl<TextTrackImpl>> type, JSONObject jsonObj, TrackListImpl<TextTrackImpl> eventObj) {
            // The whole event JSON is wrapped and used as the track description, whereas the
            // remove event reads a nested "track" object.
            JSONObjectWrapper jsonTrack = new JSONObjectWrapper(jsonObj);
            // Passes the executor, the list's player event dispatcher and the list itself to
            // TextTrackFactory, so the new track is built against this list.
            TextTrackImpl track = TextTrackFactory.createTextTrack(jsExecutor, eventObj.getPlayerEventDispatcher(), eventObj, jsonTrack);
            // The timestamp comes from the original JSONObject, not from the wrapper.
            return new AddTrackEventImpl(type, DateUtil.getDate(jsonObj), track);
        }
    };

    private AddTrackEventImpl(EventType<AddTrackEvent> type, Date timestamp, TextTrack track) {
        super(type, timestamp, track);
    }

    /**
     * Skips TextTrackFactory and wraps the given track with the current time.
     */
    public static AddTrackEventImpl fromTrack(TextTrack track) {
        return new AddTrackEventImpl(TextTrackListEventTypes.ADDTRACK, new Date(), track);
    }

    /**
     * Output looks like texttrack.list.AddTrackEvent{ TrackListEvent{...} }, with the base class
     * supplying the inner part.
     */
    @Override
    public String toString() {
        return "texttrack.list.AddTrackEvent{ " + super.toString() + " }";
    }
}
