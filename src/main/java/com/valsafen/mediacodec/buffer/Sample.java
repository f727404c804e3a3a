/*
 * A media sample: its bytes, presentation time, duration and decode time, plus an optional format
 * reference. Subclasses override the flag methods to mark sync frames, encryption, subsample
 * crypto data and end of stream. The base class reports not sync, not end of stream and no crypto
 * info, yet isEncrypted returns true.
 */
package com.valsafen.mediacodec.buffer;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.valsafen.mediacodec.mp4.Mp4FormatInfo;

import java.nio.ByteBuffer;

@SuppressWarnings("unused")
public class Sample {
    private ByteBuffer buffer;
    private Mp4FormatInfo formatInfo;
    private long presentationTime;
    private long duration;
    private long decodeTime;

    public Sample(long timestamp, ByteBuffer buffer, long durationUs, long decodeTimeUs) {
        this.presentationTime = timestamp;
        this.buffer = buffer;
        this.duration = durationUs;
        this.decodeTime = decodeTimeUs;
    }

    public MediaCodec.CryptoInfo getCryptoInfo() {
        return null;
    }

    /**
     * SampleDispatcher rewrites duration and times for audio samples before buffering them.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFormatInfo(Mp4FormatInfo formatInfo) {
        this.formatInfo = formatInfo;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public long getDecodeTime() {
        return decodeTime;
    }

    public void setDecodeTime(long decodeTime) {
        this.decodeTime = decodeTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setPresentationTime(long presentationTime) {
        this.presentationTime = presentationTime;
    }

    public MediaFormat getFormat() {
        // Throws NullPointerException until setFormatInfo has been called.
        return formatInfo.getFormat();
    }

    public Mp4FormatInfo getFormatInfo() {
        return formatInfo;
    }

    public byte[] getKey() {
        return null;
    }

    public long getSize() {
        // A null buffer, as in the end-of-stream marker, counts as 0 bytes. Otherwise the size is
        // the buffer's limit, not its remaining count.
        return buffer == null ? 0 : buffer.limit();
    }

    public boolean isEncrypted() {
        return true;
    }

    public boolean hasCryptoInfo() {
        return false;
    }

    public boolean hasSubSamples() {
        return false;
    }

    public boolean isEndOfStream() {
        return false;
    }

    public boolean isSyncFrame() {
        return false;
    }

    public long getPresentationTime() {
        return presentationTime;
    }

    public boolean isAudioSample() {
        return false;
    }
}
