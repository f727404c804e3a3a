/*
 * Video decoder that renders to a Surface and decides, on each format change, whether the existing
 * codec can keep going. handleFormat picks an action code from the MIME type, the codec data, the
 * resolution and the capabilities read in onCodecCreated. applyFormat then configures the codec
 * with the surface and the maximum size. When the surface is missing or invalid, decode, output
 * release and head time take paths that do not use the codec. On API 23 and above, with switching
 * supported, a new surface is set in place; otherwise the codec is released.
 */
package com.valsafen.mediacodec.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.valsafen.mediacodec.buffer.Sample;
import com.valsafen.mediacodec.drmcontroller.WidevineDrmController;
import com.valsafen.mediacodec.metrics.HespMetricsCollector;
import com.valsafen.mediacodec.mp4.CodecFormats;
import com.valsafen.mediacodec.mp4.Mp4FormatInfo;

public class VideoDecoder  extends AbstractCodecDecoder {


    private static boolean allowFallback = true;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private Surface outputSurface = null;

    private MediaFormat mediaFormat;
    private boolean surfaceSwitchSupported = false;
    private CodecCapabilitiesReader.VideoDecoderCapabilities capabilities;

    public VideoDecoder(DecoderListener listener, WidevineDrmController controller) {
        super(listener, controller, "HESP_VideoDecoder");
    }

    @Override
    int handleFormat(Mp4FormatInfo newFormat) {

        // 0 keeps the codec, 1 and 3 reinitialize it (3 with new codec data), 2 resets it
        int action;
        if (!CodecFormats.isSameMimeType(configuredFormat, newFormat)) {
            action = 2;
        } else {
            boolean sameCodecData = CodecFormats.hasSameCodecData(configuredFormat, newFormat);
            // Same codec data with a resolution that is not smaller keeps the codec.
            // Adaptive-playback decoders also keep it when the codec data matches and a maximum
            // width is known.
            if (sameCodecData && CodecFormats.isResolutionNotSmaller(configuredFormat, newFormat)) {
                action = 0;
            } else if (capabilities.dashing) {
                // adaptive playback
                if (sameCodecData && capabilities.hasMaxWidth()) {
                    action = 0;
                } else if ((capabilities.hasMaxWidth() || allowFallback) && (pendingCodecData = CodecFormats.buildCsd(newFormat.getFormat())) != null) {
                    action = 3;
                } else {
                    action = 1;
                }
            } else {
                action = 1;
            }
        }
        // Metrics count the choice made before the DRM override, so a reset forced after a DRM
        // change from action 0 is not counted.
        if (action == 2) {
            HespMetricsCollector.getCollector().increaseVideoDecoderResets();
        } else if (action == 1 || action == 3) {
            HespMetricsCollector.getCollector().increaseVideoDecoderReinits();
        }
        // A changed DRM session turns any other action into a reset and drops the codec data built
        // above.
        if (drmSessionChanged && action != 2) {
            pendingCodecData = null;
            action = 2;
        }
        return action;
    }

    @Override
    protected void onCodecCreated(MediaCodec codec, String codecName) {
        // Capabilities are read once for each created codec and are used later by handleFormat and
        // applyFormat.
        capabilities = CodecCapabilitiesReader.getCapabilities(codec, codecName);
        surfaceSwitchSupported = CodecSelector.isSupported(codec);
    }

    private boolean canSwitchSurface() {
        return codec != null && surfaceSwitchSupported;
    }

    @Override
    public synchronized void onSurfaceSet(Surface surface) {
        // Only a different surface object triggers work. A null or invalid surface on the in-place
        // path leaves the codec untouched, and a failed switch releases it.
        if (outputSurface != surface) {
            outputSurface = surface;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && canSwitchSurface()) {
                if (!isSurfaceInvalid()) {
                    try {
                        codec.setOutputSurface(outputSurface);
                        listener.onSurfaceUpdated();
                    } catch (Exception e) {
                        releaseCodec();
                    }
                }
            } else {
                // Without in-place switching, the codec is released and its reference cleared.
                releaseCodec();
                codec = null;
            }
        }
    }

    private boolean isSurfaceInvalid() {
        return outputSurface == null || !this.outputSurface.isValid();
    }

    @Override
    public synchronized int decode(Sample data) {
        if (data.isEndOfStream()) {
            return getRetryResult();
        } else if (isSurfaceInvalid()) {
            // Without a valid surface no input is queued: the result is 3 before any output format
            // is known and 1 after.
            int result;
            if (inputFormat == null) {
                result = 3;
            } else {
                data.isSyncFrame();
                result = 1;
            }
            return result;
        } else {
            return super.decode(data);
        }
    }

    @Override
    public void applyFormat(Mp4FormatInfo newFormat) {
        try {
            // Builds the configured format with the maximum width and height from the
            // capabilities.
            mediaFormat = CodecFormats.withMaxSize(newFormat.getFormat(), capabilities.maxWidth, capabilities.maxHeight);
            // With no valid surface, the codec is released and resetPending is set instead of
            // configuring.
            if (outputSurface == null || !outputSurface.isValid()) {
                codec.release();
                resetPending = true;
            } else {
                codec.configure(mediaFormat, outputSurface, getMediaCrypto(), 0);
                // On success the format is recorded as configured, which is what handleFormat
                // compares the next format against, and the DRM change flag is cleared.
                flushed = true;
                configuredFormat = newFormat;
                drmSessionChanged = false;
                resetPending = false;
            }
        } catch (Exception e) {
            codec.release();
            resetPending = true;
            codec = null;
        }
    }

    @Override
    synchronized void releaseCodec() {
        super.releaseCodec();
    }

    @Override
    public synchronized void releaseOutputBuffer(boolean render) {
        if (isSurfaceInvalid()) {
            return;
        }
        super.releaseOutputBuffer(render);
    }

    @Override
    protected boolean isCodecCreated() {
        return super.isCodecCreated() && !isSurfaceInvalid();
    }

    @Override
    protected void prepareRelease() {
        // Reports a size change once for each new output format, and only for positive dimensions
        // that differ from the last report; fallbackFormat remembers the format already handled.
        if ((fallbackFormat != inputFormat) && (inputFormat != null)) {
            int width = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
            int height = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
            if ((width != videoWidth || height != videoHeight) && (width > 0 && height > 0)) {
                videoWidth = width;
                videoHeight = height;
                fallbackFormat = inputFormat;
                listener.onVideoSizeChanged(width, height, listener.getRotation());
            }
        }
    }

    @Override
    public synchronized long getHeadTimeUs() {
        // Without a valid surface, the playback position is returned instead of the head time.
        if (isSurfaceInvalid()) {
            return super.getPositionUs();
        }
        return super.getHeadTimeUs();
    }

    @Override
    public void release() {
        releaseCodec();
        outputSurface = null;
    }

    @Override
    boolean isAudioClock() {
        return false;
    }

    @Override
    boolean isVideo() {
        return true;
    }

}
