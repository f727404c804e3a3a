package com.valsafen.android.internal.player.track.quality;

import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality;
import com.valsafen.android.internal.event.PlayerEventDispatcher;
import com.valsafen.android.internal.player.quality.audio.QualityListImpl;
import com.valsafen.android.internal.util.JavaScriptExecutor;

/**
 * Audio snapshot of a JS media track. The constructor is package-private, so instances come from
 * AudioMediaTrackFactory.
 */
public class AudioMediaTrackSnapshot extends BaseMediaTrackSnapshot<AudioQuality> {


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
     * @param targetAudioQualities {@inheritDoc}
     */
    AudioMediaTrackSnapshot(JavaScriptExecutor javaScript, String jsObjectRef, PlayerEventDispatcher eventDispatcher, boolean enabled, String kind, String id, int uid, String label, String language, AudioQuality activeQuality, QualityListImpl<AudioQuality> qualities, QualityListImpl<AudioQuality> targetAudioQualities) {
        // All state lives in the base class. This type only fixes the quality type to
        // AudioQuality.
        super(javaScript, jsObjectRef, eventDispatcher, enabled, kind, id, uid, label, language, activeQuality, qualities, targetAudioQualities);
    }

    /**
     * Returns this instance, so listeners are added to and removed from the track itself.
     */
    @Override
    protected BaseMediaTrackSnapshot<AudioQuality> getSelf() {
        return this;
    }
}
