/*
 * Describes one track of a fragmented MP4 file. parseTrack fills it from the trak box, the
 * movie-level trex defaults and the mehd box, and FragmentReader later reads its timescale,
 * default sample duration and size, NAL handling and DRM data. parseTrack reads the track and
 * media headers and then, by handler type, passes to readVideoEntry or readAudioEntry, which
 * inspect the sample entry and its child boxes to set the codec type and decoder configuration.
 * The track counts as supported only when one of those readers identified a codec. DRM information
 * is attached on its own through setDrmInfo and is null until then.
 */
package com.valsafen.mediacodec.mp4;

import org.mp4parser.Box;
import org.mp4parser.boxes.iso14496.part1.objectdescriptors.AudioSpecificConfig;
import org.mp4parser.boxes.iso14496.part1.objectdescriptors.DecoderConfigDescriptor;
import org.mp4parser.boxes.iso14496.part1.objectdescriptors.ESDescriptor;
import org.mp4parser.boxes.iso14496.part12.HandlerBox;
import org.mp4parser.boxes.iso14496.part12.MediaBox;
import org.mp4parser.boxes.iso14496.part12.MediaHeaderBox;
import org.mp4parser.boxes.iso14496.part12.MediaInformationBox;
import org.mp4parser.boxes.iso14496.part12.MovieExtendsHeaderBox;
import org.mp4parser.boxes.iso14496.part12.SampleDescriptionBox;
import org.mp4parser.boxes.iso14496.part12.SampleTableBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.iso14496.part12.TrackExtendsBox;
import org.mp4parser.boxes.iso14496.part12.TrackHeaderBox;
import org.mp4parser.boxes.iso14496.part14.ESDescriptorBox;
import org.mp4parser.boxes.iso14496.part15.AvcConfigurationBox;
import org.mp4parser.boxes.iso14496.part15.HevcConfigurationBox;
import org.mp4parser.boxes.iso14496.part15.HevcDecoderConfigurationRecord;
import org.mp4parser.boxes.sampleentry.AudioSampleEntry;
import org.mp4parser.boxes.sampleentry.VisualSampleEntry;
import com.valsafen.mediacodec.util.TimeUtils;
import com.valsafen.mediacodec.drm.widevine.DrmInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

public class Mp4MediaTrack {

    /**
     * Codec taken from the sample description; UNDEFINED means no usable codec was found.
     */
    enum CodecType {
        UNDEFINED,
        AVC,
        HEVC,
        VP9,
        AAC,
        EC3
    }

    private CodecType codecType;
    /**
     * Set to "vide" or "soun" by parseTrack; stays null for any other handler.
     */
    private String handlerType;
    private long trackId;
    private double width;
    private double height;
    private List<ByteBuffer> sequenceParameterSets;
    private List<ByteBuffer> pictureParameterSets;
    private int channelCount;
    private long sampleRate;
    private int sampleSize;
    private ByteBuffer codecConfig;
    private long timescale;
    private long defaultSampleDuration;
    /**
     * Only filled in for video and only shown by toString.
     */
    private float frameRate;
    private long trackDuration;
    private long fragmentDuration;

    /**
     * All NAL units from the hvcC box, each preceded by the start code, in one buffer.
     */
    private ByteBuffer hevcConfig;
    private DrmInfo drmInfo;

    public Mp4MediaTrack() {
        this.handlerType = null;
        this.trackId = 0L;
        this.width = 0;
        this.height = 0;
        this.sequenceParameterSets = null;
        this.pictureParameterSets = null;
        this.channelCount = 0;
        this.sampleRate = 0L;
        this.codecConfig = null;
        this.codecType = CodecType.UNDEFINED;
        this.timescale = 0L;
        this.defaultSampleDuration = 0L;
        this.frameRate = 0f;
        this.trackDuration = 0L;
        this.fragmentDuration = 0L;
        this.hevcConfig = null;
    }

    public int getChannelCount() {
        return this.channelCount;
    }

    public void setDrmInfo(DrmInfo drmInfo) {
        this.drmInfo = drmInfo;
    }

