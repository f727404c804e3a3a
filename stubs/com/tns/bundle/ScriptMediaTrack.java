/*
 * Wraps one demuxed track as a media track of kind "main" with a single quality. Enabling or
 * disabling the track calls onListChange, so the list must set it first. Target qualities are
 * copied and then passed back to the listener.
 */
package com.tns.bundle;

import com.valsafen.android.core.player.track.MediaTrackBridge;
import com.valsafen.android.core.player.track.QualityBridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Part of the stand-in for the JavaScript player engine (see PlayerBundle): the script object behind
 * a media track bridge. The engine has no ABR here: the targets it is given are kept and reported
 * back, and the active quality is the track's one quality.
 */
public class ScriptMediaTrack {
    private final String id;
    private final int uid;
    private final String kind;
    private final String language;
    private final List<QualityBridge> qualities;
    private List<QualityBridge> targetQuality = new ArrayList<>();
    private boolean enabled = true;
    private MediaTrackBridge.EventsListener listener;
    /** Raises the list's change with this track; set by the list. */
    Runnable onListChange;

    ScriptMediaTrack(int uid, Fmp4Demuxer.Track track, QualityBridge quality) {
        this.id = String.valueOf(track.trackId);
        this.uid = uid;
        this.kind = "main";
        this.language = track.language;
        this.qualities = Collections.singletonList(quality);
    }

    public String getId() {
        return id;
    }

    public int getUid() {
        return uid;
    }

    public String getKind() {
        return kind;
    }

    public String getLabel() {
        return "";
    }

    public String getLanguage() {
        return language;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        if (enabled != this.enabled) {
            this.enabled = enabled;
            onListChange.run();
        }
    }

    public QualityBridge getActiveQuality() {
        return qualities.get(0);
    }

    public List<QualityBridge> getQualities() {
        return qualities;
    }

    public List<QualityBridge> getTargetQuality() {
        return targetQuality;
    }

    public void setTargetQuality(QualityBridge quality) {
        setTargetQualities(Collections.singletonList(quality));
    }

    public void setTargetQualities(List<QualityBridge> qualities) {
        targetQuality = new ArrayList<>(qualities);
        if (listener != null) {
            listener.onTargetQualityChange(targetQuality);
        }
    }

    public void clearTargetQuality() {
        setTargetQualities(Collections.<QualityBridge>emptyList());
    }

    public void setEventsListener(MediaTrackBridge.EventsListener listener) {
        this.listener = listener;
    }

    void activate() {
        if (listener != null) {
            listener.onActiveQualityChange(getActiveQuality());
        }
    }
}
