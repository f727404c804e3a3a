/*
 * Holds one video quality as a value: QualityBase keeps bandwidth, codecs, id and name, and this
 * class adds picture size and frame rate, with no setters.
 */
package com.valsafen.android.internal.player.track.quality;

import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality;

public class VideoQualityImpl extends QualityBase implements VideoQuality {
    private int height;
    private int width;
    /**
     * Can be NaN when the JSON had no frameRate.
     */
    private double frameRate;

    /**
     * Takes height before width. VideoQualityFactory passes them in that order, so reordering
     * these parameters would silently swap the two dimensions.
     */
    VideoQualityImpl(long bandwidth, String codecs, int id, String name,
                     int height, int width, double frameRate) {
        super(bandwidth, codecs, id, name);
        this.height = height;
        this.width = width;
        this.frameRate = frameRate;
    }

    @Override
    public double getFrameRate() {
        return frameRate;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        return "VideoQualityImpl{" +
                "height=" + height +
                ", width=" + width +
                ", frameRate=" + frameRate +
                ", bandwidth=" + getBandwidth() +
                ", codecs='" + getCodecs() +
                ", id=" + getId() +
                ", name='" + getName() +
                "}";
    }
}
