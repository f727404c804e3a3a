/*
 * A sample flagged as a sync frame. SampleBuffer needs one to start a buffer and trims only at
 * such frames.
 */
package com.valsafen.mediacodec.buffer;

import java.nio.ByteBuffer;

public class SyncSample extends Sample {
    public SyncSample(long presentationTime, ByteBuffer buffer, long durationUs, long decodeTimeUs) {
        super(presentationTime, buffer, durationUs, decodeTimeUs);
    }

    @Override
    public boolean isSyncFrame() {
        return true;
    }
}
