/*
 * Parses the boxes of an MP4 initialization buffer up to moov, takes the movie duration and
 * timescale from mvhd, and builds a map from track id to Mp4MediaTrack. parseTracks drives the
 * steps: readMoovContainer reads the boxes and calls parseMovieHeader, and buildTrackMap then
 * passes the resulting timescale field to each track. The fields must therefore be set before the
 * map is built. Each parse overwrites both fields, so getMovieDuration reflects the most recent
 * call.
 */
package com.valsafen.mediacodec.mp4;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.mp4parser.BasicContainer;
import org.mp4parser.Box;
import org.mp4parser.BoxParser;
import org.mp4parser.ParsableBox;
import org.mp4parser.PropertyBoxParserImpl;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.MovieExtendsBox;
import org.mp4parser.boxes.iso14496.part12.MovieExtendsHeaderBox;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.boxes.iso14496.part12.SchemeTypeBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.iso14496.part12.TrackExtendsBox;
import org.mp4parser.boxes.iso23001.part7.TrackEncryptionBox;
import org.mp4parser.tools.Path;
import com.valsafen.mediacodec.util.TimeUtils;
import com.valsafen.mediacodec.drm.widevine.CencBoxUtil;
import com.valsafen.mediacodec.drm.widevine.DrmInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Mp4TrackParser {
    private long movieDuration = 0;
    private long timescale = 0;

    /**
     * Reads from the buffer's backing array, starting at arrayOffset, for limit bytes and ignores
     * the current position, so the buffer must be array-backed.
     */
    private @NonNull
    ReadableByteChannel toChannel(@NonNull ByteBuffer byteBuffer) {
        return Channels.newChannel(new ByteArrayInputStream(byteBuffer.array(), byteBuffer.arrayOffset(), byteBuffer.limit()));
    }

    /**
     * Collects trex boxes by track id and the first mehd from mvex when present, then hands them
     * with the movie timescale to each trak. Tracks whose parseTrack returns false are left out,
     * and a later track with the same id replaces an earlier one.
     */
    private @NonNull
    Map<Long, Mp4MediaTrack> buildTrackMap(@NonNull BasicContainer moov) {
        final Map<Long, Mp4MediaTrack> tracks = new HashMap<>();
        final Map<Long, TrackExtendsBox> trackExtends = new HashMap<>();
        final List<Box> boxes = Path.getPaths(moov, "moov[0]/mvex");

        final MovieExtendsHeaderBox mehd;
        final MovieExtendsBox mvex;

        if (boxes == null || boxes.isEmpty()) {
            mvex = null;
        } else {
            mvex = (MovieExtendsBox) boxes.get(0);
        }

        if (mvex != null) {
            final List<MovieExtendsHeaderBox> mehdBoxes = mvex.getBoxes(MovieExtendsHeaderBox.class);

            if (!mehdBoxes.isEmpty()) {
                mehd = mehdBoxes.get(0);

                if (mehd != null) {
                    mehd.parseDetails();
                }
            } else {
                mehd = null;
            }

            for (final TrackExtendsBox trex : mvex.getBoxes(TrackExtendsBox.class)) {
                if (trex != null) {
                    trex.parseDetails();
                    trackExtends.put(trex.getTrackId(), trex);
                }
            }
        } else {
            mehd = null;
        }

        final List pssh = Path.getPaths(moov, "moov[0]/pssh");
        final List<TrackEncryptionBox> tenc = moov.getBoxes(TrackEncryptionBox.class, true);
        // Only protected content (pssh or tenc boxes under moov) gets a DrmInfo; clear tracks get
        // none.
        final DrmInfo drmInfo = pssh.isEmpty() && tenc.isEmpty() ? null : new DrmInfo(pssh);

        // One DrmInfo instance is shared by every kept track. It carries the pssh boxes, the
        // default key id taken from the tenc boxes and the crypto mode taken from the scheme type
        // boxes.
        if (drmInfo != null) {
            final int drmMode = CencBoxUtil.getCryptoMode(moov.getBoxes(SchemeTypeBox.class, true));
            drmInfo.setDrmKeyId(CencBoxUtil.getDefaultKeyId(tenc));
            drmInfo.setDrmMode(drmMode);
        }
        final List<Box> trackBoxes = Path.getPaths(moov, "moov[0]/trak");

        for (Box box : trackBoxes) {
            final TrackBox trak = (TrackBox) box;
            final Mp4MediaTrack track = new Mp4MediaTrack();
            if (track.parseTrack(trak, trackExtends, mehd, timescale)) {
                track.setDrmInfo(drmInfo);
                tracks.put(track.getTrackId(), track);
            }
        }

        return tracks;
    }

    private void parseMovieHeader(@Nullable MovieBox moov) {
        // Both fields are cleared first, so a missing moov or mvhd leaves duration and timescale
        // at 0 rather than at the previous parse's values.
        movieDuration = 0;
        timescale = 0;

        if (moov == null) {
            return;
        }

        MovieHeaderBox mvhd = moov.getMovieHeaderBox();

        if (mvhd == null) {
            return;
        }

        mvhd.parseDetails();
        long duration = mvhd.getDuration();
        timescale = mvhd.getTimescale();

        // A zero duration or timescale leaves movieDuration at 0; otherwise the mvhd duration is
        // converted by TimeUtils.scaleMicros against the timescale.
        if (duration > 0 && timescale != 0) {
            movieDuration = TimeUtils.scaleMicros(duration, timescale);
        }
    }

    private @NonNull
    BasicContainer readMoovContainer(@NonNull ByteBuffer byteBuffer) throws IOException {
        ReadableByteChannel byteChannel = toChannel(byteBuffer);
        BasicContainer isoFile = new BasicContainer();
        BoxParser bp = new PropertyBoxParserImpl();
        ParsableBox b = null;

        // Parses and stores boxes in order until one of type moov, so boxes before moov, such as
        // ftyp, are kept in the container too.
        while (b == null || !"moov".equals(b.getType())) {
            b = bp.parseBox(byteChannel, null);
            isoFile.addBox(b);
        }

        // The last box read is the moov, so its header sets the timescale before buildTrackMap
        // needs it.
        parseMovieHeader((MovieBox) b);
        return isoFile;
    }

    public long getMovieDuration() {
        return movieDuration;
    }

    /**
     * Returns null when reading fails with an IOException or no box was read; otherwise returns a
     * map, which may be empty.
     */
    public @Nullable
    Map<Long, Mp4MediaTrack> parseTracks(@NonNull ByteBuffer byteBuffer) {
        try {
            BasicContainer moovContainer = readMoovContainer(byteBuffer);

            if (!moovContainer.getBoxes().isEmpty()) {
                return buildTrackMap(moovContainer);
            }
        } catch (IOException ignored) {}

        return null;
    }

    @Override
    public @NonNull
    String toString() {
        return "MP4MediaTrackParser{" +
                "movieDuration=" + movieDuration +
                ", mvhdTimeScale=" + timescale +
                '}';
    }
}
