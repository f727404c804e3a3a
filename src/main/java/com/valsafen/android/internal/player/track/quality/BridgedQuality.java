/*
 * Adapts a QualityBridge to the public Quality interface by forwarding each of the four getters to
 * it; the audio and video subclasses hand their typed bridge to this constructor as well.
 */
package com.valsafen.android.internal.player.track.quality;

import com.valsafen.android.api.player.track.mediatrack.quality.Quality;
import com.valsafen.android.core.player.track.QualityBridge;

/**
 * Keeps no copies: every getter reads the bridge again on each call.
 */
public class BridgedQuality implements Quality {
    private final QualityBridge quality;

    /**
     * The bridge is not checked here, so a null one fails only when a getter is first called.
     */
    public BridgedQuality(QualityBridge quality) {
        this.quality = quality;
    }

    @Override
    public long getBandwidth() {
        return quality.getBandwidth();
    }

    @Override
    public String getCodecs() {
        return quality.getCodecs();
    }

    @Override
    public int getId() {
        return quality.getId();
    }

    @Override
    public String getName() {
        return quality.getName();
    }
}
