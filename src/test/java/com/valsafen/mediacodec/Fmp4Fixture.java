/*
 * Builds fragmented MP4 bytes in memory for the media pipeline tests and provides the glue those
 * tests share. The public builders (videoInit, audioInit, protectedVideoInit, the fragment
 * methods, muxedFile) all go through videoEntry, init and fragment, and every box is turned into
 * bytes by write. The static results map is the one piece of shared state: recordSegments clears
 * it and routes segment callbacks into it, and appendAll then waits on its size, so recordSegments
 * must run first. await drives Robolectric's main looper between polls, which is how callbacks
 * posted there reach results.
 */
package com.valsafen.mediacodec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;

import com.valsafen.mediacodec.bridge.MediaBuffer;
import com.valsafen.mediacodec.util.ListenerCallbackHelper;
import com.valsafen.mediacodec.util.SharedCallbackHelper;

import org.mp4parser.Box;
import org.mp4parser.IsoFile;
import org.mp4parser.tools.ByteBufferByteChannel;
import org.mp4parser.boxes.iso14496.part1.objectdescriptors.AudioSpecificConfig;
import org.mp4parser.boxes.iso14496.part1.objectdescriptors.DecoderConfigDescriptor;
import org.mp4parser.boxes.iso14496.part1.objectdescriptors.ESDescriptor;
import org.mp4parser.boxes.iso14496.part1.objectdescriptors.SLConfigDescriptor;
import org.mp4parser.boxes.iso14496.part12.FileTypeBox;
import org.mp4parser.boxes.iso14496.part12.HandlerBox;
import org.mp4parser.boxes.iso14496.part12.MediaBox;
import org.mp4parser.boxes.iso14496.part12.MediaHeaderBox;
import org.mp4parser.boxes.iso14496.part12.MediaInformationBox;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.MovieExtendsBox;
import org.mp4parser.boxes.iso14496.part12.MovieFragmentBox;
import org.mp4parser.boxes.iso14496.part12.MovieFragmentHeaderBox;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.boxes.iso14496.part12.OriginalFormatBox;
import org.mp4parser.boxes.iso14496.part12.ProtectionSchemeInformationBox;
import org.mp4parser.boxes.iso14496.part12.SampleDescriptionBox;
import org.mp4parser.boxes.iso14496.part12.SampleFlags;
import org.mp4parser.boxes.iso14496.part12.SampleTableBox;
import org.mp4parser.boxes.iso14496.part12.SchemeInformationBox;
import org.mp4parser.boxes.iso14496.part12.SchemeTypeBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.iso14496.part12.TrackExtendsBox;
import org.mp4parser.boxes.iso14496.part12.TrackFragmentBaseMediaDecodeTimeBox;
import org.mp4parser.boxes.iso14496.part12.TrackFragmentBox;
import org.mp4parser.boxes.iso14496.part12.TrackFragmentHeaderBox;
import org.mp4parser.boxes.iso14496.part12.TrackHeaderBox;
import org.mp4parser.boxes.iso14496.part12.TrackRunBox;
import org.mp4parser.boxes.iso14496.part14.ESDescriptorBox;
import org.mp4parser.boxes.iso14496.part15.AvcConfigurationBox;
import org.mp4parser.boxes.iso23001.part7.CencSampleAuxiliaryDataFormat;
import org.mp4parser.boxes.iso23001.part7.ProtectionSystemSpecificHeaderBox;
import org.mp4parser.boxes.iso23001.part7.SampleEncryptionBox;
import org.mp4parser.boxes.iso23001.part7.TrackEncryptionBox;
import org.mp4parser.boxes.sampleentry.AudioSampleEntry;
import org.mp4parser.boxes.sampleentry.VisualSampleEntry;
import org.mp4parser.tools.UUIDConverter;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * A tiny fragmented MP4 written with isoparser's boxes, for the media pipeline tests: one video
 * track (avc1, 320x240, timescale 1000) and one audio track (mp4a, 8 kHz mono, timescale 8000),
 * each with its own init segment and FRAGMENTS fragments of SAMPLES samples of SAMPLE_US each
 * (fragment i covers [i, i + 1) * FRAGMENT_US). Video samples are one length-prefixed NAL unit,
 * only the first of a fragment a sync sample; audio samples are 1600 bytes, so a pass-through
 * decoder turns each into 0.1 s of 16-bit PCM. registerDecoders() adds such decoders;
 * recordSegments() makes SharedCallbackHelper record segment outcomes in results, appendAll()
 * appends everything and waits for them, await() idles the main looper until a condition holds.
 */
