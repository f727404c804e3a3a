package com.valsafen.android.internal.player.track.quality;

import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality;
import com.valsafen.android.internal.event.PlayerEventDispatcher;
import com.valsafen.android.internal.player.quality.audio.QualityListImpl;
import com.valsafen.android.internal.util.JavaScriptExecutor;

/**
 * Video snapshot of a JS media track. The constructor is package-private, so instances come from
 * VideoMediaTrackFactory.
 */
public class VideoMediaTrackSnapshot extends BaseMediaTrackSnapshot<VideoQuality> {


    /**
     * Creates a new MediaTrackSnapshot, containing the values either so or js.
     *
     * @param javaScript          JavaScriptExecutor required for setting the target quality to the underlying web player.
     * @param jsObjectRef         the JavaScript index of the underlying object in the tracks object of the player.
     * @param eventDispatcher     the player event dispatcher.
     * @param enabled             Whether the media track is currently enabled.
     * @param kind                {@inheritDoc}
     * @param id                  {@inheritDoc}
     * @param uid                 {@inheritDoc}
     * @param label               {@inheritDoc}
     * @param language            {@inheritDoc}
     * @param activeQuality       {@inheritDoc}
     * @param qualities           {@inheritDoc}
     * @param targetVideoQualities {@inheritDoc}
     */
    VideoMediaTrackSnapshot(JavaScriptExecutor javaScript, String jsObjectRef, PlayerEventDispatcher eventDispatcher, boolean enabled, String kind, String id, int uid, String label, String language, VideoQuality activeQuality, QualityListImpl<VideoQuality> qualities, QualityListImpl<VideoQuality> targetVideoQualities) {
        // All state lives in the base class. This type only fixes the quality type to
        // VideoQuality.
        super(javaScript, jsObjectRef, eventDispatcher, enabled, kind, id, uid, label, language, activeQuality, qualities, targetVideoQualities);
    }

    /**
     * Returns this instance, so listeners are added to and removed from the track itself.
     */
    @Override
    protected BaseMediaTrackSnapshot<VideoQuality> getSelf() {
        return this;
    }

}
