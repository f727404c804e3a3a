/*
 * Signals that a video track was added to a video track list. Type, timestamp and track are passed
 * to TrackListEventImpl. FACTORY runs with the track list as its emitter and builds the track
 * snapshot from the whole payload through VideoMediaTrackFactory, instead of looking it up by uid
 * as the removal and list-change events do. create wraps an existing MediaTrack with the ADDTRACK
 * type and the current time.
 */
package com.valsafen.android.internal.event.mediatrack.video.list;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.mediatrack.video.list.AddTrackEvent;
import com.valsafen.android.api.event.track.mediatrack.video.list.VideoTrackListEventTypes;
import com.valsafen.android.api.player.track.mediatrack.MediaTrack;
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality;
import com.valsafen.android.internal.event.EventTypeImpl;
import com.valsafen.android.internal.event.EventFactory;
import com.valsafen.android.internal.event.track.tracklist.TrackListEventImpl;
import com.valsafen.android.internal.player.track.TrackListImpl;
import com.valsafen.android.internal.player.track.quality.BaseMediaTrackSnapshot;
import com.valsafen.android.internal.player.track.quality.VideoMediaTrackFactory;
import com.valsafen.android.internal.player.track.quality.VideoMediaTrackSnapshot;
import com.valsafen.android.internal.util.DateUtil;
import com.valsafen.android.internal.util.JavaScriptExecutor;
import com.valsafen.android.internal.util.json.wrapper.JSONObjectWrapper;

import java.util.Date;

import org.json.JSONObject;

/**
 * Implements the {@link AddTrackEvent} interface.
 */
public class VideoAddTrackEvent extends TrackListEventImpl<AddTrackEvent, MediaTrack<VideoQuality>> implements AddTrackEvent {

    /**
     * The emitter here is the video track list itself. That is why the list's player event
     * dispatcher and the list are both available when the added track is built.
     */
    public static final EventFactory<AddTrackEvent, TrackListImpl<BaseMediaTrackSnapshot<VideoQuality>>> FACTORY =
            new EventFactory<AddTrackEvent, TrackListImpl<BaseMediaTrackSnapshot<VideoQuality>>>() {
                @Override
                public AddTrackEvent createEvent(JavaScriptExecutor javaScriptExecutor, EventTypeImpl<AddTrackEvent, TrackListImpl<BaseMediaTrackSnapshot<VideoQuality>>> type, JSONObject jsonObject, TrackListImpl<BaseMediaTrackSnapshot<VideoQuality>> eventEmitter) {
                    // The raw payload is wrapped so that the track factory can read it through
                    // JSONObjectWrapper.
                    JSONObjectWrapper wrapper = new JSONObjectWrapper(jsonObject);
                    // getOrCreate receives the executor, the list's dispatcher, the list and the
                    // whole wrapped payload, and returns a VideoMediaTrackSnapshot. That snapshot
                    // satisfies the MediaTrack<VideoQuality> parameter of the constructor.
                    VideoMediaTrackSnapshot targetMediaTrack = VideoMediaTrackFactory.getOrCreate(javaScriptExecutor, eventEmitter.getPlayerEventDispatcher(), eventEmitter, wrapper);
                    return new VideoAddTrackEvent(type, DateUtil.parseDate(jsonObject), targetMediaTrack);
                }
            };

    /**
     * For callers that already hold the track: the type is fixed to ADDTRACK and the timestamp is
     * taken at this call.
     */
    public static VideoAddTrackEvent create(MediaTrack<VideoQuality> track) {
        return new VideoAddTrackEvent(
                VideoTrackListEventTypes.ADDTRACK,
                new Date(),
                track);
    }

    @Override
    public String toString() {
        // Only the class label wraps the superclass string, so the track appears only in whatever
        // TrackListEventImpl prints.
        return "video.list.AddTrackEvent{ " + super.toString() + " }";
    }

    private VideoAddTrackEvent(EventType<AddTrackEvent> type,
                               Date timeStamp,
                               MediaTrack<VideoQuality> track) {
        super(type, timeStamp, track);
    }
}