public final class Fmp4Fixture {
    /**
     * Written into the visual sample entry; the playback test expects these back from the resize
     * event and from the controller's height.
     */
    public static final int WIDTH = 320;
    public static final int HEIGHT = 240;
    /**
     * Two fragments of 0.5 s each, so every stream built here runs from 0 to 1.0 s.
     */
    public static final int FRAGMENTS = 2;
    public static final int SAMPLES = 5;
    /**
     * 100000 µs is 0.1 s; fragment() gets it as 100 ticks at the video timescale of 1000 and as
     * 800 ticks at the audio timescale of 8000.
     */
    public static final long SAMPLE_US = 100000;
    /**
     * 5 × 100000 = 500000 µs, so fragment 1 starts at 0.5 s and fragment 10 at 5.0 s.
     */
    public static final long FRAGMENT_US = SAMPLES * SAMPLE_US;
    /**
     * Tests pass these to initialiseMediaBuffer, and the buffers come back in the same order.
     */
    public static final String VIDEO_MIME = "video/mp4; codecs=\"avc1.42c01e\"";
    public static final String AUDIO_MIME = "audio/mp4; codecs=\"mp4a.40.2\"";
    /**
     * At 8000 Hz mono with 2 bytes per sample, 1600 bytes are 800 samples, 0.1 s, the same as
     * SAMPLE_US; all ten audio samples make 16000 bytes.
     */
    public static final int AUDIO_SAMPLE_BYTES = 1600;
    /**
     * A 4-byte length prefix plus a 60-byte NAL unit.
     */
    private static final int VIDEO_SAMPLE_BYTES = 64;

    /** Segment outcomes by sequence number, "" for success. */
    public static final Map<Integer, String> results = new ConcurrentHashMap<>();

    private Fmp4Fixture() {
    }

    /**
     * Must run before any append whose outcome is awaited: clearing drops entries left by earlier
     * tests, which would otherwise count toward the size appendAll waits for.
     */
    public static void recordSegments() {
        results.clear();
        // Replaces whatever helper was installed, so from here on every segment or seek callback
        // lands in results under the id that was passed with the call.
        SharedCallbackHelper.setSingleton(new ListenerCallbackHelper() {
            @Override
            public void callback(int listenerId, String eventName) {
                // A null event name means success; it is stored as "" because ConcurrentHashMap
                // does not accept null values.
                results.put(listenerId, eventName == null ? "" : eventName);
            }

            // Callbacks that carry data are not recorded.
            @Override
            public void callbackWithData(int listenerId, String eventName, double data1, String data2, ByteBuffer data3) {
            }
        });
    }

    /**
     * Polls every 5 ms. The condition is checked before the first wait, so a condition that
     * already holds returns at once without idling the looper.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Fails only once 10 s of wall time have passed with the condition still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Under Robolectric, tasks posted to the main looper run when the test idles it, so
            // conditions that depend on main-thread callbacks would never turn true without this
            // step.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Init segments as 1 (video) and 11 (audio), fragment i as 2 + i and 12 + i. */
    public static void appendAll(MediaBuffer video, MediaBuffer audio) {
        // Each init segment goes in before the fragments of its track, with ids 1 and 11.
        video.appendInitializer(videoInit(false), 1);
        audio.appendInitializer(audioInit(), 11);
        // With FRAGMENTS = 2 this appends fragments 0 and 1 as ids 2 and 3 (video) and 12 and 13
        // (audio), alternating tracks.
        for (int i = 0; i < FRAGMENTS; i++) {
            video.appendData(videoFragment(i), 2 + i);
            audio.appendData(audioFragment(i), 12 + i);
        }
        // Waits for 2 + 2 × 2 = 6 outcomes; this only finishes if all ids differ and results
        // started empty.
        await(() -> results.size() == 2 + 2 * FRAGMENTS);
    }

    /** Pass-through decoders for video/avc and audio/mp4a-latm, big enough for the samples. */
    public static void registerDecoders() {
        // Each name is registered both in the shadow codec list and as a shadow decoder, so the
        // two names must differ.
        addDecoder("test.avc.decoder", MediaFormat.MIMETYPE_VIDEO_AVC);
        addDecoder("test.aac.decoder", MediaFormat.MIMETYPE_AUDIO_AAC);
    }

