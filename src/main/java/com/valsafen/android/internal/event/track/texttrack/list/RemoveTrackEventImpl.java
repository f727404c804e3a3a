/*
 * Builds the text track list event for a removed track. FACTORY does not create a track; it reads
 * the uid from a nested "track" object in the payload and resolves it with getByUid on the list
 * the event came from. fromTrack wraps a track object the caller supplies, using the REMOVETRACK
 * type and the current time. toString adds a type label to the base output.
 */
package com.valsafen.android.internal.event.track.texttrack.list;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.texttrack.list.RemoveTrackEvent;
import com.valsafen.android.api.event.track.texttrack.list.TextTrackListEventTypes;
import com.valsafen.android.api.player.track.texttrack.TextTrack;
import com.valsafen.android.internal.event.EventFactory;
import com.valsafen.android.internal.event.EventTypeImpl;
import com.valsafen.android.internal.event.track.tracklist.TrackListEventImpl;
import com.valsafen.android.internal.player.track.TrackListImpl;
import com.valsafen.android.internal.player.texttrack.TextTrackImpl;
import com.valsafen.android.internal.util.DateUtil;
import com.valsafen.android.internal.util.JavaScriptExecutor;
import com.valsafen.android.internal.util.json.wrapper.JSONObjectWrapper;

import java.util.Date;

import org.json.JSONObject;

public class RemoveTrackEventImpl extends TrackListEventImpl<RemoveTrackEvent, TextTrack> implements RemoveTrackEvent {
    /**
     * The executor is not used; the track is found among the tracks the list already holds.
     */
    public static final EventFactory<RemoveTrackEvent, TrackListImpl<TextTrackImpl>> FACTORY = new EventFactory<RemoveTrackEvent, TrackListImpl<TextTrackImpl>>() {
        @Override
        public RemoveTrackEvent createEvent(JavaScriptExecutor jsExecutor, EventTypeImpl<RemoveTrackEvent, TrackListImpl<TextTrackImpl>> type, JSONObject jsonObj, TrackListImpl<TextTrackImpl> eventObj) {
            // Wraps the payload so its values can be read through JSONObjectWrapper's typed
            // getters.
            final JSONObjectWrapper trackEventJson = new JSONObjectWrapper(jsonObj);
            // The uid sits inside a nested "track" object, not at the top level as in the change
            // event.
            JSONObject track = trackEventJson.getJsonObject("track");
            // Example: a payload of {"track":{"uid":3}} gives trackUid 3.
            final int trackUid = new JSONObjectWrapper(track).getInt("uid");
            // The event holds whatever getByUid returns for that uid, so with uid 3 it is the list
            // entry whose uid is 3; the track has to be resolvable in the list when the event is
            // built.
            return new RemoveTrackEventImpl(type, DateUtil.getDate(jsonObj), eventObj.getByUid(trackUid));
        }
    };

    private RemoveTrackEventImpl(EventType<RemoveTrackEvent> type, Date timestamp, TextTrack track) {
        super(type, timestamp, track);
    }

    /**
     * Uses the given track and new Date(), without any list lookup.
     */
    public static RemoveTrackEventImpl fromTrack(TextTrack track) {
        return new RemoveTrackEventImpl(TextTrackListEventTypes.REMOVETRACK, new Date(), track);
    }

    /**
     * Prefixes the base output with texttrack.list.RemoveTrackEvent so log lines show which list
     * event they come from.
     */
    @Override
    public String toString() {
        return "texttrack.list.RemoveTrackEvent{ " + super.toString() + " }";
    }
}
