package com.valsafen.mediacodec.metrics;

import com.valsafen.mediacodec.metrics.HespMediaMetrics.BufferName;
import com.valsafen.mediacodec.metrics.HespMediaMetrics.QualityChangesAndBufferCleanings;

import java.util.HashMap;
import java.util.Map;

/**
 * Class that contains the HESP collections of metrics.  Only one instance of this
 * Class will be created, and the HespMediaMetrics will keep references to these metrics. Each HESP
 * metric has a distribution associated with it which needs to be updated. The boundaries are
 * configured in the HespMediaMetrics class. Every time a new value for a metric comes, the
 * distribution should be updated by calling an appropriate method below.
 * <p>
 * The Collector collects metrics and HespMediaMetrics publishes them.
 */
public class HespMetricsCollector {

    private static final String TAG = "HESP_MetricCollector";
    private static final long METRIC_SYNC_CORRECTION = 50_000; // Added to the audio time before comparing with the video time

    /**
     * The constructor is private, so every caller shares this single instance and its counters.
     */
    private static final HespMetricsCollector collector = new HespMetricsCollector();


    int audioDecoderReinits;
    int audioDecoderResets;
    final int[] audioVideoDesync; //Histogram of the difference between audio and video.  An entry for each boundary plus one.
    final int[] mediaBufferEmpty;
    final Map<BufferName, int[]> latencyMetrics;
    final int[] playbackRateMetrics;
    final Map<QualityChangesAndBufferCleanings, Integer> qualityChanges;
    int seekNumber;
    int videoDecoderReinits;
    int videoDecoderResets;
    int videoFramesDropped;
    int videoFramesPlayed;

    private HespMediaMetrics metricsApi;

    private HespMetricsCollector() {
        metricsApi = new HespMediaMetrics(this);

        //one bucket for each boundary value to count the values below that boundary.  The final bucket counts the values that are not below any boundary.
        audioVideoDesync = new int[HespMediaMetrics.AUDIO_VIDEO_SYNC_BOUNDARIES.length + 1];

        mediaBufferEmpty = new int[2]; //two counts: AUDIO or VIDEO
        playbackRateMetrics = new int[4]; // 0 => paused, 1 => slow, 2 => nominal, 3 => fast

        latencyMetrics = new HashMap<>();
        qualityChanges = new HashMap<>();

        // Every key must be present before any update, because the update and increase methods
        // index or unbox the map values without checking.
        resetLatencyMetrics();
        resetQualityChanges();

    }

    public static HespMetricsCollector getCollector() {
        return collector;
    }

    public MediaMetrics getMediaMetrics() {
        return metricsApi;
    }


    public void increaseAudioBufferEmpty() {
        ++mediaBufferEmpty[0];
    }

    public void increaseAudioDecoderResets() {
        ++audioDecoderResets;
    }

    public void increaseQualityChangeAudio() {
        QualityChangesAndBufferCleanings bufferName = QualityChangesAndBufferCleanings.AUDIO_QUALITY_CHANGES;
        qualityChanges.put(bufferName, qualityChanges.get(bufferName) + 1);
    }

    public void increaseQualityChangeVideo() {
        QualityChangesAndBufferCleanings bufferName = QualityChangesAndBufferCleanings.VIDEO_QUALITY_CHANGES;
        qualityChanges.put(bufferName, qualityChanges.get(bufferName) + 1);
    }

    public void increaseRemoveDataAudioCalls() {
        QualityChangesAndBufferCleanings bufferName = QualityChangesAndBufferCleanings.AUDIO_BUFFER_CLEANINGS;
        qualityChanges.put(bufferName, qualityChanges.get(bufferName) + 1);
    }

    public void increaseRemoveDataVideoCalls() {
        QualityChangesAndBufferCleanings bufferName = QualityChangesAndBufferCleanings.VIDEO_BUFFER_CLEANINGS;
        qualityChanges.put(bufferName, qualityChanges.get(bufferName) + 1);
    }

    public void increaseSeekNumber() {
        ++seekNumber;
    }

    public void increaseVideoBufferEmpty() {
        ++mediaBufferEmpty[1];
    }

    public void increaseVideoDecoderReinits() {
        ++videoDecoderReinits;
    }

    public void increaseVideoDecoderResets() {
        ++videoDecoderResets;
    }

