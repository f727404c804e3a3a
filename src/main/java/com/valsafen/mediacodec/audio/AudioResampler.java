/*
 * Collects 16-bit PCM from samples into a fixed buffer, passes each full buffer through a
 * SonicTimeStretcher at the requested speed, and cuts the output into new samples with recomputed
 * times. Each write copies the chunk's bytes into outBuffer, pairwise swapped, until the buffer
 * fills; the buffer is then stretched and split, and the loop repeats while bytes of the chunk
 * remain. Resulting samples go to the ChunkFilter when one is set, and otherwise to the
 * SampleSource. Samples that cannot be delivered wait in pending. A format change rebuilds the
 * stretcher and sizes, and flush drains whatever the stretcher still holds.
 */
package com.valsafen.mediacodec.audio;

import com.valsafen.mediacodec.buffer.Sample;
import com.valsafen.mediacodec.buffer.SampleSource;
import com.valsafen.mediacodec.buffer.SyncSample;
import com.valsafen.mediacodec.mp4.CodecFormats;
import com.valsafen.mediacodec.mp4.Mp4FormatInfo;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AudioResampler {
    public interface ChunkFilter {
        boolean accept(Sample chunk);
    }

    private ChunkFilter filter;
    private SampleSource source;

    /**
     * writeIndex counts bytes filled in outBuffer; inputPos is the read offset into the current
     * chunk and stays above 0 only while part of that chunk is still uncopied.
     */
    private int writeIndex;
    private int bufferSize;
    private int chunkBytes;
    private int inputPos;
    private byte[] outBuffer;
    private ShortBuffer scratchShorts;

    /**
     * Microseconds of audio per input byte; set by configure.
     */
    private double sampleDurationUs;
    private long nextPts;
    private ByteBuffer outputBuffer;
    private int channels;

    private SonicTimeStretcher stretcher;
    private float currentSpeed;
    /**
     * Written by setSpeed from any thread and copied to currentSpeed at the start of a write.
     */
    private volatile float targetSpeed;

    private ByteBuffer scratchBytes;

    private Sample currentChunk;
    private Mp4FormatInfo format;
    private List<Sample> pending = new ArrayList<>();

    AudioResampler(SampleSource source) {
        this.source = source;
        reset();
        currentSpeed = 1.0f;
        targetSpeed = 1.0f;
        format = null;
        filter = null;
        // Starts with zero capacity, so the first output always allocates a buffer of the needed
        // size.
        scratchBytes = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder());
        scratchShorts = scratchBytes.asShortBuffer();
    }

    private void reset() {
        writeIndex = 0;
        currentChunk = null;
        outputBuffer = null;
        inputPos = 0;
        pending.clear();
        nextPts = 0;
    }

    /**
     * For 48000 Hz stereo, sampleDurationUs is 1000000/192000 ≈ 5.21 µs per byte. A 4096-byte
     * chunk lasting 21333 gives 22000*4096/21333 ≈ 4224, which is aligned to 4 and raised by a
     * frame to 4228 bytes per output chunk. The buffer is about 65000/5.21 ≈ 12480 bytes, rounded
     * to a frame plus 4.
     */
    private void configure(int sampleRate, int channels, Sample chunk) {
        stretcher = new SonicTimeStretcher(sampleRate, channels, currentSpeed, 1, sampleRate);
        this.channels = channels;

        sampleDurationUs = 1000000.0 / (sampleRate * channels * 2);
        int chunkSize = (int) (22000 * (double) chunk.getSize() / chunk.getDuration());
        int alignment = 2 * channels;
        chunkBytes = chunkSize - (chunkSize % alignment) + alignment;
        bufferSize = (int) (65000 / sampleDurationUs) - ((int) (65000 / sampleDurationUs) % alignment) + alignment;

        outBuffer = new byte[bufferSize];
    }

    /**
     * Any chunk whose isEncrypted() is false drains the stretcher, when one exists, and clears
     * format before updateFormat compares it.
     */
    private void flushIfDiscontinuous(Sample chunk) {
        if (!chunk.isEncrypted()) {
            flush();
            format = null;
        }
    }

    private void updateFormat(Sample chunk) {
        Mp4FormatInfo info = chunk.getFormatInfo();
        if (!CodecFormats.isAudioCompatible(format, info)) {
            format = info;
            CodecFormats.AudioParams params = CodecFormats.createAudioParams(format);
            reset();
            configure(params.getSampleRate(), params.getChannelCount(), chunk);
        }
    }

    private void applySpeed(Sample chunk) {
        // targetSpeed may be set from another thread; copying it here means the speed only changes
        // between writes. It is copied before the first stretcher exists too, so configure builds
        // that one at this speed.
        if (currentSpeed != targetSpeed) {
            currentSpeed = targetSpeed;
            if (stretcher != null) {
                stretcher.setSpeed(currentSpeed);
            }
        }
    }

    /**
     * Offers pending samples to the source in order and stops at the first refusal, since a
     * nonzero result from queueSample means it was not taken. Returns true once nothing is
     * pending.
     */
    private boolean drainExpired() {
        Iterator<Sample> iterator = pending.iterator();
        while (iterator.hasNext()) {
            Sample sample = iterator.next();
            if (source.queueSample(sample) != 0) {
                break;
            }
            iterator.remove();
        }
        return pending.isEmpty();
    }

    /**
     * Reads every frame the stretcher has ready into scratchBytes, growing it only when too small.
     * The byte view keeps position 0 with its limit at the output length, so remaining() equals
     * the bytes produced; outputBuffer is null when no frames are ready.
     */
    private void prepareOutput() {
        int outputBytes = stretcher.getAvailableFrames() * channels * 2;
        if (outputBytes > 0) {
            if (scratchBytes.capacity() < outputBytes) {
                scratchBytes = ByteBuffer.allocate(outputBytes).order(ByteOrder.nativeOrder());
                scratchShorts = scratchBytes.asShortBuffer();
            } else {
                scratchBytes.clear();
                scratchShorts.clear();
            }
            scratchBytes.rewind();
            scratchBytes.limit(outputBytes);
            stretcher.readOutput(scratchShorts);
            outputBuffer = scratchBytes;
        } else {
            outputBuffer = null;
        }
    }

    /**
     * When the buffer is empty, nextPts is set to the time of the first byte copied. For a chunk
     * resumed at inputPos 4000 at 48000 Hz stereo, that is its presentation time plus about 20833
     * µs.
     */
    private void copyInput(Sample chunk) {
        if (writeIndex == 0) {
            nextPts = chunk.getPresentationTime() + (long) (sampleDurationUs * inputPos);
        }

        byte[] array = chunk.getBuffer().array();
        int offset = (int) chunk.getSize();

        // Copying stops when the chunk's bytes run out or outBuffer is full; inputPos returns to 0
        // only when the whole chunk was taken.
        int capacity = outBuffer.length;
        // Copy 16-bit samples while swapping the two bytes of each one.
        do {
            int i = writeIndex;
            writeIndex = i + 1;
            byte b = array[inputPos];
            int nextPos = inputPos + 1;
            inputPos = nextPos;
            outBuffer[i] = array[nextPos];
            writeIndex += 1;
            inputPos += 1;
            outBuffer[writeIndex - 1] = b;
        } while (inputPos < offset && writeIndex < capacity);
        if (inputPos == offset) {
            inputPos = 0;
        }
    }

    /**
     * Keeps output in order: pending samples are offered first, and once one is refused the new
     * chunk is queued behind it. The new chunk is offered directly only when nothing is pending.
     * Without a filter every chunk is queued for drainExpired.
     */
    private void enqueue(Sample chunk) {
        if (filter != null) {
            while (!pending.isEmpty()) {
                Sample first = pending.get(0);
                if (!filter.accept(first)) {
                    pending.add(chunk);
                    break;
                }
                pending.remove(0);
            }
            if (!pending.isEmpty() || filter.accept(chunk)) {
                return;
            }
        }
        pending.add(chunk);
    }

    /**
     * ratio maps output bytes back to input time, so timestamps follow the source even when the
     * speed changes the length. At speed 2, 12484 input bytes giving about 6242 output bytes yield
     * a ratio near 10.4 µs per byte. With 4228-byte chunks that is one sample lasting about 44040
     * followed by a 2014-byte sample of about 20980.
     */
    private boolean splitOutput() {
        int totalBytes = outputBuffer.remaining();

        double ratio = sampleDurationUs * writeIndex / totalBytes;

        int count = totalBytes / chunkBytes;
        int remainder = totalBytes % chunkBytes;
        long sampleDurationNs = (long) (ratio * chunkBytes);
        Mp4FormatInfo info = currentChunk.getFormatInfo();
        long pts = nextPts;

        for (int i = 0; i < count; i++) {
            byte[] data = new byte[chunkBytes];
            outputBuffer.get(data);
            Sample sample = new SyncSample(pts, ByteBuffer.wrap(data), sampleDurationNs, pts);
            sample.setFormatInfo(info);
            enqueue(sample);
            pts += sampleDurationNs;
        }
        if (remainder > 0) {
            byte[] data = new byte[outputBuffer.remaining()];
            outputBuffer.get(data);
            Sample sample = new SyncSample(pts, ByteBuffer.wrap(data), (long) (ratio * remainder), pts);
            sample.setFormatInfo(info);
            enqueue(sample);
        }
        return true;
    }

    /**
     * Feeds the first writeIndex bytes to the stretcher as 16-bit samples and returns true only
     * when it produced output.
     */
    private boolean processBuffer() {
        ByteBuffer buffer = ByteBuffer.wrap(outBuffer);
        buffer.rewind();
        buffer.limit(writeIndex);
        ShortBuffer shorts = buffer.asShortBuffer();
        stretcher.writeInput(shorts);
        prepareOutput();
        return outputBuffer != null && outputBuffer.hasRemaining();
    }

    public void setSpeed(float speed) {
        targetSpeed = speed;
    }

    public void setFilter(ChunkFilter filter) {
        this.filter = filter;
    }

    public synchronized void flush() {
        if (stretcher != null) {
            if (writeIndex != 0 && outBuffer != null) {
                ByteBuffer input = ByteBuffer.wrap(outBuffer);
                input.rewind();
                input.limit(writeIndex);
                stretcher.writeInput(input.asShortBuffer());
            }
            stretcher.flush();
            prepareOutput();
            // The drained output is cut and offered like a full buffer's. Without a filter,
            // queued samples are offered to the source before reset discards them.
            if (outputBuffer != null && currentChunk != null) {
                splitOutput();
            }
            if (filter == null) {
                drainExpired();
            }
            reset();
            format = null;
        }
    }

    /**
     * Without a filter, a new chunk is refused (false) while earlier output still waits for the
     * source, which gives back-pressure to the caller. With a filter it is always taken.
     */
    public synchronized boolean write(Sample chunk) {
        if (filter != null || drainExpired()) {
            applySpeed(chunk);
            flushIfDiscontinuous(chunk);
            updateFormat(chunk);
            if (currentChunk == null) {
                currentChunk = chunk;
            }
            do {
                copyInput(chunk);
                // writeIndex is cleared only when the stretcher produced output. outputBuffer is
                // dropped after each attempt so it is not split twice.
                if (writeIndex >= bufferSize) {
                    if (processBuffer()) {
                        splitOutput();
                        writeIndex = 0;
                    }
                    if (filter == null) {
                        drainExpired();
                    }
                    outputBuffer = null;
                }
            } while (inputPos > 0);
            // Keeps this chunk as currentChunk only while its bytes sit in a partly filled buffer;
            // splitOutput and flush take the format info from it.
            currentChunk = writeIndex != 0 ? chunk : null;
            return true;
        }
        return false;
    }

    /**
     * Drops buffered bytes and pending samples without draining the stretcher; the cleared format
     * is what the next write compares against.
     */
    public void release() {
        reset();
        format = null;
    }
}
