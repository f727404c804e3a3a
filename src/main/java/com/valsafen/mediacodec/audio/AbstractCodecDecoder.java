package com.valsafen.mediacodec.audio;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.valsafen.mediacodec.buffer.Sample;
import com.valsafen.mediacodec.util.DeviceInfo;
import com.valsafen.mediacodec.drmcontroller.WidevineDrmController;
import com.valsafen.mediacodec.drm.widevine.WidevineDrmSession;
import com.valsafen.mediacodec.metrics.HespMetricsCollector;
import com.valsafen.mediacodec.mp4.Mp4FormatInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Abstract base for codec-backed decoders. Owns the {@link MediaCodec} lifecycle, DRM key handling,
 * and input/output buffer queueing. Subclasses supply audio- or video-specific behaviour via the
 * abstract hooks.
 */
public abstract class AbstractCodecDecoder
{
    /**
     * Flag in buffer info marking a keyframe.
     */
    private static final int keyFrameFlag;

    /**
     * Below API 16 the flag falls back to bit 1. isKeyFrameAtHead tests output flags against this
     * value.
     */
    static
    {
        int i = 1;
        if (Build.VERSION.SDK_INT >= 16)
        {
            i = MediaCodec.BUFFER_FLAG_SYNC_FRAME;
        }
        keyFrameFlag = i;
    }

    /**
     * Listener notified of frame rendering and decoder events.
     */
    protected final DecoderListener listener;
    /**
     * Manager used to obtain or replace DRM sessions.
     */
    protected final WidevineDrmController drmSessionManager;
    /**
     * Presentation format; cleared when a new codec is created.
     */
    protected Mp4FormatInfo format;
    /**
     * Queue of output buffers decoded but not yet rendered.
     */
    protected List<OutputBufferInfo> pendingOutputs = new ArrayList<>();
    /**
     * True if the codec's MIME type is Vorbis.
     **/
    protected boolean vorbis;
    /**
     * Position of the most recently decoded sample, in microseconds.
     */
    private long positionUs;
    /**
     * Duration of the most recently decoded sample, in microseconds.
     */
    private long sampleDurationUs;
    /**
     * Counts successful sample queues. canQueueMore compares it with renderedOutputCount, and
     * clearState zeroes both together.
     */
    private long queuedInputCount;
    private long renderedOutputCount;
    /**
     * Buffer arrays captured in startCodec and replaced when the output buffers change. Null after
     * resetBuffers.
     */
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;
    /**
     * Reused by every dequeue. Its fields are copied into an OutputBufferInfo before the next call
     * overwrites them.
     */
    private MediaCodec.BufferInfo bufferInfo;
    /**
     * Key id of the most recently processed sample, used to skip redundant DRM lookups.
     */
    private byte[] lastDrmKey = new byte[16];
    /**
     * DRM session associated with the codecs, if any.
     */
    protected WidevineDrmSession drmSession = null;
    /**
     * True if the DRM session changed since the codec was last configured.
     */
    protected boolean drmSessionChanged = false;
    /**
     * Codec-private data to be queued before queueing to this decoder in its next configured format. If null, nothing to queue.
     */
    protected ByteBuffer pendingCodecData = null;
    /**
     * True until input is queued to the codec after it was configured or flushed.
     */
    protected boolean flushed = true;
    /**
     * The platform {@link MediaCodec} backing this decoder, or null before init (or after release).
     */
    protected MediaCodec codec = null;
    /**
     * Format of the most recently processed sample.
     */
    protected Mp4FormatInfo inputFormat = null;
    /**
     * Format the codec was last configured with.
     */
    protected Mp4FormatInfo configuredFormat = null;
    protected Mp4FormatInfo fallbackFormat = null;

    /**
     * True when the next sample decides whether input has ended; set after a reset, flush or reconfiguration.
     */
    private boolean inputEnd = true;

