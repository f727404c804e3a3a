/*
 * Signals that a video track was removed from a video track list. Type, timestamp and track are
 * passed to TrackListEventImpl. FACTORY does not build a track: it reads a uid from the payload
 * and looks up the matching snapshot in the emitting list. create wraps a given MediaTrack with
 * the REMOVETRACK type and the current time.
 */
package com.valsafen.android.internal.event.mediatrack.video.list;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.mediatrack.video.list.RemoveTrackEvent;
import com.valsafen.android.api.event.track.mediatrack.video.list.VideoTrackListEventTypes;
import com.valsafen.android.api.player.track.mediatrack.MediaTrack;
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality;
import com.valsafen.android.internal.event.EventTypeImpl;
import com.valsafen.android.internal.event.EventFactory;
import com.valsafen.android.internal.event.track.tracklist.TrackListEventImpl;
import com.valsafen.android.internal.player.track.TrackListImpl;
import com.valsafen.android.internal.player.track.quality.BaseMediaTrackSnapshot;
import com.valsafen.android.internal.util.DateUtil;
import com.valsafen.android.internal.util.json.wrapper.JSONObjectWrapper;
import com.valsafen.android.internal.util.JavaScriptExecutor;

import java.util.Date;

import org.json.JSONObject;

/**
 * Implements the {@link RemoveTrackEvent} interface.
 */
public class VideoRemoveTrackEvent extends TrackListEventImpl<RemoveTrackEvent, MediaTrack<VideoQuality>> implements RemoveTrackEvent {

    public static final EventFactory<RemoveTrackEvent, TrackListImpl<BaseMediaTrackSnapshot<VideoQuality>>> FACTORY =
            new EventFactory<RemoveTrackEvent, TrackListImpl<BaseMediaTrackSnapshot<VideoQuality>>>() {
                @Override
                public RemoveTrackEvent createEvent(JavaScriptExecutor javaScriptExecutor, EventTypeImpl<RemoveTrackEvent, TrackListImpl<BaseMediaTrackSnapshot<VideoQuality>>> type, JSONObject jsonObject, TrackListImpl<BaseMediaTrackSnapshot<VideoQuality>> eventEmitter) {
                    // The payload is wrapped first so that its nested object can be pulled out
                    // through JSONObjectWrapper accessors.
                    JSONObjectWrapper wrapper = new JSONObjectWrapper(jsonObject);
                    // The uid lives inside a nested "track" object, not at the top level of the
                    // payload.
                    JSONObjectWrapper trackObj = new JSONObjectWrapper(wrapper.getJsonObject("track"));
                    // For example, a payload {"track":{"uid":3}} yields uid 3 here, and 3 is then
                    // the key for the list lookup.
                    int uid = trackObj.getInt("uid");
                    // The event carries whatever getByUid returns for that uid, and nothing here
                    // checks that result.
                    BaseMediaTrackSnapshot<VideoQuality> targetMediaTrack = eventEmitter.getByUid(uid);
                    return new VideoRemoveTrackEvent(type, DateUtil.parseDate(jsonObject), targetMediaTrack);
                }
            };

    /**
     * Used without a payload: the type is always REMOVETRACK and the timestamp is the time of this
     * call.
     */
    public static VideoRemoveTrackEvent create(MediaTrack<VideoQuality> track) {
        return new VideoRemoveTrackEvent(
                VideoTrackListEventTypes.REMOVETRACK,
                new Date(),
                track);
    }

    @Override
    public String toString() {
        // Only the class label wraps the superclass string, so any track details come from
        // TrackListEventImpl.
        return "video.list.RemoveTrackEvent{ " + super.toString() + " }";
    }

    private VideoRemoveTrackEvent(EventType<RemoveTrackEvent> type,
                                  Date timeStamp,
                                  MediaTrack<VideoQuality> track) {
        super(type, timeStamp, track);
    }
}
