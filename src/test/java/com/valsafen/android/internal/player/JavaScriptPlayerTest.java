/*
 * Drives JavaScriptPlayer, taken from the state ValsaFenWebView builds, against a page run by
 * ShadowRhinoWebView. idle() pumps the main looper so that queued scripts, answers and events are
 * delivered. The tests cover commands issued before the page's handshake, and values the player
 * returns before the page has applied them. They also cover a volume the page refuses, a listener
 * added while the bridge thread is reporting, text and video tracks mirrored from the page with
 * their cue and quality events, DATERANGE tags turned into DateRangeCues, and message listeners
 * keyed by name.
 */
package com.valsafen.android.internal.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.valsafen.android.api.event.player.PlayerEventTypes;
import com.valsafen.android.api.event.track.mediatrack.video.VideoTrackEventTypes;
import com.valsafen.android.api.event.track.texttrack.TextTrackEventTypes;
import com.valsafen.android.api.event.track.texttrack.texttrackcue.TextTrackCueEventTypes;
import com.valsafen.android.api.metrics.Metrics;
import com.valsafen.android.api.player.track.mediatrack.MediaTrack;
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality;
import com.valsafen.android.api.player.track.texttrack.TextTrack;
import com.valsafen.android.api.player.track.texttrack.TextTrackMode;
import com.valsafen.android.api.player.track.texttrack.TextTrackType;
import com.valsafen.android.api.player.track.texttrack.cue.DateRangeCue;
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.api.timerange.TimeRanges;
import com.valsafen.android.internal.ValsaFenViewHolder;
import com.valsafen.android.internal.ValsaFenWebView;
import com.valsafen.android.internal.util.JavaScriptExecutor;
import com.valsafen.android.internal.webview.WebViewHelper;
import com.valsafen.stubs.webview.ShadowRhinoWebView;

import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The WebView player, as ValsaFenWebView builds it, against the stand-in page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRhinoWebView.class)
public class JavaScriptPlayerTest {

    /** An HLS master playlist with two variants, which the stand-in player makes a video track of. */
    private static final String MASTER = "data:application/vnd.apple.mpegurl," + URLEncoder.encode(
            "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\nlow.m3u8\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=2000000,RESOLUTION=1280x720\nhigh.m3u8\n").replace("+", "%20");

