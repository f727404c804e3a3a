package com.valsafen.mediacodec.buffer;

import java.nio.ByteBuffer;

/**
 * A sample that reports itself as an audio sample
 */
public class SyncSample2 extends SyncSample {
    /**
     * Arguments are passed unchanged to SyncSample. Only isAudioSample differs.
     */
    public SyncSample2(long l, ByteBuffer byteBuffer, long l1, long l2) {
        super(l, byteBuffer, l1, l2);
    }

    @Override
    public boolean isAudioSample() {
        return true;
    }
}
