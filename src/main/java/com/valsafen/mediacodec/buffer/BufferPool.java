package com.valsafen.mediacodec.buffer;

import com.valsafen.mediacodec.audio.DecoderListener;
import com.valsafen.mediacodec.util.MediaLimits;
import com.valsafen.mediacodec.metrics.HespMetricsCollector;
import com.valsafen.mediacodec.mp4.Mp4FormatInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A pool of samples for a single track.
 *
 * The operation modes are:
 * - Active segment buffering. Samples are added to the pool and taken out again by dequeue().
 * - Lookahead. Available samples are retrieved by calling nextSample(). The lookahead only exists
 * for audio tracks, where it holds the decoded audio on its way to the AudioTrack.
 */
public abstract class BufferPool implements BufferPoolProvider, BufferStream, SampleSource {

    /**
     * The tag for logging purpose
     */
    private String tag = "HESP_BufferPool";

    private SampleDispatcher lookahead; // Sample lookahead, only present for audio tracks
    private SampleBuffer pendingBuffer; // Optional buffer after the next one, dropped when over the limit

    protected SampleBuffer currentBuffer; // Buffer used by the output pipeline.
    protected SampleBuffer nextBuffer; // Buffer that receives new samples.

    protected final DecoderListener decoder; // Receives the state of the buffers

    private long windowStart = 0L; // Playback window start
    private long windowEnd = Long.MAX_VALUE; // Playback window end

    private long sizeLimit; // Maximum buffered size before the current buffer is trimmed
    protected final long maxSpanUs; // Passed to trimRange on each enqueue

    protected final boolean isVideo; // set for video tracks (isVideoMime)
    protected final boolean isAudio; // set for audio tracks (isAudioMime); selects the audio decoder setters and the lookahead flush

    private Mp4FormatInfo format; // The format assigned to enqueued samples

    /**
     * Creates a new buffer pool for the given track
     *
     * @param mime    the mime of the track currently handled
     * @param decoder the listener that references decoder parameters and the buffer pool
     */
    public BufferPool(String mime, DecoderListener decoder) {
        this.decoder = decoder;
        this.isVideo = MediaLimits.isVideoMime(mime);
        this.isAudio = MediaLimits.isAudioMime(mime);

        // sizeLimit is compared in enqueue with the summed buffered sizes of all buffers, so it
        // is a size limit rather than a duration.
        sizeLimit = isVideo ? MediaLimits.getHeapBudget() : MediaLimits.getCacheBudget();

        // 30000000 µs is 30 s. Because it is positive, enqueue always trims the current buffer
        // before adding.
        maxSpanUs = 30000000L;
        // Without a lookahead, nextSample returns null, queueSample returns 5 and endOfStream does
        // nothing.
        lookahead = isVideo ? null : new SampleDispatcher(decoder);

        format = null;
        // getTrackSuffix calls the abstract isAudioTrack during construction, before subclass
        // fields are set, so implementations must not depend on those fields.
        resetBuffers();

        tag += getTrackSuffix();
    }

    /**
     * Report the latency over the HESP metrics.
     *
     * @param bufferEmpty if the buffer is empty regardless of what we may have in the buffer
     */
    private void reportLatency(boolean bufferEmpty) {
        // A null sample from dequeue reports zero latency even if the current buffer still holds
        // data.
        final long latency = (bufferEmpty || currentBuffer == null) ? 0 : currentBuffer.getBufferedDuration();
        if (isAudioTrack()) {
            HespMetricsCollector.getCollector().updateAudioLatency(latency);
        } else {
            HespMetricsCollector.getCollector().updateVideoLatency(latency);
        }
    }

    /**
     * Based on the sample decode and presentation times we check if the sample is outside
     * the window
     *
     * @param sample a sample that goes into the pool
     * @return if the sample is out of the window
     */
    private boolean isOutsideWindow(Sample sample) {
        // Decode time is checked against the start and presentation time against the end. The end
        // is exclusive.
        return sample.getDecodeTime() < windowStart || sample.getPresentationTime() >= windowEnd;
    }

    /**
     * Sum of the buffered sizes of the current, next and pending buffers
     *
     * @return the size of the buffer
     */
    private long getBufferedSize() {
        long bufferSize = currentBuffer.getBufferedSize();
        // After a reset, next and current are the same object and are counted once.
        if (nextBuffer != currentBuffer) {
            bufferSize += nextBuffer.getBufferedSize();
        }
        if (pendingBuffer != null) {
            bufferSize += pendingBuffer.getBufferedSize();
        }
        return bufferSize;
    }

    /**
     * Creates a suffix identifier for a track
     *
     * @return the suffix for the track buffered
     */
    private String getTrackSuffix() {
        return isAudioTrack() ? "_A" : "_V";
    }

    /**
     * Resets data over the sample buffers
     */
    private void resetBuffers() {
        currentBuffer = new SampleBuffer(getTrackSuffix());
        // Current and next stay the same object until enqueue or tryAcquire assigns a different
        // buffer.
        nextBuffer = currentBuffer;
        pendingBuffer = null;
    }