    /**
     * Constructs a decoder tied to a listener and DRM manager; the MIME type is currently unused.
     *
     * @param listener           callbacks notified of render events
     * @param drmSessionManager  manager per-key DRM sessions
     * @param mime               MIME type, currently unused
     */
    protected AbstractCodecDecoder(DecoderListener listener, WidevineDrmController drmSessionManager, String mime)
    {
        // Starts with a reset pending. Only a successful configure and start in processInput
        // clears it.
        markReset();

        this.listener = listener;
        this.drmSessionManager = drmSessionManager;
    }

    /**
     * Stops the codec, discarding any queued buffers.
     */
    private void stopCodec()
    {
        if (codec != null)
        {
            try
            {
                codec.stop();
            }
            catch (Exception e)
            {
                // Ignore
            }
            // The next sample decides end-of-input again after a stop.
            inputEnd = true;
        }
    }

    /**
     * Dequeues all output buffers currently ready and appends them to pendingOutputs.
     *
     * @return 0 if new output was added, 4 if none was, 3 if there is no codec, 2 on failure
     */
    private int dequeueOutput(long timeUs)
    {
        // Runs before the codec check. An end-of-stream head releases the codec here, so this call
        // then returns 3.
        drainOutputQueue();

        if (!isCodecCreated())
        {
            return 3;
        }

        boolean newPending = false;

        while (true)
        {
            int index;
            try
            {
                index = codec.dequeueOutputBuffer(bufferInfo, timeUs);
            }
            catch (Exception e)
            {
                // Release plus markReset makes the next processInput build a fresh codec.
                releaseCodec();
                markReset();
                return 2;
            }

            if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
            {
                outputBuffers = codec.getOutputBuffers();
                // Pending entries are given back to the codec and discarded together with the old
                // output array, counted as dropped.
                for (OutputBufferInfo pending : pendingOutputs)
                {
                    codec.releaseOutputBuffer(pending.bufferIndex, false);
                    renderedOutputCount++;
                }
                pendingOutputs.clear();
            }
            else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
            {
                onOutputFormatChanged(codec.getOutputFormat());
            }
            else if (index == MediaCodec.INFO_TRY_AGAIN_LATER)
            {
                // The loop ends only here or on an exception. It returns 0 if at least one buffer
                // was added during this call.
                return newPending ? 0 : 4;
            }
            else
            {
                OutputBufferInfo pendingOutput = new OutputBufferInfo(index, bufferInfo.presentationTimeUs,
                        bufferInfo.size, bufferInfo.offset, bufferInfo.flags);
                pendingOutputs.add(pendingOutput);
                // Only video frames with data count. Codec-config and empty buffers are skipped.
                if (isVideo() && bufferInfo.size != 0 && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0)
                {
                    listener.onPendingFrameCountChanged(pendingOutputs.size());
                }
                newPending = true;
            }
        }
    }

    /**
     * Subclass hook invoked when the decoder reports a new output format.
     */
    protected void onOutputFormatChanged(MediaFormat newFormat)
    {
    }

    /**
     * Copies the given sample into a free codec input buffer and queues it, handling secure input
     * for DRM samples.
     *
     * @return the dequeued input buffer index, or a negative value on failure / if no buffer was free
     */
    private int feedInput(Sample sample, long timeoutUs)
    {
        int res;
        try
        {
            // Cleared before touching the codec, so a later flush() calls codec.flush() once input
            // may have been dequeued.
            flushed = false;

            res = codec.dequeueInputBuffer(timeoutUs);
        }
        catch (Exception e)
        {
            releaseCodec();

            return -1;
        }

        if (res >= 0)
        {
            ByteBuffer buffer;

            if (DeviceInfo.isLollipopCapable())
            {
                buffer = codec.getInputBuffer(res);
            }
            else
            {
                buffer = inputBuffers[res];
            }

            ((Buffer) buffer).clear();

            // The sample must be array-backed. Copying starts at arrayOffset regardless of the
            // data buffer's position.
            byte[] sampleData = sample.getBuffer().array();
            int sampleOffset = sample.getBuffer().arrayOffset();
            int sampleSize = (int) sample.getSize();

            buffer.put(sampleData, sampleOffset, sampleSize);
            try
            {
                if (sample.hasCryptoInfo())
                {
                    // Encrypted samples are described by their crypto info, not by an explicit
                    // size.
                    codec.queueSecureInputBuffer(res, 0, sample.getCryptoInfo(), sample.getPresentationTime(), 0);
                }
                else
                {
                    codec.queueInputBuffer(res, 0, (int) sample.getSize(), sample.getPresentationTime(), 0);
                }
                // Only successful queues are counted. Codec-config data is not counted.
                queuedInputCount++;
            }
            catch (Exception e)
            {
                releaseCodec();
                return -1;
            }
        }
        else
        {
            // A negative index means no buffer was free within the timeout. decode maps it to 4.
            if (isVideo())
            {
                listener.onVideoInputUnavailable();
            }
            else
            {
                listener.onAudioInputUnavailable();
            }
        }

        return res;
    }

