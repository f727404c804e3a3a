/*
 * Turns fragmented MP4 bytes, fed in chunks of any size through readFrom, into Sample objects and
 * hands them one at a time to a SampleCallback. Incoming bytes collect in a growable buffer.
 * findMdat walks the top-level boxes to find the media data box, and parseNextFragment parses the
 * boxes before it with mp4parser. loadFragmentHeaders then takes timing, defaults and per-sample
 * entries for a track found in the shared track map, and readSamples cuts the payload into
 * samples. Fragment state survives between readFrom calls, so a run cut short by missing bytes or
 * a refused sample resumes where it stopped once more data arrives.
 */
package com.valsafen.mediacodec.mp4;

import org.mp4parser.AbstractBoxParser;
import org.mp4parser.ParsableBox;
import org.mp4parser.PropertyBoxParserImpl;
import org.mp4parser.boxes.iso14496.part12.MovieFragmentBox;
import org.mp4parser.boxes.iso14496.part12.SampleFlags;
import org.mp4parser.boxes.iso14496.part12.TrackFragmentBaseMediaDecodeTimeBox;
import org.mp4parser.boxes.iso14496.part12.TrackFragmentHeaderBox;
import org.mp4parser.boxes.iso14496.part12.TrackRunBox;
import org.mp4parser.boxes.iso23001.part7.CencSampleAuxiliaryDataFormat;
import org.mp4parser.boxes.iso23001.part7.SampleEncryptionBox;
import org.mp4parser.tools.IsoTypeReader;
import com.valsafen.mediacodec.buffer.EncryptedSample;
import com.valsafen.mediacodec.buffer.EncryptedSyncSample;
import com.valsafen.mediacodec.buffer.Sample;
import com.valsafen.mediacodec.buffer.SyncSample;
import com.valsafen.mediacodec.util.TimeUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.List;
import java.util.Map;

public class FragmentReader {

    // Annex B NAL unit start code
    public static final byte[] START_CODE = new byte[]{0x00, 0x00, 0x00, 0x01};

    /**
     * Track descriptions keyed by track ID; a fragment whose tfhd names an ID not in this map is
     * dropped.
     */
    private final Map<Long, Mp4MediaTrack> tracks;
    private final GrowableByteBuffer growBuffer;
    /**
     * When true, every sample is flagged as sync whatever its sample flags say.
     */
    private final boolean isAudio;
    private SampleCallback callback;

    // cached conversion of the last sample duration, valid for the timescale it was made with
    private long lastScaledDuration;
    private long lastRawDuration;
    private long lastTimescale;

    // stateful variables
    private List<TrackRunBox.Entry> sampleEntries;
    private SampleFlags firstSampleFlags;
    private List<CencSampleAuxiliaryDataFormat> auxSampleFormats;
    private int sampleIndex;
    /**
     * Buffer offset where the media data box header begins; the box parser is limited to the bytes
     * before it.
     */
    private int mdatStart;
    /**
     * Buffer offset of the first byte after the media data box header, where the first sample of
     * the run starts.
     */
    private int payloadStart;
    private long timescale;
    private long baseMediaDecodeTime;
    /**
     * Running decode time in track timescale units; set to the fragment's base time at the first
     * sample and advanced by each accepted sample's duration.
     */
    private long decodeTime;
    // defaults
    private long defaultSampleDuration;
    private long defaultSampleSize;
    // track
    private Mp4MediaTrack currentTrack;
    // input source time offset
    private long timeOffset;
    // buffer offset
    private int dataOffset;

    public FragmentReader(Map<Long, Mp4MediaTrack> tracks, boolean isAudio, SampleCallback callback) {
        this.lastRawDuration = 0L;
        this.lastScaledDuration = 0L;
        this.growBuffer = new GrowableByteBuffer(0);
        this.callback = callback;
        this.tracks = tracks;
        this.isAudio = isAudio;

        // Starts with an empty buffer and no fragment loaded, so the first readFrom searches for a
        // new fragment.
        reset();
    }

    public void reset() {
        resetPosition();
        resetFragmentState();
    }

    /**
     * Drops the buffered bytes and rewinds the read offset; used on bad input and once all
     * buffered data has been consumed.
     */
    private void resetPosition() {
        this.dataOffset = 0;
        this.growBuffer.clear();
    }

    /**
     * Forgets the current fragment so that readFrom's loop searches for the next one; the buffer
     * and dataOffset are left untouched.
     */
    private void resetFragmentState() {
        this.sampleEntries = null;
        this.sampleIndex = 0;
        this.payloadStart = 0;
        this.mdatStart = 0;

        this.timescale = 0L;
        this.baseMediaDecodeTime = 0L;

        this.decodeTime = 0L;
        this.defaultSampleDuration = 0L;
        this.defaultSampleSize = 0L;
        this.firstSampleFlags = null;
        this.auxSampleFormats = null;
        this.currentTrack = null;
    }

