/*
 * Contract for queueing samples, pulling the next sample and signalling the end of the stream.
 */
package com.valsafen.mediacodec.buffer;

public interface SampleSource {

    int queueSample(Sample sample);
    Sample nextSample();
    void endOfStream();
}
