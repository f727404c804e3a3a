/*
 * Plays the Fmp4Fixture video with two TTML side files through PlayerImpl and
 * SubtitleViewController, all served by a local HttpServer. It inspects the cues the controller
 * hands to the media3 SubtitleView inside its view. The server holds the French file back until
 * the English track has been added, which fixes the order of the two tracks. The ADDTRACK listener
 * attaches cue listeners and sets English to SHOWING and French to HIDDEN. The test then follows
 * cue enter and exit through playback and a seek, a controller created late, and TRACKLISTCHANGE
 * from the audio and text lists.
 */
package com.valsafen.android.internal.player.texttrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceView;

import com.tns.RuntimeHelper;
import com.sun.net.httpserver.HttpServer;
import com.valsafen.android.api.ValsaFenConfig;
import com.valsafen.android.api.event.track.mediatrack.audio.list.AudioTrackListEventTypes;
import com.valsafen.android.api.event.track.texttrack.TextTrackEventTypes;
import com.valsafen.android.api.event.track.texttrack.list.TextTrackListEventTypes;
import com.valsafen.android.api.player.track.mediatrack.MediaTrack;
import com.valsafen.android.api.player.track.texttrack.TextTrack;
import com.valsafen.android.api.player.track.texttrack.TextTrackMode;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.api.source.TextTrackDescription;
import com.valsafen.android.api.source.TypedSource;
import com.valsafen.android.core.jsenv.AppContextHelper;
import com.valsafen.android.internal.player.PlayerImpl;
import com.valsafen.android.internal.player.track.PlayerViewAdapter;
import com.valsafen.android.subtitles.ui.SubtitleView;
import com.valsafen.mediacodec.Fmp4Fixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Text tracks of the native player from TTML side files, rendered by SubtitleViewController as
 * ValsaFenNativeView joins it.
 */