    /**
     * Picks the encrypted variant when a CENC entry exists and the sync variant when isSync, with
     * both times shifted by timeOffset. Presentation time adds the composition offset before
     * scaling: decodeTime 90000 with offset 3000 scales 93000 ticks, while an offset of 0 reuses
     * the scaled decode time.
     */
    private Sample createSample(ByteBuffer sample, CencSampleAuxiliaryDataFormat entry, long duration, long sampleCompositionTimeOffset, boolean isSync) {
        long decodeTime = TimeUtils.scaleMicros(this.decodeTime, timescale);
        long presentationTime = (sampleCompositionTimeOffset == 0) ? decodeTime
                : TimeUtils.scaleMicros(this.decodeTime + sampleCompositionTimeOffset, timescale);

        // Durations usually repeat from sample to sample, so the scaled value is reused unless the
        // raw duration or the timescale changed since the last conversion.
        long durationUs = lastScaledDuration;
        if (duration != lastRawDuration || timescale != lastTimescale) {
            durationUs = TimeUtils.scaleMicros(duration, timescale);
            lastScaledDuration = durationUs;
            lastRawDuration = duration;
            lastTimescale = timescale;
        }

        if (entry != null) {
            if (isSync) {
                return new EncryptedSyncSample(
                        timeOffset + decodeTime,
                        sample,
                        durationUs, timeOffset + presentationTime,
                        currentTrack.getDrmMode(),
                        entry.iv,
                        currentTrack.getDrmKeyId(),
                        entry.pairs
                );
            } else {
                return new EncryptedSample(
                        timeOffset + decodeTime,
                        sample,
                        durationUs, timeOffset + presentationTime,
                        currentTrack.getDrmMode(),
                        entry.iv,
                        currentTrack.getDrmKeyId(),
                        entry.pairs
                );
            }
        } else {
            if (isSync) {
                return new SyncSample(timeOffset + decodeTime,
                        sample,
                        durationUs, timeOffset + presentationTime);
            } else {
                return new Sample(timeOffset + decodeTime,
                        sample, durationUs,
                        timeOffset + presentationTime);
            }
        }
    }

    /**
     * Rewrites length-prefixed NAL units in place: each 4-byte big-endian length is overwritten by
     * the 4-byte start code, so the sample size does not change. For 00 00 00 05 followed by five
     * bytes, the prefix becomes the start code and the next length is read at offset 9. The walk
     * stops at a length of 0 or 1, or at a length larger than what follows the prefix, and that
     * last prefix is still replaced.
     */
    private void convertLengthsToStartCodes(ByteBuffer buffer) {
        int pos = buffer.arrayOffset();
        int cap = buffer.remaining();

        int offset = 0;
        while (cap - offset >= START_CODE.length) {
            buffer.position(offset);
            long nalUnitLength = IsoTypeReader.readUInt32(buffer);
            if (nalUnitLength <= 1) {
                break;
            }

            System.arraycopy(START_CODE, 0, buffer.array(), pos + offset, START_CODE.length);
            if (nalUnitLength > cap - offset - START_CODE.length) {
                break;
            }
            offset += START_CODE.length + (int) nalUnitLength;
        }

        // Puts the position back to 0 so the consumer reads the sample from its first byte.
        buffer.rewind();
    }

    /**
     * True once every entry of the loaded run has been delivered; false while no run is loaded.
     */
    private boolean isRunComplete() {
        return sampleEntries != null && (sampleEntries.size() == sampleIndex);
    }

