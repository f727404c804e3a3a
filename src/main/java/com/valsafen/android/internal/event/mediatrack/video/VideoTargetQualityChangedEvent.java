/*
 * Represents a change of the target video qualities, carrying a list of VideoQuality plus an event
 * type and timestamp, all passed to TargetQualityChangedBase. The constructor is private, so
 * events come only from FACTORY or create. FACTORY reads the timestamp and the quality list from a
 * JSON payload together with the emitting track snapshot. create wraps a caller-supplied list with
 * the TARGETQUALITYCHANGEDEVENT type and the current time.
 */
package com.valsafen.android.internal.event.mediatrack.video;

import android.text.TextUtils;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.mediatrack.AbstractTargetQualityChangedEvent;
import com.valsafen.android.api.event.track.mediatrack.video.TargetQualityChangedEvent;
import com.valsafen.android.api.event.track.mediatrack.video.VideoTrackEventTypes;
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality;
import com.valsafen.android.internal.event.EventTypeImpl;
import com.valsafen.android.internal.event.EventFactory;
import com.valsafen.android.internal.event.track.mediatrack.TargetQualityChangedBase;
import com.valsafen.android.internal.player.track.quality.BaseMediaTrackSnapshot;
import com.valsafen.android.internal.util.DateUtil;
import com.valsafen.android.internal.util.JavaScriptExecutor;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class VideoTargetQualityChangedEvent extends TargetQualityChangedBase<VideoQuality> implements TargetQualityChangedEvent {

    /**
     * Builds the event from JSON. The timestamp comes from the payload.
     */
    public static final EventFactory<AbstractTargetQualityChangedEvent<VideoQuality>, BaseMediaTrackSnapshot<VideoQuality>> FACTORY =
            new EventFactory<AbstractTargetQualityChangedEvent<VideoQuality>, BaseMediaTrackSnapshot<VideoQuality>>() {
                @Override
                public AbstractTargetQualityChangedEvent<VideoQuality> createEvent(JavaScriptExecutor javaScriptExecutor, EventTypeImpl<AbstractTargetQualityChangedEvent<VideoQuality>, BaseMediaTrackSnapshot<VideoQuality>> type, JSONObject jsonObject, BaseMediaTrackSnapshot<VideoQuality> track) {
                    // parseQualities, inherited from TargetQualityChangedBase, builds the list
                    // from the payload and the emitting track snapshot. That list goes to the
                    // constructor unchanged.
                    return new VideoTargetQualityChangedEvent(type, DateUtil.parseDate(jsonObject), parseQualities(jsonObject, track));
                }
            };

    /**
     * The caller's list is handed straight to the superclass, and the timestamp is the time of
     * this call rather than a payload value.
     */
    public static VideoTargetQualityChangedEvent create(List<VideoQuality> qualities) {
        return new VideoTargetQualityChangedEvent(
                VideoTrackEventTypes.TARGETQUALITYCHANGEDEVENT,
                new Date(),
                qualities);
    }

    @Override
    public String toString() {
        // The qualities are joined with commas and no spaces. For example, two qualities q1 and q2
        // give "qualities=" + q1 + "," + q2, and an empty list gives "qualities=" followed
        // directly by the superclass string.
        return "video.TargetQualityChangedEvent{" +
                "qualities=" + TextUtils.join(",", qualities) +
                super.toString() + " }";
    }

    /**
     * The type is typed on AbstractTargetQualityChangedEvent<VideoQuality> rather than the video
     * interface, matching the event type that FACTORY declares.
     */
    private VideoTargetQualityChangedEvent(EventType<AbstractTargetQualityChangedEvent<VideoQuality>> type,
                                           Date timeStamp,
                                           List<VideoQuality> qualities) {
        super(type, timeStamp, qualities);
    }
}