    /**
     * Synchronise the internals of the decoder with the buffer state
     */
    private void syncDecoder() {
        if (isAudio) {
            decoder.setAudioCurrentRange(currentBuffer.getStartTime(), currentBuffer.getEndTime());
            decoder.setAudioNextRange(nextBuffer.getStartTime(), nextBuffer.getEndTime());
            // The pending range is only sent while a pending buffer exists.
            if (pendingBuffer != null) {
                decoder.setAudioPendingRange(pendingBuffer.getStartTime(), pendingBuffer.getEndTime());
            }
            decoder.setAudioBufferedDuration(currentBuffer.getBufferedDuration());
        } else {
            decoder.setVideoCurrentRange(currentBuffer.getStartTime(), currentBuffer.getEndTime());
            decoder.setVideoNextRange(nextBuffer.getStartTime(), nextBuffer.getEndTime());
            if (pendingBuffer != null) {
                decoder.setVideoPendingRange(pendingBuffer.getStartTime(), pendingBuffer.getEndTime());
            }
            decoder.setVideoBufferedDuration(currentBuffer.getBufferedDuration());
        }

        // Every caller of syncDecoder is synchronized, so onBufferChanged always runs with the
        // pool's lock held.
        onBufferChanged();
    }

    /**
     * Report over the HESP metrics to update the quality change for a track
     */
    private void reportQualityChange() {
        if (isAudioTrack()) {
            HespMetricsCollector.getCollector().increaseQualityChangeAudio();
        } else {
            HespMetricsCollector.getCollector().increaseQualityChangeVideo();
        }
    }

    /**
     * Report over the HESP metrics to update the cleanings count for a track
     */
    private void reportRemoveData() {
        if (isAudioTrack()) {
            HespMetricsCollector.getCollector().increaseRemoveDataAudioCalls();
        } else {
            HespMetricsCollector.getCollector().increaseRemoveDataVideoCalls();
        }
    }

    /**
     * Try to acquire a seek position. The current buffer is searched first, then the next buffer
     * and then the pending buffer
     *
     * @param timeUs   being the operation time for the seeking
     * @param pipeline the stream that requests the position
     * @return the position, or -1 if none was found
     */
    @Override
    public synchronized long tryAcquire(long timeUs, BufferStream pipeline) {
        // Search order matters. A hit in next makes it current, and a hit in pending makes it both
        // current and next, so the earlier buffers stop being used.
        long position = currentBuffer.findSeekPosition(timeUs, pipeline);
        if (position == -1L && nextBuffer != currentBuffer) {
            if ((position = nextBuffer.findSeekPosition(timeUs, pipeline)) != -1L) {
                currentBuffer = nextBuffer;
            } else if (pendingBuffer != null && (position = pendingBuffer.findSeekPosition(timeUs, pipeline)) != -1L) {
                currentBuffer = nextBuffer = pendingBuffer;
            }
        }
        // Any hit, including one in the current buffer, drops the pending buffer and restarts the
        // lookahead.
        if (position != -1L) {
            if (lookahead != null) {
                lookahead.reset();
            }
            pendingBuffer = null;
        }
        // The decoder is synced even when no position was found.
        syncDecoder();
        return position;
    }

    /**
     * Get the next sample from the lookahead
     *
     * @return the coming sample, or null without a lookahead
     */
    @Override
    public Sample nextSample() {
        return lookahead != null ? lookahead.nextSample() : null;
    }

    /**
     * Removes the given range from the buffers and reports a buffer cleaning
     *
     * @param low  the start of the range to remove
     * @param high the end of the range to remove
     */
    public synchronized void updatePosition(long low, long high) {
        // Counted on every call, even when no buffer holds samples.
        reportRemoveData();
        if (currentBuffer.hasSamples()) {
            currentBuffer.removeRange(low, high);
        }
        if (nextBuffer.hasSamples()) {
            nextBuffer.removeRange(low, high);
        }
        if (pendingBuffer != null && pendingBuffer.hasSamples()) {
            pendingBuffer.removeRange(low, high);
            // Only an emptied pending buffer is dropped. Current and next are kept even when
            // empty.
            if (!pendingBuffer.hasSamples()) {
                pendingBuffer = null;
            }
        }
        // The lookahead is restarted only once the current buffer has run empty.
        if (lookahead != null && !currentBuffer.hasSamples()) {
            lookahead.reset();
        }
        syncDecoder();
    }

    /**
     * Set the format for the following samples and report a quality change when it differs
     *
     * @param format the mp4 format for samples
     */
    protected synchronized void setFormat(Mp4FormatInfo format) {
        // Compared by reference, so an equal but distinct format object, or the first format after
        // null, counts as a quality change.
        if (this.format != format) {
            reportQualityChange();
            this.format = format;
        }
    }

    /**
     * We queue a sample for our lookahead
     *
     * @param sample - the sample handled for the lookahead
     * @return the result code of the lookahead, or 5 without a lookahead
     */
    @Override
    public int queueSample(Sample sample) {
        return lookahead != null ? lookahead.queueSample(sample) : 5;
    }

