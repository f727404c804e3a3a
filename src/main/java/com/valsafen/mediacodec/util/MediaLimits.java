/*
 * Fixed playback limits and budgets, with the heap and cache budgets derived from the VM's maximum
 * heap when the class loads.
 */
package com.valsafen.mediacodec.util;

import android.media.AudioTrack;

public class MediaLimits {
    public static final double maxVolume = AudioTrack.getMaxVolume();

    public static long getCacheBudget() {
        return cacheBudget;
    }

    public static int getMaxAudioChannels() {
        return 9;
    }

    public static int getMaxVideoChannels() {
        return 10;
    }

    public static int getMaxStreams() {
        return 5;
    }

    public static long getMaxBufferBytes() {
        return 3276800;
    }

    public static long getHeapBudget() {
        return maxHeapBytes;
    }

    public static int getMaxDecoders() {
        return 10;
    }

    /**
     * Substring match, so any MIME containing "audio/" counts, not only ones that start with it.
     */
    public static boolean isAudioMime(String mime) {
        return mime != null && mime.contains("audio/");
    }
    public static boolean isVideoMime(String mime) {
        return mime != null && mime.contains("video/");
    }

    public static boolean isSoftwareOnly() {
        return 9 == 99;
    }

    /**
     * Half the VM's maximum heap; cacheBudget is a twentieth of that, so a 512 MB heap gives 256
     * MB and about 12.8 MB.
     */
    private static final long maxHeapBytes = Runtime.getRuntime().maxMemory() / 2;
    private static final long cacheBudget = maxHeapBytes / 20;
}
