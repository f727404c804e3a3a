package com.valsafen.android.internal.player.track.quality2;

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
        // The cast truncates toward zero, so a range of 44100 to 48001 gives 46050, not 46050.5.
        return (long) (0.5 * (audioQuality.getMinAudioSamplingRate() + audioQuality.getMaxAudioSamplingRate()));
    }
}
