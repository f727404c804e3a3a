/*
 * Builds and compares Android MediaFormat values for MP4 tracks. createFormat turns an
 * Mp4MediaTrack into a video or an audio format. Video gets AVC parameter sets as Annex B
 * start-coded csd-0 and csd-1, or an HEVC config as csd-0. Audio gets E-AC-3, or AAC with a config
 * built when the track has none. The comparison helpers take two Mp4FormatInfo wrappers and check
 * mime, rate, channels, PCM encoding, codec data and size. They rewind ByteBuffers before reading
 * them, so the callers' buffer positions change.
 */
package com.valsafen.mediacodec.mp4;

import android.media.AudioFormat;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Pair;

import java.nio.ByteBuffer;
import java.util.List;

public class CodecFormats {
    /**
     * Each MIME type and key name uses the MediaFormat constant where the API level has it, and
     * otherwise the same literal string.
     */
    final static String MIME_AVC = Build.VERSION.SDK_INT >= 1 ? MediaFormat.MIMETYPE_VIDEO_AVC : "video/avc";
    final static String MIME_HEVC = Build.VERSION.SDK_INT >= 21 ? MediaFormat.MIMETYPE_VIDEO_HEVC : "video/hevc";
    final static String MIME_VP9 = Build.VERSION.SDK_INT >= 21 ? MediaFormat.MIMETYPE_VIDEO_VP9 : "video/x-vnd.on2.vp9";

    final static String MIME_AAC = Build.VERSION.SDK_INT >= 1 ? MediaFormat.MIMETYPE_AUDIO_AAC : "audio/mp4a-latm";
    final static String MIME_EAC3 = Build.VERSION.SDK_INT >= 21 ? MediaFormat.MIMETYPE_AUDIO_EAC3 : "audio/eac3";

    final static String KEY_MAX_WIDTH = Build.VERSION.SDK_INT >= 1 ? MediaFormat.KEY_MAX_WIDTH : "max-width";
    final static String KEY_MAX_HEIGHT = Build.VERSION.SDK_INT >= 1 ? MediaFormat.KEY_MAX_HEIGHT : "max-height";
    /**
     * The MPEG-4 audio sampling frequency table. A rate's position here is its 4-bit sampling
     * index in an AAC AudioSpecificConfig.
     */
    private static final int[] SAMPLING_FREQUENCIES = new int[]{
            96000, 88200, 64000, 48000,
            44100, 32000, 24000, 22050,
            16000, 12000, 11025, 8000
    };

    /**
     * Holds only the sample rate and channel count; the constructor's third argument is not
     * stored.
     */
    public static class AudioParams {
        private final int sampleRate;
        private final int channelCount;

        public AudioParams(int sampleRate, int channelCount, int ignore) {
            this.sampleRate = sampleRate;
            this.channelCount = channelCount;
        }

        public int getChannelCount() {
            return channelCount;
        }

        public int getSampleRate() {
            return sampleRate;
        }
    }

    /**
     * Callers pass an AudioFormat PCM encoding and get its bytes per sample: 8-bit (3) gives 1,
     * 16-bit (2) gives 2 and float (4) gives 4. Values not listed fall back to 2.
     */
    public static int getBytesPerSample(int encoding) {
        if (encoding == AudioFormat.ENCODING_PCM_8BIT) {
            return 1;
        }
        if (encoding == AudioFormat.ENCODING_PCM_16BIT) {
            return 2;
        }
        if (encoding == AudioFormat.ENCODING_PCM_FLOAT) {
            return 4;
        }
        return 2;
    }

    private static MediaFormat createEac3Format(int sampleRate, int channelCount) {
        return MediaFormat.createAudioFormat(MIME_EAC3, sampleRate, channelCount);
    }

