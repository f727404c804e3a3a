package com.tns.bundle;

import org.mp4parser.Box;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.FileTypeBox;
import org.mp4parser.boxes.iso14496.part12.MediaHeaderBox;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.MovieExtendsBox;
import org.mp4parser.boxes.iso14496.part12.MovieFragmentBox;
import org.mp4parser.boxes.iso14496.part12.MovieFragmentHeaderBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.iso14496.part12.TrackExtendsBox;
import org.mp4parser.boxes.iso14496.part12.TrackFragmentBaseMediaDecodeTimeBox;
import org.mp4parser.boxes.iso14496.part12.TrackFragmentBox;
import org.mp4parser.boxes.iso14496.part12.TrackFragmentHeaderBox;
import org.mp4parser.boxes.iso14496.part12.TrackRunBox;
import org.mp4parser.boxes.sampleentry.AudioSampleEntry;
import org.mp4parser.boxes.sampleentry.SampleEntry;
import org.mp4parser.boxes.sampleentry.VisualSampleEntry;
import org.mp4parser.tools.ByteBufferByteChannel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the JavaScript player engine (see PlayerBundle): splits a fragmented MP4
 * file that holds several tracks into one stream per track (its own init segment and fragments), as
 * the engine does before it appends to the media buffers, which take one track each. It also reads
 * what the engine reports of each track: kind, codec, size or sampling rate, language.
 */
class Fmp4Demuxer {
    static class Track {
        long trackId;
        boolean video;
        String codec;
        String language;
        int width;
        int height;
        long sampleRate;
        int channelCount;
        long timescale;
        /** Seconds up to the end of the last sample. */
        double end;
        ByteBuffer initSegment;
        final List<ByteBuffer> fragments = new ArrayList<>();

        String getMimeType() {
            return (video ? "video/mp4" : "audio/mp4") + "; codecs=\"" + codec + "\"";
        }
    }

    static List<Track> demux(byte[] file) throws IOException {
        IsoFile isoFile = new IsoFile(new ByteBufferByteChannel(ByteBuffer.wrap(file)));
        Map<Long, Track> tracks = new HashMap<>();
        List<Track> ordered = new ArrayList<>();
        Map<Long, TrackExtendsBox> trackExtends = new HashMap<>();
        FileTypeBox ftyp = null;
        long offset = 0;
        for (Box box : isoFile.getBoxes()) {
            // Read before the split below rewrites the box.
            long size = box.getSize();
            if (box instanceof FileTypeBox) {
                ftyp = (FileTypeBox) box;
            } else if (box instanceof MovieBox) {
                MovieBox moov = (MovieBox) box;
                MovieExtendsBox mvex = moov.getBoxes(MovieExtendsBox.class).isEmpty() ? null : moov.getBoxes(MovieExtendsBox.class).get(0);
                if (mvex != null) {
                    for (TrackExtendsBox trex : mvex.getBoxes(TrackExtendsBox.class)) {
                        trackExtends.put(trex.getTrackId(), trex);
                    }
                }
                for (TrackBox trak : moov.getBoxes(TrackBox.class)) {
                    Track track = readTrack(trak);
                    if (track == null) {
                        continue;
                    }
                    MovieBox single = new MovieBox();
                    single.addBox(moov.getMovieHeaderBox());
                    single.addBox(trak);
                    if (trackExtends.containsKey(track.trackId)) {
                        MovieExtendsBox singleMvex = new MovieExtendsBox();
                        singleMvex.addBox(trackExtends.get(track.trackId));
                        single.addBox(singleMvex);
                    }
                    track.initSegment = write(ftyp, single);
                    tracks.put(track.trackId, track);
                    ordered.add(track);
                }
            } else if (box instanceof MovieFragmentBox) {
                MovieFragmentBox moof = (MovieFragmentBox) box;
                for (TrackFragmentBox traf : moof.getBoxes(TrackFragmentBox.class)) {
                    Track track = tracks.get(traf.getTrackFragmentHeaderBox().getTrackId());
                    if (track != null) {
                        track.fragments.add(splitFragment(file, offset, moof, traf, track, trackExtends.get(track.trackId)));
                    }
                }
            }
            offset += size;
        }
        return ordered;
    }

