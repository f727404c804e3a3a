package com.valsafen.android.internal.player.track.quality;

import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality;
import com.valsafen.android.core.player.track.AudioQualityBridge;

public class BridgedAudioQuality extends BridgedQuality implements AudioQuality {
    private final AudioQualityBridge audioQuality;

    public BridgedAudioQuality(AudioQualityBridge audioQuality) {
        super(audioQuality);
        this.audioQuality = audioQuality;
    }

    // Midpoint of the reported sampling rate range.
    @Override
    public long getAudioSamplingRate() {
        // The cast truncates toward zero, so a range of 44100 to 48001 gives 46050, not 46050.5. An
        // unknown end of the range gives the other end, and 0 when both are unknown.
        Long min = audioQuality.getMinAudioSamplingRate();
        Long max = audioQuality.getMaxAudioSamplingRate();
        if (min == null || max == null) {
            return min != null ? min : max != null ? max : 0;
        }
        return (long) (0.5 * (min + max));
    }
}
