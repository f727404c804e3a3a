/*
 * Interface over one JavaScript video or audio track: its identity and labels, its enabled flag,
 * its qualities, and the target qualities the player picks among. A listener is told when the
 * active or target quality changes.
 */
package com.valsafen.android.core.player.track;

import java.util.List;

/**
 * Bridge object that gives access to a video or audio track of the JavaScript implementation.
 */
public interface MediaTrackBridge {
    String getId();

    int getUid();

    String getKind();

    String getLabel();

    String getLanguage();

    boolean getEnabled();

    void setEnabled(boolean enabled);

    QualityBridge getActiveQuality();

    List<QualityBridge> getQualities();

    /**
     * Returns a list because the target can be several qualities, as set by setTargetQualities.
     */
    List<QualityBridge> getTargetQuality();

    void setTargetQuality(QualityBridge quality);

    void setTargetQualities(List<QualityBridge> qualities);

    void clearTargetQuality();

    void setEventsListener(EventsListener eventsListener);

    interface EventsListener {
        void onActiveQualityChange(QualityBridge activeQuality);

        void onQualityUnavailable(QualityBridge quality);

        void onTargetQualityChange(List<QualityBridge> targetQuality);
    }
}
