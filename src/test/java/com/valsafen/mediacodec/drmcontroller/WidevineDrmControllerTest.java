/*
 * Drives the Widevine DRM controller that a MediaController exposes, with ShadowMediaDrm and
 * ShadowSecureMediaCodec standing in for the device. Sessions open through an async callback whose
 * result lands in a blocking queue. A shared listener turns session messages, key updates and
 * closes into strings in heard, so each test compares the order of what it heard. Key status
 * events are posted to the main looper, so tests idle it before checking them. setUp and tearDown
 * reset the shadows' static state and the provisioning URL so that one test's leftovers cannot
 * reach the next.
 */
package com.valsafen.mediacodec.drmcontroller;

import static com.valsafen.mediacodec.Fmp4Fixture.KEY_ID;
import static com.valsafen.mediacodec.Fmp4Fixture.await;
import static com.valsafen.mediacodec.Fmp4Fixture.results;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;

import com.sun.net.httpserver.HttpServer;
import com.valsafen.android.api.error.ErrorCode;
import com.valsafen.android.core.player.Callback;
import com.valsafen.mediacodec.Fmp4Fixture;
import com.valsafen.mediacodec.bridge.DrmSession;
import com.valsafen.mediacodec.bridge.MediaBuffer;
import com.valsafen.mediacodec.bridge.MediaController;
import com.valsafen.mediacodec.bridge.MediaControllerFactory;
import com.valsafen.mediacodec.drm.widevine.DrmInfo;
import com.valsafen.mediacodec.drm.widevine.WidevineDrmSession;
import com.valsafen.mediacodec.event.DrmRequestEvent;
import com.valsafen.mediacodec.event.MediaControllerEventTypes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMediaDrm.class, ShadowSecureMediaCodec.class})
public class WidevineDrmControllerTest {
    // Strings in arrival order: "license-request:" plus the body, "keys" or "close".
    final List<String> heard = new CopyOnWriteArrayList<>();
    // add on a full ArrayBlockingQueue throws, so at most four answers may wait unread.
    final BlockingQueue<Object> opened = new ArrayBlockingQueue<>(4);
    MediaController controller;
    WidevineDrmController drm;

    final DrmSession.EventsListener listener = new DrmSession.EventsListener() {
        @Override
        public void onMessage(String message, ByteBuffer body) {
            // Copies out the remaining bytes. Latin-1 maps each byte to one char, so the text
            // compares byte for byte with latin1(pssh).
            byte[] bytes = new byte[body.remaining()];
            body.get(bytes);
            heard.add(message + ":" + latin1(bytes));
        }

        @Override
        public void onKeysUpdated() {
            heard.add("keys");
        }

        @Override
        public void onClose() {
            heard.add("close");
        }
    };

    @Before
    public void setUp() {
        Fmp4Fixture.recordSegments();
        // These lists are static and outlive each test, so records from earlier codecs are dropped
        // here.
        ShadowSecureMediaCodec.configured.clear();
        ShadowSecureMediaCodec.queued.clear();
        controller = MediaControllerFactory.create();
        // The cast holds only while the factory builds a Widevine controller.
        drm = (WidevineDrmController) controller.getDrmController();
    }

