/*
 * Describes one demuxed track as a quality, named by its size for video or by its sample rate for
 * audio; bandwidths and frame rate are always zero, and listeners are ignored.
 */
package com.tns.bundle;

import com.valsafen.android.core.player.track.QualityBridge;

/**
 * Part of the stand-in for the JavaScript player engine (see PlayerBundle): the script object behind
 * a video or audio quality bridge, made from one track of the source file.
 */
public class ScriptQuality {
    private final int id;
    private final String codecs;
    private final int width;
    private final int height;
    private final Long samplingRate;

    ScriptQuality(int id, Fmp4Demuxer.Track track) {
        this.id = id;
        this.codecs = track.codec;
        this.width = track.width;
        this.height = track.height;
        this.samplingRate = track.video ? null : track.sampleRate;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return width > 0 ? width + "x" + height : samplingRate + " Hz";
    }

    public String getLabel() {
        return getName();
    }

    public String getCodecs() {
        return codecs;
    }

    public int getBandwidth() {
        return 0;
    }

    public int getAverageBandwidth() {
        return 0;
    }

    public boolean getAvailable() {
        return true;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public double getFrameRate() {
        return 0;
    }

    public Long getMinAudioSamplingRate() {
        return samplingRate;
    }

    public Long getMaxAudioSamplingRate() {
        return samplingRate;
    }

    public void setEventsListener(QualityBridge.EventsListener eventsListener) {
    }
}
