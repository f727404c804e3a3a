/*
 * Keeps an ordered list of samples with a read cursor, and tracks the start time, the end time of
 * the last sample and the total bytes. add accepts samples that continue close to the current end;
 * otherwise it only rewinds for sync frames inside the buffered range. trimRange and trimToSize
 * cut only at a later sync frame the cursor has already reached. findSeekPosition moves the cursor
 * to a sync frame near a requested time after an optional parent check.
 */
package com.valsafen.mediacodec.buffer;

import com.valsafen.mediacodec.util.TimeUtils;
import com.valsafen.mediacodec.mp4.Mp4FormatInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

@SuppressWarnings("SameParameterValue")
public class SampleBuffer implements BufferStream {
    private String name = "HESP_SampleBuffer";
    private long endTime;
    private long startTime;
    private long sizeBytes;
    private ArrayList<Sample> samples;
    private int readIndex;
    private long readTime;

    public SampleBuffer(String name) {
        this.name += name;
        resetState();
    }

    private void dropSamples(int count) {
        for (int i = 0; i < count; i++) {
            removeFirstSample();
        }
    }

    private boolean containsTime(long t) {
        // An empty buffer contains no time. Otherwise TimeUtils.isInRange decides, with 5000 as
        // the tolerance.
        return hasSamples() && TimeUtils.isInRange(t, startTime, endTime, 5000);
    }

    private boolean hasRoomFor(Sample sample) {
        // An empty buffer accepts any sample. Otherwise the sample must start within 100000 of the
        // current end time.
        return !hasSamples() || TimeUtils.isWithin(sample.getPresentationTime(), endTime, 100000);
    }

    private int makeRoomAndAdd(Sample sample) {
        // Drops samples from the tail until the new sync frame fits, then appends it. If the
        // cursor was beyond the last index it is pulled back onto the new sample. Error 3 is
        // returned when it had been more than two past, e.g. cursor 9 with new last index 5.
        while (!samples.isEmpty() && !hasRoomFor(sample)) {
            removeLastSample();
        }

        addSample(sample);

        int maxIndex = samples.size() - 1;
        int previousReadIndex = readIndex;

        int err = 0;
        if (readIndex > maxIndex) {
            // append at the end
            readIndex = maxIndex;
            readTime = sample.getPresentationTime();

            final int unseenSamples = 2;
            if(previousReadIndex - maxIndex > unseenSamples) {
                err = 3; // the read position lay more than two samples past the new end
            }
        }

        return err;
    }

