/*
 * Describes one encoding by its id, name, bandwidth and codec string; AudioQuality and
 * VideoQuality add their own fields.
 */
package com.valsafen.android.api.player.track.mediatrack.quality;

/**
 * One encoding of a media track.
 */
public interface Quality {

    int getId();

    String getName();

    /**
     * @return the bandwidth in bits per second.
     */
    long getBandwidth();

    String getCodecs();
}