    /**
     * Creates a codec suited to the given MIME type, preferring a secure variant for DRM content.
     *
     * @return 0 on success, 2 if no codec was found
     */
    private int initCodec(String mime, boolean secure)
    {
        // Cleared so getCurrentFormat falls back to inputFormat for the new codec.
        format = null;

        vorbis = mime.contains("vorbis");
        codec = CodecSelector.createCodec(mime, secure);

        if (codec != null)
        {
            // Only a non-null codec reaches the subclass hook. On failure the listener is told and
            // 2 is returned.
            onCodecCreated(codec, mime);
            return 0;
        }

        listener.onCodecFailure();
        return 2;
    }

    /**
     * Subclass hook invoked after a fresh {@link MediaCodec} is created.
     *
     * @param codec the newly-created codec
     * @param mime  the codec MIME type
     */
    protected void onCodecCreated(MediaCodec codec, String mime)
    {
    }

    /**
     * Renders the next pending output buffer to the configured surface, releasing the codec on error.
     *
     * @param shouldRender true to render to the surface, false to drop
     */
    private void renderOutput(boolean shouldRender)
    {
        if (!isCodecCreated())
        {
            return;
        }

        // False means the head is a real frame. Config and empty heads were already released
        // without rendering.
        if (!drainOutputQueue())
        {
            OutputBufferInfo output = pendingOutputs.get(0);
            pendingOutputs.remove(0);

            int actualOutput = output.bufferIndex;

            prepareRelease();
            try
            {
                codec.releaseOutputBuffer(output.bufferIndex, shouldRender);
                if (actualOutput < outputBuffers.length && outputBuffers[actualOutput] != null)
                {
                    ((Buffer) outputBuffers[actualOutput]).clear();
                }

                if (isVideo())
                {
                    listener.onVideoOutputChanged();
                    listener.onPendingFrameCountChanged(pendingOutputs.size());
                    if (shouldRender)
                    {
                        HespMetricsCollector.getCollector().increaseVideoFramesPlayed();
                    }
                    else
                    {
                        HespMetricsCollector.getCollector().increaseVideoFramesDropped();
                    }
                }
                else
                {
                    listener.onAudioOutputChanged();
                }

                // Counts dropped frames as well as rendered ones.
                renderedOutputCount++;
            }
            catch (Exception e)
            {
                releaseCodec();
            }
        }
    }

    /**
     * Ensures a DRM session exists for the sample's key id, obtaining or replacing it if needed.
     *
     * @return false (with a listener callback) when no session could be found for the key id
     */
    private boolean checkDrm(Sample sample)
    {
        if (!sample.hasCryptoInfo())
        {
            return true;
        }

        // Below API 18 protected samples pass without any session handling.
        if (Build.VERSION.SDK_INT < 18)
        {
            return true;
        }

        byte[] keyId = sample.getKey();

        // lastDrmKey becomes null after a failure, so the next protected sample always repeats the
        // lookup. The same key as last time skips the lookup.
        if (!Arrays.equals(lastDrmKey, keyId))
        {
            if (drmSession == null || !drmSession.hasKeyId(keyId))
            {
                // The current session is handed to the manager as the one to replace.
                WidevineDrmSession result = drmSessionManager.findReplacementSession(keyId, drmSession);
                if (result == null)
                {
                    // drmSessionChanged stays set, so the codec is reconfigured once a session is
                    // found. processInput turns false into 4.
                    drmSession = null;
                    lastDrmKey = null;
                    drmSessionChanged = true;
                    listener.onDrmFailure();
                    return false;
                }
                drmSession = result;
                // Forces processInput off its fast path, even when the format is unchanged.
                drmSessionChanged = true;
            }

            lastDrmKey = keyId;
        }

        return true;
    }