    public void increaseVideoFramesDropped() {
        ++videoFramesDropped;
    }

    public void increaseVideoFramesPlayed() {
        ++videoFramesPlayed;
    }


    public void resetMetrics() {
        resetDesyncMetric();
        resetVideoDecoderResets();
        resetAudioDecoderResets();
        resetVideoDecoderReinits();
        resetAudioDecoderReinits();
        resetMediaBufferEmpty();
        resetVideoFramesDropped();
        resetVideoFramesPlayed();
        resetSeekNumber();
        resetPlaybackRateMetrics();
        resetLatencyMetrics();
        resetQualityChanges();
    }

    /**
     * Boundaries are inclusive. For example, 350000 goes to bucket 2 and 350001 to bucket 3.
     */
    public void updateAudioLatency(long audioLatencyMicros) {
        BufferName bufferName = BufferName.AUDIO_BUFFER;
        if (audioLatencyMicros <= 0) { //shouldn't be negative, but let's not crash the update if it is.
            latencyMetrics.get(bufferName)[0]++;
        } else if (audioLatencyMicros > HespMediaMetrics.LATENCY_AUDIO_METRICS_BOUNDARIES[2]) {
            latencyMetrics.get(bufferName)[4]++;
        } else if (audioLatencyMicros > HespMediaMetrics.LATENCY_AUDIO_METRICS_BOUNDARIES[1]) {
            latencyMetrics.get(bufferName)[3]++;
        } else if (audioLatencyMicros > HespMediaMetrics.LATENCY_AUDIO_METRICS_BOUNDARIES[0]) {
            latencyMetrics.get(bufferName)[2]++;
        } else {
            latencyMetrics.get(bufferName)[1]++;
        }
    }

    public void updateAudioLatencyDecoded(long audioLatencyMicros) {
        BufferName bufferName = BufferName.AUDIO_RENDERER_BUFFER;
        if (audioLatencyMicros <= 0) {
            latencyMetrics.get(bufferName)[0]++;
        } else if (audioLatencyMicros > HespMediaMetrics.LATENCY_AUDIO_RENDERER_METRICS_BOUNDARIES[2]) {
            latencyMetrics.get(bufferName)[4]++;
        } else if (audioLatencyMicros > HespMediaMetrics.LATENCY_AUDIO_RENDERER_METRICS_BOUNDARIES[1]) {
            latencyMetrics.get(bufferName)[3]++;
        } else if (audioLatencyMicros > HespMediaMetrics.LATENCY_AUDIO_RENDERER_METRICS_BOUNDARIES[0]) {
            latencyMetrics.get(bufferName)[2]++;
        } else {
            latencyMetrics.get(bufferName)[1]++;
        }
    }

    public void updateDesyncMetric(long audioTime, long videoTime) {
        // Example: audio 1000000 and video 1120000 give 1000000 + 50000 - 1120000 = -70000. That
        // is below -50000 but not -100000, so it goes to bucket 2.
        int diff = (int) ((audioTime + METRIC_SYNC_CORRECTION) - videoTime);
        int bucketIndex = 0;
        for (int boundary : HespMediaMetrics.AUDIO_VIDEO_SYNC_BOUNDARIES) {
            if (diff < boundary) {
                audioVideoDesync[bucketIndex]++;
                break;
            }
            bucketIndex++;
        }
        // bucketIndex reaches the boundary count only when the loop finished without a break.
        if (bucketIndex == HespMediaMetrics.AUDIO_VIDEO_SYNC_BOUNDARIES.length) {
            audioVideoDesync[bucketIndex]++; //if it hit the last bin without being less than one of the boundaries, it goes in the last bucket
        }

    }

    /**
     * 0 => paused, 1 => slow-tuned (less 1), 2 => nominal speed, 3 => fast-tuned (more than 1)
     *
     * @param playbackRate the current playback rate
     */
    public void updatePlaybackRateMetrics(double playbackRate) {
        if (playbackRate == 0) {
            playbackRateMetrics[0]++;
        } else if (playbackRate <= 1.001 && playbackRate >= .999) { //zero is paused.  Anything in a small window of epsilon around one indicates 1x
            playbackRateMetrics[2]++;
        } else if (playbackRate < 1) {
            playbackRateMetrics[1]++;
        } else {
            playbackRateMetrics[3]++;
        }
    }

