/*
 * Video variant of AdaptedTrackList. Bridge tracks become VideoMediaTrack objects, and each add,
 * remove or change from the bridge is dispatched as the matching video track-list event built by
 * that event's create method.
 */
package com.valsafen.android.internal.player.tracklist.adapted;

import com.valsafen.android.api.player.track.mediatrack.MediaTrack;
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality;
import com.valsafen.android.core.player.track.MediaTrackBridge;
import com.valsafen.android.core.player.track.MediaTrackListBridge;
import com.valsafen.android.internal.event.mediatrack.video.list.VideoAddTrackEvent;
import com.valsafen.android.internal.event.mediatrack.video.list.VideoRemoveTrackEvent;
import com.valsafen.android.internal.event.mediatrack.video.list.VideoTrackListChangeEvent;
import com.valsafen.android.internal.player.track.quality.VideoMediaTrack;

public class VideoQualityTrackList extends AdaptedTrackList<VideoQuality> {

    /**
     * The super constructor wraps the bridge's current tracks, so the list is already full when
     * this returns.
     */
    public VideoQualityTrackList(MediaTrackListBridge bridge) {
        super(bridge);
    }

    @Override
    protected MediaTrack<VideoQuality> createTrack(MediaTrackBridge mediaTrack) {
        return new VideoMediaTrack(mediaTrack);
    }

    @Override
    protected void onTrackAdded(MediaTrack<VideoQuality> track) {
        dispatchEvent(VideoAddTrackEvent.create(track));
    }

    @Override
    protected void onTrackRemoved(MediaTrack<VideoQuality> track) {
        dispatchEvent(VideoRemoveTrackEvent.create(track));
    }

    /**
     * Receives the track found by id. A change callback leaves the list itself unmodified.
     */
    @Override
    protected void onTrackChanged(MediaTrack<VideoQuality> track) {
        dispatchEvent(VideoTrackListChangeEvent.create(track));
    }
}
