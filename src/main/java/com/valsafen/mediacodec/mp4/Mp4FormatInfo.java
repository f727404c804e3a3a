/*
 * Wraps a MediaFormat behind read-only lookups, which the CodecFormats comparisons use.
 */
package com.valsafen.mediacodec.mp4;

import android.media.MediaFormat;

import java.nio.ByteBuffer;

public class Mp4FormatInfo {
    private final MediaFormat format;

    public Mp4FormatInfo(MediaFormat format) {
        this.format = format;
    }

    public MediaFormat getFormat() {
        return format;
    }

    /**
     * Check this before getInteger, which throws when the key is absent.
     */
    public boolean hasKey(String key) {
        return format.containsKey(key);
    }

    public ByteBuffer getByteBuffer(String key) {
        return format.getByteBuffer(key);
    }

    public int getInteger(String key) {
        return format.getInteger(key);
    }

    public String getString(String key) {
        return format.getString(key);
    }

    @Override
    public String toString() {
        return "MP4MediaFormatInfo{" +
                "format = " + format +
                '}';
    }
}