    /**
     * The caller must start the codec again before using buffer indices. startCodec refills the
     * arrays.
     */
    private void resetBuffers()
    {
        inputBuffers = null;
        outputBuffers = null;

        clearState();
    }

    /**
     * Queues an end-of-stream flagged empty input buffer so the decoder drains and signals EOS.
     */
    private void queueEndOfStream(long timeoutUs)
    {
        int res;

        try
        {
            flushed = false;
            res = codec.dequeueInputBuffer(timeoutUs);
        }
        catch (Exception e)
        {
            releaseCodec();
            res = -1;
        }

        // dequeueInputBuffer returns -1 (INFO_TRY_AGAIN_LATER) when no buffer is free.
        if (res != -1)
        {
            try
            {
                // When this end-of-stream output reaches the queue head, drainOutputQueue releases
                // the codec.
                codec.queueInputBuffer(res, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
            catch (Exception e)
            {
                releaseCodec();
            }
        }
    }

    /**
     * Inspects the sample's format and DRM state, configures or restarts the codec as needed, and
     * advances the end-of-input flag.
     *
     * @return 0 to proceed to input, 5 if the sample carries no data, 4 to retry later, or another failure status
     */
    private int processInput(Sample sample)
    {
        Mp4FormatInfo currentFormat = sample.getFormatInfo();
        // Checked first because a session change sets drmSessionChanged, which is tested below.
        boolean drmChecked = checkDrm(sample);
        if (codec != null)
        {
            // Format comparison is by reference. Only the same format object keeps the fast path.
            if (currentFormat == inputFormat && drmChecked && !drmSessionChanged && !resetPending)
            {
                if (inputEnd)
                {
                    // inputEnd stays false once a sample has data, until a reset, stop or flush.
                    inputEnd = sample.getSize() <= 0;
                    return inputEnd ? 5 : 0;
                }
                return 0;
            }

            int res;

            if (resetPending)
            {
                // A pending reset forces a release without asking the subclass.
                res = 2;
            }
            else
            {
                res = handleFormat(currentFormat);
            }

            // Release or reconfigure needs a drained codec. canQueueMore queues end-of-stream
            // while input is outstanding, and the sample is retried with 4.
            if (res != 0 && res != 3 && !canQueueMore())
            {
                return 4;
            }

            // Checked after the drain step so draining still advances while no DRM session exists.
            if (!drmChecked)
            {
                return 4;
            }

            if (isVideo())
            {
                listener.onVideoFormatChanging();
            }

            switch (res)
            {
                // After the release, the code below creates, configures and starts a new codec.
                case 2:
                    // Release the codec entirely
                    releaseCodec();
                    break;
                // The same codec is configured again by the code below.
                case 1:
                    // Stop the codec and reconfigure it
                    stopCodec();
                    resetBuffers();
                    break;
                // Codec-private data is queued in place. If no input buffer is free, the sample is
                // retried.
                case 3:
                    if (!queueCodecData(currentFormat))
                    {
                        return 4;
                    }
                    // fall through
                default:
                    inputFormat = currentFormat;
                    inputEnd = sample.getSize() <= 0;
                    return inputEnd ? 5 : 0;
            }
        }

        // Without a codec and without a DRM session, no codec is created yet.
        if (!drmChecked)
        {
            return 4;
        }

        if (codec == null)
        {
            // Protected samples request a codec from the secure list.
            int res = initCodec(currentFormat.getString("mime"), sample.hasCryptoInfo());
            if (res != 0)
            {
                return res;
            }
        }

        // inputFormat keeps the sample's own object for the identity test. The codec receives the
        // subclass-adjusted format.
        inputFormat = currentFormat;
        configuredFormat = getFormatForCodec(currentFormat);

        int res = configureCodec(configuredFormat);
        if (res == 0)
        {
            res = startCodec();
        }

        if (res == 0)
        {
            // The reset counts as complete only after both configure and start succeed.
            resetPending = false;
            inputEnd = sample.getSize() <= 0;
            return inputEnd ? 5 : 0;
        }

        return res;
    }

    /**
     * Resets pending output queues and queued/rendered counters.
     */
    private void clearState()
    {
        pendingOutputs.clear();

        queuedInputCount = 0;
        renderedOutputCount = 0;
    }

    /**
     * Applies the format to the codec.
     *
     * @return 0 if the codec is still available, 2 otherwise
     */
    private int configureCodec(Mp4FormatInfo format)
    {
        applyFormat(format);
        // applyFormat releases the codec on failure, so null here means the configure failed.
        return codec != null ? 0 : 2;
    }

    /**
     * Releases the head of the pending output queue if it is an end-of-stream, codec config or empty buffer.
     *
     * @return true if the output queue is now empty, or false if rendering should wait on an un-rendered buffer
     */
    private boolean drainOutputQueue()
    {
        if (pendingOutputs.isEmpty())
        {
            return true;
        }

        OutputBufferInfo header = pendingOutputs.get(0);
        // Zero flags mean a plain frame. A keyframe with data has non-zero flags and falls through
        // to the final branch.
        if (header.flags == 0)
        {
            return false;
        }

        // releaseCodec empties pendingOutputs, so the queue is then empty.
        if ((header.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
        {
            releaseCodec(); //Loses subsequent buffers, but we can't do anything with them.
            return true;
        }
        else if ((header.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
        {
            codec.releaseOutputBuffer(header.bufferIndex, false);
            ((Buffer) outputBuffers[header.bufferIndex]).clear();
        }
        else if (header.size == 0)
        {
            codec.releaseOutputBuffer(header.bufferIndex, false);
            ((Buffer) outputBuffers[header.bufferIndex]).clear();
        }
        else
        {
            return false;
        }

        // Only one entry is removed per call. For example, with [config, frame] the config buffer
        // is released, the frame becomes head, and false is returned.
        pendingOutputs.remove(0);
        return pendingOutputs.isEmpty();
    }

    /**
     * Queues pending codec-private data as a codec config buffer.
     *
     * @return true if nothing was pending or the data was queued, false otherwise
     */
    private boolean queueCodecData(Mp4FormatInfo format)
    {
        if (pendingCodecData == null)
        {
            return true;
        }

        try
        {
            flushed = false;

            // Zero timeout. False is returned without waiting when no buffer is free.
            int result = codec.dequeueInputBuffer(0);

            if (result >= 0)
            {
                if (DeviceInfo.isLollipopCapable())
                {
                    ByteBuffer buffer = codec.getInputBuffer(result);
                    ((Buffer) buffer).clear();
                    buffer.put(pendingCodecData.array(), pendingCodecData.arrayOffset(), pendingCodecData.remaining());
                }
                else
                {
                    ByteBuffer buffer = inputBuffers[result];
                    ((Buffer) buffer).clear();
                    buffer.put(pendingCodecData.array(), pendingCodecData.arrayOffset(), pendingCodecData.remaining());
                }
                codec.queueInputBuffer(result, 0, pendingCodecData.remaining(), 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);

                // Cleared only after a successful queue. configuredFormat advances without a
                // reconfigure.
                pendingCodecData = null;
                configuredFormat = format;
                return true;
            }

            return false;
        }
        catch (Exception e)
        {
            releaseCodec();
            return false;
        }
    }

    /**
     * With a live codec, the next processInput releases it and builds a new one.
     */
    void markReset()
    {
        resetPending = true;
    }

    /**
     * True if a reset has been called and not yet completed.
     */
    protected boolean resetPending;

    /**
     * Starts the codec for use post-configure.
     *
     * @return 0 on success, 2 otherwise
     */
    protected int startCodec()
    {
        if (codec != null)
        {
            try
            {
                codec.start();
                // The arrays are captured even on API 21+, because drainOutputQueue and
                // renderOutput clear buffers through them.
                inputBuffers = codec.getInputBuffers();
                outputBuffers = codec.getOutputBuffers();

                bufferInfo = new MediaCodec.BufferInfo();
                return 0;
            }
            catch (Exception e)
            {
                // On failure the codec is already released, so 2 follows.
                listener.onCodecFailure();
                releaseCodec();
            }
        }

        return 2;
    }

    /**
     * Reports whether a retry can be expected to succeed.
     *
     * @return 7 if the codec can queue input, 4 otherwise
     */
    protected int getRetryResult()
    {
        // canQueueMore may queue an end-of-stream buffer as a side effect.
        return canQueueMore() ? 7 : 4;
    }

    /**
     * Handles formatting based on sample information and codec state.
     *
     * @return 0 if the codec can be kept, 1 if it must be stopped and reconfigured, 2 if it must be released,
     * 3 if pending codec private data must be queued first
     */
    abstract int handleFormat(Mp4FormatInfo newFormat);

    /**
     * Reads the frame at the head of the output queue, if any.
     *
     * @param target an array to read to. Should match the size of a completely decoded frame
     * @return the output buffer read from, or null if no frame is available
     */
    ByteBuffer readOutput(byte[] target)
    {
        ByteBuffer result = null;

        // The entry stays at the head. The caller still releases it through releaseOutputBuffer.
        if (!drainOutputQueue())
        {
            int current = pendingOutputs.get(0).bufferIndex;
            if (DeviceInfo.isLollipopCapable())
            {
                result = codec.getOutputBuffer(current);
            }
            else
            {
                result = outputBuffers[current];
            }
            // Copies target.length bytes from the buffer's current position and advances that
            // position.
            result.get(target);
        }

        return result;
    }

    /**
     * Notifies the decoder that its video surface has changed. Does nothing by default.
     */
    protected void onSurfaceSet(Surface surface)
    {
    }

    /**
     * Decodes the given sample if possible.
     *
     * @return 0 if the sample was queued, 4 if no input buffer was free, otherwise the status of processing the sample
     */
    protected int decode(Sample sample)
    {
        drainOutputQueue();

        // Recorded even when the sample is not queued.
        positionUs = sample.getPresentationTime();
        sampleDurationUs = sample.getDuration();

        int inputStatus = processInput(sample);

        if (inputStatus != 0)
        {
            return inputStatus;
        }

        // Zero timeout. A negative result, including a codec failure, becomes 4.
        int queueStatus = feedInput(sample, 0);

        return queueStatus >= 0 ? 0 : 4;
    }

    /**
     * Assign the format to the codec.
     */
    protected void applyFormat(Mp4FormatInfo format)
    {
        try
        {
            // No surface is passed here. Crypto comes from the current DRM session and is null
            // without one.
            codec.configure(format.getFormat(), null, getMediaCrypto(), 0);
            flushed = true;
            configuredFormat = format;
            // The codec now uses the current session's crypto.
            drmSessionChanged = false;
        }
        catch (Exception e)
        {
            releaseCodec();
        }
    }

    /**
     * Release the next waiting frame.
     *
     * @param render true to update the surface, false to drop the frame instead
     */
    protected void releaseOutputBuffer(boolean render)
    {
        renderOutput(render);
    }

    /**
     * Subclass hook invoked just before a codec output buffer is released.
     */
    abstract void prepareRelease();

    /**
     * Transforms a sample format into the format the codec should be configured with.
     *
     * @param format source format of the sample
     * @return the format to use when configuring the codec; defaults to the input format
     */
    Mp4FormatInfo getFormatForCodec(Mp4FormatInfo format)
    {
        return format;
    }

    public void release()
    {
        releaseCodec();
    }

    public void flush()
    {
        // Neither resetPending nor the codec configuration changes here.
        clearState();

        if (isAudioClock())
        {
            listener.onAudioOutputChanged();
        }
        else
        {
            listener.onVideoOutputChanged();
        }
        inputEnd = true;

        // codec.flush() is skipped when nothing was dequeued since the last configure or flush.
        if (!flushed)
        {
            if (codec != null)
            {
                codec.flush();
            }
            flushed = true;
        }
    }

    long getSampleDurationUs()
    {
        return sampleDurationUs;
    }

    public long getPositionUs()
    {
        return positionUs;
    }

    public int pollOutput()
    {
        return dequeueOutput(0);
    }

    int getHeadSize()
    {
        // 0 when no frame is at the head.
        return !drainOutputQueue() ? pendingOutputs.get(0).size : 0;
    }

    public long getHeadTimeUs()
    {
        // Falls back to the last decoded sample's position when no frame is pending.
        long result = positionUs;
        if (!drainOutputQueue())
        {
            result = pendingOutputs.get(0).presentationTimeUs;
        }
        return result;
    }

    public Mp4FormatInfo getInputFormat()
    {
        return inputFormat;
    }

    /**
     * create MediaCrypto support for Widevine (API level 18 and above)
     */
    protected MediaCrypto getMediaCrypto()
    {
        MediaCrypto mediaCrypto = null;
        if (Build.VERSION.SDK_INT >= 18)
        {
            if (drmSession != null)
            {
                mediaCrypto = drmSession.getMediaCrypto();
            }
        }
        return mediaCrypto;
    }

    public Mp4FormatInfo getCurrentFormat()
    {
        // format is cleared on codec creation, so inputFormat is reported until format is set
        // again.
        return format != null ? format : getInputFormat();
    }

    boolean hasOutput()
    {
        // These queries release config and empty heads as a side effect.
        return !drainOutputQueue();
    }

    boolean isReadyToRender()
    {
        return isCodecCreated() && !drainOutputQueue();
    }

    /**
     * Queues end-of-stream while input is still outstanding.
     *
     * @return true if there is no codec or the output queue is empty, otherwise false
     */
    protected boolean canQueueMore()
    {
        if (codec != null)
        {
            // Input is outstanding while queued exceeds rendered. For example, 5 queued and 3
            // rendered queues an end-of-stream buffer and returns false. Each such call may queue
            // another.
            if (queuedInputCount > renderedOutputCount)
            {
                queueEndOfStream(0);
                return false;
            }
            else
            {
                //Check if there's stuff pending to render
                return drainOutputQueue();
            }
        }
        else
        {
            // A released codec, including one released by an end-of-stream head, counts as
            // drained.
            return true;
        }
    }

    abstract boolean isAudioClock();

    /**
     * @return true if the current pending head buffer is a keyframe, otherwise false.
     */
    boolean isKeyFrameAtHead()
    {
        // Config or empty heads are released first, so only a frame's flags are tested.
        return !drainOutputQueue() && (pendingOutputs.get(0).flags & keyFrameFlag) != 0;
    }

    /**
     * @return true if the codec is created.
     */
    protected boolean isCodecCreated()
    {
        return codec != null;
    }

    abstract boolean isVideo();

    /**
     * @return true if Vorbis, otherwise false.
     */
    public boolean getVorbis()
    {
        return vorbis;
    }

    /**
     * Releases the codec and clears the remaining buffers.
     */
    void releaseCodec()
    {
        // Clearing first means renderOutput below finds an empty queue and releases no buffer.
        clearState();
        renderOutput(false);
        if (isVideo())
        {
            listener.onVideoOutputChanged();
            listener.onPendingFrameCountChanged(0);
        }
        else
        {
            listener.onAudioOutputChanged();
        }

        if (codec != null)
        {
            try
            {
                // Release failures are ignored, and the state below is reset anyway.
                codec.release();
            }
            catch (Exception e)
            {
                // Ignore
            }

            resetBuffers();
            codec = null;
            // Codec-private data for the old codec is discarded.
            pendingCodecData = null;
        }
    }

    /**
     * Buffers pending render or postponed release.
     */
    static class OutputBufferInfo
    {
        final int bufferIndex;
        final long presentationTimeUs;
        final int size;
        final int flags;

        OutputBufferInfo(int bufferIndex, long presentationTimeUs, int size, int offset, int flags)
        {
            this.bufferIndex = bufferIndex;
            this.presentationTimeUs = presentationTimeUs;
            this.size = size;
            this.flags = flags;
        }
    }

    void clearInputEnd()
    {
        // The next sample decides end-of-input again.
        inputEnd = true;
    }
}
