/*
 * Label giving the audio and video switching set and track identifiers.
 */
package com.valsafen.android.core.api.metric;

public interface ActiveTrackInfoLabel {
    String getAudioSwitchingSetId();

    String getAudioTrackId();

    String getVideoSwitchingSetId();

    String getVideoTrackId();
}