    /**
     * Builds a fresh format with only the mime, codec data, size and max-size hints from src,
     * dropping every other key of src. src must hold width and height, since getInteger throws
     * when a key is missing.
     */
    public static MediaFormat withMaxSize(MediaFormat src, int maxWidth, int maxHeight) {
        MediaFormat dst = new MediaFormat();
        dst.setString("mime", src.getString("mime"));
        ByteBuffer csd0 = src.getByteBuffer("csd-0");
        if (csd0 != null) {
            // Rewound so the codec data is read from its start.
            csd0.rewind();
            dst.setByteBuffer("csd-0", csd0);
        }
        ByteBuffer csd1 = src.getByteBuffer("csd-1");
        if (csd1 != null) {
            csd1.rewind();
            dst.setByteBuffer("csd-1", csd1);
        }
        dst.setInteger("width", src.getInteger("width"));
        dst.setInteger("height", src.getInteger("height"));
        // Non-positive limits fall back to 4000 wide by 2200 high, so withMaxSize(f, 0, 1080) sets
        // 4000 by 1080.
        dst.setInteger(KEY_MAX_HEIGHT, maxHeight <= 0 ? 2200 : maxHeight);
        dst.setInteger(KEY_MAX_WIDTH, maxWidth <= 0 ? 4000 : maxWidth);
        // Input buffers are sized for up to 4,000,000 bytes each.
        dst.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 4000000);
        return dst;
    }

    /**
     * Returns null for unsupported tracks and for tracks that are neither video nor audio. It also
     * returns null when an AAC config can be neither found nor built.
     */
    public static MediaFormat createFormat(Mp4MediaTrack mp4Track) {
        if (!mp4Track.isSupported()) {
            return null;
        }
        if (mp4Track.isVideo()) {
            return createVideoFormat(mp4Track);
        } else {
            if (mp4Track.isAudio()) {
                return createAudioFormat(mp4Track);
            }
        }
        return null;
    }

    public static AudioParams createAudioParams(Mp4FormatInfo info) {
        // Both keys must be present. The 2 is passed on but not kept.
        return new AudioParams(info.getInteger("sample-rate"), info.getInteger("channel-count"), 2);
    }

    /**
     * Writes the two-byte AudioSpecificConfig: 5 bits of object type, 4 bits of sampling index, 4
     * bits of channel configuration, then 3 zero bits. For object type 2, 44100 Hz (index 4) and 2
     * channels, the first byte is (2<<3)|(4>>1) = 0x12 and the second is ((4<<7)&128)|(2<<3) =
     * 0x10. A rate missing from the table gives null.
     */
    private static ByteBuffer buildAacCsd(int audioObjectType, int sampleRate, int channelCount) {
        int samplingFreqIndex = -1;
        ByteBuffer csd = ByteBuffer.allocate(2);
        for (int i = 0; i < SAMPLING_FREQUENCIES.length; i++) {
            if (SAMPLING_FREQUENCIES[i] == sampleRate) {
                samplingFreqIndex = i;
            }
        }
        if (samplingFreqIndex == -1) {
            return null;
        }
        csd.put((byte) ((audioObjectType << 3) | (samplingFreqIndex >> 1)));
        csd.position(1);
        // Only the low bit of the index lands in bit 7 here; its upper three bits already went
        // into the first byte.
        csd.put((byte) ((byte) ((samplingFreqIndex << 7) & 128) | (channelCount << 3)));
        // Leaves limit 2 and position 0, ready to be read.
        csd.flip();
        return csd;
    }

    /**
     * Joins csd-0 and then csd-1 into one new buffer, so a 20-byte csd-0 and an 8-byte csd-1 give
     * 28 bytes. Copying moves both source buffers' positions to their limits. Returns null when
     * both are absent or empty.
     */
    public static ByteBuffer buildCsd(MediaFormat mediaFormat) {
        ByteBuffer csd0 = mediaFormat.getByteBuffer("csd-0");
        ByteBuffer csd1 = mediaFormat.getByteBuffer("csd-1");
        int totalSize = 0;
        if (csd0 != null) {
            csd0.rewind();
            totalSize = 0 + csd0.remaining();
        }
        if (csd1 != null) {
            csd1.rewind();
            totalSize += csd1.remaining();
        }
        if (totalSize != 0) {
            ByteBuffer dst = ByteBuffer.wrap(new byte[totalSize]);
            if (csd0 != null) {
                dst.put(csd0);
            }
            if (csd1 != null) {
                dst.put(csd1);
            }
            dst.rewind();
            return dst;
        } else {
            return null;
        }
    }

    /**
     * Prefixes each unit with the 4-byte Annex B start code 00 00 00 01. Each unit's whole backing
     * array is taken, ignoring its position and limit. Units of 10 and 5 bytes give 4+10+4+5 = 23
     * bytes. Returns null when every unit is empty, and otherwise the result's position sits at
     * its end, so callers rewind it.
     */
    private static ByteBuffer concatNalUnits(List<ByteBuffer> nalUnits) {
        int totalSize = 0;
        int headersSize = 0;
        ByteBuffer allInOne = null;
        byte[] nalUnitHeaderBytes = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 1};
        for (ByteBuffer nalUnit : nalUnits) {
            headersSize += nalUnitHeaderBytes.length;
            totalSize += nalUnit.array().length;
        }
        if (totalSize > 0) {
            allInOne = ByteBuffer.allocate(totalSize + headersSize);
            for (ByteBuffer nalUnit2 : nalUnits) {
                allInOne.put(nalUnitHeaderBytes).put(nalUnit2.array());
            }
        }
        return allInOne;
    }

    public static boolean isCompatible(Mp4FormatInfo mp4FormatInfo, Mp4FormatInfo mp4FormatInfo2) {
        // csd-0 must exist in both formats and match; two formats that both lack it are not
        // compatible.
        return isAudioCompatible(mp4FormatInfo, mp4FormatInfo2) && hasSameBufferField(mp4FormatInfo, mp4FormatInfo2, "csd-0");
    }

    private static boolean hasSameBufferField(Mp4FormatInfo mp4FormatInfo, Mp4FormatInfo mp4FormatInfo2, String field) {
        return hasSameBufferField(mp4FormatInfo, mp4FormatInfo2, field, true);
    }

    /**
     * With required true, the field must be present in both and equal. With required false, a
     * field missing on either side also passes, so only two present, differing values fail.
     */
    private static boolean hasSameBufferField(Mp4FormatInfo mp4FormatInfo, Mp4FormatInfo mp4FormatInfo2, String field, boolean required) {
        boolean bothPresent = mp4FormatInfo.hasKey(field) && mp4FormatInfo2.hasKey(field);
        boolean buffersEqual = bothPresent && buffersEqual(mp4FormatInfo.getByteBuffer(field), mp4FormatInfo2.getByteBuffer(field));
        if (required) {
            return buffersEqual;
        }
        if (buffersEqual || !bothPresent) {
            return true;
        }
        return false;
    }

    /**
     * Two nulls count as equal, while one null does not. Both buffers are rewound and compared
     * from position to limit, which leaves their positions at 0.
     */
    private static boolean buffersEqual(ByteBuffer buffer1, ByteBuffer buffer2) {
        boolean equal = true;
        if (buffer1 != null) {
            if (buffer2 == null) {
                return false;
            }
            buffer1.rewind();
            buffer2.rewind();
            if (buffer1.compareTo(buffer2) != 0) {
                equal = false;
            }
            return equal;
        } else if (buffer2 != null) {
            return false;
        } else {
            return true;
        }
    }

    private static MediaFormat createAudioFormat(Mp4MediaTrack mp4Track) {
        int channelCount = mp4Track.getChannelCount();
        int sampleRate = mp4Track.getSampleRate();
        ByteBuffer csd = mp4Track.getCodecConfig();
        MediaFormat format = null;
        // E-AC-3 formats get no codec-specific data; the track's config is not used for them.
        if (mp4Track.isEc3()) {
            return createEac3Format(sampleRate, channelCount);
        }
        if (csd == null) {
            // With no config in the track, one is built for object type 2 (AAC LC) from the rate
            // and channel count. A rate outside the table leaves format null.
            csd = buildAacCsd(2, sampleRate, channelCount);
        }
        if (csd != null) {
            format = MediaFormat.createAudioFormat(MIME_AAC, sampleRate, channelCount);
            csd.rewind();
            format.setByteBuffer("csd-0", csd);
        }
        return format;
    }

    /**
     * A missing width or height reads as -1.
     */
    private static Pair<Integer, Integer> getDimensions(Mp4FormatInfo mp4FormatInfo) {
        int width = -1;
        int height = -1;
        if (mp4FormatInfo.hasKey("width")) {
            width = mp4FormatInfo.getInteger("width");
        }
        if (mp4FormatInfo.hasKey("height")) {
            height = mp4FormatInfo.getInteger("height");
        }
        return Pair.create(width, height);
    }

    public static boolean isAudioCompatible(Mp4FormatInfo mp4FormatInfo, Mp4FormatInfo mp4FormatInfo2) {
        // The same reference, including both being null, is compatible.
        if (mp4FormatInfo == mp4FormatInfo2) {
            return true;
        }
        // mime, sample-rate and channel-count must each be present in both formats and equal.
        if (mp4FormatInfo == null || mp4FormatInfo2 == null || !hasSameStringField(mp4FormatInfo, mp4FormatInfo2, "mime") || !hasSameIntField(mp4FormatInfo, mp4FormatInfo2, "sample-rate") || !hasSameIntField(mp4FormatInfo, mp4FormatInfo2, "channel-count")) {
            return false;
        }
        return true;
    }

    private static boolean hasSameIntField(Mp4FormatInfo mp4FormatInfo, Mp4FormatInfo mp4FormatInfo2, String field) {
        return hasSameIntField(mp4FormatInfo, mp4FormatInfo2, field, true);
    }

    private static boolean hasSameIntField(Mp4FormatInfo mp4FormatInfo, Mp4FormatInfo mp4FormatInfo2, String field, boolean required) {
        boolean bothPresent = mp4FormatInfo.hasKey(field) && mp4FormatInfo2.hasKey(field);
        boolean sameValue = bothPresent && mp4FormatInfo.getInteger(field) == mp4FormatInfo2.getInteger(field);
        if (required) {
            return sameValue;
        }
        if (sameValue || !bothPresent) {
            return true;
        }
        return false;
    }

    private static MediaFormat createVideoFormat(Mp4MediaTrack mp4Track) {
        MediaFormat format = new MediaFormat();
        // For AVC, the SPS list becomes csd-0 and the PPS list csd-1, each joined with start
        // codes. A null or empty list leaves that key unset.
        if (mp4Track.isAvc()) {
            format.setString("mime", MIME_AVC);
            List<ByteBuffer> seqParts = mp4Track.getSequenceParameterSets();
            if (!(seqParts == null || seqParts.isEmpty())) {
                ByteBuffer sps = concatNalUnits(seqParts);
                if (sps != null) {
                    sps.rewind();
                    format.setByteBuffer("csd-0", sps);
                }
            }
            List<ByteBuffer> parts = mp4Track.getPictureParameterSets();
            if (!(parts == null || parts.isEmpty())) {
                ByteBuffer pps = concatNalUnits(parts);
                if (pps != null) {
                    pps.rewind();
                    format.setByteBuffer("csd-1", pps);
                }
            }
        } else {
            if (mp4Track.isHevc()) {
                format.setString("mime", MIME_HEVC);
                // The HEVC config is stored as given; no start codes are added here.
                format.setByteBuffer("csd-0", mp4Track.getHevcConfig());
            } else {
                // Any other video gets the VP9 or AVC mime and no codec data.
                format.setString("mime", mp4Track.isVp9() ? MIME_VP9 : MIME_AVC);
            }
        }
        // The track's width and height are narrowed to int.
        format.setInteger("width", (int) mp4Track.getWidth());
        format.setInteger("height", (int) mp4Track.getHeight());
        return format;
    }

    public static boolean isPcmCompatible(Mp4FormatInfo mp4FormatInfo, Mp4FormatInfo mp4FormatInfo2) {
        // Below API 24 pcm-encoding is not compared. From API 24 it must match only when both
        // formats carry it.
        return isAudioCompatible(mp4FormatInfo, mp4FormatInfo2) && (Build.VERSION.SDK_INT < 24 || hasSameIntField(mp4FormatInfo, mp4FormatInfo2, "pcm-encoding", false));
    }

    private static boolean hasSameStringField(Mp4FormatInfo mp4FormatInfo, Mp4FormatInfo mp4FormatInfo2, String field) {
        return hasSameStringField(mp4FormatInfo, mp4FormatInfo2, field, true);
    }

    private static boolean hasSameStringField(Mp4FormatInfo mp4FormatInfo, Mp4FormatInfo mp4FormatInfo2, String field, boolean required) {
        boolean bothPresent = mp4FormatInfo.hasKey(field) && mp4FormatInfo2.hasKey(field);
        boolean equal = bothPresent && mp4FormatInfo.getString(field).equals(mp4FormatInfo2.getString(field));
        if (required) {
            return equal;
        }
        if (equal || !bothPresent) {
            return true;
        }
        return false;
    }

    public static boolean isSameMimeType(Mp4FormatInfo mp4FormatInfo, Mp4FormatInfo mp4FormatInfo2) {
        // The mime must be present in both formats and equal.
        return hasSameStringField(mp4FormatInfo, mp4FormatInfo2, "mime");
    }

    /**
     * Both csd-0 and csd-1 must match, and a buffer absent on both sides counts as equal. The
     * buffers are rewound as they are compared.
     */
    public static boolean hasSameCodecData(Mp4FormatInfo mp4FormatInfo, Mp4FormatInfo mp4FormatInfo2) {
        ByteBuffer csd0A = mp4FormatInfo.getByteBuffer("csd-0");
        ByteBuffer csd0B = mp4FormatInfo2.getByteBuffer("csd-0");
        ByteBuffer csd1A = mp4FormatInfo.getByteBuffer("csd-1");
        ByteBuffer csd1B = mp4FormatInfo2.getByteBuffer("csd-1");
        return buffersEqual(csd0A, csd0B) && buffersEqual(csd1A, csd1B);
    }

    /**
     * True when the first is at least as wide and at least as tall as the second. So 1920x1080
     * against 1280x720 gives true, and 1280x1080 against 1920x720 gives false. A missing dimension
     * counts as -1.
     */
    public static boolean isResolutionNotSmaller(Mp4FormatInfo mp4FormatInfo, Mp4FormatInfo mp4FormatInfo2) {
        Pair<Integer, Integer> dim1 = getDimensions(mp4FormatInfo);
        Pair<Integer, Integer> dim2 = getDimensions(mp4FormatInfo2);
        if (dim1.first < dim2.first || dim1.second < dim2.second) {
            return false;
        }
        return true;
    }
}
