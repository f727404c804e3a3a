/*
 * One downloaded media segment: its sequence index, raw bytes and timestamp. A null buffer makes
 * it the end-of-stream marker, which markEndOfStream creates and processNextSegment checks before
 * anything else.
 */
package com.valsafen.mediacodec.buffer;

import java.nio.ByteBuffer;

@SuppressWarnings("unused")
public class Segment {
    private final int index;
    private ByteBuffer buffer;
    private long timestamp;

    public Segment(int sequenceNumber, ByteBuffer buffer, long timestamp) {
        this.buffer = buffer;
        this.index = sequenceNumber;
        this.timestamp = timestamp;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Setting the buffer to null turns the segment into an end-of-stream marker.
     */
    public void setBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isInitSegment() {
        return false;
    }

    public boolean isEndOfStream() {
        return buffer == null;
    }
}
