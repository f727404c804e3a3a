/*
 * Declares the event types an audio track raises about its qualities, each pairing the engine's
 * event name with the factory that builds its event.
 */
package com.valsafen.android.api.event.track.mediatrack.audio;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.mediatrack.AbstractTargetQualityChangedEvent;
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality;
import com.valsafen.android.internal.event.EventTypeImpl;
import com.valsafen.android.internal.event.track.mediatrack.audio.AudioActiveQualityChangedEvent;
import com.valsafen.android.internal.event.track.mediatrack.audio.AudioTargetQualityChangedEvent;

/**
 * The events an audio track raises.
 */
public class AudioTrackEventTypes {
    /**
     * Listeners get an ActiveQualityChangedEvent whose getQuality is the AudioQuality now being
     * played, or null.
     */
    public static final EventType<ActiveQualityChangedEvent> ACTIVEQUALITYCHANGEDEVENT = new EventTypeImpl<>("activequalitychanged", AudioActiveQualityChangedEvent.FACTORY);
    /**
     * Typed with the generic AbstractTargetQualityChangedEvent of AudioQuality rather than
     * TargetQualityChangedEvent, so listeners receive the full target list through getQualities.
     */
    public static final EventType<AbstractTargetQualityChangedEvent<AudioQuality>> TARGETQUALITYCHANGEDEVENT = new EventTypeImpl<>("targetqualitychanged", AudioTargetQualityChangedEvent.FACTORY);
}