    /**
     * Returns false when tkhd, mdia, mdhd or hdlr is missing, when the handler is neither vide nor
     * soun, or when the codec is not recognised. Track and fragment durations are scaled with the
     * movie timescale and skipped when it is 0, while sample times later use the media timescale
     * from mdhd.
     */
    public boolean parseTrack(TrackBox track, Map<Long, TrackExtendsBox> trackDefaults, MovieExtendsHeaderBox mehd, long movieTimeScale) {
        TrackHeaderBox tkhd = track.getTrackHeaderBox();
        if (tkhd == null) {
            return false;
        }
        tkhd.parseDetails();
        trackId = tkhd.getTrackId();

        // compute times relative to movie timescale
        if (movieTimeScale != 0) {
            long duration = tkhd.getDuration();
            if (duration > 0) {
                trackDuration = TimeUtils.scaleMicros(duration, movieTimeScale);
            }
        }

        MediaBox mdia = track.getMediaBox();
        if (mdia == null) {
            return false;
        }
        MediaHeaderBox mdhd = mdia.getMediaHeaderBox();
        if (mdhd == null) {
            return false;
        }
        mdhd.parseDetails();
        timescale = mdhd.getTimescale();

        // set initial values (if any) - can be overridden by fragments
        if (trackDefaults.containsKey(trackId)) {
            defaultSampleDuration = trackDefaults.get(trackId).getDefaultSampleDuration();

            sampleSize = (int) trackDefaults.get(trackId).getDefaultSampleSize();
        }

        // include fragment duration
        if (mehd != null && movieTimeScale != 0) {
            long duration = mehd.getFragmentDuration();
            if (duration > 0) {
                fragmentDuration = TimeUtils.scaleMicros(duration, movieTimeScale);
            }
        }

        HandlerBox hdlr = mdia.getHandlerBox();
        if (hdlr == null) {
            return false;
        }
        hdlr.parseDetails();
        if ("vide".equals(hdlr.getHandlerType())) {
            handlerType = "vide";
            return readVideoEntry(mdia);
        } else if ("soun".equals(hdlr.getHandlerType())) {
            handlerType = "soun";
            return readAudioEntry(mdia);
        } else {
            return false;
        }
    }

    /**
     * Returns 0 when no DRM info has been attached.
     */
    public int getDrmMode() {
        DrmInfo drmInfo = getDrmInfo();
        return drmInfo != null ? drmInfo.getDrmMode() : 0;
    }

    public ByteBuffer getCodecConfig() {
        return codecConfig;
    }

    /**
     * Accepts avc1, avc3, hev1, hvc1, vp09 and encv entries, then sets the codec from the first
     * avcC or hvcC child box, or from any vpcC. An encv entry with none of these stays UNDEFINED
     * and returns false.
     */
    private boolean readVideoEntry(MediaBox mdia) {
        MediaInformationBox minf = mdia.getMediaInformationBox();
        SampleTableBox stbl = (minf == null) ? null : minf.getSampleTableBox();
        SampleDescriptionBox stsd = (stbl == null) ? null : stbl.getSampleDescriptionBox();
        if (stsd == null) {
            return false;
        }
        VisualSampleEntry vide = (VisualSampleEntry) stsd.getSampleEntry();

        // framerate
        if (defaultSampleDuration > 0 && timescale > 0) {
            long durationUs = TimeUtils.scaleMicros(defaultSampleDuration, timescale);
            frameRate = 1000000f / durationUs;
        }

        // setup nal-units or config based on codec format
        if (vide != null) {
            String type = vide.getType();
            // note: we accept unknown type for encrypted samples
            if (!"avc1".equals(type) && !"avc3".equals(type)
                    && !"hev1".equals(type) && !"hvc1".equals(type)
                    && !"vp09".equals(type) && !"encv".equals(type)) {
                return false;
            }

            width = vide.getWidth();
            height = vide.getHeight();

            if ("vp09".equals(type)) {
                codecType = CodecType.VP9;
            }

            List<Box> boxes = vide.getBoxes();
            for (Box box : boxes) {
                // Keeps the SPS and PPS lists as the box returns them and stops scanning the
                // children.
                if ("avcC".equals(box.getType())) {
                    AvcConfigurationBox avcC = ((AvcConfigurationBox) box);
                    avcC.parseDetails();
                    sequenceParameterSets = avcC.getSequenceParameterSets();
                    pictureParameterSets = avcC.getPictureParameterSets();
                    codecType = CodecType.AVC;
                    break;
                }

                // Writes each non-empty NAL unit of every array as the start code followed by its
                // bytes, so units of 20, 40 and 8 bytes give an 80-byte buffer. Returns at once,
                // so later child boxes are never examined.
                if ("hvcC".equals(box.getType())) {
                    HevcConfigurationBox hevcC = ((HevcConfigurationBox) box);
                    hevcC.parseDetails();
                    List<HevcDecoderConfigurationRecord.Array> arrays = hevcC.getHevcDecoderConfigurationRecord().getArrays();

                    // collect all nal units, each prefixed with a start code, into one codec config buffer
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    try {
                        for (HevcDecoderConfigurationRecord.Array array : arrays) {
                            for (byte[] bytes : array.nalUnits) {
                                if (bytes == null || bytes.length == 0) {
                                    continue;
                                }
                                outputStream.write(FragmentReader.START_CODE);
                                outputStream.write(bytes);
                            }
                        }
                        hevcConfig = ByteBuffer.wrap(outputStream.toByteArray());
                        codecType = CodecType.HEVC;
                        return true;
                    } catch (IOException ex) {
                        return false;
                    }
                }

                if ("vpcC".equals(box.getType())) {
                    codecType = CodecType.VP9;
                }
            }
        } else {

            // ad-hoc check for a vp09 entry, e.g. in an encrypted vp9 stream
            List<Box> boxes = stsd.getBoxes();
            for (Box box : boxes) {
                if ("vp09".equals(box.getType())) {
                    codecType = CodecType.VP9;
                    return true;
                }
            }
            return false;
        }

        return codecType != CodecType.UNDEFINED;
    }

