/*
 * Read-only view over the one HespMetricsCollector instance: each getter reads a package-private
 * collector field directly, returning either a counter, a histogram array or the boundary array
 * that describes that histogram. Arrays are handed back by reference, so a caller sees later
 * updates and could also change the collector's counts.
 */
package com.valsafen.mediacodec.metrics;

/**
 * Exposes the metrics collected by the HespMetricsCollector through the MediaMetrics api.
 */
public class HespMediaMetrics implements MediaMetrics {

    /**
     * Keys of collector.latencyMetrics; AUDIO_RENDERER_BUFFER backs getAudioBufferLatencyMetrics
     * and VIDEO_BUFFER backs getVideoBufferLatencyMetrics.
     */
    public enum BufferName {
        AUDIO_RENDERER_BUFFER,
        AUDIO_BUFFER, //audio buffer measured in the duration (time) that is buffered.
        VIDEO_BUFFER,  //video buffer measured in the duration (time) that is buffered.
        READ_TIME_MS;
    }

    /**
     * Keys of collector.qualityChanges; resetQualityChanges puts 0 for all four, so the get calls
     * below never unbox a missing value.
     */
    public enum QualityChangesAndBufferCleanings {
        AUDIO_QUALITY_CHANGES, VIDEO_QUALITY_CHANGES, AUDIO_BUFFER_CLEANINGS, VIDEO_BUFFER_CLEANINGS
    }


    /**
     * Used with a strict diff < boundary test, giving seven buckets; for example a diff of 60000
     * first falls below 100000 and lands in bucket 4, while 300000 or more goes to bucket 6.
     */
    static final int[] AUDIO_VIDEO_SYNC_BOUNDARIES = {-300000, -100000, -50000, 50000, 100000, 300000};
    /**
     * The three latency sets feed five-bucket arrays: index 0 for values <= 0, then > tests from
     * the top, so 200_000 lands in index 2 and anything above 1_000_000 in index 4.
     */
    static final int[] LATENCY_AUDIO_RENDERER_METRICS_BOUNDARIES = {100_000, 350_000, 1_000_000};
    static final int[] LATENCY_AUDIO_METRICS_BOUNDARIES = {100_000, 350_000, 1_000_000};
    static final int[] LATENCY_VIDEO_METRICS_BOUNDARIES = {100_000, 350_000, 1_000_000};
    /**
     * Read times use inclusive upper bounds and length + 1 buckets: 100 goes to bucket 0, 2500 to
     * bucket 5.
     */
    static final int[] READ_TIME_MS_BOUNDARIES = {100, 200, 500, 1000, 2000};

    private final HespMetricsCollector collector;

    /**
     * Package-private; the collector builds this in its own constructor and passes itself in.
     */
    HespMediaMetrics(HespMetricsCollector collector) {
        this.collector = collector;
    }

    @Override
    public int getAudioBufferCleaning() {
        return collector.qualityChanges.get(QualityChangesAndBufferCleanings.AUDIO_BUFFER_CLEANINGS);
    }

    @Override
    public final int[] getAudioBufferLatencyBoundaries() {
        return LATENCY_AUDIO_RENDERER_METRICS_BOUNDARIES;
    }

    @Override
    public final int[] getAudioBufferLatencyMetrics() {
        return collector.latencyMetrics.get(BufferName.AUDIO_RENDERER_BUFFER);
    }

    @Override
    public int getAudioDecoderReinits() {
        return collector.audioDecoderReinits;
    }

    @Override
    public int getAudioDecoderResets() {
        return collector.audioDecoderResets;
    }

    @Override
    public int getAudioQualityChanges() {
        return collector.qualityChanges.get(QualityChangesAndBufferCleanings.AUDIO_QUALITY_CHANGES);
    }

    @Override
    public final int[] getAudioVideoDesync() {
        return collector.audioVideoDesync;
    }

    @Override
    public final int[] getAudioVideoDesyncBoundaries() {
        return AUDIO_VIDEO_SYNC_BOUNDARIES;
    }

    @Override
    public final int[] getMediaBufferEmpty() {
        return collector.mediaBufferEmpty;
    }

    @Override
    public final int[] getPlaybackRateMetrics() {
        return collector.playbackRateMetrics;
    }

    @Override
    public final int[] getReadTimeMsBoundaries() {
        return READ_TIME_MS_BOUNDARIES;
    }

    @Override
    public final int[] getReadTimeMsMetrics() {
        return collector.latencyMetrics.get(BufferName.READ_TIME_MS);
    }

    @Override
    public int getSeekNumber() {
        return collector.seekNumber;
    }

    @Override
    public int getTotalVideoFrames() {
        // Not stored anywhere; recomputed from the two int counters on each call.
        return getVideoFramesDropped() + getVideoFramesPlayed();
    }

    @Override
    public int getVideoBufferCleaning() {
        return collector.qualityChanges.get(QualityChangesAndBufferCleanings.VIDEO_BUFFER_CLEANINGS);
    }

    @Override
    public final int[] getVideoBufferLatencyBoundaries() {
        return LATENCY_VIDEO_METRICS_BOUNDARIES;
    }

    @Override
    public final int[] getVideoBufferLatencyMetrics() {
        return collector.latencyMetrics.get(BufferName.VIDEO_BUFFER);
    }

    @Override
    public int getVideoDecoderReinits() {
        return collector.videoDecoderReinits;
    }

    @Override
    public int getVideoDecoderResets() {
        return collector.videoDecoderResets;
    }

    @Override
    public int getVideoFramesDropped() {
        return collector.videoFramesDropped;
    }

    @Override
    public int getVideoFramesPlayed() {
        return collector.videoFramesPlayed;
    }

    @Override
    public int getVideoQualityChanges() {
        return collector.qualityChanges.get(QualityChangesAndBufferCleanings.VIDEO_QUALITY_CHANGES);
    }


}