    /**
     * Uses only the first tfdt, tfhd and trun box of the moof. The track's defaults are taken
     * first and replaced by tfhd values only when those are above zero, so a tfhd duration of 0
     * keeps a track default of, say, 1024. Returns false if a required box, the track or the run
     * entries are missing, and the caller then resets.
     */
    private boolean loadFragmentHeaders(MovieFragmentBox moof) {
        List<TrackFragmentBaseMediaDecodeTimeBox> decodeTimes = moof.getBoxes(TrackFragmentBaseMediaDecodeTimeBox.class, true);
        if (decodeTimes.isEmpty()) {
            // cannot update timeline without base-time
            return false;
        }
        TrackFragmentBaseMediaDecodeTimeBox decodeTime = decodeTimes.get(0);
        if (decodeTime == null) {
            return false;
        }

        decodeTime.parseDetails();
        // both versions 0 (uint32) and 1 (uint64) are saved as a 'long' by MP4ParseR
        baseMediaDecodeTime = decodeTime.getBaseMediaDecodeTime();


        List<TrackFragmentHeaderBox> headers = moof.getBoxes(TrackFragmentHeaderBox.class, true);
        if (headers.isEmpty()) {
            return false;
        }
        TrackFragmentHeaderBox header = headers.get(0);
        header.parseDetails();

        long trackId = header.getTrackId();
        if (!tracks.containsKey(trackId)) {
            return false;
        }

        currentTrack = tracks.get(trackId);
        timescale = currentTrack.getTimescale();
        defaultSampleDuration = currentTrack.getDefaultSampleDuration();
        defaultSampleSize = currentTrack.getSampleSize();


        List<TrackRunBox> trackRuns = moof.getTrackRunBoxes();
        if (trackRuns.isEmpty()) {
            return false;
        }
        TrackRunBox run = trackRuns.get(0);
        run.parseDetails();
        sampleEntries = run.getEntries();
        if (sampleEntries == null || sampleEntries.isEmpty()) {
            return false;
        }

        long defaultSize = header.getDefaultSampleSize();
        long defaultDuration = header.getDefaultSampleDuration();
        if (defaultSize > 0) {
            defaultSampleSize = defaultSize;
        }
        if (defaultDuration > 0) {
            defaultSampleDuration = defaultDuration;
        }
        firstSampleFlags = run.getFirstSampleFlags();

        // Encryption entries are matched to samples by index in readSamples; without a senc box
        // every sample is delivered unencrypted.
        List<SampleEncryptionBox> cencBoxList = moof.getBoxes(SampleEncryptionBox.class, true);
        SampleEncryptionBox cencBox = cencBoxList.isEmpty() ? null : cencBoxList.get(0);
        auxSampleFormats = null;
        if (cencBox != null) {
            cencBox.parseDetails();
            auxSampleFormats = cencBox.getEntries();
            cencBox.getFlags();
        }
        return true;
    }

    private boolean isAtEnd() {
        return dataOffset == growBuffer.getSize();
    }

    private ReadableByteChannel toChannel(ByteBuffer buffer) {
        InputStream inputStream = new ByteArrayInputStream(buffer.array(), buffer.position(), buffer.remaining());
        return Channels.newChannel(inputStream);
    }

    /**
     * Walks the top-level boxes from dataOffset up to the mdat header. With a 1000-byte moof at
     * offset 0, the second pass reads the mdat header, giving mdatStart 1000 and payloadStart
     * 1008. Returns false and keeps the buffer when the data ends first, but resets when it finds
     * a size of 0 or of 2 to 7.
     */
    private boolean findMdat(ByteBuffer fragment) {
        if (dataOffset >= growBuffer.getSize()) {
            return false;
        }

        // walk the top-level boxes until the mdat box is found
        fragment.limit(growBuffer.getSize());
        fragment.position(dataOffset);
        int boxesSize = 0;
        int boxOffset = 0;

        while (fragment.remaining() >= 8) {
            // reject box sizes that cannot hold a box header
            long size = IsoTypeReader.readUInt32(fragment);
            if (size < 8 && size > 1) {
                // incorrect/corrupt data
                reset();
                return false;
            }
            if (size == 0) {
                // infinite loop/no advancement
                reset();
                return false;
            }

            String type = IsoTypeReader.read4cc(fragment);

            // A size of 1 means a 64-bit size follows the type field.
            if (size == 1) {
                if (fragment.remaining() < 16) {
                    return false;
                }
                size = IsoTypeReader.readUInt64(fragment);
            }

            boxesSize += size;

            if ("mdat".equals(type)) {
                mdatStart = boxOffset;
                payloadStart = fragment.position();
                return true;
            }

            // The next box starts at dataOffset plus the sizes of all boxes seen so far.
            boxOffset = dataOffset + boxesSize;
            if (growBuffer.getSize() < boxOffset) {
                // not found within buffer, fetch more data
                return false;
            }

            fragment.position(boxOffset);
        }

        return false;
    }

    /**
     * On success dataOffset jumps to the mdat payload, and readSamples reads the samples back to
     * back from there; the run's own data offset is not consulted.
     */
    private boolean parseNextFragment(ByteBuffer buffer) {
        if (!findMdat(buffer)) {
            return false;
        }

        // Limits the parser to the boxes before mdat so that it never reads into the sample
        // payload.
        buffer.limit(mdatStart);
        buffer.position(dataOffset);
        ReadableByteChannel channel = toChannel(buffer);

        AbstractBoxParser parser = new PropertyBoxParserImpl();

        try {
            ParsableBox box;
            while ((box = parser.parseBox(channel, null)) != null) {
                if ("moof".equals(box.getType())) {
                    if (loadFragmentHeaders((MovieFragmentBox) box)) {
                        // set buffer/dataOffset to position of mdat (end moof) so next sample lookup will work
                        dataOffset = payloadStart;
                        return true;
                    } else {
                        reset();
                        return false;
                    }
                }
            }
        } catch (Exception ex) {
            reset();
            return false;
        }

        // return (still) false so more data will be added to fill buffer with next segment
        reset();
        return false;
    }

