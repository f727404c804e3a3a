/*
 * Marks a SyncSample as audio by overriding isAudioSample, so code holding a SyncSample can tell
 * audio samples apart with that call alone.
 */
package com.valsafen.mediacodec.buffer;

import java.nio.ByteBuffer;

/**
 * A sample that reports itself as an audio sample
 */
public class AudioSyncSample extends SyncSample {
    /**
     * Arguments are passed unchanged to SyncSample. Only isAudioSample differs.
     */
    public AudioSyncSample(long presentationTime, ByteBuffer buffer, long durationUs, long decodeTimeUs) {
        super(presentationTime, buffer, durationUs, decodeTimeUs);
    }

    @Override
    public boolean isAudioSample() {
        return true;
    }
}
