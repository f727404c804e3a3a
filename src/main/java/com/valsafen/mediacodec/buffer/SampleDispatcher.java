/*
 * Wraps one SampleBuffer and reports its buffered duration to the clock after each queue or take.
 * queueSample trims when over the byte limit, retimes audio samples, then adds; a rejected sample
 * resets the buffer and is added again as a clear sync sample. nextSample takes the sample at the
 * cursor, then drops the buffer's first sample.
 */
package com.valsafen.mediacodec.buffer;

import android.media.MediaFormat;

import com.valsafen.mediacodec.audio.DecoderListener;
import com.valsafen.mediacodec.util.MediaLimits;
import com.valsafen.mediacodec.metrics.HespMetricsCollector;

public class SampleDispatcher {

    private SampleBuffer sampleBuffer;
    private DecoderListener clock;

    SampleDispatcher(DecoderListener clock) {
        this.sampleBuffer = new SampleBuffer("_R");
        this.clock = clock;
    }

    // derives the duration of an audio sample from its size and format
    private void updateSampleTiming(Sample sample) {

        MediaFormat format = sample.getFormat();
        double chans = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        double rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        // The division by 2 treats each channel sample as 2 bytes. For example, 4096 bytes at
        // 48000 Hz stereo give 4096*1e6/48000/2/2 ≈ 21333 us.
        double durationUs = sample.getBuffer().remaining() * 1000000d / rate / chans / 2d;
        long duration = Double.valueOf(durationUs).longValue();

        // change the samples timing
        if (sampleBuffer.hasSamples()) {
            // Once the buffer holds samples, each audio sample starts at the buffer's current end
            // time, replacing its incoming timestamps so samples lie back to back.
            sample.setPresentationTime(sampleBuffer.getEndTime());
            sample.setDecodeTime(sampleBuffer.getEndTime());
        }
        sample.setDuration(duration);

    }

    synchronized int queueSample(Sample sample) {// either add the sample to the buffer or reset the buffer and add it again

        if (sampleBuffer.getBufferedSize() > MediaLimits.getMaxBufferBytes()) {
            if (!sampleBuffer.trimToSize(sample.getSize())) {
                return 1; // failed to trim buffer
            }
        }

        if (sample.isAudioSample()) {
            updateSampleTiming(sample);
        }

        int err = sampleBuffer.add(sample);
        if (err != 0) { //e.g. incompatible sample added for renewal
            // After the reset the buffer is empty, so the copy, being a sync frame, is accepted
            // with 0. It keeps the buffer, times and format but has no crypto info.
            sampleBuffer.reset();
            Sample clearSample = new ClearSyncSample(sample.getPresentationTime(), sample.getBuffer(), sample.getDuration(), sample.getDecodeTime());
            clearSample.setFormatInfo(sample.getFormatInfo());
            err = sampleBuffer.add(clearSample);
        }

        clock.onLatency(sampleBuffer.getBufferedDuration());
        return err;
    }

    void reset() {
        sampleBuffer.reset();
        this.clock.onLatency(0);
    }

    synchronized void flush() {
        reset();
    }

    public synchronized Sample nextSample() {
        Sample nextSample = sampleBuffer.takeNextSample();
        if (nextSample != null) { //might be unavailable, in that case do not refresh the latency
            this.clock.onLatency(sampleBuffer.getBufferedDuration());
            sampleBuffer.dropFirstSample();
        }
        // report latency
        reportLatency(nextSample == null);
        return nextSample;
    }

    private void reportLatency(boolean wasUnderrun) {
        long metricsLatency = wasUnderrun
                ? 0
                : sampleBuffer.getBufferedDuration();
        HespMetricsCollector
                .getCollector()
                .updateAudioLatencyDecoded(metricsLatency);
    }

    synchronized void queueEndOfStream() {
        sampleBuffer.appendEndOfStream();
    }
}
