/*
 * Read-only view of the pipeline's playback metrics. Counters come back as single ints. Histograms
 * pair a count array with a boundaries array by name, such as getReadTimeMsMetrics with
 * getReadTimeMsBoundaries. getMediaBufferEmpty and getPlaybackRateMetrics return arrays for which
 * no boundaries getter is declared.
 */
package com.valsafen.mediacodec.metrics;

/**
 * Playback metrics of the native media pipeline: counters, and histograms given as bucket counts
 * with the boundaries that separate the buckets.
 */
public interface MediaMetrics {
    int getAudioBufferCleaning();

    int[] getAudioBufferLatencyBoundaries();

    int[] getAudioBufferLatencyMetrics();

    int getAudioDecoderReinits();

    int getAudioDecoderResets();

    int getAudioQualityChanges();

    int[] getAudioVideoDesync();

    int[] getAudioVideoDesyncBoundaries();

    int[] getMediaBufferEmpty();

    int[] getPlaybackRateMetrics();

    int[] getReadTimeMsBoundaries();

    int[] getReadTimeMsMetrics();

    int getSeekNumber();

    int getTotalVideoFrames();

    int getVideoBufferCleaning();

    int[] getVideoBufferLatencyBoundaries();

    int[] getVideoBufferLatencyMetrics();

    int getVideoDecoderReinits();

    int getVideoDecoderResets();

    int getVideoFramesDropped();

    int getVideoFramesPlayed();

    int getVideoQualityChanges();
}
