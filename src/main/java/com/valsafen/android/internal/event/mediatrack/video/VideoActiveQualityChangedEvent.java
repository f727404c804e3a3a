/*
 * Represents a change of the active video quality, carrying one VideoQuality together with an
 * event type and a timestamp that are handed to QualityChangedBase. The constructor is private, so
 * instances come from one of two paths. FACTORY turns a JSON payload into an event, taking both
 * the timestamp and the quality from that payload and the emitting track. create builds one
 * locally with the ACTIVEQUALITYCHANGEDEVENT type and the current time.
 */
package com.valsafen.android.internal.event.mediatrack.video;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.mediatrack.video.ActiveQualityChangedEvent;
import com.valsafen.android.api.event.track.mediatrack.video.VideoTrackEventTypes;
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality;
import com.valsafen.android.internal.event.EventTypeImpl;
import com.valsafen.android.internal.event.EventFactory;
import com.valsafen.android.internal.event.track.mediatrack.audio.QualityChangedBase;
import com.valsafen.android.internal.player.track.quality.BaseMediaTrackSnapshot;
import com.valsafen.android.internal.util.DateUtil;
import com.valsafen.android.internal.util.JavaScriptExecutor;

import java.util.Date;

import org.json.JSONObject;

public class VideoActiveQualityChangedEvent extends QualityChangedBase<VideoQuality, ActiveQualityChangedEvent> implements ActiveQualityChangedEvent {

    /**
     * Builds the event from a JSON payload. The timestamp is parsed from the payload.
     */
    public static final EventFactory<ActiveQualityChangedEvent, BaseMediaTrackSnapshot<VideoQuality>> FACTORY =
            new EventFactory<ActiveQualityChangedEvent, BaseMediaTrackSnapshot<VideoQuality>>() {
                @Override
                public ActiveQualityChangedEvent createEvent(JavaScriptExecutor javaScriptExecutor, EventTypeImpl<ActiveQualityChangedEvent, BaseMediaTrackSnapshot<VideoQuality>> type, JSONObject jsonObject, BaseMediaTrackSnapshot<VideoQuality> track) {
                    // The emitting track snapshot is passed with the payload to parseQuality,
                    // which is inherited from QualityChangedBase and yields the single quality
                    // this event stores.
                    return new VideoActiveQualityChangedEvent(type, DateUtil.parseDate(jsonObject), parseQuality(jsonObject, track));
                }
            };

    /**
     * Used when there is no payload: the type is always ACTIVEQUALITYCHANGEDEVENT and the
     * timestamp is the moment of this call.
     */
    public static VideoActiveQualityChangedEvent create(VideoQuality quality) {
        return new VideoActiveQualityChangedEvent(
                VideoTrackEventTypes.ACTIVEQUALITYCHANGEDEVENT,
                new Date(),
                quality);
    }

    @Override
    public String toString() {
        // Yields "video.ActiveQualityChangedEvent{quality=", then the quality's own string, then
        // the superclass string, then " }".
        return "video.ActiveQualityChangedEvent{" +
                "quality=" + quality +
                super.toString() + " }";
    }

    private VideoActiveQualityChangedEvent(EventType<ActiveQualityChangedEvent> type,
                                           Date timeStamp,
                                           VideoQuality quality) {
        super(type, timeStamp, quality);
    }
}
