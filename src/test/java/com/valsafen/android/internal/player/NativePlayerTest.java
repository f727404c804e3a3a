/*
 * Runs PlayerImpl over a local HttpServer that serves the Fmp4Fixture file, with the fixture's
 * decoders registered and the runtime started before the player is built. setUp attaches one
 * listener to every PlayerEventTypes constant, so events records the full sequence, which last and
 * count then query. Playback moves on other threads, so the tests wait with Fmp4Fixture.await
 * before asserting. They check playback events and tracks, pause, seek and volume, target quality
 * with the ABR strategy, and the error raised for a path the server answers with 404.
 */
package com.valsafen.android.internal.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceView;

import com.tns.RuntimeHelper;
import com.sun.net.httpserver.HttpServer;
import com.valsafen.android.api.ValsaFenConfig;
import com.valsafen.android.api.abr.AbrStrategyConfiguration;
import com.valsafen.android.api.abr.AbrStrategyMetadata;
import com.valsafen.android.api.abr.AbrStrategyType;
import com.valsafen.android.api.event.player.PlayerEvent;
import com.valsafen.android.api.event.player.PlayerEventTypes;
import com.valsafen.android.api.event.player.ResizeEvent;
import com.valsafen.android.api.player.track.mediatrack.MediaTrack;
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.core.jsenv.AppContextHelper;
import com.valsafen.android.internal.event.player.DurationChangeEvent;
import com.valsafen.android.internal.player.track.PlayerViewAdapter;
import com.valsafen.mediacodec.Fmp4Fixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The native player as ValsaFenNativeView builds it, over the engine stand-in, playing a tiny
 * fragmented MP4 served from this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class NativePlayerTest {
    private HttpServer server;
    private PlayerImpl player;
    private final List<PlayerEvent> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        byte[] file = Fmp4Fixture.muxedFile();
        // Port 0 lets the system choose a free port; url reads the chosen one back from the
        // server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only /video.mp4 is served; any other path gets 404 with length -1, which sends no
            // body.
            boolean found = exchange.getRequestURI().getPath().equals("/video.mp4");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? file.length : -1);
            try (OutputStream body = exchange.getResponseBody()) {
                if (found) {
                    body.write(file);
                }
            }
        });
        server.start();

        Application application = RuntimeEnvironment.getApplication();
        // The decoders, the app context and the runtime are set up in this order before the player
        // is built.
        Fmp4Fixture.registerDecoders();
        AppContextHelper.createInstance(application);
        RuntimeHelper.initRuntime(application);
        player = new PlayerImpl(new ValsaFenConfig.Builder().build(), new PlayerViewAdapter(new SurfaceView(application)));
        // Reflects over the public static fields of PlayerEventTypes so that every event type is
        // listened to without naming each one; the unchecked cast takes every field to be an
        // EventType of PlayerEvent.
        for (java.lang.reflect.Field field : PlayerEventTypes.class.getFields()) {
            player.addEventListener((com.valsafen.android.api.event.EventType<PlayerEvent>) field.get(null), events::add);
        }
        // Gives the player a Surface to render video into, backed by a SurfaceTexture.
        player.setSurface(new Surface(new SurfaceTexture(0)));
    }

    @After
    public void tearDown() {
        player.destroy();
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Returns the most recent recorded event of that type, or null if there is none. The cast is
     * unchecked but holds because the types match by identity.
     */
    private <E extends PlayerEvent> E last(com.valsafen.android.api.event.EventType<E> type) {
        E found = null;
        for (PlayerEvent event : events) {
            if (event.getType() == type) {
                found = (E) event;
            }
        }
        return found;
    }

    /**
     * Counts the recorded events whose type is this exact instance.
     */
    private int count(com.valsafen.android.api.event.EventType<?> type) {
        int n = 0;
        for (PlayerEvent event : events) {
            n += event.getType() == type ? 1 : 0;
        }
        return n;
    }

    @Test
    public void playsTheSourceAndReportsItsTracks() {
        player.setSource(new SourceDescription(url("/video.mp4")));
        player.play();
        // More than three time updates and a position past 0.2 s show that media is actually being
        // played, not just loaded.
        Fmp4Fixture.await(() -> count(PlayerEventTypes.TIMEUPDATE) > 3 && player.getCurrentTime() > 0.2);

        assertNotNull(last(PlayerEventTypes.SOURCECHANGE));
        assertNotNull(last(PlayerEventTypes.LOADEDMETADATA));
        // The duration in seconds is the fragment count times the fragment length in microseconds,
        // divided by 1e6.
        assertEquals(Fmp4Fixture.FRAGMENTS * Fmp4Fixture.FRAGMENT_US / 1e6,
                ((DurationChangeEvent) last(PlayerEventTypes.DURATIONCHANGE)).getDuration(), 1e-6);
        assertNotNull(last(PlayerEventTypes.PLAYING));
        ResizeEvent resize = last(PlayerEventTypes.RESIZE);
        assertEquals(Fmp4Fixture.WIDTH, resize.getWidth());
        assertEquals(Fmp4Fixture.HEIGHT, resize.getHeight());

        assertEquals(1, player.getVideoTracks().length());
        VideoQuality video = player.getVideoTracks().getItem(0).getQualities().getItem(0);
        assertEquals(Fmp4Fixture.WIDTH, video.getWidth());
        assertEquals(Fmp4Fixture.HEIGHT, video.getHeight());
        assertEquals(1, player.getAudioTracks().length());
        // The fixture's single audio track reports a sampling rate of 8000.
        assertEquals(8000, player.getAudioTracks().getItem(0).getQualities().getItem(0).getAudioSamplingRate());

        player.pause();
        // isPaused and the PAUSE event are checked without waiting, so both are in place when
        // pause returns.
        assertTrue(player.isPaused());
        assertNotNull(last(PlayerEventTypes.PAUSE));
        player.setCurrentTime(0.6);
        // Seeking completes on another thread, so the test waits for SEEKED and only then checks
        // that at least one SEEKING was raised.
        Fmp4Fixture.await(() -> last(PlayerEventTypes.SEEKED) != null);
        assertTrue(count(PlayerEventTypes.SEEKING) > 0);
        player.setVolume(0.5);
        // Unlike the seek, the new volume and its VOLUMECHANGE are checked straight after the
        // call.
        assertEquals(0.5, player.getVolume(), 1e-9);
        assertNotNull(last(PlayerEventTypes.VOLUMECHANGE));
    }

    @Test
    public void targetQualityAndAbrStrategy() {
        player.setSource(new SourceDescription(url("/video.mp4")));
        // Tracks appear once the file's metadata is read, so no play call is needed here.
        Fmp4Fixture.await(() -> player.getVideoTracks().length() == 1);
        MediaTrack<VideoQuality> track = player.getVideoTracks().getItem(0);
        VideoQuality quality = track.getQualities().getItem(0);
        track.setTargetQuality(quality);
        assertEquals(quality, track.getTargetQuality());

        // A QUALITY strategy with a bitrate of 1200000; the getter must give back both the type
        // and the bitrate as they were set.
        AbrStrategyConfiguration strategy = new AbrStrategyConfiguration.Builder().setType(AbrStrategyType.QUALITY)
                .setMetadata(new AbrStrategyMetadata.Builder().setBitrate(1200000).build()).build();
        player.getAbr().setAbrStrategy(strategy);
        assertEquals(AbrStrategyType.QUALITY, player.getAbr().getAbrStrategy().getType());
        assertEquals(Integer.valueOf(1200000), player.getAbr().getAbrStrategy().getMetadata().getBitrate());
    }

    @Test
    public void aMissingSourceGivesAnError() {
        player.setSource(new SourceDescription(url("/missing.mp4")));
        Fmp4Fixture.await(() -> last(PlayerEventTypes.ERROR) != null);
        // The error text carries the path that failed, so it identifies the missing source.
        assertTrue(player.getError().contains("/missing.mp4"));
    }
}
