package com.valsafen.android.internal.event.track.mediatrack.audio;

import android.text.TextUtils;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.mediatrack.AbstractTargetQualityChangedEvent;
import com.valsafen.android.api.event.track.mediatrack.audio.AudioTrackEventTypes;
import com.valsafen.android.api.event.track.mediatrack.audio.TargetQualityChangedEvent;
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality;
import com.valsafen.android.internal.event.EventTypeImpl;
import com.valsafen.android.internal.event.EventFactory;
import com.valsafen.android.internal.event.track.mediatrack.TargetQualityChangedBase;
import com.valsafen.android.internal.player.track.quality.BaseMediaTrackSnapshot;
import com.valsafen.android.internal.util.DateUtil;
import com.valsafen.android.internal.util.JavaScriptExecutor;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * <p><b>Package</b>: com.valsafen.android.internal.event.track.mediatrack.audio</p>
 * <p><b>Class</b>: AudioTargetQualityChangedEvent</p>
 * <p>
 * <p>
 * <i>Internal use</i>
 * <p>
 * Implementation of an audio target quality changed event
 */
public class AudioTargetQualityChangedEvent extends TargetQualityChangedBase<AudioQuality>
    implements TargetQualityChangedEvent {
    public static final EventFactory<AbstractTargetQualityChangedEvent<AudioQuality>, BaseMediaTrackSnapshot<AudioQuality>> FACTORY = new EventFactory<AbstractTargetQualityChangedEvent<AudioQuality>, BaseMediaTrackSnapshot<AudioQuality>>() {
        @Override
        public TargetQualityChangedEvent createEvent(JavaScriptExecutor javaScriptExecutor, EventTypeImpl<AbstractTargetQualityChangedEvent<AudioQuality>, BaseMediaTrackSnapshot<AudioQuality>> type, JSONObject jsonObject, BaseMediaTrackSnapshot<AudioQuality> mediaTrack) {
            // The time comes from the JSON, and entries with a bad id are already dropped by
            // parseQualities.
            return new AudioTargetQualityChangedEvent(type, DateUtil.parseDate(jsonObject), parseQualities(jsonObject, mediaTrack));
        }
    };

    /**
     * Converts a list of qualities to a target quality changed event
     *
     * @param qualities The list of qualities
     * @return The target quality changed event
     */
    public static AudioTargetQualityChangedEvent fromQualities(List<AudioQuality> qualities) {
        // The list must not be null; its first entry becomes getQuality(), an empty list leaves
        // that null, and the list itself is stored as given.
        return new AudioTargetQualityChangedEvent(AudioTrackEventTypes.TARGETQUALITYCHANGEDEVENT, new Date(), qualities);
    }

    private AudioTargetQualityChangedEvent(EventType<AbstractTargetQualityChangedEvent<AudioQuality>> type, Date timeStamp, List<AudioQuality> qualities) {
        super(type, timeStamp, qualities);
    }




    @Override
    public String toString() {
        // Each quality is printed with its own toString(); an empty list prints nothing after
        // "qualities=".
        return "audio.TargetQualityChangedEvent{" +
                "qualities=" + TextUtils.join(",", qualities) + super.toString() +
                " }";
    }
}