    /**
     * The tfdt base time and the first-sample flags apply only at index 0. A sample is sync unless
     * its flags mark it as a difference sample whose sampleDependsOn has the bit with value 2
     * clear; with no flags, only the first sample is sync. Only an accepted sample advances
     * decodeTime, so a refused one is offered again with the same time.
     */
    private boolean readSample(ByteBuffer sample, TrackRunBox.Entry run, CencSampleAuxiliaryDataFormat cenc) {
        long entryDuration = run.getSampleDuration();
        long duration = entryDuration > 0 ? entryDuration : defaultSampleDuration;

        SampleFlags sampleFlags = run.getSampleFlags();

        // include baseMediaDecodeTime (tfdt) for first sample in fragment
        if (sampleIndex == 0) {
            decodeTime = baseMediaDecodeTime;
            if (firstSampleFlags != null) {
                sampleFlags = firstSampleFlags;
            }
        }

        // first sample can also provide sync info
        boolean isSync = (sampleFlags != null)
                ? !(sampleFlags.isSampleIsDifferenceSample() && ((sampleFlags.getSampleDependsOn() & 2) == 0))
                : (sampleIndex == 0);

        Sample s = createSample(sample, cenc, duration, run.getSampleCompositionTimeOffset(), isAudio || isSync);
        boolean accepted = callback.onSample(s);
        if (accepted) {
            decodeTime += duration;
        }

        return accepted;
    }

    /**
     * Each sample is copied into its own array before it is handed out. Returns false when the
     * next sample's bytes are not all buffered or the callback refuses it; dataOffset and
     * sampleIndex then still point at that sample, so the next call resumes there.
     */
    private boolean readSamples(ByteBuffer fragment) {
        fragment.limit(growBuffer.getSize());
        fragment.position(dataOffset);

        while (sampleIndex < sampleEntries.size()) {
            TrackRunBox.Entry entry = sampleEntries.get(sampleIndex);
            int sampleSize = (int) entry.getSampleSize();
            // A run entry size of 0 falls back to the tfhd or track default.
            int size = (sampleSize > 0) ? sampleSize : (int) defaultSampleSize;

            if (fragment.position() + size > growBuffer.getSize()) {
                // not enough data available
                return false;
            }

            // The encryption entry with the same index as the sample, or null when the senc list
            // is shorter than the run.
            CencSampleAuxiliaryDataFormat cenc = ((auxSampleFormats != null) && (auxSampleFormats.size() > sampleIndex))
                    ? auxSampleFormats.get(sampleIndex)
                    : null;

            byte[] chunk = new byte[size];
            System.arraycopy(fragment.array(), fragment.arrayOffset() + fragment.position(), chunk, 0, size);
            ByteBuffer sample = ByteBuffer.wrap(chunk);

            if (currentTrack.hasNalUnits()) {
                convertLengthsToStartCodes(sample);
            }

            if (!readSample(sample, entry, cenc)) {
                return false;
            }

            fragment.position(fragment.position() + size);
            // Progress is recorded only after the callback has accepted the sample.
            dataOffset = fragment.position();
            sampleIndex++;
        }

        return true;
    }

    /**
     * Returns true only when a run ends exactly at the end of the buffered data, after which the
     * buffer is cleared. False means more data is needed, a sample was refused, or the input could
     * not be parsed.
     */
    public boolean readFrom(ByteBuffer data, long timeOffset) {
        this.timeOffset = timeOffset;
        // Rewinds so that the whole of data is appended, whatever its position was.
        data.rewind();

        // append new data to buffer
        dataOffset = growBuffer.append(data, dataOffset);

        // Wraps the backing array, so positions in this buffer match the grow buffer offsets held
        // in dataOffset, mdatStart and payloadStart.
        ByteBuffer buffer = ByteBuffer.wrap(growBuffer.getData());

        // continue the current fragment or parse the next one
        while (sampleEntries != null
                || parseNextFragment(buffer)) {

            // parse individual samples
            if (!readSamples(buffer)) {
                return false;
            }

            // After a full run the fragment state is cleared; if bytes remain, the loop parses the
            // next fragment starting at dataOffset.
            if (isRunComplete()) {
                resetFragmentState();
                if (isAtEnd()) {
                    resetPosition();
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returning false stops reading, and the same sample is offered again on the next readFrom
     * call.
     */
    public interface SampleCallback {

        boolean onSample(Sample sample);
    }
}
