/*
 * Builds events announcing that an audio track was removed from a track list. FACTORY reads the
 * track uid nested in the JSON, resolves it against the given track list and pairs the result with
 * the timestamp parsed from the same JSON. fromTrack wraps a track already at hand with the
 * current time, and both routes go through the private constructor into TrackListEventImpl.
 */
package com.valsafen.android.internal.event.track.mediatrack.audio.list;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.mediatrack.audio.list.AudioTrackListEventTypes;
import com.valsafen.android.api.event.track.mediatrack.audio.list.RemoveTrackEvent;
import com.valsafen.android.api.player.track.mediatrack.MediaTrack;
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality;
import com.valsafen.android.internal.event.EventTypeImpl;
import com.valsafen.android.internal.event.EventFactory;
import com.valsafen.android.internal.event.track.tracklist.TrackListEventImpl;
import com.valsafen.android.internal.player.track.TrackListImpl;
import com.valsafen.android.internal.player.track.quality.BaseMediaTrackSnapshot;
import com.valsafen.android.internal.util.DateUtil;
import com.valsafen.android.internal.util.JavaScriptExecutor;
import com.valsafen.android.internal.util.json.wrapper.JSONObjectWrapper;

import java.util.Date;

import org.json.JSONObject;

/**
 * <p><b>Package</b>: com.valsafen.android.internal.event.track.mediatrack.audio.list</p>
 * <p><b>Class</b>: AudioRemoveTrackEvent</p>
 * <p>
 * <p>
 * <i>Internal use</i>
 * <p>
 * Implementation of an event for removing an audio track from a list
 */
public class AudioRemoveTrackEvent extends TrackListEventImpl<RemoveTrackEvent, MediaTrack<AudioQuality>> implements RemoveTrackEvent {

    public static final EventFactory<RemoveTrackEvent, TrackListImpl<BaseMediaTrackSnapshot<AudioQuality>>> FACTORY = new EventFactory<RemoveTrackEvent, TrackListImpl<BaseMediaTrackSnapshot<AudioQuality>>>() {
        @Override
        public RemoveTrackEvent createEvent(JavaScriptExecutor javaScriptExecutor, EventTypeImpl<RemoveTrackEvent, TrackListImpl<BaseMediaTrackSnapshot<AudioQuality>>> type, JSONObject jsonObject, TrackListImpl<BaseMediaTrackSnapshot<AudioQuality>> trackList) {

            JSONObjectWrapper event = new JSONObjectWrapper(jsonObject);
            // The uid sits under a nested track object, e.g. {"track":{"uid":7}}, unlike the
            // change event, which passes the whole JSON to CueJsonHelper.getUid.
            JSONObjectWrapper track = new JSONObjectWrapper(event.getJSONObject("track"));

            int uid = track.getInt("uid");

            // The event carries whatever trackList.getByUid returns for that uid, so the track has
            // to still be resolvable in the list when the event is built.
            return new AudioRemoveTrackEvent(type, DateUtil.parseDate(jsonObject), trackList.getByUid(uid));
        }
    };

    /**
     * Converts a track to a remove track event
     *
     * @param track The track
     * @return The remove track event
     */
    public static AudioRemoveTrackEvent fromTrack(MediaTrack<AudioQuality> track) {
        return new AudioRemoveTrackEvent(AudioTrackListEventTypes.REMOVETRACK, new Date(), track);
    }

    private AudioRemoveTrackEvent(EventType<RemoveTrackEvent> eventType, Date timeStamp, MediaTrack<AudioQuality> track) {
        super(eventType, timeStamp, track);
    }

    /**
     * Wraps the parent's text in an audio.list.RemoveTrackEvent prefix so log output shows which
     * list event it was.
     */
    @Override
    public String toString() {
        return "audio.list.RemoveTrackEvent{ " + super.toString() + " }";
    }
}
