package com.valsafen.mediacodec.buffer;

/**
 * Allow to be a buffer stream and control the basic buffer pools
 */
public interface BufferStream {
    /**
     * Try to acquire a position where we need to start decoding samples
     *
     * @param position starting position
     * @param pipeline that does the operation
     * @return the found position
     */
    long tryAcquire(long position, BufferStream pipeline);

    /**
     * Flush the buffer of the stream
     */
    void flush();

    /**
     * Dequeue a sample from the pool
     * @return the dequeued sample
     */
    Sample dequeue();
}
