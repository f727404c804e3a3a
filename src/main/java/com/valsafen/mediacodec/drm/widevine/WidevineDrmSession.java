/*
 * Ties a MediaDrm session and its MediaCrypto to the DrmSession interface. generateRequest reads
 * the expected key ids from a PSSH box and asks MediaDrm for a streaming key request. It then
 * sends the request bytes to every listener as a license-request message. The license reply comes
 * back through update, which installs it, sets keysReady and tells the DecoderListener. Statuses
 * passed to updateKeyStatuses are stored by key id and announced to listeners, and hasKeyId checks
 * ids against the expected list once keys are loaded.
 */
package com.valsafen.mediacodec.drm.widevine;

import android.media.MediaCrypto;
import android.media.MediaDrm;

import com.valsafen.android.internal.utils.DefaultResult;
import com.valsafen.android.internal.utils.Result;
import org.mp4parser.boxes.iso23001.part7.ProtectionSystemSpecificHeaderBox;
import org.mp4parser.tools.UUIDConverter;
import com.valsafen.mediacodec.audio.DecoderListener;
import com.valsafen.mediacodec.bridge.DrmSession;
import com.valsafen.mediacodec.mp4.CodecConfigRecord;
import com.valsafen.mediacodec.mp4.wire.CodedInputStream;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class WidevineDrmSession implements DrmSession {

    private MediaDrm mediaDrm;
    private byte[] sessionId;
    private final int uniqueId;
    private final List<DrmSession.EventsListener> eventsListeners = new ArrayList<>();
    private final Map<String, String> keyStatuses = new HashMap<>();
    /**
     * Set only after update installs a license, and cleared by remove. hasKeyId and isAwaitingKeys
     * both depend on it.
     */
    private boolean keysReady = false;
    /**
     * The expected key ids. A version 1 or later PSSH replaces this list, while a version 0
     * payload appends to it.
     */
    private List<UUID> keyIds = new ArrayList<>();
    private final DecoderListener sessionHandler;
    private MediaCrypto mediaCrypto;

    public WidevineDrmSession(MediaDrm mediaDrm, byte[] sessionId, MediaCrypto mediaCrypto, int uniqueId, DecoderListener sessionHandler) {
        this.mediaDrm = mediaDrm;
        this.sessionId = sessionId;
        this.uniqueId = uniqueId;
        this.sessionHandler = sessionHandler;
        this.mediaCrypto = mediaCrypto;
    }

    /**
     * Maps MediaDrm status codes to status strings. Pending and usable-in-future share one name,
     * and unknown codes give null.
     */
    private String keyStatusName(int statusCode) {
        switch (statusCode) {
            case MediaDrm.KeyStatus.STATUS_USABLE:
                return "usable";
            case MediaDrm.KeyStatus.STATUS_EXPIRED:
                return "expired";
            case MediaDrm.KeyStatus.STATUS_PENDING:
            case MediaDrm.KeyStatus.STATUS_USABLE_IN_FUTURE:
                return "status-pending";
            case MediaDrm.KeyStatus.STATUS_OUTPUT_NOT_ALLOWED:
                return "output-restricted";
            case MediaDrm.KeyStatus.STATUS_INTERNAL_ERROR:
                return "internal-error";
            default:
                return null;
        }
    }

    private void notifyKeysUpdated() {
        for (DrmSession.EventsListener drmSessionEventsListener : this.eventsListeners) {
            drmSessionEventsListener.onKeysUpdated();
        }
    }

    private void parseKeyIds(byte[] data) {
        try {
            // The payload is decoded by CodecConfigRecord.parseFrom. A parse failure leaves keyIds
            // as it was and is not reported.
            CodecConfigRecord msg = CodecConfigRecord.parseFrom(CodedInputStream.newInstance(data));
            for (byte[] keyId : msg.getEntries()) {
                keyIds.add(UUIDConverter.convert(keyId));
            }
        } catch (Exception e) {
            return;
        }
    }

    public void updateKeyStatuses(List<MediaDrm.KeyStatus> mediaDrmKeyStatuses) {
        for (MediaDrm.KeyStatus status : mediaDrmKeyStatuses) {
            // The key id bytes are decoded as UTF-8 to form the map key.
            String id = new String(status.getKeyId(), StandardCharsets.UTF_8);
            String keyStatus = keyStatusName(status.getStatusCode());
            // Unknown status codes are skipped, but listeners are still notified afterwards.
            if (keyStatus != null) {
                keyStatuses.put(id, keyStatus);
            }
        }
        notifyKeysUpdated();
    }

    public boolean hasKeyId(byte[] keyId) {
        // Until update succeeds, or when no ids are expected, every key id is reported as absent.
        if (keysReady && !keyIds.isEmpty()) {
            UUID kid = UUIDConverter.convert(keyId);
            for (UUID expectedKid : keyIds) {
                if (expectedKid.equals(kid)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void addEventsListener(DrmSession.EventsListener listener) {
        eventsListeners.add(listener);
    }

    public MediaCrypto getMediaCrypto() {
        return this.mediaCrypto;
    }

    public byte[] getSessionId() {
        return this.sessionId;
    }

    @Override
    public Result<Void> close() {
        mediaDrm.closeSession(sessionId);
        this.sessionId = null;
        // The DRM session closes first. Then the crypto object is released, and listeners get
        // onClose before they are dropped. Afterwards the MediaDrm reference is null, so close
        // must be the last call on the session.
        this.mediaCrypto.release();
        this.mediaCrypto = null;
        this.mediaDrm = null;
        for (DrmSession.EventsListener eventsListener : eventsListeners) {
            eventsListener.onClose();
        }
        eventsListeners.clear();
        return new DefaultResult<>(null, null);
    }

    public synchronized boolean isAwaitingKeys() {
        // True only when a license has been loaded but no expected key ids are known.
        return keysReady && this.keyIds.isEmpty();
    }

    public void markKeysExpired() {
        // Records an expired status under an empty key id, separate from any real key, and then
        // notifies listeners.
        keyStatuses.put("", "expired");
        notifyKeysUpdated();
    }

    @Override
    public Result<Void> generateRequest(int initDataType, byte[] initData) {
        try {
            ProtectionSystemSpecificHeaderBox pssh = CencBoxUtil.parsePsshBox(initData);
            int version = pssh.getVersion();
            // PSSH version 1 and later list the key ids in the box itself, while version 0 leaves
            // them to the payload.
            if (version > 0) {
                keyIds = pssh.getKeyIds();
            } else {
                byte[] content = pssh.getContent();
                parseKeyIds(content);
            }
            // initData is passed whole, header included, as the init data for a streaming key
            // request.
            MediaDrm.KeyRequest keyRequest = this.mediaDrm.getKeyRequest(this.getSessionId(), initData, null, MediaDrm.KEY_TYPE_STREAMING, null);
            byte[] requestBody = keyRequest.getData();
            for (DrmSession.EventsListener eventsListener : eventsListeners) {
                // Each listener gets its own wrapper around the same request bytes.
                eventsListener.onMessage("license-request", ByteBuffer.wrap(requestBody));
            }
            return new DefaultResult<>(null, null);
        } catch (Exception e) {
            // Not getMessage: it may be null (an EOFException from a short box), and a null error
            // reads as success.
            return new DefaultResult<>(null, e.toString());
        }
    }

    @Override
    public int getId() {
        return this.uniqueId;
    }

    @Override
    public Map<String, String> queryKeyStatus() {
        // Returns a copy, so callers cannot change the stored statuses.
        return new HashMap<>(keyStatuses);
    }

    @Override
    public Result<Void> remove() {
        // Forgets the loaded and expected keys before removing them from MediaDrm, so hasKeyId
        // reports false from here on.
        this.keysReady = false;
        keyIds.clear();
        this.mediaDrm.removeKeys(this.getSessionId());
        return new DefaultResult<>(null, null);
    }

    @Override
    public void removeEventsListener(DrmSession.EventsListener listener) {
        eventsListeners.remove(listener);
    }

    @Override
    public synchronized Result<Void> update(byte[] response) {
        try {
            mediaDrm.provideKeyResponse(getSessionId(), response);
            // The statuses this returns are not used here. keysReady is set only if both calls
            // succeed.
            mediaDrm.queryKeyStatus(getSessionId());
            this.keysReady = true;
            // On failure, neither keysReady nor the listener changes, and the exception text
            // becomes the error.
            this.sessionHandler.onDrmKeysLoaded();
            return new DefaultResult<>(null, null);
        } catch (Exception e) {
            return new DefaultResult<>(null, e.toString());
        }
    }
}
