/*
 * An encrypted sample that is also a sync frame, so SampleBuffer can begin a buffer with it and
 * use it as a seek or trim point.
 */
package com.valsafen.mediacodec.buffer;

import org.mp4parser.boxes.iso23001.part7.CencSampleAuxiliaryDataFormat;

import java.nio.ByteBuffer;

public class EncryptedSyncSample extends EncryptedSample {
    public EncryptedSyncSample(long presentationTime, ByteBuffer buffer, long durationUs, long decodeTimeUs, int mode, byte[] iv, byte[] key, CencSampleAuxiliaryDataFormat.Pair[] pairs) {
        super(presentationTime, buffer, durationUs, decodeTimeUs, mode, iv, key, pairs);
    }

    @Override
    public boolean isSyncFrame() {
        return true;
    }
}
