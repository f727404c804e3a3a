/*
 * Holds the event types a video track raises about its qualities. Each constant joins an engine
 * event name to the FACTORY of an internal video event class, and its type parameter fixes what a
 * listener receives.
 */
package com.valsafen.android.api.event.track.mediatrack.video;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.mediatrack.AbstractTargetQualityChangedEvent;
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality;
import com.valsafen.android.internal.event.EventTypeImpl;
import com.valsafen.android.internal.event.mediatrack.video.VideoActiveQualityChangedEvent;
import com.valsafen.android.internal.event.mediatrack.video.VideoTargetQualityChangedEvent;

/**
 * The events a video track raises.
 */
public class VideoTrackEventTypes {
    /**
     * Listeners get an ActiveQualityChangedEvent, the video form of the audio package's
     * QualityChangedEvent.
     */
    public static final EventType<ActiveQualityChangedEvent> ACTIVEQUALITYCHANGEDEVENT = new EventTypeImpl<>("activequalitychanged", VideoActiveQualityChangedEvent.FACTORY);
    /**
     * Typed with AbstractTargetQualityChangedEvent<VideoQuality> rather than this package's
     * TargetQualityChangedEvent, so a listener must accept that supertype.
     */
    public static final EventType<AbstractTargetQualityChangedEvent<VideoQuality>> TARGETQUALITYCHANGEDEVENT = new EventTypeImpl<>("targetqualitychanged", VideoTargetQualityChangedEvent.FACTORY);
}