    private static void addDecoder(String name, String mime) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        // A decoder capability for the given MIME type with no profile levels.
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format).setIsEncoder(false).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]);
        // Only the video decoder declares a color format, the flexible YUV 4:2:0 one.
        if (mime.startsWith("video/")) {
            caps.setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible});
        }
        // Makes the codec visible to codec-list lookups.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(caps.build()).build());
        // Input and output buffers hold 8192 bytes, enough for the 1600-byte audio and 64-byte
        // video samples. The transform copies each input buffer to the output unchanged, so
        // decoded bytes equal sample bytes.
        ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
    }

    public static ByteBuffer videoInit(boolean withPssh) {
        VisualSampleEntry avc1 = videoEntry("avc1");
        List<Box> extra = new ArrayList<>();
        // Optionally adds a Widevine pssh with four data bytes, placed in moov after mvex.
        if (withPssh) {
            ProtectionSystemSpecificHeaderBox pssh = new ProtectionSystemSpecificHeaderBox(
                    ProtectionSystemSpecificHeaderBox.WIDEVINE, new byte[]{1, 2, 3, 4});
            extra.add(pssh);
        }
        // Track 1 with media timescale 1000, so video ticks are milliseconds.
        return init(1, "vide", 1000, avc1, extra);
    }

    /**
     * Shared by the clear avc1 entry and the encrypted encv one, so both carry the same size and
     * avcC.
     */
    private static VisualSampleEntry videoEntry(String type) {
        VisualSampleEntry avc1 = new VisualSampleEntry(type);
        avc1.setWidth(WIDTH);
        avc1.setHeight(HEIGHT);
        AvcConfigurationBox avcC = new AvcConfigurationBox();
        avcC.setConfigurationVersion(1);
        avcC.setAvcProfileIndication(66);
        avcC.setAvcLevelIndication(30);
        // The value 3 means 4-byte NAL length prefixes, which is what videoSamples writes with
        // putInt.
        avcC.setLengthSizeMinusOne(3);
        avcC.setSequenceParameterSets(Collections.singletonList(ByteBuffer.wrap(new byte[]{0x67, 0x42, (byte) 0xc0, 0x1e})));
        avcC.setPictureParameterSets(Collections.singletonList(ByteBuffer.wrap(new byte[]{0x68, (byte) 0xce, 0x3c, (byte) 0x80})));
        avc1.addBox(avcC);
        return avc1;
    }

    public static ByteBuffer audioInit() {
        AudioSampleEntry mp4a = new AudioSampleEntry("mp4a");
        mp4a.setChannelCount(1);
        mp4a.setSampleRate(8000);
        mp4a.setSampleSize(16);
        AudioSpecificConfig asc = new AudioSpecificConfig();
        asc.setAudioObjectType(2);
        asc.setSamplingFrequencyIndex(11);
        asc.setChannelConfiguration(1);
        DecoderConfigDescriptor dcd = new DecoderConfigDescriptor();
        dcd.setObjectTypeIndication(0x40);
        dcd.setStreamType(5);
        dcd.setAudioSpecificInfo(asc);
        SLConfigDescriptor sl = new SLConfigDescriptor();
        sl.setPredefined(2);
        ESDescriptor es = new ESDescriptor();
        es.setEsId(2);
        es.setDecoderConfigDescriptor(dcd);
        es.setSlConfigDescriptor(sl);
        // The AudioSpecificConfig nests in the DecoderConfigDescriptor, that in the ESDescriptor,
        // and that in this esds box, which goes on the mp4a entry.
        ESDescriptorBox esds = new ESDescriptorBox();
        esds.setEsDescriptor(es);
        mp4a.addBox(esds);
        // Track 2 with media timescale 8000, one tick per audio sample, and no extra boxes.
        return init(2, "soun", 8000, mp4a, Collections.emptyList());
    }

    /**
     * Writes ftyp followed by a moov that holds mvhd, one trak, an mvex with a trex for the same
     * track, and then the extra boxes in list order.
     */
    private static ByteBuffer init(int trackId, String handler, long timescale, Box entry, List<Box> extra) {
        // All creation and modification times are set to the fixed Date(0).
        Date epoch = new Date(0);
        MovieHeaderBox mvhd = new MovieHeaderBox();
        mvhd.setCreationTime(epoch);
        mvhd.setModificationTime(epoch);
        mvhd.setTimescale(1000);
        // Movie timescale 1000: 2 × 500000 / 1000 = 1000 ticks, a duration of 1.0 s for either
        // track.
        mvhd.setDuration(FRAGMENTS * FRAGMENT_US / 1000);
        // One past the only track's id: 2 for video, 3 for audio.
        mvhd.setNextTrackId(trackId + 1);
        TrackHeaderBox tkhd = new TrackHeaderBox();
        tkhd.setTrackId(trackId);
        tkhd.setCreationTime(epoch);
        tkhd.setModificationTime(epoch);
        MediaHeaderBox mdhd = new MediaHeaderBox();
        mdhd.setTimescale(timescale);
        mdhd.setCreationTime(epoch);
        mdhd.setModificationTime(epoch);
        HandlerBox hdlr = new HandlerBox();
        hdlr.setHandlerType(handler);
        SampleDescriptionBox stsd = new SampleDescriptionBox();
        stsd.addBox(entry);
        SampleTableBox stbl = new SampleTableBox();
        stbl.addBox(stsd);
        MediaInformationBox minf = new MediaInformationBox();
        minf.addBox(stbl);
        MediaBox mdia = new MediaBox();
        mdia.addBox(mdhd);
        mdia.addBox(hdlr);
        mdia.addBox(minf);
        TrackBox trak = new TrackBox();
        trak.addBox(tkhd);
        trak.addBox(mdia);
        // Fragments of the track need this trex. Its default description index 1 points at the
        // single stsd entry, and the per-sample flags in each trun override its default flags.
        TrackExtendsBox trex = new TrackExtendsBox();
        trex.setTrackId(trackId);
        trex.setDefaultSampleDescriptionIndex(1);
        trex.setDefaultSampleFlags(new SampleFlags());
        MovieExtendsBox mvex = new MovieExtendsBox();
        mvex.addBox(trex);
        MovieBox moov = new MovieBox();
        moov.addBox(mvhd);
        moov.addBox(trak);
        moov.addBox(mvex);
        for (Box box : extra) {
            moov.addBox(box);
        }
        // The ftyp has iso6 as both major and compatible brand, with minor version 0.
        return write(new FileTypeBox("iso6", 0, Collections.singletonList("iso6")), moov);
    }

    /** One file with both tracks, as a server hands it out: their fragments interleaved. */
    public static byte[] muxedFile() {
        try {
            // The two init segments are written separately and then parsed back so their boxes can
            // be reused.
            MovieBox video = new IsoFile(new ByteBufferByteChannel(videoInit(false))).getMovieBox();
            MovieBox audio = new IsoFile(new ByteBufferByteChannel(audioInit())).getMovieBox();
            MovieBox moov = new MovieBox();
            // The movie header comes from the video init, so the file keeps timescale 1000 and the
            // 1.0 s duration.
            moov.addBox(video.getMovieHeaderBox());
            moov.addBox(video.getBoxes(TrackBox.class).get(0));
            moov.addBox(audio.getBoxes(TrackBox.class).get(0));
            // The video's mvex is reused with the audio track's trex added, so it covers both
            // track 1 and track 2.
            MovieExtendsBox mvex = video.getBoxes(MovieExtendsBox.class).get(0);
            mvex.addBox(audio.getBoxes(MovieExtendsBox.class).get(0).getBoxes(TrackExtendsBox.class).get(0));
            moov.addBox(mvex);
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            // array() is the whole segment because write wraps an exactly sized array.
            file.write(write(new FileTypeBox("iso6", 0, Collections.singletonList("iso6")), moov).array());
            // Fragments follow the header in the order video 0, audio 0, video 1, audio 1.
            for (int i = 0; i < FRAGMENTS; i++) {
                file.write(videoFragment(i).array());
                file.write(audioFragment(i).array());
            }
            return file.toByteArray();
        } catch (IOException e) {
            // ByteArrayOutputStream.write(byte[]) declares IOException; it becomes a test failure.
            throw new AssertionError(e);
        }
    }

    public static ByteBuffer videoFragment(int index) {
        // Track 1: each sample lasts 100000 / 1000 = 100 ms, and fragment i starts at i × 500 ms,
        // e.g. 500 for fragment 1; the gop flag makes only sample 0 a sync sample.
        return fragment(1, index, SAMPLE_US / 1000, index * FRAGMENT_US / 1000, videoSamples(), true);
    }

    /**
     * Each sample is a 64-byte buffer holding the length 60 as a 4-byte prefix, one header byte,
     * and zeros.
     */
    private static byte[][] videoSamples() {
        byte[][] samples = new byte[SAMPLES][];
        for (int i = 0; i < SAMPLES; i++) {
            ByteBuffer nal = ByteBuffer.allocate(VIDEO_SAMPLE_BYTES);
            // Sample 0 gets header byte 0x65 and the others 0x41, so the first sample differs from
            // the later ones, in step with the sync flag fragment() gives sample 0.
            nal.putInt(VIDEO_SAMPLE_BYTES - 4).put((byte) (i == 0 ? 0x65 : 0x41));
            samples[i] = nal.array();
        }
        return samples;
    }

    public static ByteBuffer audioFragment(int index) {
        byte[][] samples = new byte[SAMPLES][];
        for (int i = 0; i < SAMPLES; i++) {
            // Zero-filled samples; the pass-through decoder hands them on unchanged.
            samples[i] = new byte[AUDIO_SAMPLE_BYTES];
        }
        // Track 2 at 8000 ticks per second: duration 100000 × 8 / 1000 = 800 ticks, and base time
        // i × 500000 × 8 / 1000, which is 4000 for fragment 1; multiplying before dividing keeps
        // both exact. With gop false every sample is a sync sample.
        return fragment(2, index, SAMPLE_US * 8 / 1000, index * FRAGMENT_US * 8 / 1000, samples, false);
    }

    /**
     * Builds a moof (mfhd, then a traf of tfhd, tfdt, trun and any trafExtra boxes) followed by an
     * mdat with the samples in order. trafExtra is how protectedVideoFragment adds its senc.
     */
    private static ByteBuffer fragment(int trackId, int index, long duration, long baseTime, byte[][] samples, boolean gop, Box... trafExtra) {
        MovieFragmentHeaderBox mfhd = new MovieFragmentHeaderBox();
        // Sequence numbers count from 1, so fragment 0 gets 1.
        mfhd.setSequenceNumber(index + 1);
        TrackFragmentHeaderBox tfhd = new TrackFragmentHeaderBox();
        tfhd.setTrackId(trackId);
        // Sample data offsets are taken from the start of this moof.
        tfhd.setDefaultBaseIsMoof(true);
        TrackFragmentBaseMediaDecodeTimeBox tfdt = new TrackFragmentBaseMediaDecodeTimeBox();
        // Version 1 writes the base decode time as 64 bits.
        tfdt.setVersion(1);
        tfdt.setBaseMediaDecodeTime(baseTime);
        List<TrackRunBox.Entry> entries = new ArrayList<>();
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        for (int i = 0; i < samples.length; i++) {
            SampleFlags flags = new SampleFlags();
            // a difference sample that depends on others is not a sync sample
            flags.setSampleIsDifferenceSample(gop && i > 0);
            // With gop, sample 0 is not a difference sample and has depends-on 2, while samples 1
            // to 4 are difference samples with depends-on 1. Without gop, every sample is like
            // sample 0.
            flags.setSampleDependsOn(gop && i > 0 ? 1 : 2);
            // Per sample: duration, size, flags and a composition offset of 0, so presentation
            // time equals decode time.
            entries.add(new TrackRunBox.Entry(duration, samples[i].length, flags, 0));
            payload.writeBytes(samples[i]);
        }
        TrackRunBox trun = new TrackRunBox();
        // Duration, size and flags are stored per sample in the trun rather than taken from
        // defaults.
        trun.setSampleDurationPresent(true);
        trun.setSampleSizePresent(true);
        trun.setSampleFlagsPresent(true);
        trun.setEntries(entries);
        TrackFragmentBox traf = new TrackFragmentBox();
        traf.addBox(tfhd);
        traf.addBox(tfdt);
        traf.addBox(trun);
        for (Box box : trafExtra) {
            traf.addBox(box);
        }
        MovieFragmentBox moof = new MovieFragmentBox();
        moof.addBox(mfhd);
        moof.addBox(traf);
        // The moof is serialized first so its length is known when the output buffer is sized.
        ByteBuffer head = write(moof);
        byte[] data = payload.toByteArray();
        // Exactly moof + 8-byte mdat header + payload; a video fragment has 5 × 64 = 320 payload
        // bytes and an mdat size of 328.
        ByteBuffer out = ByteBuffer.allocate(head.remaining() + 8 + data.length);
        // The mdat size counts its own 8 header bytes: the 4-byte size and the 4-byte type.
        out.put(head).putInt(8 + data.length).put("mdat".getBytes()).put(data);
        // Flip so the buffer reads from position 0 to the end; callers use remaining() and array()
        // from the start.
        out.flip();
        return out;
    }

    /** KEY_ID as the bytes of 16 ASCII characters, so it reads back as the same text. */
    public static final byte[] KEY_ID = "0123456789abcdef".getBytes();
    /**
     * Its data is 18 bytes: a tag byte, the length 16 and the 16 KEY_ID bytes. This one instance
     * is added to every protected init segment.
     */
    public static final ProtectionSystemSpecificHeaderBox PSSH = new ProtectionSystemSpecificHeaderBox(
            ProtectionSystemSpecificHeaderBox.WIDEVINE, ByteBuffer.allocate(18).put((byte) 0x12).put((byte) 16).put(KEY_ID).array());

    /**
     * videoInit as Common Encryption content: an encv entry whose sinf holds frma avc1, schm of the
     * given scheme and schi/tenc with KEY_ID and 8-byte IVs, and a Widevine pssh (version 0) whose
     * data lists KEY_ID (protobuf field 2). PSSH is that box.
     */
    public static ByteBuffer protectedVideoInit(String scheme) {
        // Same dimensions and avcC as the clear entry, under the encv type.
        VisualSampleEntry encv = videoEntry("encv");
        OriginalFormatBox frma = new OriginalFormatBox();
        // frma gives avc1 as the format behind encv.
        frma.setDataFormat("avc1");
        SchemeTypeBox schm = new SchemeTypeBox();
        schm.setSchemeType(scheme);
        schm.setSchemeVersion(0x10000);
        TrackEncryptionBox tenc = new TrackEncryptionBox();
        // The default IV size of 8 matches the 8-byte IVs in protectedVideoFragment.
        tenc.setDefaultAlgorithmId(1);
        tenc.setDefaultIvSize(8);
        // The 16 KEY_ID bytes become the default key id through UUIDConverter.
        tenc.setDefault_KID(UUIDConverter.convert(KEY_ID));
        SchemeInformationBox schi = new SchemeInformationBox();
        schi.addBox(tenc);
        ProtectionSchemeInformationBox sinf = new ProtectionSchemeInformationBox();
        sinf.addBox(frma);
        sinf.addBox(schm);
        sinf.addBox(schi);
        encv.addBox(sinf);
        // Track 1 like videoInit, with PSSH in moov after mvex instead of the four-byte pssh.
        return init(1, "vide", 1000, encv, Collections.singletonList(PSSH));
    }

    /**
     * videoFragment with a senc box: sample i has IV {0,..,0,i+1} and subsamples of 5 clear bytes
     * (length and NAL header) and the rest encrypted.
     */
    public static ByteBuffer protectedVideoFragment(int index) {
        // One senc entry per sample, five in all, in sample order.
        List<CencSampleAuxiliaryDataFormat> entries = new ArrayList<>();
        for (int i = 0; i < SAMPLES; i++) {
            CencSampleAuxiliaryDataFormat entry = new CencSampleAuxiliaryDataFormat();
            entry.iv = new byte[8];
            // Only the last IV byte is set: sample 0 gets 1, sample 4 gets 5.
            entry.iv[7] = (byte) (i + 1);
            // One subsample: 5 clear bytes and 64 − 5 = 59 protected bytes.
            entry.pairs = new CencSampleAuxiliaryDataFormat.Pair[]{entry.createPair(5, VIDEO_SAMPLE_BYTES - 5)};
            entries.add(entry);
        }
        SampleEncryptionBox senc = new SampleEncryptionBox();
        // Makes senc carry the subsample pairs.
        senc.setSubSampleEncryption(true);
        senc.setEntries(entries);
        // Same track, timing and samples as videoFragment; the senc goes into the traf after trun.
        return fragment(1, index, SAMPLE_US / 1000, index * FRAGMENT_US / 1000, videoSamples(), true, senc);
    }

    /**
     * Serializes the boxes in argument order through one channel. An IOException becomes
     * IllegalStateException, and the result wraps the whole array at position 0.
     */
    private static ByteBuffer write(Box... boxes) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        WritableByteChannel channel = Channels.newChannel(bytes);
        try {
            for (Box box : boxes) {
                box.getBox(channel);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return ByteBuffer.wrap(bytes.toByteArray());
    }
}
