/*
 * Signals a change in a video track list, carrying one track along with an event type and a
 * timestamp, all passed to TrackListEventImpl. FACTORY reads a uid from the payload with
 * CueJsonHelper and resolves it against the emitting list. create wraps a caller-supplied track
 * with the TRACKLISTCHANGE type and the current time.
 */
package com.valsafen.android.internal.event.mediatrack.video.list;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.mediatrack.video.list.TrackListChangeEvent;
import com.valsafen.android.api.event.track.mediatrack.video.list.VideoTrackListEventTypes;
import com.valsafen.android.api.player.track.mediatrack.MediaTrack;
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality;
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
 * Implements the {@link TrackListChangeEvent} interface.
 */
public class VideoTrackListChangeEvent extends TrackListEventImpl<TrackListChangeEvent, MediaTrack<VideoQuality>> implements TrackListChangeEvent {

    /**
     * Public constant naming a processor function under valsafenEventProcessors for media track
     * list change events.
     */
    public static final String JS_PROCESSOR_FUNC = "valsafenEventProcessors.mediatrack_list_ChangeEvent_processor";

    public static final EventFactory<TrackListChangeEvent, TrackListImpl<BaseMediaTrackSnapshot<VideoQuality>>> FACTORY =
            new EventFactory<TrackListChangeEvent, TrackListImpl<BaseMediaTrackSnapshot<VideoQuality>>>() {
                @Override
                public TrackListChangeEvent createEvent(JavaScriptExecutor javaScriptExecutor, EventTypeImpl<TrackListChangeEvent, TrackListImpl<BaseMediaTrackSnapshot<VideoQuality>>> type, JSONObject jsonObject, TrackListImpl<BaseMediaTrackSnapshot<VideoQuality>> eventEmitter) {
                    // Unlike the removal event, the uid is read by CueJsonHelper.getUid from the
                    // payload passed in whole, not from a nested "track" object. The event then
                    // carries whatever the list's getByUid returns for it.
                    BaseMediaTrackSnapshot<VideoQuality> target = eventEmitter.getByUid(CueJsonHelper.getUid(jsonObject));
                    return new VideoTrackListChangeEvent(type, DateUtil.parseDate(jsonObject), target);
                }
            };

    /**
     * Used without a payload: the type is always TRACKLISTCHANGE and the timestamp is taken at
     * this call.
     */
    public static VideoTrackListChangeEvent create(MediaTrack<VideoQuality> track) {
        return new VideoTrackListChangeEvent(
                VideoTrackListEventTypes.TRACKLISTCHANGE,
                new Date(),
                track);
    }

    @Override
    public String toString() {
        // Only the class label wraps the superclass string.
        return "video.list.TrackListChangeEvent{ " + super.toString() + " }";
    }

    private VideoTrackListChangeEvent(EventType<TrackListChangeEvent> type,
                                      Date timeStamp,
                                      MediaTrack<VideoQuality> track) {
        super(type, timeStamp, track);
    }
}
