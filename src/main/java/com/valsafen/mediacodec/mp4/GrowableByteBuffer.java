/*
 * Collects bytes in one array that grows on demand. Whenever it has to reallocate, it drops the
 * bytes before the caller's compactStartIndex offset.
 */
package com.valsafen.mediacodec.mp4;

import java.nio.ByteBuffer;

public class GrowableByteBuffer {
    private byte[] data;
    private int size;
    private int capacity;

    public GrowableByteBuffer(int initialSize) {
        this.capacity = initialSize;
        this.data = new byte[initialSize];
        this.size = 0;
    }

    public int append(ByteBuffer src) {
        return append(src,0);
    }

    /**
     * If src fits, it is appended and compactStartIndex comes back unchanged. Otherwise the bytes
     * from compactStartIndex to size move to the front of a new array, capacity doubles only if
     * they still don't fit, and 0 is returned, so callers must shift their offsets. With capacity
     * 10, size 8, start 6 and 5 bytes to append, 2 bytes are kept, size becomes 7 and 0 is
     * returned. src must be array-backed, and its position does not move.
     */
    public int append(ByteBuffer src, int compactStartIndex) {
        int additionalSize = src.remaining();
        if (this.size + additionalSize > this.capacity) {
            int left = this.size - compactStartIndex;
            int newSize = left + additionalSize;
            if (newSize > this.capacity) {
                this.capacity = newSize * 2;
            }
            byte[] dataTmp = new byte[this.capacity];
            System.arraycopy(this.data, compactStartIndex, dataTmp, 0, left);
            this.size = left;
            this.data = dataTmp;
            compactStartIndex = 0;
        }
        System.arraycopy(src.array(), src.arrayOffset() + src.position(), this.data, this.size, src.remaining());
        this.size += src.remaining();
        return compactStartIndex;
    }

    /**
     * Returns the backing array, which can be longer than getSize and is replaced when the buffer
     * grows.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Wraps the live array without copying, with the limit set at the current size.
     */
    public ByteBuffer toByteBuffer() {
        ByteBuffer result = ByteBuffer.wrap(this.data);
        result.limit(this.size);
        return result;
    }

    public int getSize() {
        return size;
    }

    public void clear() {
        // Keeps the array and its capacity; only the length resets.
        this.size = 0;
    }
}
