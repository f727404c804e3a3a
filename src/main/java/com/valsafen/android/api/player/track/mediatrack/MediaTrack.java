/*
 * Adds quality selection to a track. getQualities lists every quality, the target qualities
 * restrict which of them the player may pick, and getActiveQuality reports the one being played.
 * The target setters take qualities of this same track.
 */
package com.valsafen.android.api.player.track.mediatrack;

import com.valsafen.android.api.player.track.Track;
import com.valsafen.android.api.player.track.mediatrack.quality.Quality;
import com.valsafen.android.api.player.track.mediatrack.quality.QualityList;

import java.util.List;

/**
 * An audio or video track with its qualities.
 */
public interface MediaTrack<Q extends Quality> extends Track {

    boolean isEnabled();

    void setEnabled(boolean enabled);

    /**
     * Target qualities must be taken from this list, since setTargetQuality rejects any quality
     * that is not one of this track's.
     */
    QualityList<Q> getQualities();

    /**
     * @return the quality being played, or null.
     */
    Q getActiveQuality();

    /**
     * @return the first target quality, or null when the player may choose among all.
     */
    Q getTargetQuality();

    /**
     * The full target set; getTargetQuality reports only its first entry.
     */
    QualityList<Q> getTargetQualities();

    /**
     * Restricts the player to one quality; null lets it choose among all again.
     *
     * @throws IllegalArgumentException when the quality is not one of this track's.
     */
    void setTargetQuality(Q targetQuality) throws IllegalArgumentException;

    /**
     * @deprecated use {@link #setTargetQualities(QualityList)}.
     */
    @Deprecated
    void setTargetQualities(List<Q> targetQualities) throws IllegalArgumentException;

    /**
     * Replaces the deprecated List overload; both forms declare IllegalArgumentException.
     */
    void setTargetQualities(QualityList<Q> targetQualities) throws IllegalArgumentException;
}
