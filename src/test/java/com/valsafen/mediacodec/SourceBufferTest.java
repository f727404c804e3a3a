/*
 * Exercises the media buffers that a MediaController hands out for fragmented MP4 video and audio,
 * under Robolectric. Each test appends fixture segments through the Fmp4Fixture helpers and uses
 * await until the per-segment results and controller events arrive. It then checks the buffered
 * ranges, the results map and the recorded events. setUp must call recordSegments before any
 * append so that results are captured, and it registers one listener for progress, DRM request,
 * error and end-of-video events. tearDown destroys the controller and drains the main looper so
 * that posted work does not spill into the next test.
 */
package com.valsafen.mediacodec;

import static com.valsafen.mediacodec.Fmp4Fixture.appendAll;
import static com.valsafen.mediacodec.Fmp4Fixture.await;
import static com.valsafen.mediacodec.Fmp4Fixture.recordSegments;
import static com.valsafen.mediacodec.Fmp4Fixture.results;
import static com.valsafen.mediacodec.Fmp4Fixture.videoFragment;
import static com.valsafen.mediacodec.Fmp4Fixture.videoInit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valsafen.android.api.error.ErrorCode;
import com.valsafen.mediacodec.bridge.MediaBuffer;
import com.valsafen.mediacodec.bridge.MediaController;
import com.valsafen.mediacodec.bridge.MediaControllerFactory;
import com.valsafen.mediacodec.bridge.timeranges.TimeRanges;
import com.valsafen.mediacodec.event.DrmRequestEvent;
import com.valsafen.mediacodec.event.ErrorEvent;
import com.valsafen.mediacodec.event.Event;
import com.valsafen.mediacodec.event.EventListener;
import com.valsafen.mediacodec.event.MediaControllerEventTypes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SourceBufferTest {
    /**
     * The controller's listeners fill this list, possibly off the test thread, while assertions
     * stream over it; a copy-on-write list lets both happen at once.
     */
    final List<Event<?>> events = new CopyOnWriteArrayList<>();
    MediaController controller;
    MediaBuffer video;
    MediaBuffer audio;

    @Before
    public void setUp() {
        recordSegments();
        controller = MediaControllerFactory.create();
        EventListener<Event<?>> all = events::add;
        controller.addEventListener(MediaControllerEventTypes.PROGRESSEVENT, all);
        controller.addEventListener(MediaControllerEventTypes.DRMREQUESTEVENT, all);
        controller.addEventListener(MediaControllerEventTypes.ERROR, all);
        controller.addEventListener(MediaControllerEventTypes.MARKENDVIDEO, all);
        // Three MIME types go in but only two buffers are expected back, in request order, so the
        // text/vtt entry gets none.
        MediaBuffer[] buffers = controller.initialiseMediaBuffer(new String[]{Fmp4Fixture.VIDEO_MIME, Fmp4Fixture.AUDIO_MIME, "text/vtt"});
        assertEquals(2, buffers.length);
        video = buffers[0];
        audio = buffers[1];
    }

    @After
    public void tearDown() {
        controller.destroy();
        // Runs whatever destroy left on the main looper before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Renders the ranges as space-separated "start-end" pairs. A single range from 0 to 1 gives
     * "0.0-1.0", and no ranges give the empty string after trim.
     */
    static String ranges(TimeRanges ranges) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < ranges.length(); i++) {
            text.append(ranges.getStart(i)).append('-').append(ranges.getEnd(i)).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void appendedFragmentsAreBufferedAndRemoved() {
        appendAll(video, audio);
        // Every recorded segment result must be the empty string, unlike the "Parsing segment
        // ERROR" that the failing segments below report.
        for (String result : results.values()) {
            assertEquals("", result);
        }
        assertEquals("0.0-1.0", ranges(video.getBuffered()));
        assertEquals("0.0-1.0", ranges(audio.getBuffered()));
        assertEquals(1.0, controller.getDuration(), 1e-9);

        // the second fragment goes, the sample ending at its start stays
        video.remove(0.5, 1.0);
        assertEquals("0.0-0.5", ranges(video.getBuffered()));
        // Removing from the video buffer leaves the audio buffer's range untouched.
        assertEquals("0.0-1.0", ranges(audio.getBuffered()));

        // Clear content must raise progress events and nothing else: no DRM request, no error and
        // no end-of-stream.
        assertTrue(events.stream().anyMatch(e -> e.getType() == MediaControllerEventTypes.PROGRESSEVENT));
        assertTrue(events.stream().noneMatch(e -> e.getType() != MediaControllerEventTypes.PROGRESSEVENT));
    }

    @Test
    public void protectedInitRequestsDrmWithItsPssh() {
        video.appendInitializer(videoInit(true), 1);
        await(() -> results.containsKey(1));
        await(() -> events.stream().anyMatch(e -> e instanceof DrmRequestEvent));
        // The await above guarantees that a request exists, so get() finds one.
        DrmRequestEvent request = (DrmRequestEvent) events.stream().filter(e -> e instanceof DrmRequestEvent).findFirst().get();
        ByteBuffer pssh = request.getDrmInfo().getPsshBoxesData().get(0);
        // the whole box: size, type, version/flags, system id, data size, data
        assertEquals(pssh.remaining(), pssh.getInt(0));
        // Reads the four type bytes through the backing array at index 4, which holds only while
        // the box begins at the array's first byte.
        assertEquals("pssh", new String(pssh.array(), 4, 4));
    }

    @Test
    public void truncatedInitFailsTheFollowingFragment() {
        ByteBuffer init = videoInit(false);
        // moov cut in half: the scanner waits for the rest and takes it from the fragment
        video.appendInitializer(ByteBuffer.wrap(init.array(), 0, init.remaining() / 2).slice(), 1);
        video.appendData(videoFragment(0), 2);
        await(() -> results.size() == 2);
        assertEquals("", results.get(1));
        assertEquals("Parsing segment ERROR", results.get(2));
        await(() -> events.stream().anyMatch(e -> e instanceof ErrorEvent));
        ErrorEvent error = (ErrorEvent) events.stream().filter(e -> e instanceof ErrorEvent).findFirst().get();
        // The failure surfaces as a MEDIA_LOAD_ERROR event and leaves nothing buffered.
        assertEquals(ErrorCode.MEDIA_LOAD_ERROR, error.getErrorCode());
        assertEquals("", ranges(video.getBuffered()));
    }

    @Test
    public void initSplitAfterItsFtypIsCompletedByTheFollowingData() {
        ByteBuffer init = videoInit(false);
        // The ftyp box's size sits in its first four bytes, so this is the length of the first
        // box.
        int ftyp = init.getInt(0);
        // rest holds the init after ftyp, followed by fragment 0. With a 500-byte init, a 24-byte
        // ftyp and a 300-byte fragment, it is 476 + 300 = 776 bytes.
        ByteBuffer rest = ByteBuffer.allocate(init.remaining() - ftyp + videoFragment(0).remaining());
        rest.put(init.array(), ftyp, init.remaining() - ftyp).put(videoFragment(0)).flip();
        // The initializer carries only ftyp, so the moov must come from the data appended next.
        video.appendInitializer(ByteBuffer.wrap(init.array(), 0, ftyp).slice(), 1);
        video.appendData(rest, 2);
        await(() -> results.size() == 2);
        // Concatenating both results checks in one assertion that each is empty.
        assertEquals("", results.get(1) + results.get(2));
        // Only fragment 0 is appended, so only its half second is buffered.
        assertEquals("0.0-0.5", ranges(video.getBuffered()));
    }

    @Test
    public void segmentFailingWithAnErrorIsReportedAndLaterOnesComplete() {
        // boxes nested so deep that parsing overflows the segment thread's stack
        int depth = 40000;
        // An 8-byte moov header followed by depth 8-byte udta headers: 8 * 40000 + 8 = 320008
        // bytes.
        ByteBuffer moov = ByteBuffer.allocate(8 * depth + 8);
        moov.putInt(moov.capacity()).put("moov".getBytes());
        for (int i = 0; i < depth; i++) {
            // Header i claims 8 * (depth - i) bytes, that is, itself plus every header after it,
            // so each udta box holds the next one. The last header claims just 8 bytes and is
            // empty.
            moov.putInt(8 * (depth - i)).put("udta".getBytes());
        }
        moov.flip();
        video.appendInitializer(moov, 1);
        // A normal init follows the failed one to show that the buffer keeps working; its own
        // result is not asserted.
        video.appendInitializer(videoInit(false), 2);
        video.appendData(videoFragment(0), 3);
        await(() -> results.size() == 3);
        assertEquals("Parsing segment ERROR", results.get(1));
        assertEquals("", results.get(3));
        assertEquals("0.0-0.5", ranges(video.getBuffered()));
    }

    @Test
    public void appendWindowAbortEndOfStreamAndDestroy() throws Exception {
        // Only samples inside 0 to 0.25 seconds are to be kept from the fragments appended next.
        video.setAppendWindow(0, 0.25);
        appendAll(video, audio);
        // The expected end, 0.3, lies past the 0.25 window end.
        assertEquals("0.0-0.3", ranges(video.getBuffered()));

        video.abort();
        video.markEndOfStream();
        // The test expects marking end of stream after abort to raise MARKENDVIDEO.
        await(() -> events.stream().anyMatch(e -> e.getType() == MediaControllerEventTypes.MARKENDVIDEO));

        // after destroy, abort must not wait for the stopped segment thread
        video.destroy();
        // abort runs on its own thread, which is joined for at most 2 seconds, so a hang fails the
        // assertion instead of blocking the whole run.
        Thread abort = new Thread(video::abort);
        abort.start();
        abort.join(2000);
        assertTrue(!abort.isAlive());
    }
}