    /**
     * mp4a and enca become AAC whether or not the esds yields a config. codecConfig holds the
     * AudioSpecificConfig bytes of the first esds, or null if any level is missing. ec-3 becomes
     * EC3 with no config, and any other type returns false.
     */
    private boolean readAudioEntry(MediaBox mdia) {
        MediaInformationBox minf = mdia.getMediaInformationBox();
        SampleTableBox stbl = (minf == null) ? null : minf.getSampleTableBox();
        SampleDescriptionBox stsd = (stbl == null) ? null : stbl.getSampleDescriptionBox();
        if (stsd == null) {
            return false;
        }
        AudioSampleEntry soun = (AudioSampleEntry) stsd.getSampleEntry();
        if (soun == null) {
            return false;
        }

        channelCount = soun.getChannelCount();
        sampleSize = soun.getSampleSize();
        sampleRate = soun.getSampleRate();

        codecConfig = null;
        if ("mp4a".equals(soun.getType()) || "enca".equals(soun.getType())) {
            List<Box> boxes = soun.getBoxes();
            for (Box box : boxes) {
                if ("esds".equals(box.getType())) {
                    ESDescriptorBox esds = (ESDescriptorBox) box;
                    esds.parseDetails();
                    ESDescriptor descriptor = (ESDescriptor) esds.getDescriptor();
                    if (descriptor != null) {
                        DecoderConfigDescriptor decoderConfig = descriptor.getDecoderConfigDescriptor();
                        if (decoderConfig != null) {
                            AudioSpecificConfig audioConfig = decoderConfig.getAudioSpecificInfo();
                            if (audioConfig != null) {
                                codecConfig = ByteBuffer.wrap(audioConfig.getConfigBytes());
                            }
                        }
                    }
                    break;
                }
            }
            codecType = CodecType.AAC;
        } else if ("ec-3".equals(soun.getType())) {
            soun.getBoxes();
            codecType = CodecType.EC3;
        }

        return codecType != CodecType.UNDEFINED;
    }

    /**
     * Follows the handler type, whereas isAudio follows the codec type.
     */
    public boolean isVideo() {
        return "vide".equals(handlerType);
    }

    public boolean isAac() {
        return codecType == CodecType.AAC;
    }

    public boolean isEc3() {
        return codecType == CodecType.EC3;
    }

    public boolean isAvc() {
        return codecType == CodecType.AVC;
    }

    public boolean isHevc() {
        return codecType == CodecType.HEVC;
    }

    public boolean isVp9() {
        return codecType == CodecType.VP9;
    }

    public boolean isAudio() {
        return isAac() || isEc3();
    }

    /**
     * FragmentReader turns length prefixes into start codes only for these codecs.
     */
    public boolean hasNalUnits() {
        return isAvc() || isHevc();
    }

    public boolean isSupported() {
        return codecType != CodecType.UNDEFINED;
    }

    public List<ByteBuffer> getSequenceParameterSets() {
        return sequenceParameterSets;
    }

    public List<ByteBuffer> getPictureParameterSets() {
        return pictureParameterSets;
    }

    public long getTrackId() {
        return trackId;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    /**
     * Narrows the stored long to int.
     */
    public int getSampleRate() {
        return (int) sampleRate;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    public long getTimescale() {
        return timescale;
    }

    public long getDefaultSampleDuration() {
        return defaultSampleDuration;
    }

    public long getTrackDuration() {
        return trackDuration;
    }

    public long getFragmentDuration() {
        return fragmentDuration;
    }

    public ByteBuffer getHevcConfig() {
        return hevcConfig;
    }

    public DrmInfo getDrmInfo() {
        return drmInfo;
    }

    @Override
    public String toString() {
        return "MP4MediaTrack{" +
                "type='" + handlerType + '\'' +
                ", id=" + trackId +
                ", width=" + width +
                ", height=" + height +
                ", decoderType=" + codecType +
                ", samplerate=" + sampleRate +
                ", samplesize=" + sampleSize +
                ", channelcount=" + channelCount +
                ", timescale=" + timescale +
                ", defaultSampleDuration=" + defaultSampleDuration +
                ", sps=" + sequenceParameterSets +
                ", pps=" + pictureParameterSets +
                ", esds=" + codecConfig +
                ", trackDuration=" + trackDuration +
                ", fragmentDuration=" + fragmentDuration +
                ", frameRate=" + frameRate +
                '}';
    }

    /**
     * Null when no DRM info has been attached.
     */
    public byte[] getDrmKeyId() {
        DrmInfo drmInfo = getDrmInfo();
        return drmInfo == null ? null : drmInfo.getDrmKeyId();
    }
}