@RunWith(RobolectricTestRunner.class)
public class SubtitlesTest {
    /**
     * The opening of a TTML document; each file appends its paragraphs and the closing tags.
     */
    private static final String TT = "<tt xmlns=\"http://www.w3.org/ns/ttml\"><body><div>";
    /**
     * Path to body, filled by serve before the request arrives and read by the server's handler
     * threads.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    private HttpServer server;
    private PlayerImpl player;

    @After
    public void tearDown() {
        player.destroy();
        server.stop(0);
    }

    /**
     * Stores the body under the path and returns its URL on the server's chosen port, so the
     * server must already be started.
     */
    private String serve(String path, byte[] body) {
        files.put(path, body);
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The text media3's view was handed last. */
    private static List<String> shown(SubtitleView view) {
        try {
            // Both fields are private, so they are read by reflection; a missing field becomes an
            // AssertionError and fails the test.
            Field inner = SubtitleView.class.getDeclaredField("view");
            inner.setAccessible(true);
            Field cues = androidx.media3.ui.SubtitleView.class.getDeclaredField("cues");
            cues.setAccessible(true);
            List<String> texts = new ArrayList<>();
            for (androidx.media3.common.text.Cue cue : (List<androidx.media3.common.text.Cue>) cues.get(inner.get(view))) {
                texts.add(cue.text.toString().trim());
            }
            return texts;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Both side files number their cues alike; the French one is served once the English track is in. */
    @Test
    public void showsTheCuesOfShowingTracksWhileTheyAreActive() throws Exception {
        CountDownLatch englishAdded = new CountDownLatch(1);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets the French request block in its handler without holding up the video
        // and English requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                // French requests wait up to 5 s for the latch; every other path waits 0 s, which
                // returns at once.
                englishAdded.await(exchange.getRequestURI().getPath().startsWith("/fr") ? 5 : 0, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] body = files.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String video = serve("/video.mp4", Fmp4Fixture.muxedFile());
        // The first cue runs from 0.1 to 0.55 s. The second, from 0.6 to 1.1 s, has an unclosed
        // span and is the malformed one.
        String english = serve("/en.ttml", (TT + "<p xml:id=\"s1\" begin=\"00:00:00.100\" end=\"00:00:00.550\">Hello subtitles</p>"
                + "<p begin=\"0.6s\" end=\"1.1s\"><span>broken</p></div></body></tt>").getBytes(StandardCharsets.UTF_8));
        // Also id s1, from 0.1 s for 800 ms, so it is active together with the English cue until
        // 0.9 s.
        String french = serve("/fr.ttml", (TT + "<p xml:id=\"s1\" begin=\"0.1s\" dur=\"800ms\">Texte cach\u00e9</p></div></body></tt>").getBytes(StandardCharsets.UTF_8));

        Application application = RuntimeEnvironment.getApplication();
        Fmp4Fixture.registerDecoders();
        AppContextHelper.createInstance(application);
        RuntimeHelper.initRuntime(application);
        player = new PlayerImpl(new ValsaFenConfig.Builder().build(), new PlayerViewAdapter(new SurfaceView(application)));
        SubtitleView subtitleView = new SubtitleView(application);
        // Built before the source is set, so it is in place as the tracks are added.
        new SubtitleViewController(subtitleView, player);
        player.setSurface(new Surface(new SurfaceTexture(0)));

        List<String> events = new ArrayList<>();
        Map<String, TextTrack> tracks = new HashMap<>();
        player.getTextTracks().addEventListener(TextTrackListEventTypes.ADDTRACK, event -> {
            TextTrack track = event.getTrack();
            tracks.put(track.getLanguage(), track);
            events.add("addtrack " + track.getLanguage() + " " + track.getKind() + " " + track.getLabel());
            track.addEventListener(TextTrackEventTypes.ADDCUE, cue -> events.add("addcue " + cue.getCue().getId()));
            track.addEventListener(TextTrackEventTypes.ENTERCUE, cue -> events.add("enter " + cue.getCue().getStartTime()));
            track.addEventListener(TextTrackEventTypes.EXITCUE, cue -> events.add("exit " + cue.getCue().getStartTime()));
            // Only English is SHOWING. French is HIDDEN, so its cues become active but are not
            // shown.
            track.setMode("en".equals(track.getLanguage()) ? TextTrackMode.SHOWING : TextTrackMode.HIDDEN);
        });

        player.setSource(new SourceDescription(Collections.singletonList(new TypedSource(video)), Arrays.asList(
                new TextTrackDescription(english, "subtitles", "English", "en"),
                new TextTrackDescription(french, "subtitles", "Fran\u00e7ais", "fr"))));
        Fmp4Fixture.await(() -> tracks.containsKey("en"));
        // Released only after the English track is in, so the French track is always added second.
        englishAdded.countDown();
        Fmp4Fixture.await(() -> tracks.size() == 2);
        assertTrue(events.contains("addtrack en subtitles English"));
        // Two cues: the malformed paragraph still becomes a cue and later enters at 0.6, but it
        // puts no text on screen.
        assertEquals(2, tracks.get("en").getCues().length());
        assertTrue(events.contains("addcue " + tracks.get("en").getCues().getItem(0).getId()));
        assertEquals(TextTrackMode.SHOWING, tracks.get("en").getMode());
        // a controller made once the tracks hold their cues shows them too
        SubtitleView late = new SubtitleView(application);
        new SubtitleViewController(late, player);

        player.play();
        // Playback reaches the English cue at 0.1 s, where the hidden French cue also starts.
        Fmp4Fixture.await(() -> events.contains("enter 0.1"));
        assertEquals(Collections.singletonList("Hello subtitles"), shown(subtitleView));
        assertEquals(Collections.singletonList("Hello subtitles"), shown(late));
        // One active cue per track at this moment: the showing English one and the hidden French
        // one.
        assertEquals(2, tracks.get("en").getActiveCues().length() + tracks.get("fr").getActiveCues().length());

        Fmp4Fixture.await(() -> events.contains("exit 0.1"));
        // After 0.55 s the English cue has exited; the French cue, active until 0.9 s, is hidden,
        // so the view is empty.
        assertEquals(Collections.emptyList(), shown(subtitleView));
        // the malformed cue is skipped
        Fmp4Fixture.await(() -> events.contains("enter 0.6"));
        assertEquals(Collections.emptyList(), shown(subtitleView));

        player.pause();
        // Seeking back to 0.2 s while paused brings the English cue back onto the view without
        // playing.
        player.setCurrentTime(0.2);
        Fmp4Fixture.await(() -> shown(subtitleView).size() == 1);
        // the lists raise change with the track enabled, disabled or given a mode
        List<Object> changed = new ArrayList<>();
        player.getAudioTracks().addEventListener(AudioTrackListEventTypes.TRACKLISTCHANGE, event -> changed.add(event.getTrack()));
        player.getTextTracks().addEventListener(TextTrackListEventTypes.TRACKLISTCHANGE, event -> changed.add(event.getTrack()));
        MediaTrack<?> audio = player.getAudioTracks().getItem(0);
        // Disabling and then enabling the audio track raises two changes and the English mode a
        // third, giving the list asserted below. DISABLED also clears the view straight away, with
        // no wait.
        audio.setEnabled(false);
        audio.setEnabled(true);
        tracks.get("en").setMode(TextTrackMode.DISABLED);
        assertEquals(Collections.emptyList(), shown(subtitleView));
        assertEquals(Arrays.asList(audio, audio, tracks.get("en")), changed);
    }
}
