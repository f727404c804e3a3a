/*
 * Holds the one quality an audio quality change event refers to. parseQuality turns the event JSON
 * into a quality from the media track snapshot. Subclass factories pass that result, or a quality
 * they were given directly, to the constructor, which stores it for getQuality.
 */
package com.valsafen.android.internal.event.track.mediatrack.audio;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.mediatrack.audio.QualityChangedEvent;
import com.valsafen.android.api.player.track.mediatrack.quality.Quality;
import com.valsafen.android.internal.event.track.BaseTrackEvent;
import com.valsafen.android.internal.player.track.quality.BaseMediaTrackSnapshot;
import com.valsafen.android.internal.util.json.wrapper.JSONObjectWrapper;

import java.util.Date;

import org.json.JSONObject;

/**
 * <p><b>Package</b>: com.valsafen.android.internal.event.track.mediatrack.audio</p>
 * <p><b>Class</b>: QualityChangedBase<Q, E extends QualityChangedEvent></p>
 * <p>
 * <p>
 * Provides the basics for an audio (target)quality changed event
 */
public abstract class QualityChangedBase<Q extends Quality, E extends QualityChangedEvent> extends BaseTrackEvent<E> implements QualityChangedEvent<Q, E> {

    /**
     * May be null, because TargetQualityChangedBase passes null when its quality list is empty.
     */
    protected final Q quality;

    /**
     * For {"quality":{"id":3}} it returns snapshot.getQualityById(3); the id is read from the
     * nested quality object, not from the top level.
     */
    protected static <Q extends Quality> Q parseQuality(JSONObject json, BaseMediaTrackSnapshot<Q> snapshot) {
        JSONObjectWrapper event = new JSONObjectWrapper(json);
        JSONObjectWrapper innerEvent = new JSONObjectWrapper(event.getJSONObject("quality"));
        return snapshot.getQualityById(innerEvent.getInt("id"));
    }

    protected QualityChangedBase(EventType<E> type, Date timeStamp, Q quality) {
        super(type, timeStamp);
        this.quality = quality;
    }

    /**
     * Retrieves the quality
     *
     * @return The quality
     */
    @Override
    public Q getQuality() {
        return quality;
    }

}
