/*
 * Checks that PlayerImpl turns each callback of ContentPlayer.EventsListener into the matching
 * PlayerEvent, using a dynamic proxy that Runtime serves as the ContentPlayerRouterBridge
 * implementation. The proxy answers getters from a map, keeps the events listener PlayerImpl
 * installs, records each source string, and completes setSource and reset at once through their
 * trailing callback. The test fires every callback once and checks that each event type gets
 * exactly one event with the right payload. It then checks how a source list and stop are sent to
 * the engine.
 */
package com.valsafen.android.internal.player;

import static com.valsafen.android.internal.player.texttrack.list.TextTrackListAdapterTest.bridge;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tns.Runtime;
import com.valsafen.android.api.ValsaFenConfig;
import com.valsafen.android.api.error.ContentProtectionException;
import com.valsafen.android.api.error.ErrorCode;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.player.PlayerEvent;
import com.valsafen.android.api.event.player.PlayerEventTypes;
import com.valsafen.android.api.event.player.ResizeEvent;
import com.valsafen.android.api.player.ReadyState;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.api.source.TypedSource;
import com.valsafen.android.core.player.Callback;
import com.valsafen.android.core.player.ContentPlayer;
import com.valsafen.android.core.player.abr.AbrControllerBridge;
import com.valsafen.android.core.player.track.MediaTrackListBridge;
import com.valsafen.android.core.player.track.texttrack.TextTrackListBridge;
import com.valsafen.android.core.sbggen.player.ContentPlayerRouterBridge;
import com.valsafen.android.internal.event.player.ContentProtectionErrorEvent;
import com.valsafen.android.internal.event.player.DurationChangeEvent;
import com.valsafen.android.internal.event.player.ErrorEvent;
import com.valsafen.android.internal.event.player.LoadedDataEvent;
import com.valsafen.android.internal.event.player.RateChangeEvent;
import com.valsafen.android.internal.event.player.ReadyStateChangeEvent;
import com.valsafen.android.internal.event.player.TimeUpdateEvent;
import com.valsafen.android.internal.event.player.VolumeChangeEvent;
import com.valsafen.android.internal.event.player.WaitingEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlayerImplEventsTest {
    /**
     * Each string PlayerImpl passes to the engine's setSource, in call order.
     */
    private final List<String> sourcesSent = new ArrayList<>();

    /**
     * The JavaScript side of the router: answers the getters PlayerImpl reads, keeps the events
     * listener, and accepts every reset and source at once.
     */
    private ContentPlayer engine(Map<String, Object> values) {
        // The track list and ABR bridges answer from an empty map; the extra pair gives the text
        // track list a getLength of 0.
        Map<String, Object> none = new HashMap<>();
        values.put("getTextTracks", bridge(TextTrackListBridge.class, none, "getLength", 0));
        values.put("getVideoTracks", bridge(MediaTrackListBridge.class, none));
        values.put("getAudioTracks", bridge(MediaTrackListBridge.class, none));
        values.put("getAbr", bridge(AbrControllerBridge.class, none));
        // Values PlayerImpl reads back; events without arguments, such as loaded data and waiting,
        // take their time from getCurrentTime.
        values.put("getCurrentTime", 3.0);
        values.put("getPlaybackRate", 1.5);
        values.put("getVolume", 0.25);
        values.put("isPaused", true);
        // Any method not handled below returns what the map holds under its name, or null if
        // nothing is there.
        return (ContentPlayer) Proxy.newProxyInstance(ContentPlayer.class.getClassLoader(), new Class<?>[]{ContentPlayer.class}, (proxy, m, args) -> {
            switch (m.getName()) {
                case "setSource":
                    sourcesSent.add((String) args[0]);
                    // fall through: the engine accepts it
                case "reset":
                    ((Callback<String>) args[args.length - 1]).onSuccess(null);
                    return null;
                case "setEventsListener":
                    // Kept so the test can drive the listener PlayerImpl installed.
                    values.put("listener", args[0]);
                    return null;
                default:
                    return values.get(m.getName());
            }
        });
    }

    @After
    public void unregisterEngine() {
        // Clears the registration so that players built later in the same process do not get this
        // engine.
        Runtime.register(ContentPlayerRouterBridge.class, null);
    }

    @Test
    public void everyEngineCallbackReachesListenersAsItsPlayerEvent() throws Exception {
        Map<String, Object> values = new HashMap<>();
        ContentPlayer engine = engine(values);
        // PlayerImpl installs its events listener on this engine while it is being built, which is
        // why listener is already in values below.
        Runtime.register(ContentPlayerRouterBridge.class, bridge -> engine);
        PlayerImpl player = new PlayerImpl(new ValsaFenConfig.Builder().build(), null);
        Map<EventType<?>, List<PlayerEvent>> received = new HashMap<>();
        for (Field field : PlayerEventTypes.class.getFields()) {
            EventType<PlayerEvent> type = (EventType<PlayerEvent>) field.get(null);
            List<PlayerEvent> list = new ArrayList<>();
            received.put(type, list);
            player.addEventListener(type, list::add);
        }

        ContentPlayer.EventsListener events = (ContentPlayer.EventsListener) values.get("listener");
        events.onLoadStart();
        events.onDurationChange(60.5);
        events.onLoadedMetadata();
        events.onLoadedData();
        events.onCanPlay();
        events.onCanPlayThrough();
        // Ready state 4 arrives as ReadyState.HAVE_ENOUGH_DATA, as asserted below.
        events.onReadyStateChange(3.0, 4);
        events.onResize(1920, 1080);
        events.onPlay();
        events.onPlaying();
        events.onTimeUpdate(3.0);
        events.onRateChange(1.5);
        events.onVolumeChange(0.25, false);
        events.onWaiting();
        events.onSeeking(3.0);
        events.onSeeked(3.0);
        events.onPause();
        events.onEnded();
        events.onContentProtectionSuccess();
        // The arguments fill the ContentProtectionException checked below: error type, security
        // flag, response URL and status 403, with code 6000 arriving as CONTENT_PROTECTION_ERROR.
        events.onContentProtectionError(6000, "license denied", "license-request", 1, "{\"reason\":\"expired\"}", "https://license.example/wv", 403);
        // Code 3000 arrives as ErrorCode.MEDIA_LOAD_ERROR, and the message also becomes
        // player.getError().
        events.onError(3000, "404 Not Found");
        // Not an engine callback: setting a source raises SOURCECHANGE, so 21 callbacks plus this
        // call cover the 22 event types.
        player.setSource(new SourceDescription(Arrays.asList(
                new TypedSource("https://example.com/a.mpd", "application/dash+xml"), new TypedSource("https://example.com/a.mp4"))));

        // 22 is the number of PlayerEventTypes fields, and each must have exactly one event whose
        // type is its own.
        assertEquals(22, received.size());
        for (Map.Entry<EventType<?>, List<PlayerEvent>> entry : received.entrySet()) {
            assertEquals(entry.getKey().getName(), 1, entry.getValue().size());
            assertEquals(entry.getKey(), entry.getValue().get(0).getType());
        }
        ResizeEvent resize = (ResizeEvent) received.get(PlayerEventTypes.RESIZE).get(0);
        assertEquals(1920, resize.getWidth());
        assertEquals(1080, resize.getHeight());
        ErrorEvent error = (ErrorEvent) received.get(PlayerEventTypes.ERROR).get(0);
        assertEquals(ErrorCode.MEDIA_LOAD_ERROR, error.getErrorObject().getCode());
        assertEquals("404 Not Found", error.getError());
        assertEquals("404 Not Found", player.getError());
        ContentProtectionException license = ((ContentProtectionErrorEvent) received.get(PlayerEventTypes.CONTENTPROTECTIONERROR).get(0)).getErrorObject();
        assertEquals(ErrorCode.CONTENT_PROTECTION_ERROR, license.getCode());
        assertEquals("license-request", license.getErrorType());
        assertEquals(1, license.getIsSecurityError());
        assertEquals("https://license.example/wv", license.getResponseUrl());
        assertEquals(403, license.getStatusCode());
        assertEquals(ReadyState.HAVE_ENOUGH_DATA, ((ReadyStateChangeEvent) received.get(PlayerEventTypes.READYSTATECHANGE).get(0)).getReadyState());
        assertEquals(60.5, ((DurationChangeEvent) received.get(PlayerEventTypes.DURATIONCHANGE).get(0)).getDuration(), 0);
        assertEquals(1.5, ((RateChangeEvent) received.get(PlayerEventTypes.RATECHANGE).get(0)).getPlaybackRate(), 0);
        assertEquals(0.25, ((VolumeChangeEvent) received.get(PlayerEventTypes.VOLUMECHANGE).get(0)).getVolume(), 0);
        assertEquals(3.0, ((TimeUpdateEvent) received.get(PlayerEventTypes.TIMEUPDATE).get(0)).getCurrentTime(), 0);
        // These two events carry the time as a string, "3.0" from the engine's getCurrentTime,
        // since their callbacks take no arguments.
        assertEquals("3.0", ((LoadedDataEvent) received.get(PlayerEventTypes.LOADEDDATA).get(0)).getCurrentTime());
        assertEquals("3.0", ((WaitingEvent) received.get(PlayerEventTypes.WAITING).get(0)).getCurrentTime());
        // The engine receives the source as JSON text containing the mp4 entry, while getSrc still
        // returns the first TypedSource's URL.
        assertTrue(sourcesSent.get(0).contains("\"src\":\"https://example.com/a.mp4\""));
        assertEquals("https://example.com/a.mpd", player.getSrc());

        player.stop();
        // stop sends the literal string null as the source and clears getSource.
        assertEquals("null", sourcesSent.get(1));
        assertNull(player.getSource());
    }
}
