/*
 * Builds events reporting a change to an audio track in a track list. FACTORY hands the whole JSON
 * to CueJsonHelper.getUid, looks that uid up in the track list and pairs the track with the
 * timestamp parsed from the JSON. fromTrack covers the case where the track object is already in
 * hand. JS_PROCESSOR_FUNC names a JavaScript function for this kind of event.
 */
package com.valsafen.android.internal.event.track.mediatrack.audio.list;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.mediatrack.audio.list.AudioTrackListEventTypes;
import com.valsafen.android.api.event.track.mediatrack.audio.list.TrackListChangeEvent;
import com.valsafen.android.api.player.track.mediatrack.MediaTrack;
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality;
import com.valsafen.android.internal.event.EventTypeImpl;
import com.valsafen.android.internal.event.EventFactory;
import com.valsafen.android.internal.event.track.tracklist.TrackListEventImpl;
import com.valsafen.android.internal.player.track.TrackListImpl;
import com.valsafen.android.internal.player.track.quality.BaseMediaTrackSnapshot;
import com.valsafen.android.internal.util.CueJsonHelper;
import com.valsafen.android.internal.util.DateUtil;
import com.valsafen.android.internal.util.JavaScriptExecutor;

import java.util.Date;

import org.json.JSONObject;

/**
 * <p><b>Package</b>: com.valsafen.android.internal.event.track.mediatrack.audio.list</p>
 * <p><b>Class</b>: AudioTrackListChangeEvent</p>
 * <p>
 * <p>
 * <i>Internal use</i>
 * <p>
 * Implementation of an audio track list change event
 */
public class AudioTrackListChangeEvent extends TrackListEventImpl<TrackListChangeEvent, MediaTrack<AudioQuality>> implements TrackListChangeEvent {

    public static final EventFactory<TrackListChangeEvent, TrackListImpl<BaseMediaTrackSnapshot<AudioQuality>>> FACTORY = new EventFactory<TrackListChangeEvent, TrackListImpl<BaseMediaTrackSnapshot<AudioQuality>>>() {
        @Override
        public TrackListChangeEvent createEvent(JavaScriptExecutor javaScriptExecutor, EventTypeImpl<TrackListChangeEvent, TrackListImpl<BaseMediaTrackSnapshot<AudioQuality>>> type, JSONObject jsonObject, TrackListImpl<BaseMediaTrackSnapshot<AudioQuality>> trackList) {
            // The uid comes from CueJsonHelper reading the top-level JSON, rather than from a
            // nested track object as in the remove event, and the track is whatever getByUid
            // returns for it.
            return new AudioTrackListChangeEvent(type, DateUtil.parseDate(jsonObject), trackList.getByUid(CueJsonHelper.getUid(jsonObject)));
        }
    };

    /**
     * Converts a track to a track list change event
     *
     * @param track The track
     * @return The track list change event
     */
    public static AudioTrackListChangeEvent fromTrack(MediaTrack<AudioQuality> track) {
        // Built without JSON, so it carries the current time and the public TRACKLISTCHANGE type.
        return new AudioTrackListChangeEvent(AudioTrackListEventTypes.TRACKLISTCHANGE, new Date(), track);
    }

    /**
     * Private, so instances come only from FACTORY or fromTrack, both of which pass a type, a
     * timestamp and the track through to TrackListEventImpl.
     */
    private AudioTrackListChangeEvent(EventType<TrackListChangeEvent> eventType, Date timeStamp, MediaTrack<AudioQuality> track) {
        super(eventType, timeStamp, track);
    }

    /**
     * Holds a function name under the valsafenEventProcessors script object as a plain string
     * constant; no check ties it to the script, so a rename there needs the same change here.
     */
    public static final String JS_PROCESSOR_FUNC = "valsafenEventProcessors.mediatrack_list_ChangeEvent_processor";




    @Override
    public String toString() {
        return "audio.list.TrackListChangeEvent{ " + super.toString() + " }";
    }
}
