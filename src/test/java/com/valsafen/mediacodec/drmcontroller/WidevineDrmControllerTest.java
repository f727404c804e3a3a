package com.valsafen.mediacodec.drmcontroller;

import static com.valsafen.mediacodec.Fmp4Fixture.KEY_ID;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
import com.valsafen.mediacodec.util.ListenerCallbackHelper;
import com.valsafen.mediacodec.util.SharedCallbackHelper;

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
@Config(shadows = ShadowMediaDrm.class)
public class WidevineDrmControllerTest {
    final List<String> heard = new CopyOnWriteArrayList<>();
    final BlockingQueue<Object> opened = new ArrayBlockingQueue<>(4);
    MediaController controller;
    WidevineDrmController drm;

    final DrmSession.EventsListener listener = new DrmSession.EventsListener() {
        @Override
        public void onMessage(String message, ByteBuffer body) {
            byte[] bytes = new byte[body.remaining()];
            body.get(bytes);
            heard.add(message + ":" + new String(bytes, StandardCharsets.ISO_8859_1));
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
        SharedCallbackHelper.setSingleton(new ListenerCallbackHelper() {
            @Override
            public void callback(int listenerId, String eventName) {
            }

            @Override
            public void callbackWithData(int listenerId, String eventName, double data1, String data2, ByteBuffer data3) {
            }
        });
        controller = MediaControllerFactory.create();
        drm = (WidevineDrmController) controller.getDrmController();
    }

    @After
    public void tearDown() {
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
        Object result = opened.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer", result);
        return result;
    }

    private static String latin1(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    @Test
    public void protectedContentRequestsKeysThatTheDecoderFindsInItsSession() throws Exception {
        List<DrmRequestEvent> requests = new CopyOnWriteArrayList<>();
        controller.addEventListener(MediaControllerEventTypes.DRMREQUESTEVENT, requests::add);
        MediaBuffer video = controller.initialiseMediaBuffer(new String[]{Fmp4Fixture.VIDEO_MIME})[0];
        video.appendInitializer(Fmp4Fixture.protectedVideoInit("cenc"), 1);
        for (long end = System.currentTimeMillis() + 10000; requests.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        DrmInfo info = requests.get(0).getDrmInfo();
        byte[] pssh = info.getPsshBoxesData().get(0).array();

        DrmSession session = (DrmSession) open();
        session.addEventsListener(listener);
        assertNull(session.generateRequest(0, pssh).getError());
        // the module's request carries the init data it was given
        assertEquals(Collections.singletonList("license-request:" + latin1(pssh)), heard);
        assertNull("no keys before the license", drm.findReplacementSession(KEY_ID, null));

        assertNull(session.update(KEY_ID).getError());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("keys", heard.get(1));
        assertEquals(Collections.singletonMap(latin1(KEY_ID), "usable"), session.queryKeyStatus());
        // the decoder's pick for a sample with the track's key id, and the crypto it configures
        assertArrayEquals(KEY_ID, info.getDrmKeyId());
        assertSame(session, drm.findReplacementSession(info.getDrmKeyId(), null));
        assertNotNull(drm.findReplacementSession(KEY_ID, null).getMediaCrypto());
        assertNull("no other session holds it", drm.findReplacementSession(KEY_ID, (WidevineDrmSession) session));

        assertNull(session.close().getError());
        assertEquals("close", heard.get(2));
        assertNull(drm.findReplacementSession(KEY_ID, null));
    }

    @Test
    public void badInitDataAndBadResponsesFail() throws Exception {
        DrmSession session = (DrmSession) open();
        session.addEventsListener(listener);
        assertNotNull("not a pssh box", session.generateRequest(0, new byte[]{1, 2, 3}).getError());
        byte[] pssh = new DrmInfo(Collections.singletonList(Fmp4Fixture.PSSH)).getPsshBoxesData().get(0).array();
        assertNull(session.generateRequest(0, pssh).getError());
        assertNotNull("a license of no whole key id", session.update(new byte[5]).getError());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
        assertNull(drm.findReplacementSession(KEY_ID, null));
        assertTrue(session.queryKeyStatus().isEmpty());
    }

    @Test
    public void unprovisionedDeviceIsProvisionedFromTheSetUrlOrFailsWithContentProtectionError() throws Exception {
        Queue<String> bodies = new ConcurrentLinkedQueue<>(Arrays.asList("", "certificate"));
        Queue<String> asked = new ConcurrentLinkedQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/provision", exchange -> {
            asked.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            byte[] body = bodies.remove().getBytes();
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            WidevineDrmController.setProvisioningUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/provision?key=test");
            ShadowMediaDrm.setProvisioned(false);
            assertEquals("an empty certificate", ErrorCode.CONTENT_PROTECTION_ERROR, open());
            assertTrue(open() instanceof DrmSession);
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
        controller.destroy();
        assertEquals(Arrays.asList("close", "close"), heard);
        assertTrue("a new MediaDrm after release", open() instanceof DrmSession);
    }
}
