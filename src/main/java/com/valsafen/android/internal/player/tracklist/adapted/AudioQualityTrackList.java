/*
 * Audio variant of AdaptedTrackList. Each bridge track is wrapped as an AudioMediaTrack, and the
 * add, remove and change hooks are turned into the audio track-list events and dispatched through
 * BaseEventDispatcher.
 */
package com.valsafen.android.internal.player.tracklist.adapted;

import com.valsafen.android.api.player.track.mediatrack.MediaTrack;
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality;
import com.valsafen.android.core.player.track.MediaTrackBridge;
import com.valsafen.android.core.player.track.MediaTrackListBridge;
import com.valsafen.android.internal.event.track.mediatrack.audio.list.AudioAddTrackEvent;
import com.valsafen.android.internal.event.track.mediatrack.audio.list.AudioRemoveTrackEvent;
import com.valsafen.android.internal.event.track.mediatrack.audio.list.AudioTrackListChangeEvent;
import com.valsafen.android.internal.player.track.quality.AudioMediaTrack;

public class AudioQualityTrackList extends AdaptedTrackList<AudioQuality> {
    public AudioQualityTrackList(MediaTrackListBridge mediaTrackList) {
        super(mediaTrackList);
    }

    @Override
    protected MediaTrack<AudioQuality> createTrack(MediaTrackBridge mediaTrack) {
        return new AudioMediaTrack(mediaTrack);
    }

    /**
     * When this runs, the track is already in the list, so listeners that read the list see it.
     * Likewise, a removed track is already gone before onTrackRemoved fires.
     */
    @Override
    protected void onTrackAdded(MediaTrack<AudioQuality> track) {
        dispatchEvent(AudioAddTrackEvent.fromTrack(track));
    }

    @Override
    protected void onTrackRemoved(MediaTrack<AudioQuality> track) {
        dispatchEvent(AudioRemoveTrackEvent.fromTrack(track));
    }

    @Override
    protected void onTrackChanged(MediaTrack<AudioQuality> track) {
        dispatchEvent(AudioTrackListChangeEvent.fromTrack(track));
    }

}