    @After
    public void tearDown() {
        // The URL and the shadow's provisioned flag are both static, so they are set back to their
        // defaults before the next test.
        WidevineDrmController.setProvisioningUrl(null);
        ShadowMediaDrm.setProvisioned(true);
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a session; the result (a DrmSession or the error code) lands in opened. */
    private Object open() throws InterruptedException {
        drm.openSession(0, new Callback<DrmSession>() {
            @Override
            public void onSuccess(DrmSession session) {
                opened.add(session);
            }

            @Override
            public void onError(ErrorCode code, String message) {
                opened.add(code);
            }
        });
        // Waits up to 10 seconds; no answer fails with "no answer" instead of blocking.
        Object result = opened.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer", result);
        return result;
    }

    private static String latin1(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    private static byte[] pssh() {
        // The fixture's PSSH passed through DrmInfo, taken as its whole backing array.
        return new DrmInfo(Collections.singletonList(Fmp4Fixture.PSSH)).getPsshBoxesData().get(0).array();
    }

    @Test
    public void sessionRequestsKeysTakesTheLicenseAndCloses() throws Exception {
        DrmSession session = (DrmSession) open();
        session.addEventsListener(listener);
        byte[] pssh = pssh();
        assertNull(session.generateRequest(0, pssh).getError());
        // the module's request carries the init data it was given
        assertEquals(Collections.singletonList("license-request:" + latin1(pssh)), heard);
        // Before any license, no session holds KEY_ID, so none can stand in.
        assertNull("no keys before the license", drm.findReplacementSession(KEY_ID, null));

        // The shadow reads the license body as key ids, so sending KEY_ID grants exactly that key.
        assertNull(session.update(KEY_ID).getError());
        // The key status event is posted to the main looper, and idling it delivers "keys".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("keys", heard.get(1));
        assertEquals(Collections.singletonMap(latin1(KEY_ID), "usable"), session.queryKeyStatus());
        assertSame(session, drm.findReplacementSession(KEY_ID, null));
        // Excluding the session itself leaves no other holder of the key.
        assertNull("no other session holds it", drm.findReplacementSession(KEY_ID, (WidevineDrmSession) session));

        assertNull(session.remove().getError());
        // After remove the keys are gone, so the session no longer stands in.
        assertNull(drm.findReplacementSession(KEY_ID, null));
        assertNull(session.close().getError());
        assertEquals(Arrays.asList("license-request:" + latin1(pssh), "keys", "close"), heard);
    }

    @Test
    public void decoderWaitsForTheKeyThenDecodesWithTheSessionsCrypto() throws Exception {
        Fmp4Fixture.registerDecoders();
        List<DrmRequestEvent> requests = new CopyOnWriteArrayList<>();
        controller.addEventListener(MediaControllerEventTypes.DRMREQUESTEVENT, requests::add);
        MediaBuffer video = controller.initialiseMediaBuffer(new String[]{Fmp4Fixture.VIDEO_MIME})[0];
        controller.setSurface(new Surface(new SurfaceTexture(0)));
        video.appendInitializer(Fmp4Fixture.protectedVideoInit("cenc"), 1);
        // The fragments take ids 2 onward, after the init's id 1.
        for (int i = 0; i < Fmp4Fixture.FRAGMENTS; i++) {
            video.appendData(Fmp4Fixture.protectedVideoFragment(i), 2 + i);
        }
        // Waits for every segment's result and for the DRM request that the protected init raises.
        await(() -> results.size() == 1 + Fmp4Fixture.FRAGMENTS && !requests.isEmpty());
        ByteBuffer pssh = requests.get(0).getDrmInfo().getPsshBoxesData().get(0);
        // The event's box bytes, between position and limit, must equal the fixture's pssh.
        assertArrayEquals(pssh(), Arrays.copyOfRange(pssh.array(), pssh.position(), pssh.limit()));

        WidevineDrmSession session = (WidevineDrmSession) open();
        assertNull(session.generateRequest(0, pssh.array()).getError());
        controller.play();
        // Playback time is expected to pass 0.2 s while no codec is configured, so no secure
        // decoder is set up without a key.
        await(() -> controller.getCurrentTime() > 0.2);
        assertTrue("nothing decoded without the key", ShadowSecureMediaCodec.configured.isEmpty());

        assertNull(session.update(KEY_ID).getError());
        // Once the key is granted, every sample of every fragment must go through the secure path:
        // FRAGMENTS * SAMPLES entries.
        await(() -> ShadowSecureMediaCodec.queued.size() == Fmp4Fixture.FRAGMENTS * Fmp4Fixture.SAMPLES);
        // Exactly one codec was configured, and it was given the session's MediaCrypto.
        assertEquals(Collections.singletonList(session.getMediaCrypto()), ShadowSecureMediaCodec.configured);
        assertArrayEquals(KEY_ID, ShadowSecureMediaCodec.queued.get(0).key);
    }

    @Test
    public void badInitDataAndBadResponsesFail() throws Exception {
        DrmSession session = (DrmSession) open();
        session.addEventsListener(listener);
        // Three bytes are not a pssh box; this request fails and is never heard, so only the next,
        // valid request reaches the listener.
        assertNotNull("not a pssh box", session.generateRequest(0, new byte[]{1, 2, 3}).getError());
        assertNull(session.generateRequest(0, pssh()).getError());
        // Five bytes are not a multiple of 16, so the shadow denies the response.
        assertNotNull("a license of no whole key id", session.update(new byte[5]).getError());
        shadowOf(Looper.getMainLooper()).idle();
        // Only the license request was heard; the denied license raised no key event.
        assertEquals(1, heard.size());
        assertNull(drm.findReplacementSession(KEY_ID, null));
        assertTrue(session.queryKeyStatus().isEmpty());
    }

    @Test
    public void unprovisionedDeviceIsProvisionedFromTheSetUrlOrFailsWithContentProtectionError() throws Exception {
        // The server answers the first request with an empty body and the second with
        // "certificate".
        Queue<String> bodies = new ConcurrentLinkedQueue<>(Arrays.asList("", "certificate"));
        Queue<String> asked = new ConcurrentLinkedQueue<>();
        // Port 0 lets the system pick a free port, which is read back from server.getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/provision", exchange -> {
            asked.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            byte[] body = bodies.remove().getBytes();
            // For HttpServer a length of -1 means no response body, which is used for the empty
            // answer.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            WidevineDrmController.setProvisioningUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/provision?key=test");
            ShadowMediaDrm.setProvisioned(false);
            // The shadow denies the empty body, and the controller reports this as
            // CONTENT_PROTECTION_ERROR.
            assertEquals("an empty certificate", ErrorCode.CONTENT_PROTECTION_ERROR, open());
            // The second attempt gets a non-empty body, provisions the shadow and opens the
            // session.
            assertTrue(open() instanceof DrmSession);
            // The controller posts to the set URL, keeping its query, and adds the request data as
            // signedRequest.
            String request = "POST /provision?key=test&signedRequest=" + latin1(ShadowMediaDrm.PROVISION_REQUEST);
            assertEquals(Arrays.asList(request, request), new ArrayList<>(asked));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void destroyClosesOpenSessionsAndReleasesTheDrm() throws Exception {
        ((DrmSession) open()).addEventsListener(listener);
        ((DrmSession) open()).addEventsListener(listener);
        // destroy closes both open sessions, and each one tells the shared listener.
        controller.destroy();
        assertEquals(Arrays.asList("close", "close"), heard);
        // Opening a session after destroy is expected to succeed on a fresh MediaDrm.
        assertTrue("a new MediaDrm after release", open() instanceof DrmSession);
    }
}