    /**
     * Reset the buffers and update the decoder state
     */
    @Override
    public synchronized void flush() {
        resetBuffers();

        if (isVideo) {
            decoder.resetVideo();
        } else {
            decoder.resetAudio();
        }
        syncDecoder();
    }

    /**
     * Set a start and end window for our buffered segments, widened by 1000 on each side
     *
     * @param startTime the start time of our range
     * @param endTime   the end time of our range
     */
    protected synchronized void setWindow(long startTime, long endTime) {
        // Example: setWindow(5000, 9000) keeps samples with decode time >= 4000 and presentation
        // time < 10000. The guard keeps endTime + 1000 from overflowing, so Long.MAX_VALUE stays
        // unbounded.
        windowStart = startTime - 1000L;
        windowEnd = endTime < Long.MAX_VALUE - 1000L ? endTime + 1000L : Long.MAX_VALUE;
    }

    /**
     * Queue a sample within the buffer
     *
     * @param sample the sample to be added to the buffer being checked the latency and so on
     * @return code of validation for this action
     */
    public synchronized int enqueue(Sample sample) {
        if (isOutsideWindow(sample)) {
            // 0 is also the code for a successful add, so callers cannot tell a dropped sample
            // from an added one.
            return 0; // Ignore the sample
        }

        sample.setFormatInfo(format);
        final long attemptSize = sample.getSize();
        long bufferSize = getBufferedSize();

        // The pending buffer is dropped first. Only if the pool is still over the limit is the
        // current buffer trimmed to make room for attemptSize. If that trim fails, the sample is
        // refused with 1 and not added.
        if (pendingBuffer != null && bufferSize > sizeLimit) {
            bufferSize -= pendingBuffer.getBufferedSize();
            pendingBuffer = null;
        }

        if (bufferSize > sizeLimit && !currentBuffer.trimToSize(attemptSize)) {
            syncDecoder();
            return 1;
        }

        if (maxSpanUs > 0) {
            currentBuffer.trimRange(maxSpanUs, decoder.getPositionUs() - 100000L /* 100 ms */);
        }

        // Nonzero codes other than 2 and 3 are returned unchanged. Code 3 ends up as 0 whether or
        // not a new buffer was started.
        int retVal = nextBuffer.add(sample);
        if (retVal != 0) {
            // With a reset allowed, the decoder is reset and a fresh buffer becomes both next and
            // current, so the old current buffer is no longer used.
            if (decoder.allowsBufferReset() && (retVal == 2 || retVal == 3)) {
                if (isAudio) {
                    lookahead.flush();
                    decoder.resetAudio();
                } else {
                    decoder.resetVideo();
                }

                // The result of the retried add into the fresh buffer, not the first result, is
                // returned.
                retVal = (nextBuffer = new SampleBuffer(getTrackSuffix())).add(sample);
                currentBuffer = nextBuffer;
            } else if (retVal == 2) {
                // Without a reset, only next is replaced and the current buffer keeps feeding the
                // output.
                retVal = (nextBuffer = new SampleBuffer(getTrackSuffix())).add(sample);
            }
            if (retVal == 3) {
                retVal = 0;
            }
        }

        syncDecoder();
        return retVal;
    }

    /**
     * Get the sample source of the buffer pool. In this case is this himself
     *
     * @return the buffer pool for this sample source
     */
    @Override
    public SampleSource asSink() {
        return this;
    }

    /**
     * Indicate the end of the stream to the lookahead
     */
    @Override
    public void endOfStream() {
        if (lookahead != null) {
            lookahead.queueEndOfStream();
        }
    }

    /**
     * Dequeue a sample from the current buffer
     *
     * @return the current sample in the buffer
     */
    @Override
    public synchronized Sample dequeue() {
        Sample sample = currentBuffer.takeNextSample();
        reportLatency(sample == null);
        // Only when isVideo is set is the buffered duration pushed on each dequeue. Otherwise it
        // changes only through syncDecoder.
        if (isVideo && sample != null) {
            decoder.setVideoBufferedDuration(currentBuffer.getBufferedDuration());
        }

        return sample;
    }

    /**
     * Return this buffer pool to the given provider
     *
     * @return the current buffer pool reference
     */
    @Override
    public BufferPool asPool() {
        return this;
    }

    /**
     * Get a list of the buffered ranges of the current, next and pending buffers.
     *
     * @return the buffered ranges
     */
    public synchronized List<Long> getBufferedTimestamps() {
        List<Long> retValue = new ArrayList<>();

        // Ranges are appended in the order current, next, pending. A buffer shared by current and
        // next appears once.
        retValue.addAll(currentBuffer.getBufferedRange());
        if (currentBuffer != nextBuffer) {
            retValue.addAll(nextBuffer.getBufferedRange());
        }
        if (pendingBuffer != null) {
            retValue.addAll(pendingBuffer.getBufferedRange());
        }

        return retValue;
    }

    /* ------------------------------------- Abstract methods ------------------------------------- */

    public abstract boolean isAudioTrack();

    protected synchronized void clearNextBuffer() {
        // This only appends an end-of-stream marker to the buffer receiving samples.
        nextBuffer.appendEndOfStream();
    }

    protected abstract void onBufferChanged();
}
