/*
 * Exposes a VideoQualityBridge as a VideoQuality. The same bridge also goes to BridgedQuality, and
 * the video getters below read it on every call.
 */
package com.valsafen.android.internal.player.track.quality;

import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality;
import com.valsafen.android.core.player.track.VideoQualityBridge;

public class BridgedVideoQuality extends BridgedQuality implements VideoQuality {
    /**
     * Typed reference to the bridge also given to super, kept for the video-specific getters.
     */
    private final VideoQualityBridge videoQuality;

    public BridgedVideoQuality(VideoQualityBridge videoQuality) {
        super(videoQuality);
        this.videoQuality = videoQuality;
    }

    @Override
    public double getFrameRate() {
        return videoQuality.getFrameRate();
    }

    @Override
    public int getHeight() {
        return videoQuality.getHeight();
    }

    @Override
    public int getWidth() {
        return videoQuality.getWidth();
    }
}