    private long seekToLastSync(long high, BufferStream parent) {
        if (samples.isEmpty()) {
            return -1;
        } else if (samples.get(samples.size() - 1).isEndOfStream()) {

            // Outside the buffered range, a seek succeeds only if the last sample is the
            // end-of-stream marker and the parent does not return -1. The cursor then rests on
            // that marker and the end time is returned.
            long err = parent != null ? parent.tryAcquire(high, null) : 0;
            if (err != -1) {
                readIndex = samples.size() - 1;
                return readTime = this.endTime;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    private void addSample(Sample sample) {
        sizeBytes += sample.getSize();
        endTime = sample.getPresentationTime() + sample.getDuration();
        if (samples.isEmpty()) {
            // first sample
            startTime = sample.getPresentationTime();
            readTime = sample.getPresentationTime();
        }

        samples.add(sample);
    }

    private boolean hasNextSample() {
        return readIndex < samples.size();
    }

    private boolean isEmpty() {
        return samples.isEmpty();
    }

    private void removeLastSample() {
        if (!samples.isEmpty()) {

            final Sample sample = samples.remove(samples.size() - 1);
            sizeBytes -= sample.getSize();

            if (samples.isEmpty()) {
                // Removing the only sample restores the initial empty state, with the cursor at 0
                // and the times at -1.
                resetState();
            } else {
                endTime -= sample.getDuration();
            }
        }
    }

    private void removeFirstSample() {
        if (!samples.isEmpty()) {
            final Sample sample = samples.remove(0);
            sizeBytes -= sample.getSize();

            if (samples.isEmpty()) {
                resetState();
            } else {
                final Sample firstSample = samples.get(0);
                startTime = firstSample.getPresentationTime();
            }
        }
    }

    private void resetState() {
        startTime = -1;
        endTime = -1;
        readIndex = 0;
        readTime = -1;
        samples = new ArrayList<>();
        sizeBytes = 0;
    }

    private int findNextSyncFrame() {
        // Starts at index 1, so the first sample is never returned and a trim leaves the next sync
        // frame at the front.
        for (int i = 1; i < samples.size(); i++) {
            Sample sample = samples.get(i);
            if (sample.isSyncFrame()) {
                return i;
            }
        }

        return -1;
    }

    int add(Sample sample) {
        // Return codes: 0 means added; 2 means a sync frame outside the buffered range; 3 comes
        // from makeRoomAndAdd; 4 means the first sample is not a sync frame, or a non-sync sample
        // is too far from the end.
        if (samples.isEmpty() && !sample.isSyncFrame()) {
            return 4; // first sample needs to be sync frame
        }

        if (hasRoomFor(sample)) {

            addSample(sample);
            return 0;
        } else if (sample.isSyncFrame()) {
            if (containsTime(sample.getPresentationTime())) {
                return makeRoomAndAdd(sample);
            } else {
                return 2; // buffer cannot adapt for the incoming sample stream branch
            }
        } else {
            return 4; // buffer cannot accept sample, (non sync) and too far in the future
        }
    }

    @Override
    synchronized public long tryAcquire(long t, BufferStream parent) {
        return findSeekPosition(t, parent);
    }

    void reset() {
        resetState();
    }

    void trimRange(long min, long max) {
        // Example: with a buffered span of 10 s, min 4 s, and a sync frame at index 3 that starts
        // before max and is already reached, three samples are dropped and the cursor moves back
        // by 3.
        while (min < endTime - startTime) {
            int nextSyncIndex = findNextSyncFrame();
            if (nextSyncIndex != -1 && readIndex >= nextSyncIndex && samples.get(nextSyncIndex).getPresentationTime() < max) {
                dropSamples(nextSyncIndex);
                readIndex -= nextSyncIndex;
            } else {
                break; // following sync frame out of buffered range
            }
        }
    }

    boolean trimToSize(long requiredSize) {
        long startSize = this.sizeBytes;
        long freedSize = 0;
        int nextSyncIndex;
        while (freedSize < requiredSize) {
            nextSyncIndex = findNextSyncFrame();
            // Stops when there is no later sync frame or the cursor has not reached it, so unread
            // samples stay. The result says whether enough bytes were freed.
            if (nextSyncIndex == -1 || readIndex < nextSyncIndex) {
                break;
            } else {
                dropSamples(nextSyncIndex);
                readIndex -= nextSyncIndex;
                freedSize = startSize - sizeBytes; //measure size change
            }
        }

        return freedSize >= requiredSize;
    }

    /**
     * Within range, the cursor goes to the last sync frame before the sample that lies within half
     * a duration of timestamp. For example, 20000-long samples match within 10000. A non-sync
     * sample whose format differs from its sync frame cancels the candidate until the next sync
     * frame; the end-of-stream marker, which has no format, does not.
     */
    public long findSeekPosition(long timestamp, BufferStream parent) {
        if (!containsTime(timestamp)) {

            return seekToLastSync(timestamp, parent);
        } else {
            Sample sample;
            long minimumTimeStamp = -1;
            int minimumIndex = -1;
            long presentationTimeUs;

            Mp4FormatInfo currentFormat = null;
            int indexCounter = -1;
            final ListIterator<Sample> iterator = this.samples.listIterator();
            while (iterator.hasNext()) {
                indexCounter++;
                sample = iterator.next();
                presentationTimeUs = sample.getPresentationTime();
                if (sample.isSyncFrame()) {
                    minimumIndex = indexCounter;
                    minimumTimeStamp = presentationTimeUs;
                    currentFormat = sample.getFormatInfo();
                } else if(!sample.isEndOfStream() && sample.getFormatInfo() != currentFormat) {
                    minimumIndex = -1;
                }

                // The scan stops at the first sample within half its own duration of the
                // timestamp. Without a match it runs to the end and keeps the last candidate.
                if(TimeUtils.isWithin(presentationTimeUs, timestamp, sample.getDuration()/2)) {
                    break;
                }
            }

            if (minimumIndex == -1) {
                return -1;
            } else {
                // The parent is asked with null as its own parent. A -1 from it cancels the seek
                // and leaves the cursor unchanged.
                long err = parent != null ? parent.tryAcquire(timestamp, null) : 0;
                if (err != -1) {
                    readIndex = minimumIndex;
                    readTime = minimumTimeStamp;

                    return minimumTimeStamp;
                } else {
                    return -1;
                }
            }
        }
    }

    @Override
    synchronized public void flush() {
        reset();
    }

    public void removeRange(long low, long high) {

        if(isEmpty()) {
            return;
        }

        if(low > high) {
            return;
        }

        if(low > endTime || high < startTime) {
            return;
        }

        // A range covering the whole buffer clears it outright.
        if(low <= startTime && high >= endTime) {
            resetState();
            return;
        }

        // A range that starts at or before the buffer start and ends by the read time trims from
        // the front. dropFirstSample keeps the cursor on the same sample.
        if(low <= startTime && high <= readTime) {
            while (hasSamples() && readIndex >= 0) {
                if(startTime >= high) {
                    break;
                } else if(startTime <= readTime) {
                    dropFirstSample();
                } else {
                    break;
                }
            }
        } else {
            // Otherwise samples are cut from the tail while the buffer ends by high and its end is
            // past low, and only while the cursor is still inside the list.
            while (hasSamples() && endTime <= high && readIndex < this.getSampleCount() ) {
                if(low < endTime) {
                    removeLastSample();
                } else {
                    break;
                }
            }
        }

        if(isEmpty()) {
            resetState();
        }
    }

    public List<Long> getBufferedRange() {
        List<Long> range = new ArrayList<>();
        if (this.hasSamples()) {
            range.add(startTime);
            range.add(endTime);
        }

        return range;
    }

    long getEndTime() {
        return endTime;
    }

    @Override
    synchronized public Sample dequeue() {
        return this.takeNextSample();
    }

    long getBufferedDuration() {
        // Duration still ahead of the cursor: end time minus read time, or the whole end time when
        // read time is unset, and 0 when the buffer is empty.
        return samples.isEmpty() ? 0 : readTime == -1 ? endTime : endTime - readTime;
    }

    long getBufferedSize() {
        return sizeBytes;
    }

    Sample takeNextSample() {
        if (hasNextSample()) {
            Sample sample = samples.get(readIndex);
            // readTime becomes the end of the sample just handed out.
            readTime = sample.getPresentationTime() + sample.getDuration();

            readIndex++;
            return sample;
        } else {
            return null;
        }
    }

    int getSampleCount() {
        return samples.size();
    }

    long getStartTime() {
        return startTime;
    }

    boolean hasSamples() {
        return samples.size() > 0;
    }

    void appendEndOfStream() {
        // The marker starts at the current end with zero duration, and it is added directly
        // instead of through addSample, so times and size stay unchanged.
        samples.add(new EndOfStreamSample(endTime));
    }

    void dropFirstSample() {
        removeFirstSample();
        // Keeps the cursor on the same sample after the front shifts, and never lets it go below
        // 0.
        if(this.readIndex > 0) {
            readIndex--;
        }
    }

}
