/*
 * Builds events announcing that an audio track was added to a track list. FACTORY is the path from
 * JSON: it obtains the track snapshot from AudioMediaTrackFactory, passing the script executor,
 * the list's player event dispatcher, the list itself and the wrapped event. It then pairs that
 * track with the timestamp parsed from the JSON. fromTrack builds the same event from an existing
 * track with the current time, and because the constructor is private these are the only two ways
 * to get an instance.
 */
package com.valsafen.android.internal.event.track.mediatrack.audio.list;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.mediatrack.audio.list.AddTrackEvent;
import com.valsafen.android.api.event.track.mediatrack.audio.list.AudioTrackListEventTypes;
import com.valsafen.android.api.player.track.mediatrack.MediaTrack;
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality;
import com.valsafen.android.internal.event.EventTypeImpl;
import com.valsafen.android.internal.event.EventFactory;
import com.valsafen.android.internal.event.track.tracklist.TrackListEventImpl;
import com.valsafen.android.internal.player.track.TrackListImpl;
import com.valsafen.android.internal.player.track.quality.AudioMediaTrackFactory;
import com.valsafen.android.internal.player.track.quality.AudioMediaTrackSnapshot;
import com.valsafen.android.internal.player.track.quality.BaseMediaTrackSnapshot;
import com.valsafen.android.internal.util.DateUtil;
import com.valsafen.android.internal.util.JavaScriptExecutor;
import com.valsafen.android.internal.util.json.wrapper.JSONObjectWrapper;

import java.util.Date;

import org.json.JSONObject;

/**
 * <p><b>Package</b>: com.valsafen.android.internal.event.track.mediatrack.audio.list</p>
 * <p><b>Class</b>: AudioAddTrackEvent </p>
 * <p>
 * <p>
 * <i>Internal use</i>
 * <p>
 * Implementation of an event for adding an audio track to a list
 */
public class AudioAddTrackEvent extends TrackListEventImpl<AddTrackEvent, MediaTrack<AudioQuality>> implements AddTrackEvent {

    public static final EventFactory<AddTrackEvent, TrackListImpl<BaseMediaTrackSnapshot<AudioQuality>>> FACTORY = new EventFactory<AddTrackEvent, TrackListImpl<BaseMediaTrackSnapshot<AudioQuality>>>() {
        @Override
        public AddTrackEvent createEvent(JavaScriptExecutor javaScriptExecutor, EventTypeImpl<AddTrackEvent, TrackListImpl<BaseMediaTrackSnapshot<AudioQuality>>> type, JSONObject jsonObject, TrackListImpl<BaseMediaTrackSnapshot<AudioQuality>> baseMediaTrackSnapshotTrackList) {
            JSONObjectWrapper event = new JSONObjectWrapper(jsonObject);
            // Unlike the remove and change events, which look up an existing track by uid, this
            // passes the whole wrapped event to AudioMediaTrackFactory.getOrCreate, so the track
            // comes from that factory rather than from the list's getByUid.
            AudioMediaTrackSnapshot track = AudioMediaTrackFactory.getOrCreate(javaScriptExecutor, baseMediaTrackSnapshotTrackList.getPlayerEventDispatcher(), baseMediaTrackSnapshotTrackList, event);
            // The event time is parsed from the same JSON.
            return new AudioAddTrackEvent(type, DateUtil.parseDate(jsonObject), track);
        }
    };

    /**
     * Creates an add track event from a track
     *
     * @param track The track
     * @return The add track event
     */
    public static AudioAddTrackEvent fromTrack(MediaTrack<AudioQuality> track) {
        // Uses the public ADDTRACK type and new Date(), so the timestamp is the moment this call
        // runs, not a value read from JSON.
        return new AudioAddTrackEvent(AudioTrackListEventTypes.ADDTRACK, new Date(), track);
    }

    private AudioAddTrackEvent(EventType<AddTrackEvent> type, Date timeStamp, MediaTrack<AudioQuality> track) {
        super(type, timeStamp, track);
    }


    @Override
    public String toString() {
        return "audio.list.AddTrackEvent{ " + super.toString() + " }";
    }
}
