/*
 * A sync-frame sample that reports itself as unencrypted, overriding the base class default where
 * isEncrypted returns true.
 */
package com.valsafen.mediacodec.buffer;

import java.nio.ByteBuffer;

public class ClearSyncSample extends SyncSample {

    ClearSyncSample(long presentationTime, ByteBuffer buffer, long durationUs, long decodeTimeUs) {
        super(presentationTime, buffer, durationUs, decodeTimeUs);
    }

    @Override
    public boolean isEncrypted() {
        return false;
    }
}
