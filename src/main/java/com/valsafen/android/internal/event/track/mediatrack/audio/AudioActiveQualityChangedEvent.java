package com.valsafen.android.internal.event.track.mediatrack.audio;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.mediatrack.audio.ActiveQualityChangedEvent;
import com.valsafen.android.api.event.track.mediatrack.audio.AudioTrackEventTypes;
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality;
import com.valsafen.android.internal.event.EventTypeImpl;
import com.valsafen.android.internal.event.EventFactory;
import com.valsafen.android.internal.player.track.quality.BaseMediaTrackSnapshot;
import com.valsafen.android.internal.util.DateUtil;
import com.valsafen.android.internal.util.JavaScriptExecutor;

import java.util.Date;

import org.json.JSONObject;

/**
 * <p><b>Package</b>: com.valsafen.android.internal.event.track.mediatrack.audio </p>
 * <p><b>Class</b>: AudioActiveQualityChangedEvent </p>
 * <p>
 * <p>
 * <i>Internal use</i>
 * <p>
 * This is an implementation of an audio quality changed event
 */
public class AudioActiveQualityChangedEvent extends QualityChangedBase<AudioQuality, ActiveQualityChangedEvent>
    implements ActiveQualityChangedEvent {
    public static final EventFactory<ActiveQualityChangedEvent, BaseMediaTrackSnapshot<AudioQuality>> FACTORY = new EventFactory<ActiveQualityChangedEvent, BaseMediaTrackSnapshot<AudioQuality>>() {
        @Override
        public AudioActiveQualityChangedEvent createEvent(JavaScriptExecutor javaScriptExecutor, EventTypeImpl<ActiveQualityChangedEvent, BaseMediaTrackSnapshot<AudioQuality>> type, JSONObject jsonObject, BaseMediaTrackSnapshot<AudioQuality> mediaTrack) {
            // The quality is resolved against this media track's snapshot, so the id has to be one
            // the snapshot knows; the timestamp is parsed from the JSON.
            return new AudioActiveQualityChangedEvent(type, DateUtil.parseDate(jsonObject), parseQuality(jsonObject, mediaTrack));
        }
    };

    /**
     * Converts a quality to a quality changed event
     *
     * @param quality The quality
     * @return The quality changed event
     */
    public static AudioActiveQualityChangedEvent fromQuality(AudioQuality quality) {

        // Built without JSON, so the timestamp is the current time and the type is the public
        // ACTIVEQUALITYCHANGEDEVENT constant.
        return new AudioActiveQualityChangedEvent(AudioTrackEventTypes.ACTIVEQUALITYCHANGEDEVENT, new Date(), quality);
    }

    private AudioActiveQualityChangedEvent(EventType<ActiveQualityChangedEvent> type, Date timeStamp, AudioQuality quality) {
        super(type, timeStamp, quality);
    }



    @Override
    public String toString() {
        // The quality may print as null, and the superclass text follows it directly with no
        // separator.
        return "audio.ActiveQualityChangedEvent{" +
                "quality=" + getQuality() + super.toString() +
                " }";
    }
}
