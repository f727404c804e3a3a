/*
 * Drives a MediaController end to end under Robolectric with the fixture's streams and
 * pass-through decoders. setUp registers the decoders, routes segment outcomes into the fixture's
 * results map, and counts every byte written to any shadow AudioTrack. It also listens to eight
 * controller event types, creates a video and an audio buffer with a surface, and appends the
 * whole fixture, so every test starts with 0 to 1.0 s buffered and all six segments answered.
 * Tests then play, seek, pause, remove, or change volume and rate, waiting with await; tearDown
 * removes the audio listener and destroys the controller.
 */
package com.valsafen.mediacodec;

import static com.valsafen.mediacodec.Fmp4Fixture.appendAll;
import static com.valsafen.mediacodec.Fmp4Fixture.await;
import static com.valsafen.mediacodec.Fmp4Fixture.recordSegments;
import static com.valsafen.mediacodec.Fmp4Fixture.results;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.AudioTrack;
import android.os.Looper;
import android.view.Surface;

import com.valsafen.mediacodec.bridge.MediaBuffer;
import com.valsafen.mediacodec.bridge.MediaController;
import com.valsafen.mediacodec.bridge.MediaControllerFactory;
import com.valsafen.mediacodec.event.Event;
import com.valsafen.mediacodec.event.EventListener;
import com.valsafen.mediacodec.event.EventType;
import com.valsafen.mediacodec.event.MediaControllerEventTypes;
import com.valsafen.mediacodec.event.ResizeVideoEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MediaControllerPlaybackTest {
    /**
     * A copy-on-write list, so tests can stream over it while listeners keep adding.
     */
    final List<Event<?>> events = new CopyOnWriteArrayList<>();
    /**
     * Total bytes written to any shadow AudioTrack, across all tracks.
     */
    final AtomicInteger audioBytes = new AtomicInteger();
    /**
     * The last track written to, read by the volume test; volatile because the listener sets it
     * and the test thread reads it.
     */
    volatile AudioTrack audioTrack;
    /**
     * Registered statically with ShadowAudioTrack, so tearDown must remove it or later tests would
     * keep counting into this instance.
     */
    final ShadowAudioTrack.OnAudioDataWrittenListener audioListener = (track, data, format) -> {
        audioTrack = track;
        audioBytes.addAndGet(data.length);
    };
    MediaController controller;
    MediaBuffer video;
    MediaBuffer audio;

    @Before
    public void setUp() {
        Fmp4Fixture.registerDecoders();
        // Must come before appendAll, which waits on results.
        recordSegments();
        ShadowAudioTrack.addAudioDataListener(audioListener);
        controller = MediaControllerFactory.create();
        controller.resetMetrics();
        EventListener<Event<?>> all = events::add;
        // All eight types feed the same list, and has() then looks for one by type.
        for (EventType<?> type : new EventType<?>[]{MediaControllerEventTypes.PLAYING, MediaControllerEventTypes.TIMEUPDATE,
                MediaControllerEventTypes.RESIZEVIDEO, MediaControllerEventTypes.ENDAUDIO, MediaControllerEventTypes.ENDVIDEO,
                MediaControllerEventTypes.CANPLAY, MediaControllerEventTypes.INITAUDIO, MediaControllerEventTypes.ENABLEVIDEO}) {
            addListener(type, all);
        }
        // Buffers come back in MIME order: video first, audio second.
        MediaBuffer[] buffers = controller.initialiseMediaBuffer(new String[]{Fmp4Fixture.VIDEO_MIME, Fmp4Fixture.AUDIO_MIME});
        video = buffers[0];
        audio = buffers[1];
        controller.setSurface(new Surface(new SurfaceTexture(0)));
        appendAll(video, audio);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void addListener(EventType type, EventListener listener) {
        controller.addEventListener(type, listener);
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(audioListener);
        // Idling after destroy runs anything still queued on the main looper before the next test.
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private boolean has(EventType<?> type) {
        // Compares types by identity over everything received so far.
        return events.stream().anyMatch(e -> e.getType() == type);
    }

    @Test
    public void playsToTheEndOnSurfaceAndAudioTrack() throws Exception {
        // Marking both ends lets playback finish and the end events fire.
        video.markEndOfStream();
        audio.markEndOfStream();
        await(() -> controller.getReadyState() == 4);
        await(() -> has(MediaControllerEventTypes.CANPLAY));
        controller.play();
        await(() -> has(MediaControllerEventTypes.PLAYING));
        // 0.3 s into the 1.0 s stream.
        await(() -> controller.getCurrentTime() > 0.3);
        assertTrue(has(MediaControllerEventTypes.TIMEUPDATE));

        await(() -> has(MediaControllerEventTypes.ENDAUDIO) && has(MediaControllerEventTypes.ENDVIDEO));
        assertTrue(controller.isAudioEndOfStream() && controller.isVideoEndOfStream());
        ResizeVideoEvent resize = (ResizeVideoEvent) events.stream().filter(e -> e instanceof ResizeVideoEvent).findFirst().get();
        assertEquals(Fmp4Fixture.WIDTH, resize.getWidth());
        assertEquals(Fmp4Fixture.HEIGHT, controller.getHeight());
        assertTrue(has(MediaControllerEventTypes.INITAUDIO));
        // every decoded byte reaches the track, the part-filled last buffer too
        assertEquals(Fmp4Fixture.FRAGMENTS * Fmp4Fixture.SAMPLES * Fmp4Fixture.AUDIO_SAMPLE_BYTES, audioBytes.get());
        assertTrue(controller.getMetrics().getVideoFramesPlayed() > 0);
        assertTrue(Arrays.stream(controller.getMetrics().getAudioVideoDesync()).sum() > 0);
        // The played range ends near the 1.0 s end of the stream, within 0.2 s.
        assertEquals(1.0, controller.getPlayed().getEnd(0), 0.2);

        controller.destroy();
        // After destroy, waits until no live thread whose name starts with HESP_ is left.
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("HESP_") && t.isAlive()));
    }

    @Test
    public void removingThePlayedFrontKeepsPlayingTheDataAppendedAfter() {
        controller.play();
        await(() -> controller.getCurrentTime() > 0.9);
        // Baselines taken before the removal and compared after the new fragment plays.
        int frames = controller.getMetrics().getVideoFramesPlayed();
        int written = audioBytes.get();
        video.remove(0, 0.5);
        audio.remove(0, 0.5);
        // Only 0.5 to 1.0 s must remain buffered after the played front is removed.
        assertEquals("0.5-1.0", SourceBufferTest.ranges(video.getBuffered()));
        // Fragment 2 starts at 2 × 500 = 1000 ms, right where the buffered data ends; ids 4 and 14
        // are new.
        video.appendData(Fmp4Fixture.videoFragment(2), 4);
        audio.appendData(Fmp4Fixture.audioFragment(2), 14);
        // the frames and audio of the new fragment are played, none skipped
        await(() -> controller.getMetrics().getVideoFramesPlayed() >= frames + Fmp4Fixture.SAMPLES);
        await(() -> audioBytes.get() > written);
    }

    @Test
    public void seekCompletesThroughTheCallbackAndPauseStopsTheClock() {
        // Id 77 comes back through the recording helper when the seek completes.
        controller.seek(0.6, 77);
        await(() -> results.containsKey(77));
        // "" is how the helper records a null event name, the success case.
        assertEquals("", results.get(77));
        assertEquals(0.6, controller.getCurrentTime(), 0.01);

        controller.play();
        await(() -> controller.getCurrentTime() > 0.7);
        controller.pause();
        // the pause goes through the controller's worker; once the time stands, it stays
        await(() -> {
            double before = controller.getCurrentTime();
            sleep(20);
            return before == controller.getCurrentTime();
        });
        double paused = controller.getCurrentTime();
        sleep(100);
        // After another 100 ms the time must not have moved at all.
        assertEquals(paused, controller.getCurrentTime(), 0.0);
        // Playback began at the seek target, so the played range cannot start before 0.6.
        assertTrue(controller.getPlayed().getStart(0) >= 0.6);
    }

    @Test
    public void seekOutsideTheBufferCompletesOnceDataThereIsAppended() {
        // 5.0 s lies beyond the buffered 0 to 1.0 s.
        controller.seek(5.0, 78);
        sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        // With no data at 5.0 s, the seek must still be pending after 100 ms and an idle.
        assertTrue(!results.containsKey(78));
        // the buffers were emptied for the new position, so it starts again with the init segments
        video.appendInitializer(Fmp4Fixture.videoInit(false), 21);
        audio.appendInitializer(Fmp4Fixture.audioInit(), 31);
        // Fragment 10 starts at 10 × 500 = 5000 ms and covers 5.0 to 5.5 s; its audio base time is
        // 40000 ticks.
        video.appendData(Fmp4Fixture.videoFragment(10), 22);
        audio.appendData(Fmp4Fixture.audioFragment(10), 32);
        await(() -> results.containsKey(78));
        assertEquals("", results.get(78));
        // The time lands exactly on the target.
        assertEquals(5.0, controller.getCurrentTime(), 0.0);
        controller.play();
        await(() -> controller.getCurrentTime() > 5.1);
    }

    @Test
    public void seeksIntoTheLastSampleAndPastTheEndOfAnEndedStreamComplete() {
        video.markEndOfStream();
        audio.markEndOfStream();
        // 0.98 lies inside the last sample, which runs from 0.9 to 1.0 s.
        controller.seek(0.98, 79);
        await(() -> results.containsKey(79));
        assertEquals(0.98, controller.getCurrentTime(), 0.0);
        // past the end the seek goes to the end
        controller.seek(2.5, 80);
        await(() -> results.containsKey(80));
        // The end is 1.0 s, two fragments of 0.5 s.
        assertEquals(1.0, controller.getCurrentTime(), 0.0);
        controller.seek(0.3, 81);
        await(() -> results.containsKey(81));
        // The concatenation is "" only if all three seeks succeeded.
        assertEquals("", results.get(79) + results.get(80) + results.get(81));
        controller.play();
        await(() -> controller.getCurrentTime() > 0.4);
    }

    @Test
    public void aVolumeSetBeforePlayIsKeptAndTheFadeInEndsOnItsCurve() {
        controller.setVolume(0.5);
        // The volume is stored before any audio exists.
        assertEquals(0.5, controller.getVolume(), 0.0);
        video.markEndOfStream();
        audio.markEndOfStream();
        controller.play();
        await(() -> has(MediaControllerEventTypes.ENDAUDIO));
        // the fade-in after play ends on the level a change to 0.5 sets: 1 - log(50) / log(100)
        float level = ReflectionHelpers.getField(audioTrack, "mLeftVolume");
        // 1 − log(50) / log(100) = 1 − 3.912 / 4.605 ≈ 0.1505, checked to within 1e-6.
        assertEquals(1 - Math.log(50) / Math.log(100), level, 1e-6);
    }

    @Test
    public void aRateSetBeforeTheBuffersPlaysTheAudioAtTheClampedRate() {
        // Replaces setUp's controller with an audio-only one whose rate is set before any buffer
        // exists.
        controller.destroy();
        controller = MediaControllerFactory.create();
        controller.setPlaybackRate(3.0);
        audio = controller.initialiseMediaBuffer(new String[]{Fmp4Fixture.AUDIO_MIME})[0];
        // Clears the six outcomes from setUp so the wait below counts only these three.
        recordSegments();
        audio.appendInitializer(Fmp4Fixture.audioInit(), 11);
        audio.appendData(Fmp4Fixture.audioFragment(0), 12);
        audio.appendData(Fmp4Fixture.audioFragment(1), 13);
        // One init segment and two fragments.
        await(() -> results.size() == 3);
        audio.markEndOfStream();
        controller.play();
        await(controller::isAudioEndOfStream);
        // at the host's 2.0 the second of audio comes out as half its bytes
        assertEquals(Fmp4Fixture.FRAGMENTS * Fmp4Fixture.SAMPLES * Fmp4Fixture.AUDIO_SAMPLE_BYTES / 2, audioBytes.get(), 2);
    }
}
