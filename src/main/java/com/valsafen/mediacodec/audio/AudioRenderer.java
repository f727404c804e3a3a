/*
 * Plays decoded PCM samples through an AudioTrack on this decoder thread. requestPlay and
 * requestPause change state and issue message 2222, which notifyListener handles by running
 * processQueue. processQueue takes one sample from the SampleSource, rebuilds the track when the
 * format changes, and hands the sample to an AudioResampler whose filter is this renderer, so
 * resampled chunks come back through accept and are written by render. render fades the volume in
 * and reports the position to the DecoderListener, which can stop playback by returning false.
 * setSpeed, setVolumeRatio and track rebuilding all run while holding lock.
 */
package com.valsafen.mediacodec.audio;

import android.media.AudioTrack;
import android.os.Build;
import com.valsafen.mediacodec.buffer.Sample;
import com.valsafen.mediacodec.buffer.SampleSource;
import com.valsafen.mediacodec.util.DeviceInfo;
import com.valsafen.mediacodec.util.MediaLimits;
import com.valsafen.mediacodec.mp4.CodecFormats;
import com.valsafen.mediacodec.mp4.Mp4FormatInfo;

public class AudioRenderer
extends DecoderThread
implements AudioResampler.ChunkFilter, DecoderListener.SyncListener {
    /**
     * Holds the object built by the latest call to create; each call replaces it.
     */
    private static AudioRenderer instance = null;
    private SampleSource source;
    private Mp4FormatInfo format;
    private AudioResampler resampler;
    private PositionTrackingAudioTrack track;
    /**
     * 1 plays, 2 is paused, 5 asks for a pause that processQueue carries out, and 4 is shut down,
     * after which requestPlay and requestPause do nothing.
     */
    private volatile int state;
    private double speed;
    private double pendingSpeed;
    /**
     * Writes left in the fade-in: 15 at start and after every pause, and below 0 once the fade is
     * done.
     */
    private int volumeRampSteps;
    /**
     * The requested volume, clamped to 0..maxVolume and snapped to 0 or 1 near the ends;
     * appliedVolume is the last target the track accepted and appliedLevel the curved gain
     * actually set.
     */
    private double targetVolume;
    private double appliedVolume;
    private double appliedLevel;
    /**
     * Position last read back from the track, or 0 when no track exists, subtracted from the
     * sample time in render.
     */
    private long playbackPos;
    private DecoderListener sync;
    /**
     * Guards track release and rebuild against the volume and speed setters, which reach the track
     * from other threads.
     */
    private final Object lock;
    private RenderListener renderListener;

    /**
     * Starts in state 2, so no sample is played until requestPlay; the resampler's filter is set
     * to this object before the thread starts.
     */
    private AudioRenderer(DecoderListener sync, SampleSource source, RenderListener listener) {
        super(null, MediaLimits.getMaxAudioChannels(), "HESP_AudioRenderer");
        this.volumeRampSteps = 15;
        this.format = null;
        this.renderListener = listener;
        this.speed = 1.0;
        this.pendingSpeed = 1.0;
        this.targetVolume = MediaLimits.maxVolume;
        this.appliedVolume = MediaLimits.maxVolume;
        this.appliedLevel = MediaLimits.maxVolume;
        this.sync = sync;
        sync.registerSyncListener(this);
        this.source = source;
        this.state = 2;
        this.track = null;
        this.lock = new Object();
        this.resampler = new AudioResampler(source);
        this.resampler.setFilter(this);
        this.playbackPos = 0L;
        this.start();
    }

    /**
     * Returns the track's own result, which callers treat as success only when it is 0, or -1 when
     * there is no track; older devices get the same gain on both stereo channels.
     */
    private int setVolume(double volume) {
        if (this.track != null) {
            if (DeviceInfo.supportsLollipopCodec()) {
                return this.track.setVolume((float)volume);
            }
            return this.track.setStereoVolume((float)volume, (float)volume);
        }
        return -1;
    }

    /**
     * Rounds the byte size up to a whole frame and never goes below the platform minimum. If
     * getBytesPerSample gives 2, then for 100000, 48000 Hz and 2 channels the alignment is 4 and
     * the raw size is 100000*48000*4/1000000 = 19200. That size is already aligned, yet a full
     * frame is still added, giving 19204.
     */
    private int computeBufferSize(int bufferMs, int sampleRate, int channelConfig, int channels, int encoding) {
        int minSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, encoding);
        if (bufferMs == 0) {
            return minSize;
        }
        int channelCode = CodecFormats.getBytesPerSample(encoding);
        int alignment = channels * channelCode;
        int rawSize = (int)((long)bufferMs * sampleRate * alignment / 1000000L);
        int requestedSize = rawSize + (alignment - rawSize % alignment);
        return requestedSize > minSize ? requestedSize : minSize;
    }

    /**
     * Builds a renderer whose thread is already started and keeps it in instance.
     */
    static AudioRenderer create(DecoderListener sync, SampleSource source, RenderListener listener) {
        instance = new AudioRenderer(sync, source, listener);
        return instance;
    }

    private void configure(Mp4FormatInfo format) {
        int encoding;
        this.speed = 1.0;
        this.appliedVolume = MediaLimits.maxVolume;
        this.appliedLevel = MediaLimits.maxVolume;
        // A format without these keys is played at 48000 Hz in stereo; before SDK 24, or without
        // the pcm-encoding key, encoding 2 is used.
        int frequency = format.hasKey("sample-rate") ? format.getInteger("sample-rate") : 48000;
        int channels = format.hasKey("channel-count") ? format.getInteger("channel-count") : 2;
        int channelConfig = AudioRenderer.channelMask(channels);
        if (Build.VERSION.SDK_INT < 24 || !format.hasKey("pcm-encoding")) {
            encoding = 2;
        } else {
            encoding = format.getInteger("pcm-encoding");
        }
        int bufferSize = this.computeBufferSize(100000, frequency, channelConfig, channels, encoding);
        this.track = new PositionTrackingAudioTrack(3, frequency, channelConfig, encoding, bufferSize, 1);
        // If the track does not reach state 1, it is released and the end is signalled, so
        // updateFormat reports the failure.
        if (this.track.getState() != 1) {
            this.track.release();
            this.track = null;
            this.sync.notifyEnd();
        }
        // The volume and the speed were just reset, so the target volume is applied to the new
        // track and the pending speed to the resampler.
        this.updateVolumeRatio();
        this.updateSpeed();
    }

    /**
     * Keeps the existing track when the new format is PCM-compatible with the old one. Otherwise
     * it releases the track and builds a new one under lock. It returns false only when no track
     * could be built, so processQueue then drops the sample.
     */
    private boolean updateFormat(Sample chunk) {
        Mp4FormatInfo newFormat = chunk.getFormatInfo();
        if (CodecFormats.isPcmCompatible(newFormat, this.format) && this.track != null) {
            this.format = newFormat;
            return true;
        }
        this.format = newFormat;
        synchronized (this.lock) {
            if (this.track != null) {
                this.track.release();
            }
            this.configure(this.format);
        }
        return this.track != null;
    }

    /**
     * Playback starts on the first write after a pause. With no track the sample is not written,
     * and its presentation time is reported with a position of 0.
     */
    private void render(Sample chunk) {
        this.playbackPos = 0L;
        if (this.track != null) {
            if (this.track.getPlayState() != 3) {
                this.track.play();
            }
            this.track.write(chunk.getBuffer().array(), chunk.getBuffer().arrayOffset(), chunk.getBuffer().remaining());
            // Fades in after play or pause. Steps 15 down to 0 set the volume to 1/16, 1/15, … and
            // finally the full appliedLevel, the curved level of updateVolumeRatio, over 16 writes.
            if (this.volumeRampSteps >= 0) {
                this.setVolume(this.appliedLevel / (this.volumeRampSteps + 1));
                --this.volumeRampSteps;
            }
            this.playbackPos = this.track.getPositionForMode(2);
        }
        // A false answer from the sync sets state 5, so the next processQueue pauses the track.
        if (!this.sync.updatePosition(chunk.getPresentationTime() - this.playbackPos, this.playbackPos)) {
            this.state = 5;
        }
    }

    /**
     * Returns 0 for any channel count outside 1..8, and for 8 channels below SDK 21; both SDK
     * checks for 8 channels return the same mask.
     */
    public static int channelMask(int channels) {
        switch (channels) {
            case 1: {
                return 4;
            }
            case 2: {
                return 12;
            }
            case 3: {
                return 28;
            }
            case 4: {
                return 204;
            }
            case 5: {
                return 220;
            }
            case 6: {
                return 252;
            }
            case 7: {
                return 1276;
            }
            case 8: {
                if (Build.VERSION.SDK_INT >= 23) {
                    return 6396;
                }
                if (Build.VERSION.SDK_INT >= 21) {
                    return 6396;
                }
                return 0;
            }
            default: {
                return 0;
            }
        }
    }

    private void updateSpeed() {
        // pendingSpeed is forwarded to the resampler. setResamplerSpeed always returns 0, so the
        // value is always accepted.
        if (this.pendingSpeed != this.speed) {
            if (this.setResamplerSpeed() == 0) {
                this.speed = this.pendingSpeed;
            } else {
                this.pendingSpeed = this.speed;
            }
        }
    }

    private int setResamplerSpeed() {
        this.resampler.setSpeed((float)this.pendingSpeed);
        return 0;
    }

    /**
     * Works at whole-percent resolution, so a target that rounds to the applied percentage is
     * skipped. For a target of 0.9 the level is 1 - log(10)/log(100) = 0.5, and for 0.5 it is
     * about 1 - 0.849 = 0.151. If the track rejects the gain, the target falls back to the last
     * applied volume.
     */
    private void updateVolumeRatio() {
        if ((int)(100.0 * this.targetVolume) != (int)(100.0 * this.appliedVolume) && this.track != null) {
            double level = 0.0;
            if (this.targetVolume * 100.0 <= 1.5) {
                level = 0.0;
                this.targetVolume = 0.0;
            } else if (100.0 - this.targetVolume * 100.0 < 1.5) {
                level = 1.0;
                this.targetVolume = 1.0;
            } else {
                // Logarithmic volume curve
                level = 1.0 - (float)(Math.log(100.0 - 100.0 * this.targetVolume) / Math.log(100.0));
            }
            if (this.setVolume(level) == 0) {
                this.appliedVolume = this.targetVolume;
                this.appliedLevel = level;
            } else {
                this.targetVolume = this.appliedVolume;
            }
        }
    }

    private Sample nextChunk() {
        return this.source.nextSample();
    }

    /**
     * Handles one sample per call. Each sample written re-issues message 2222 so the next one
     * follows, while an underrun, the end of the stream or a failed format update ends the chain
     * until another trigger.
     */
    private void processQueue() {
        if (this.state == 1) {
            // While the sync clock is stopped but data is buffered, nothing is pulled and an
            // underrun is reported instead.
            if (!this.sync.isClockRunning() && this.sync.hasBufferedData()) {
                this.sync.onAudioUnderrun();
                return;
            }
            Sample chunk = this.nextChunk();
            if (chunk == null) {
                this.sync.onAudioUnderrun();
                return;
            }
            if (chunk.isEndOfStream()) {
                this.resampler.flush();
                this.sync.notifyEndOfStream();
                return;
            }
            if (!this.updateFormat(chunk)) {
                return;
            }
            this.resampler.write(chunk);
            this.handleMessage(2222);
            if (this.renderListener != null) {
                this.renderListener.onReady();
            }
        } else if (this.state == 5) {
            this.pauseTrack();
        }
    }

    /**
     * The gain is dropped to 0 before pausing, and the ramp is reset so the next writes fade back
     * in from 1/16.
     */
    private void pauseTrack() {
        this.state = 2;
        if (this.track != null && this.track.getPlayState() == 3) {
            this.setVolume(0.0);
            this.track.pause();
            this.volumeRampSteps = 15;
        }
    }

    @Override
    public void pause() {
        this.requestPause();
    }

    @Override
    protected void notifyListener(int msg) {
        if (msg == 2222) {
            this.processQueue();
        }
    }

    /**
     * Called by the resampler for each resampled chunk. Returning false outside state 1 makes the
     * resampler keep the chunk pending and offer it again later.
     */
    @Override
    public boolean accept(Sample chunk) {
        if (this.state == 1) {
            this.render(chunk);
            return true;
        }
        return false;
    }

    @Override
    public void play() {
        this.requestPlay();
    }

    public void setSpeed(double speed) {
        synchronized (this.lock) {
            this.pendingSpeed = speed;
            this.updateSpeed();
        }
    }

    @Override
    protected void notifyStop() {
        if (this.track != null) {
            this.track.release();
            this.track = null;
        }
    }

    public void setVolumeRatio(double targetVolume) {
        synchronized (this.lock) {
            if (targetVolume > MediaLimits.maxVolume) {
                targetVolume = MediaLimits.maxVolume;
            }
            if (targetVolume < 0.0) {
                targetVolume = 0.0;
            }
            this.targetVolume = targetVolume;
            this.updateVolumeRatio();
        }
    }

    /**
     * Reports whether the source queued the sample, where 0 from queueSample means accepted, and
     * only triggers processing while playing.
     */
    public boolean writeChunk(Sample chunk) {
        boolean accepted = this.source.queueSample(chunk) == 0;
        if (this.state == 1) {
            this.handleMessage(2222);
        }
        return accepted;
    }

    @Override
    public synchronized void shutdown() {
        this.state = 4;
        super.shutdown();
    }

    /**
     * Discards the resampler's buffered bytes and pending chunks while the loop is paused, without
     * draining them to the track.
     */
    public void flush() {
        this.pauseLoop();
        this.resampler.release();
        this.resumeLoop();
    }

    /**
     * Returns the clamped, possibly snapped target, not the curved gain set on the track.
     */
    public synchronized double getVolume() {
        return this.targetVolume;
    }

    /**
     * Marks the source ended and triggers processing, so processQueue can reach the end-of-stream
     * sample and flush the resampler.
     */
    public void notifyEnd() {
        this.source.endOfStream();
        this.handleMessage(2222);
    }

    /**
     * Does nothing when already paused or shut down; otherwise processQueue performs the pause on
     * its next run.
     */
    public synchronized void requestPause() {
        if (this.state != 4 && this.state != 2) {
            this.state = 5;
            this.handleMessage(2222);
        }
    }

    public synchronized void requestPlay() {
        if (this.state != 4) {
            this.state = 1;
            this.handleMessage(2222);
        }
    }

    public static interface RenderListener {
        public void onReady();
    }
}
