/*
 * Checks the video and audio quality track lists that adapt engine MediaTrackListBridge objects,
 * along with the quality data and events of their tracks. Bridges are faked with
 * TextTrackListAdapterTest.bridge, and tests read back the EventsListener each adapter installed
 * to replay engine callbacks. Qualities passed by the engine as bridge objects must come out as
 * the same wrappers the track already lists, and recorded event counts prove removed or absent
 * listeners hear nothing. The audio test also shows how a sampling rate is derived from a
 * quality's minimum and maximum.
 */
package com.valsafen.android.internal.player.tracklist.adapted;

import static com.valsafen.android.internal.player.texttrack.list.TextTrackListAdapterTest.bridge;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.track.mediatrack.AbstractTargetQualityChangedEvent;
import com.valsafen.android.api.event.track.mediatrack.audio.AudioTrackEventTypes;
import com.valsafen.android.api.event.track.mediatrack.audio.list.AudioTrackListEventTypes;
import com.valsafen.android.api.event.track.mediatrack.video.ActiveQualityChangedEvent;
import com.valsafen.android.api.event.track.mediatrack.video.VideoTrackEventTypes;
import com.valsafen.android.api.event.track.mediatrack.video.list.AddTrackEvent;
import com.valsafen.android.api.event.track.mediatrack.video.list.RemoveTrackEvent;
import com.valsafen.android.api.event.track.mediatrack.video.list.TrackListChangeEvent;
import com.valsafen.android.api.event.track.mediatrack.video.list.VideoTrackListEventTypes;
import com.valsafen.android.api.player.track.mediatrack.MediaTrack;
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality;
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality;
import com.valsafen.android.core.player.track.AudioQualityBridge;
import com.valsafen.android.core.player.track.MediaTrackBridge;
import com.valsafen.android.core.player.track.MediaTrackListBridge;
import com.valsafen.android.core.player.track.QualityBridge;
import com.valsafen.android.core.player.track.VideoQualityBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdaptedTrackListTest {
    private final List<Event> events = new ArrayList<>();
    private final EventListener<Event> record = events::add;

    private Event last() {
        return events.get(events.size() - 1);
    }

    /**
     * Bandwidth is width times 1000, so the 1280-wide quality reports 1280000; the name is the
     * height plus "p".
     */
    private static QualityBridge video(int id, int width, int height) {
        return bridge(VideoQualityBridge.class, new HashMap<>(), "getId", id, "getWidth", width, "getHeight", height,
                "getBandwidth", width * 1000, "getCodecs", "avc1.64001f", "getName", height + "p", "getFrameRate", 25.0);
    }

    /**
     * The proxy built here is discarded; only its filled map is returned, so the caller can build
     * its own proxy over it and later read setEventsListener back. At least one quality is
     * required, as the first one becomes the active quality.
     */
    private static Map<String, Object> track(String id, QualityBridge... qualities) {
        Map<String, Object> values = new HashMap<>();
        bridge(MediaTrackBridge.class, values, "getId", id, "getUid", 7, "getKind", "main", "getLabel", "",
                "getLanguage", "und", "getEnabled", true, "getQualities", Arrays.asList(qualities),
                "getTargetQuality", Collections.emptyList(), "getActiveQuality", qualities[0]);
        return values;
    }

    @Test
    public void videoTrackListAndQualityEventsReachTheirListeners() {
        Map<String, Object> list = new HashMap<>();
        VideoQualityTrackList tracks = new VideoQualityTrackList(bridge(MediaTrackListBridge.class, list, "getLength", 0));
        // Constructing the video list stored its engine listener in the list map, read back here.
        MediaTrackListBridge.EventsListener listEngine = (MediaTrackListBridge.EventsListener) list.get("setEventsListener");
        tracks.addEventListener(VideoTrackListEventTypes.ADDTRACK, record);
        tracks.addEventListener(VideoTrackListEventTypes.REMOVETRACK, record);
        tracks.addEventListener(VideoTrackListEventTypes.TRACKLISTCHANGE, record);

        QualityBridge hd = video(1, 1280, 720);
        QualityBridge fullHd = video(2, 1920, 1080);
        Map<String, Object> trackValues = track("v1", hd, fullHd);
        MediaTrackBridge trackBridge = bridge(MediaTrackBridge.class, trackValues);
        listEngine.onAddTrack(trackBridge);
        MediaTrack<VideoQuality> track = tracks.getItem(0);
        assertEquals(1, tracks.length());
        assertSame(track, ((AddTrackEvent) last()).getTrack());
        assertEquals(2, track.getQualities().length());
        assertEquals(1080, track.getQualities().getItem(1).getHeight());
        // The active quality is hd, the first one given, whose bandwidth is 1280 * 1000.
        assertEquals(1280000, track.getActiveQuality().getBandwidth());

        MediaTrackBridge.EventsListener trackEngine = (MediaTrackBridge.EventsListener) trackValues.get("setEventsListener");
        track.addEventListener(VideoTrackEventTypes.ACTIVEQUALITYCHANGEDEVENT, record);
        track.addEventListener(VideoTrackEventTypes.TARGETQUALITYCHANGEDEVENT, record);
        // The engine passes the bridge object, and the event carries the wrapper the track already
        // holds at index 1.
        trackEngine.onActiveQualityChange(fullHd);
        ActiveQualityChangedEvent active = (ActiveQualityChangedEvent) last();
        assertSame(VideoTrackEventTypes.ACTIVEQUALITYCHANGEDEVENT, active.getType());
        assertSame(track.getQualities().getItem(1), active.getQuality());
        // The target quality is the first element of the list, fullHd, so its width is 1920, and
        // the track's getTargetQuality returns that same wrapper.
        trackEngine.onTargetQualityChange(Arrays.asList(fullHd, hd));
        @SuppressWarnings("unchecked")
        AbstractTargetQualityChangedEvent<VideoQuality> target = (AbstractTargetQualityChangedEvent<VideoQuality>) last();
        assertEquals(2, target.getQualities().length());
        assertEquals(1920, target.getQuality().getWidth());
        assertSame(target.getQuality(), track.getTargetQuality());
        // An empty target list leaves the event with a null quality.
        trackEngine.onTargetQualityChange(Collections.emptyList());
        assertNull(((AbstractTargetQualityChangedEvent<?>) last()).getQuality());

        listEngine.onTrackListChange(trackBridge);
        assertSame(track, ((TrackListChangeEvent) last()).getTrack());
        listEngine.onRemoveTrack(trackBridge);
        assertSame(track, ((RemoveTrackEvent) last()).getTrack());
        // Six events: add-track, active quality, two target quality changes, track-list-change and
        // remove-track.
        assertEquals(6, events.size());

        track.removeEventListener(VideoTrackEventTypes.ACTIVEQUALITYCHANGEDEVENT, record);
        // The active-quality listener was removed, so this change adds no event.
        trackEngine.onActiveQualityChange(hd);
        assertEquals(6, events.size());
    }

    @Test
    public void audioTrackListAndQualityEventsReachTheirListeners() {
        Map<String, Object> list = new HashMap<>();
        // Minimum 44100 and maximum 48001 give the averaged rate checked below.
        QualityBridge stereo = bridge(AudioQualityBridge.class, new HashMap<>(), "getId", 4, "getBandwidth", 128000,
                "getCodecs", "mp4a.40.2", "getName", "stereo", "getMinAudioSamplingRate", 44100L, "getMaxAudioSamplingRate", 48001L);
        Map<String, Object> trackValues = track("a1", stereo);
        // a track the engine already has: no ADDTRACK, but it is listed
        AudioQualityTrackList tracks = new AudioQualityTrackList(bridge(MediaTrackListBridge.class, list,
                "getLength", 1, "getItem", bridge(MediaTrackBridge.class, trackValues)));
        // The ADDTRACK listener is added after construction, and the track already listed fires no
        // ADDTRACK.
        tracks.addEventListener(AudioTrackListEventTypes.ADDTRACK, record);
        MediaTrack<AudioQuality> track = tracks.getItem(0);
        // (44100 + 48001) / 2 = 92101 / 2, truncated to 46050.
        assertEquals(46050, track.getQualities().getItem(0).getAudioSamplingRate());

        track.addEventListener(AudioTrackEventTypes.ACTIVEQUALITYCHANGEDEVENT, record);
        track.addEventListener(AudioTrackEventTypes.TARGETQUALITYCHANGEDEVENT, record);
        MediaTrackBridge.EventsListener trackEngine = (MediaTrackBridge.EventsListener) trackValues.get("setEventsListener");
        trackEngine.onActiveQualityChange(stereo);
        assertSame(track.getQualities().getItem(0),
                ((com.valsafen.android.api.event.track.mediatrack.audio.ActiveQualityChangedEvent) last()).getQuality());
        trackEngine.onTargetQualityChange(Collections.singletonList(stereo));
        assertSame(AudioTrackEventTypes.TARGETQUALITYCHANGEDEVENT, last().getType());

        // a quality whose maximum sampling rate the engine doesn't know
        QualityBridge mono = bridge(AudioQualityBridge.class, new HashMap<>(), "getId", 5, "getMinAudioSamplingRate", 22050L);
        ((MediaTrackListBridge.EventsListener) list.get("setEventsListener")).onAddTrack(bridge(MediaTrackBridge.class, track("a2", mono)));
        MediaTrack<AudioQuality> added = ((com.valsafen.android.api.event.track.mediatrack.audio.list.AddTrackEvent) last()).getTrack();
        assertEquals("a2", added.getId());
        // With no maximum known, the minimum of 22050 alone becomes the sampling rate.
        assertEquals(22050, added.getQualities().getItem(0).getAudioSamplingRate());
        // Three events: active quality, target quality and the add-track of a2.
        assertEquals(3, events.size());
    }
}
