package com.valsafen.mediacodec.buffer;

/**
 * Provides a buffer pool as a sink/pool with an ability to register listeners
 */
public interface BufferPoolProvider {
    /**
     * Listener notified of a state change
     */
    interface QualityListener {
        /**
         * Called with the new state
         * @param state the new state
         */
        void onStateChanged(boolean state);
    }

    /**
     * Returns the sample source of this provider
     *
     * @return the sample source
     */
    SampleSource asSink();

    /**
     * Returns the buffer pool of this provider
     *
     * @return the current buffer source pool
     */
    BufferPool asPool();

    /**
     * Registers a listener
     * @param qualityListener the listener to add
     */
    void addListener(QualityListener qualityListener);
}
