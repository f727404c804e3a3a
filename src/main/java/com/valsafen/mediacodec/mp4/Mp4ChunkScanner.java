/*
 * Separates an MP4 stream's leading boxes, through the end of moov, from the bytes after them,
 * across as many segments as moov needs. feed scans a first segment; while moov is incomplete its
 * bytes go into the accumulator. Each later segment then goes to readChunk, which rescans the
 * whole accumulation in state 1 or appends up to the known moovEnd in state 2. Bytes that follow
 * moov wait in pendingSlice until emitPending puts them into a segment, and reset clears all of
 * this shared state.
 */
package com.valsafen.mediacodec.mp4;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.mp4parser.tools.IsoTypeReader;
import com.valsafen.mediacodec.buffer.InitSegment;
import com.valsafen.mediacodec.buffer.Segment;

import java.nio.ByteBuffer;

/**
 * Finds where moov ends across segments. States: 0 idle, 1 needs more header bytes, 2 moov runs
 * past the buffered bytes, 3 data ends exactly at moov's end, 4 bytes follow moov (kept in
 * pendingSlice), 5 aborted, 6 failed.
 */
public class Mp4ChunkScanner {
    private int state;
    private int moovEnd;
    private int totalLength;
    private final GrowableByteBuffer accumulator;
    private ByteBuffer pendingSlice;

    public Mp4ChunkScanner() {
        accumulator = new GrowableByteBuffer(0);
        reset();
    }

    /**
     * Walks top-level box headers from the buffer's start, adding each box size to offset, and
     * sets the state from where moov ends relative to totalLength. Example: a 24-byte ftyp then a
     * 1000-byte moov in a 1500-byte buffer give moovEnd 1024 and state 4; the same boxes in a
     * 600-byte buffer give state 2.
     */
    private void scanBoxHeaders(@NonNull ByteBuffer buf) {
        buf.rewind();
        totalLength = buf.remaining();

        if (totalLength == 0) {
            return;
        }

        int offset = 0;

        while (buf.remaining() >= 8) {
            long size = IsoTypeReader.readUInt32(buf);

            // Sizes 2 to 7 cannot hold a header, and size 0 is not followed here; either case
            // resets the scanner to idle.
            if (size < 8 && size > 1) {
                reset();
                return;
            } else if (size == 0) {
                reset();
                return;
            }

            String type = IsoTypeReader.read4cc(buf);

            // Large box
            if (size == 1) {
                if (buf.remaining() < 16) {
                    // needs more data
                    state = 1;
                    return;
                }

                size = IsoTypeReader.readUInt64(buf);

                if (size < 16) {
                    reset();
                    return;
                }
            }

            // Keeps the int offset from overflowing: a box that would push it past
            // Integer.MAX_VALUE resets the scanner to idle.
            if (size > Integer.MAX_VALUE - offset) {
                reset();
                return;
            }

            offset += (int) size;

            if ("moov".equals(type)) {
                moovEnd = offset;

                if (offset == totalLength) {
                    state = 3;
                } else if (offset > totalLength) {
                    // needs more data
                    state = 2;
                } else {
                    state = 4;
                }

                return;
            }

            if (offset >= totalLength) {
                // needs more data; the next segment is scanned again from the first header, since
                // moov's end is not known yet
                state = 1;
                return;
            }

            buf.position(offset);
        }

        // needs more data
        state = 1;
    }

    /**
     * Leaves buf covering only bytes 0 to moovEnd, and keeps the bytes from moovEnd to totalLength
     * as a slice with its own position over the same content.
     */
    private void sliceMoov(@NonNull ByteBuffer buf) {
        buf.position(moovEnd);
        buf.limit(totalLength);
        pendingSlice = buf.slice();
        buf.limit(moovEnd);
        buf.rewind();
    }

    private @Nullable
    InitSegment readPartial(@NonNull Segment segment) {
        ByteBuffer buf = segment.getBuffer();
        buf.rewind();

        int remaining = buf.remaining();

        // No new data
        if (remaining == 0) {
            return null;
        }

        totalLength = accumulator.getSize() + remaining;

        // We now have the full moov, return it
        if (moovEnd <= totalLength) {
            int limit = buf.limit();
            // Example: 100 accumulated bytes, moovEnd 150 and an 80-byte segment give totalLength
            // 180, so 50 bytes are appended and the last 30 become pendingSlice with state 4.
            int toAppend = moovEnd - accumulator.getSize();
            buf.limit(toAppend);
            accumulator.append(buf);

            if (moovEnd < totalLength) {
                // Still some data left
                buf.limit(limit);
                buf.position(toAppend);
                pendingSlice = buf.slice();
                state = 4;
            } else {
                state = 3;
            }

            return new InitSegment(segment.getIndex(), accumulator.toByteBuffer());
        } else {
            // Append full buffer and wait for next segment
            accumulator.append(buf);
            return null;
        }
    }

    private @Nullable
    InitSegment readBeforeMoov(@NonNull Segment segment) {
        ByteBuffer buf = segment.getBuffer();
        buf.rewind();
        accumulator.append(buf);
        // The whole accumulation is rescanned from its first header, so box headers split across
        // segments are read as one.
        ByteBuffer buffered = accumulator.toByteBuffer();
        scanBoxHeaders(buffered);
        buffered.rewind();

        if (hasMoov()) {
            sliceMoov(buffered);
            return new InitSegment(segment.getIndex(), buffered);
        }

        return null;
    }

    /**
     * Only states 1 and 2 consume the segment; in any other state it is ignored and null is
     * returned.
     */
    public @Nullable
    InitSegment readChunk(@NonNull Segment segment) {
        if (state == 2) {
            return readPartial(segment);
        } else if (state == 1) {
            return readBeforeMoov(segment);
        }

        return null;
    }

    public boolean isComplete() {
        return state == 4;
    }

    /**
     * Scans this segment alone. When moov ends inside it, the segment's buffer is cut to moovEnd;
     * when moov is incomplete, the whole segment is accumulated for readChunk.
     */
    public void feed(@NonNull Segment segment) {
        final ByteBuffer buf = segment.getBuffer();
        scanBoxHeaders(buf);
        buf.rewind();

        if (hasMoov()) {
            sliceMoov(buf);
        } else if (state == 1 || state == 2) {
            accumulator.append(buf);
        }
    }

    public boolean isFailed() {
        return state == 6;
    }

    /**
     * pendingSlice stays null unless moov was found since the last reset.
     */
    public void emitPending(@NonNull Segment segment) {
        segment.setBuffer(pendingSlice);
    }

    public boolean isIdle() {
        return state == 0;
    }

    public boolean isAborted() {
        return state == 5;
    }

    public boolean hasMoov() {
        return state == 3 || state == 4;
    }

    public void reset() {
        state = 0;
        moovEnd = 0;
        totalLength = 0;
        accumulator.clear();
        pendingSlice = null;
    }

    /**
     * Clears everything as reset does, then marks the scanner aborted so readChunk ignores further
     * segments.
     */
    public void abort() {
        reset();
        state = 5;
    }
}