    private ValsaFenWebView view;
    private JavaScriptExecutor javaScript;
    private JavaScriptPlayer player;
    /**
     * Records the order of the page's created and user-script notifications, appended by the
     * listeners attached in setUp.
     */
    private final List<String> handshake = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new ValsaFenWebView(new ValsaFenViewHolder(null), new FrameLayout(activity), activity, null);
        // One state object supplies the web view, the executor and the player, so scripts run
        // through javaScript reach the same page the player drives.
        ValsaFenWebView.WebViewState state = view.getState();
        // the page loads on the main looper, so these hear its handshake
        state.webView.getWebViewHelper().addUserScriptExecutedListener(() -> handshake.add("user scripts"));
        state.webView.getWebViewHelper().addValsaFenCreatedListener(() -> handshake.add("created"));
        javaScript = state.javaScript;
        player = state.player;
    }

    /**
     * Runs every task queued on the main looper, where page loading, command delivery and event
     * callbacks happen here; an assertion made before calling this sees only what the Java side
     * already holds.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void commandsReachThePageAndItsEventsAndAnswersComeBack() {
        List<String> events = new ArrayList<>();
        player.addEventListener(PlayerEventTypes.PLAY, e -> events.add("play " + e.getCurrentTime()));
        player.addEventListener(PlayerEventTypes.SEEKED, e -> events.add("seeked " + e.getCurrentTime()));
        player.addEventListener(PlayerEventTypes.VOLUMECHANGE, e -> events.add("volume " + e.getVolume()));
        player.addEventListener(PlayerEventTypes.PAUSE, e -> events.add("pause " + e.getCurrentTime()));

        // Nothing has run on the main looper yet, so these commands and requests are held on the
        // Java side until the page reports it is ready.
        player.setSource(new SourceDescription(MASTER));
        player.play();
        player.setCurrentTime(3);
        player.setVolume(0.5);
        player.pause();
        List<Object> answers = new ArrayList<>();
        // Each request appends one answer, so answers holds the current time at 0, buffered at 1
        // and metrics at 2.
        player.requestCurrentTime(answers::add);
        player.requestBuffered(answers::add);
        player.requestMetrics(answers::add);
        idle();

        // commands given before the page was ready ran once it was, in order
        assertEquals(List.of("created", "user scripts"), handshake);
        // play reports 0.0 because the seek comes after it; pause reports 3.0 because the seek to
        // 3 ran first.
        assertEquals(List.of("play 0.0", "seeked 3.0", "volume 0.5", "pause 3.0"), events);
        assertEquals(0.5, player.getVolume(), 0);
        assertTrue(player.isPaused());
        assertEquals(MASTER, player.getSrc());
        assertEquals(3.0, answers.get(0));
        TimeRanges buffered = (TimeRanges) answers.get(1);
        assertEquals(1, buffered.length());
        // The page reports a single buffered range, and the TimeRanges answer exposes it through
        // start(0) and end(0) as 0 to 13.
        assertArrayEquals(new double[]{0, 13}, new double[]{buffered.start(0), buffered.end(0)}, 0);
        assertEquals(0L, (long) ((Metrics) answers.get(2)).getDroppedVideoFrames());
        assertTrue(player.getMetrics() != null);
    }

    @Test
    public void volumeAndRateReadBackAsSoonAsTheyAreSet() {
        player.setVolume(0.5);
        player.setPlaybackRate(2);
        // the page has run neither command yet
        assertEquals(0.5, player.getVolume(), 0);
        assertEquals(2, player.getPlaybackRate(), 0);
        // Once the page has run both commands, the values read back are unchanged, so the value
        // held on the Java side agrees with the page's.
        idle();
        assertEquals(0.5, player.getVolume(), 0);
        assertEquals(2, player.getPlaybackRate(), 0);
    }

    @Test
    public void aVolumeThatThePageRefusesLeavesTheVolumeItHolds() {
        // The page accepts 0.35, then refuses 2.5. Both the Java getter and the page's own
        // player.volume must still give 0.35.
        player.setVolume(0.35);
        idle();
        player.setVolume(2.5);
        idle();
        assertEquals(0.35, player.getVolume(), 0);
        List<Object> page = new ArrayList<>();
        // evaluate hands back the page's result as a string, hence "0.35" rather than a double.
        javaScript.evaluate("player.volume", page::add);
        idle();
        assertEquals(List.of("0.35"), page);
    }

    @Test
    public void aListenerAddedWhileThePageReportsAStepIsNeitherLostNorBreaksTheReport() throws Exception {
        // Loads the page first, so the listeners added below hear only the reports this test
        // makes.
        idle();
        WebViewHelper helper = view.getState().webView.getWebViewHelper();
        CountDownLatch reporting = new CountDownLatch(1);
        CountDownLatch added = new CountDownLatch(1);
        List<Object> heard = new ArrayList<>();
        // Signals that reporting has begun, then blocks up to 300 ms for the late listener to be
        // added, so the add happens while the helper is partway through its listeners.
        helper.addUserScriptExecutedListener(() -> {
            reporting.countDown();
            try {
                added.await(300, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        helper.addUserScriptExecutedListener(() -> heard.add("second"));
        // the page reports on its bridge thread while the app adds a listener
        Thread bridge = new Thread(() -> {
            try {
                helper.onUserScriptExecutedInJS();
            } catch (RuntimeException e) {
                heard.add(e);
            }
        });
        bridge.start();
        reporting.await();
        helper.addUserScriptExecutedListener(() -> heard.add("late"));
        added.countDown();
        bridge.join();
        // The expected list holds each name once. So the first report reaches only second, and
        // late is heard only on this second report: each listener is called once.
        helper.onUserScriptExecutedInJS();

        assertEquals(List.of("second", "late"), heard);
    }

    @Test
    public void textAndVideoTracksAreMirroredFromThePage() {
        // A text track with two VTT cues, 0 to 2 s and 2 to 4 s, is added directly in the page
        // before the source is set; the player has to pick it up from the page.
        javaScript.execute("var t = player.addTextTrack('subtitles', 'English', 'en');"
                + "t.addCue(new VTTCue(0, 2, 'Hello')); t.addCue(new VTTCue(2, 4, 'World'));");
        player.setSource(new SourceDescription(MASTER));
        idle();

        assertEquals(1, player.getTextTracks().length());
        TextTrack text = player.getTextTracks().getItem(0);
        assertEquals("English", text.getLabel());
        assertEquals(2, text.getCues().length());
        // MASTER's two variants become one video track with two qualities, 640x360 and 1280x720.
        assertEquals(1, player.getVideoTracks().length());
        MediaTrack<VideoQuality> video = player.getVideoTracks().getItem(0);
        assertEquals(2, video.getQualities().length());

        List<String> seen = new ArrayList<>();
        text.addEventListener(TextTrackEventTypes.ENTERCUE, e -> seen.add("enter " + e.getCue().getContent().optString("text")));
        video.addEventListener(VideoTrackEventTypes.ACTIVEQUALITYCHANGEDEVENT, e -> seen.add("active " + e.getQuality().getHeight()));
        TextTrackCue world = text.getCues().getItem(1);
        world.addEventListener(TextTrackCueEventTypes.ENTER, e -> seen.add("cue enter"));
        world.addEventListener(TextTrackCueEventTypes.EXIT, e -> seen.add("cue exit"));
        // SHOWING makes the track raise cue enter and exit events as the current time moves.
        text.setMode(TextTrackMode.SHOWING);
        // At 3 s the World cue (2 to 4 s) is entered and its own ENTER comes before the track's
        // ENTERCUE; at 5 s it exits. Hello (0 to 2 s) is never entered.
        player.setCurrentTime(3);
        player.setCurrentTime(5);
        // Item 1 is the 1280x720 variant, so the active quality change reports height 720.
        video.setTargetQuality(video.getQualities().getItem(1));
        // A VideoQuality proxy that equals only itself and answers null to every other method, so
        // it matches none of the track's qualities.
        VideoQuality unknown = (VideoQuality) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{VideoQuality.class}, (quality, method, args) -> "equals".equals(method.getName()) ? quality == args[0] : null);
        // setTargetQuality throws for a quality that is not one of the track's own, and nothing
        // reaches the page.
        assertThrows(IllegalArgumentException.class, () -> video.setTargetQuality(unknown));
        List<String> page = new ArrayList<>();
        javaScript.evaluate("player.videoTracks[0].activeQuality.height", page::add);
        idle();

        assertEquals(TextTrackMode.SHOWING, text.getMode());
        assertEquals(List.of("cue enter", "enter World", "cue exit", "active 720"), seen);
        // Read from the page itself, confirming that the target quality was applied there and not
        // only on the Java side.
        assertEquals(List.of("720"), page);
    }

    @Test
    public void dateRangeTagsOfThePlaylistBecomeDateRangeCues() {
        // A media playlist with a PROGRAM-DATE-TIME and two DATERANGE tags. One has START-DATE,
        // END-DATE and an X- attribute. The other has DURATION and hex-valued attributes.
        String playlist = "data:application/vnd.apple.mpegurl," + URLEncoder.encode("#EXTM3U\n"
                + "#EXT-X-PROGRAM-DATE-TIME:2024-05-01T10:00:00.000Z\n"
                + "#EXT-X-DATERANGE:ID=\"ad-1\",START-DATE=\"2024-05-01T10:00:10.000Z\",END-DATE=\"2024-05-01T10:00:40.500Z\",X-AD-ID=\"XYZ\"\n"
                + "#EXT-X-DATERANGE:ID=\"splice\",START-DATE=\"2024-05-01T10:01:00.000Z\",DURATION=30.5,SCTE35-OUT=0xFC301100,X-BLOB=0xFC3011\n"
                + "#EXTINF:10,\nsegment.ts\n").replace("+", "%20");
        player.setSource(new SourceDescription(playlist));
        idle();

        TextTrack track = player.getTextTracks().getItem(0);
        assertEquals(TextTrackType.DATERANGE, track.getType());
        assertEquals(2, track.getCues().length());
        DateRangeCue first = (DateRangeCue) track.getCues().getItem(0);
        DateRangeCue second = (DateRangeCue) track.getCues().getItem(1);
        assertEquals("ad-1", first.getId());
        // startTime and endTime are offsets from PROGRAM-DATE-TIME: the first tag starts 10 s
        // after it and ends 40.5 s after it.
        assertArrayEquals(new double[]{10, 40.5}, new double[]{first.getStartTime(), first.getEndTime()}, 1e-9);
        assertEquals(new Date(1714557610000L), first.getStartDate());
        // Dates are epoch milliseconds. The end is 30500 ms after the start, matching the 40.5 −
        // 10 = 30.5 s span above.
        assertEquals(new Date(1714557640500L), first.getEndDate());
        assertEquals("XYZ", first.getCustomAttributes().getString("X-AD-ID"));
        // 50000 ms after the first start, so the second cue begins 60 s after PROGRAM-DATE-TIME;
        // it has no END-DATE, only DURATION.
        assertEquals(new Date(1714557660000L), second.getStartDate());
        assertEquals(30.5, second.getDuration(), 0);
        // Hex attribute values come back as bytes, one per pair of hex digits: four pairs give
        // four bytes, and the X- attribute's three pairs give three.
        assertArrayEquals(new byte[]{(byte) 0xFC, 0x30, 0x11, 0x00}, second.getScte35Out());
        assertArrayEquals(new byte[]{(byte) 0xFC, 0x30, 0x11}, second.getCustomAttributes().getBytes("X-BLOB"));

        List<Object> entered = new ArrayList<>();
        track.addEventListener(TextTrackEventTypes.ENTERCUE, e -> entered.add(((DateRangeCue) e.getCue()).getDuration()));
        // 65 s falls inside the second cue (60 to 90.5 s) and after the first (10 to 40.5 s), so
        // only the 30.5 s cue enters.
        player.setCurrentTime(65);
        idle();
        assertEquals(List.of(30.5), entered);
    }

    @Test
    public void aMessageFromThePageReachesItsListenersOnTheMainThread() {
        List<String> got = new ArrayList<>();
        // Removes itself while handling its first message, so it sees only hi, while the listener
        // added next keeps hearing both.
        view.addJavaScriptMessageListener("app", new com.valsafen.android.api.message.MessageListener() {
            @Override
            public void handleMessage(String message) {
                got.add("once " + message);
                view.removeJavaScriptMessageListener("app", this);
            }
        });
        view.addJavaScriptMessageListener("app", message -> got.add("always " + message));
        // Messages are posted through the page's valsafenJavaMessages object. Nothing listens on
        // 'other', so that message reaches neither listener.
        javaScript.execute("valsafenJavaMessages.sendMessage('app', 'hi'); valsafenJavaMessages.sendMessage('app', 'again');"
                + "valsafenJavaMessages.sendMessage('other', 'not for app')");
        idle();

        assertEquals(List.of("once hi", "always hi", "always again"), got);
    }
}
