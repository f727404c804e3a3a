/*
 * Holds one audio quality as a value: bandwidth, codecs, id and name go to QualityBase, and this
 * class keeps the sampling rate, with no setters.
 */
package com.valsafen.android.internal.player.track.quality;

import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality;

public class AudioQualityImpl extends QualityBase implements AudioQuality {
    private long audioSamplingRate;

    /**
     * Package-private, so instances come from code in this package such as AudioQualityFactory,
     * which reads the rate from audioSamplingRate.
     */
    AudioQualityImpl(long bandwidth, String codecs, int id, String name, long audioSamplingRate) {
        super(bandwidth, codecs, id, name);
        this.audioSamplingRate = audioSamplingRate;
    }

    @Override
    public long getAudioSamplingRate() {
        return audioSamplingRate;
    }

    @Override
    public String toString() {
        return "AudioQualityImpl{" +
                "audioSamplingRate=" + audioSamplingRate +
                ", bandwidth=" + getBandwidth() +
                ", codecs='" + getCodecs() +
                ", id=" + getId() +
                ", name='" + getName() +
                "}";
    }
}