    private static Track readTrack(TrackBox trak) {
        String handler = trak.getMediaBox().getHandlerBox().getHandlerType();
        if (!"vide".equals(handler) && !"soun".equals(handler)) {
            return null;
        }
        Track track = new Track();
        track.trackId = trak.getTrackHeaderBox().getTrackId();
        track.video = "vide".equals(handler);
        MediaHeaderBox mdhd = trak.getMediaBox().getMediaHeaderBox();
        track.timescale = mdhd.getTimescale();
        track.language = mdhd.getLanguage();
        SampleEntry entry = trak.getSampleTableBox().getSampleDescriptionBox().getSampleEntry();
        if (entry instanceof VisualSampleEntry) {
            track.codec = entry.getType();
            track.width = ((VisualSampleEntry) entry).getWidth();
            track.height = ((VisualSampleEntry) entry).getHeight();
        } else if (entry instanceof AudioSampleEntry) {
            track.codec = "mp4a".equals(entry.getType()) ? "mp4a.40.2" : entry.getType();
            track.sampleRate = ((AudioSampleEntry) entry).getSampleRate();
            track.channelCount = ((AudioSampleEntry) entry).getChannelCount();
        }
        return track;
    }

    /**
     * One track's part of a fragment: a moof with only its traf, and an mdat with only its samples.
     */
    private static ByteBuffer splitFragment(byte[] file, long moofOffset, MovieFragmentBox moof, TrackFragmentBox traf,
                                            Track track, TrackExtendsBox trex) throws IOException {
        TrackFragmentHeaderBox tfhd = traf.getTrackFragmentHeaderBox();
        TrackRunBox trun = traf.getBoxes(TrackRunBox.class).get(0);
        long base = tfhd.hasBaseDataOffset() ? tfhd.getBaseDataOffset() : moofOffset;
        long defaultSize = tfhd.hasDefaultSampleSize() ? tfhd.getDefaultSampleSize() : trex != null ? trex.getDefaultSampleSize() : 0;
        long defaultDuration = tfhd.hasDefaultSampleDuration() ? tfhd.getDefaultSampleDuration() : trex != null ? trex.getDefaultSampleDuration() : 0;
        long size = 0;
        long duration = 0;
        for (TrackRunBox.Entry entry : trun.getEntries()) {
            size += trun.isSampleSizePresent() ? entry.getSampleSize() : defaultSize;
            duration += trun.isSampleDurationPresent() ? entry.getSampleDuration() : defaultDuration;
        }
        List<TrackFragmentBaseMediaDecodeTimeBox> tfdt = traf.getBoxes(TrackFragmentBaseMediaDecodeTimeBox.class);
        long start = tfdt.isEmpty() ? 0 : tfdt.get(0).getBaseMediaDecodeTime();
        track.end = Math.max(track.end, (start + duration) / (double) track.timescale);
        // Without a data offset the samples are taken to start the mdat that follows the moof.
        int dataStart = (int) (trun.isDataOffsetPresent() ? base + trun.getDataOffset() : moofOffset + moof.getSize() + 8);

        MovieFragmentBox single = new MovieFragmentBox();
        single.addBox(moof.getBoxes(MovieFragmentHeaderBox.class).get(0));
        single.addBox(traf);
        tfhd.setBaseDataOffset(-1);
        tfhd.setDefaultBaseIsMoof(true);
        trun.setDataOffsetPresent(true);
        trun.setDataOffset(0);
        trun.setDataOffset((int) single.getSize() + 8);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        single.getBox(Channels.newChannel(out));
        ByteBuffer mdatHeader = ByteBuffer.allocate(8).putInt((int) size + 8).put(new byte[]{'m', 'd', 'a', 't'});
        out.write(mdatHeader.array());
        out.write(file, dataStart, (int) size);
        return ByteBuffer.wrap(out.toByteArray());
    }

    private static ByteBuffer write(Box... boxes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Box box : boxes) {
            if (box != null) {
                box.getBox(Channels.newChannel(out));
            }
        }
        return ByteBuffer.wrap(out.toByteArray());
    }
}
