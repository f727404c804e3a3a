/*
 * Manages one lazily created Widevine MediaDrm and the sessions opened on it, handing each new
 * session to the caller through openSession's callback. openSession creates the MediaDrm on first
 * use and registers this object for its events, plus a key-status listener on API 23 and above. It
 * then opens a session; if the device is not provisioned, it runs provisionDevice and retries the
 * session once that succeeds. Sessions live in a list guarded by this object's monitor:
 * createSession adds them, their onClose removes them, and findSession and findReplacementSession
 * search it. releaseAll closes the sessions and releases the MediaDrm, so a later openSession
 * builds a fresh one.
 */
package com.valsafen.mediacodec.drmcontroller;

import android.media.MediaCrypto;
import android.media.MediaCryptoException;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.ResourceBusyException;
import android.os.Build;

import com.valsafen.android.api.error.ErrorCode;
import com.valsafen.android.core.player.Callback;
import com.valsafen.mediacodec.audio.DecoderListener;
import com.valsafen.mediacodec.bridge.DrmController;
import com.valsafen.mediacodec.bridge.DrmSession;
import com.valsafen.mediacodec.drm.widevine.CencBoxUtil;
import com.valsafen.mediacodec.drm.widevine.LicenseRequestTask;
import com.valsafen.mediacodec.drm.widevine.WidevineDrmSession;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WidevineDrmController implements DrmController, MediaDrm.OnEventListener {

    /**
     * Passed to every WidevineDrmSession this controller creates.
     */
    private final DecoderListener listener;
    /**
     * Created by openSession and reset to null by releaseAll; provisionDevice and createSession
     * dereference it, and openSession reaches them only after creating it.
     */
    private MediaDrm mediaDrm = null;
    private final List<WidevineDrmSession> sessions = new ArrayList<>();
    /**
     * Local number given to each new session, incremented per session and not reset by releaseAll,
     * so values keep rising across MediaDrm instances.
     */
    private int nextSessionId = 0;
    /**
     * Static, so one setting applies to every controller instance.
     */
    private static String provisioningUrl = null;

    public WidevineDrmController(DecoderListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the provisioning server used instead of the default URL MediaDrm names; null keeps
     * MediaDrm's URL.
     */
    public static void setProvisioningUrl(String url) {
        provisioningUrl = url;
    }

    /**
     * Requests provisioning data, sends it to the provisioning URL (see setProvisioningUrl) on a
     * LicenseRequestTask, then hands the response to MediaDrm. The callback is invoked from the
     * task's completion, and failures at any step report CONTENT_PROTECTION_ERROR.
     */
    private void provisionDevice(Callback<Void> callback) {
        LicenseRequestTask.Callback requestCallback = new LicenseRequestTask.Callback() {
            @Override
            public void onSuccess(byte[] provisionRequestResponse) {
                try {
                    mediaDrm.provideProvisionResponse(provisionRequestResponse);
                    callback.onSuccess(null);
                } catch (Exception e) {
                    callback.onError(ErrorCode.CONTENT_PROTECTION_ERROR, e.getMessage());
                }
            }

            @Override
            public void onFailure(String message) {
                callback.onError(ErrorCode.CONTENT_PROTECTION_ERROR, message);
            }
        };
        try {
            MediaDrm.ProvisionRequest request = mediaDrm.getProvisionRequest();
            new LicenseRequestTask(requestCallback, provisioningUrl != null ? provisioningUrl : request.getDefaultUrl(), request.getData()).start();
        } catch (Exception e) {
            callback.onError(ErrorCode.CONTENT_PROTECTION_ERROR, e.getMessage());
        }
    }

    /**
     * Opens a MediaDrm session and pairs it with a MediaCrypto built from the same session id;
     * MediaDrm.openSession throws NotProvisionedException here, and openSession catches it to
     * start provisioning.
     */
    private synchronized WidevineDrmSession createSession() throws MediaCryptoException, NotProvisionedException, ResourceBusyException {
        byte[] sessionId = mediaDrm.openSession();
        WidevineDrmSession session = new WidevineDrmSession(mediaDrm, sessionId, new MediaCrypto(CencBoxUtil.WIDEVINE_SYSTEM_ID, sessionId), nextSessionId++, listener);
        // The listener only drops the session from the list on close; message and key-update
        // events are ignored at this level.
        session.addEventsListener(new DrmSession.EventsListener() {
            @Override
            public void onClose() {
                synchronized (WidevineDrmController.this) {
                    sessions.remove(session);
                }
            }

            @Override
            public void onMessage(String message, ByteBuffer body) {

            }

            @Override
            public void onKeysUpdated() {

            }
        });
        sessions.add(session);
        return session;
    }

    /**
     * Compares ids by array contents rather than identity; returns null when no listed session has
     * the id, for example after it was closed.
     */
    synchronized
    public WidevineDrmSession findSession(byte[] sessionId) {
        for (WidevineDrmSession session : sessions) {
            if (Arrays.equals(session.getSessionId(), sessionId)) {
                return session;
            }
        }
        return null;
    }

    /**
     * Picks a session other than replacedSession: first one that already holds keyId, else first
     * one still awaiting keys, else null; list order, which is creation order, breaks ties.
     */
    synchronized
    public WidevineDrmSession findReplacementSession(byte[] keyId, WidevineDrmSession replacedSession) {
        for (WidevineDrmSession session : sessions) {
            if (session != replacedSession && session.hasKeyId(keyId)) {
                return session;
            }
        }
        for (WidevineDrmSession session : sessions) {
            if (session != replacedSession && session.isAwaitingKeys()) {
                return session;
            }
        }
        return null;
    }

    public void releaseAll() {
        // close() removes the session from the list through onClose, so a copy is walked.
        for (WidevineDrmSession session : new ArrayList<>(sessions)) {
            session.close();
        }
        sessions.clear();
        if (mediaDrm != null) {
            mediaDrm.release();
            mediaDrm = null;
        }
    }

    @Override
    public void onEvent(MediaDrm md, byte[] sessionId, int event, int extra, byte[] data) {
        WidevineDrmSession session = findSession(sessionId);
        if (session != null) {
            // Below API 23 no key-status listener is registered, so key expiry is learned only
            // from EVENT_KEY_EXPIRED; from API 23 on, updateKeyStatuses covers it and this handler
            // does nothing.
            if (Build.VERSION.SDK_INT < 23) {
                switch (event) {
                    case MediaDrm.EVENT_KEY_EXPIRED:
                        session.markKeysExpired();
                        return;
                }
            }
        }
    }

    @Override
    public void openSession(
            int index,
            final Callback<DrmSession> callback
    ) {
        // Runs on the first call and on the first call after releaseAll; any failure while
        // building or wiring the MediaDrm reports a generic error and stops.
        if (mediaDrm == null) {
            try {
                mediaDrm = new MediaDrm(CencBoxUtil.WIDEVINE_SYSTEM_ID);
                mediaDrm.setOnEventListener(this);
                if (Build.VERSION.SDK_INT >= 23) {
                    mediaDrm.setOnKeyStatusChangeListener(new MediaDrm.OnKeyStatusChangeListener() {
                        @Override
                        public void onKeyStatusChange(MediaDrm mediaDrm, byte[] sessionId, List<MediaDrm.KeyStatus> keyStatusList, boolean hasNewUsableKey) {
                            WidevineDrmSession session = findSession(sessionId);
                            if (session != null) {
                                session.updateKeyStatuses(keyStatusList);
                            }
                        }
                    }, null);
                }
            } catch (Exception ignored) {
                callback.onError(ErrorCode.CONTENT_PROTECTION_ERROR, "Media Drm request error");
                return;
            }
        }

        // Each path reports through the callback exactly once, either with the session or with
        // CONTENT_PROTECTION_ERROR.
        try {
            callback.onSuccess(createSession());
        } catch (NotProvisionedException e) {
            provisionDevice(new Callback<Void>() {
                @Override
                public void onSuccess(Void object) {
                    try {
                        // Provisioning is attempted only once; a second NotProvisionedException
                        // here is reported as an error, not retried.
                        callback.onSuccess(createSession());
                    } catch (Exception e) {
                        callback.onError(ErrorCode.CONTENT_PROTECTION_ERROR, e.getMessage());
                    }
                }

                @Override
                public void onError(ErrorCode code, String message) {
                    callback.onError(code, message);
                }
            });
        } catch (Exception e) {
            callback.onError(ErrorCode.CONTENT_PROTECTION_ERROR, e.getMessage());
        }

    }

}