    public void updateReadTimeMs(long readTimeMs) {
        BufferName bufferName = BufferName.READ_TIME_MS;
        updateHistogramMetric(readTimeMs, HespMediaMetrics.READ_TIME_MS_BOUNDARIES, latencyMetrics.get(bufferName));
    }

    public void updateVideoLatency(long videoLatencyMicros) {
        BufferName bufferName = BufferName.VIDEO_BUFFER;
        if (videoLatencyMicros <= 0) {
            latencyMetrics.get(bufferName)[0]++;
        } else if (videoLatencyMicros > HespMediaMetrics.LATENCY_VIDEO_METRICS_BOUNDARIES[2]) {
            latencyMetrics.get(bufferName)[4]++;
        } else if (videoLatencyMicros > HespMediaMetrics.LATENCY_VIDEO_METRICS_BOUNDARIES[1]) {
            latencyMetrics.get(bufferName)[3]++;
        } else if (videoLatencyMicros > HespMediaMetrics.LATENCY_VIDEO_METRICS_BOUNDARIES[0]) {
            latencyMetrics.get(bufferName)[2]++;
        } else {
            latencyMetrics.get(bufferName)[1]++;
        }
    }

    private void resetAudioDecoderReinits() {
        audioDecoderReinits = 0;
    }

    private void resetAudioDecoderResets() {
        audioDecoderResets = 0;
    }

    private void resetDesyncMetric() {
        for (int i = 0; i < audioVideoDesync.length; i++) {
            audioVideoDesync[i] = 0;
        }

    }

    private void resetLatencyMetrics() {
        // The arrays are replaced rather than zeroed, so arrays handed out earlier keep their old
        // counts.
        latencyMetrics.clear();
        latencyMetrics.put(BufferName.READ_TIME_MS, new int[HespMediaMetrics.READ_TIME_MS_BOUNDARIES.length + 1]);
        // Five slots cover the bucket for <= 0, the three boundaries, and one bucket above the
        // last boundary.
        latencyMetrics.put(BufferName.AUDIO_RENDERER_BUFFER, new int[5]);
        latencyMetrics.put(BufferName.AUDIO_BUFFER, new int[5]);
        latencyMetrics.put(BufferName.VIDEO_BUFFER, new int[5]);
    }

    private void resetMediaBufferEmpty() {
        mediaBufferEmpty[0] = 0;
        mediaBufferEmpty[1] = 0;
    }

    private void resetPlaybackRateMetrics() {
        playbackRateMetrics[0] = 0;
        playbackRateMetrics[1] = 0;
        playbackRateMetrics[2] = 0;
        playbackRateMetrics[3] = 0;
    }

    private void resetQualityChanges() {
        qualityChanges.clear();
        qualityChanges.put(QualityChangesAndBufferCleanings.AUDIO_QUALITY_CHANGES, 0);
        qualityChanges.put(QualityChangesAndBufferCleanings.VIDEO_QUALITY_CHANGES, 0);
        qualityChanges.put(QualityChangesAndBufferCleanings.AUDIO_BUFFER_CLEANINGS, 0);
        qualityChanges.put(QualityChangesAndBufferCleanings.VIDEO_BUFFER_CLEANINGS, 0);
    }

    private void resetSeekNumber() {
        seekNumber = 0;
    }

    private void resetVideoDecoderReinits() {
        videoDecoderReinits = 0;
    }

    private void resetVideoDecoderResets() {
        videoDecoderResets = 0;
    }

    private void resetVideoFramesDropped() {
        videoFramesDropped = 0;
    }

    private void resetVideoFramesPlayed() {
        videoFramesPlayed = 0;
    }

    /**
     * Unlike the desync metric, boundaries here are inclusive, and the extra last bucket takes
     * values above all of them. With READ_TIME_MS_BOUNDARIES, 200 goes to bucket 1, 201 to bucket
     * 2, 3000 to bucket 5, and negatives to bucket 0.
     */
    private void updateHistogramMetric(long metricValue, final int[] boundaries, final int[] bucketCounts) {
        int bucketNumber = 0;
        while (bucketNumber < boundaries.length + 1) {
            if (bucketNumber == boundaries.length || metricValue <= boundaries[bucketNumber]) {
                bucketCounts[bucketNumber]++;
                break;
            }
            bucketNumber++;
        }
    }

}
