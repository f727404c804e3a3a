/*
 * A segment marked as initialization data with timestamp 0, which HespTrack parses for the track
 * format.
 */
package com.valsafen.mediacodec.buffer;

import java.nio.ByteBuffer;

public class InitSegment extends Segment {
    public InitSegment(int sequenceNumber, ByteBuffer buffer) {
        super(sequenceNumber, buffer, 0);
    }

    @Override
    public boolean isInitSegment() {
        return true;
    }
}
