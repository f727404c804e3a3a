/*
 * Robolectric routes MediaDrm's native methods to the @Implementation methods here, one shadow per
 * MediaDrm. Per-instance state is a map from open session ids to their granted key ids, plus the
 * set of sessions that have asked for keys. The provisioned flag is static, so it spans every
 * instance and test until reset. Every session operation first resolves its session through one
 * lookup that rejects unknown or closed ids. Key statuses go back through MediaDrm's own
 * postEventFromNative with the object that native_setup received, so they travel the same route as
 * events from the device.
 */
package com.valsafen.mediacodec.drmcontroller;

import android.media.DeniedByServerException;
import android.media.MediaDrm;
import android.media.NotProvisionedException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the device's DRM module behind android.media.MediaDrm (Robolectric leaves its
 * natives as no-ops). Sessions get the ids "session-N". A key request carries the init data it was
 * made from. A key response is taken only after a request and only as a list of 16-byte key ids,
 * the keys it grants; they are recorded and reported usable through the key status listener, and
 * queryKeyStatus answers whether playback is allowed. While unprovisioned (setProvisioned(false),
 * which lasts until set back) no session opens until provideProvisionResponse gets a non-empty
 * response. Nothing is decrypted.
 */
@Implements(MediaDrm.class)
public class ShadowMediaDrm {
    /**
     * Returned as the default URL of every provisioning request.
     */
    private static final String PROVISIONING_URL = "https://provisioning.invalid/certificate?key=test";
    /**
     * Public so that tests can compare what a provisioning server receives with the request data
     * handed out.
     */
    public static final byte[] PROVISION_REQUEST = "provision-request".getBytes();
    /**
     * The event type passed to postEventFromNative when keys change.
     */
    private static final int KEY_STATUS_CHANGE = 202;
    /**
     * Static and volatile: one flag for all shadows, read and written from whichever thread opens
     * sessions or provisions.
     */
    private static volatile boolean provisioned = true;

    @RealObject
    private MediaDrm realDrm;
    /**
     * The object native_setup was handed; postEventFromNative gets it back so that events reach
     * this MediaDrm.
     */
    private Object mediaDrmRef;
    /**
     * Counts up per instance, so the first session is "session-0" and the next is "session-1".
     */
    private int nextSession = 0;
    /**
     * Ids of sessions that have made a key request; provideKeyResponse refuses all others.
     */
    private final Set<String> requested = new HashSet<>();
    /**
     * An id's presence marks the session as open; its list holds the granted key ids in the order
     * they were granted.
     */
    private final Map<String, List<byte[]>> keys = new HashMap<>();

    public static void setProvisioned(boolean value) {
        provisioned = value;
    }

    @Implementation
    protected void native_setup(Object mediaDrmThis, byte[] uuid, String appPackageName) {
        mediaDrmRef = mediaDrmThis;
        // set up, as the native side marks it; events reach listeners only while it is
        ReflectionHelpers.setField(realDrm, "mNativeContext", 1L);
    }

    @Implementation
    protected void native_release() {
        ReflectionHelpers.setField(realDrm, "mNativeContext", 0L);
    }

    /**
     * Looks up a session's key list by the id as a string. A null id, or one that is not open,
     * throws IllegalArgumentException before any state is touched.
     */
    private List<byte[]> session(byte[] sessionId) {
        List<byte[]> sessionKeys = sessionId == null ? null : keys.get(new String(sessionId));
        if (sessionKeys == null) {
            throw new IllegalArgumentException("no open session " + (sessionId == null ? null : new String(sessionId)));
        }
        return sessionKeys;
    }

    @Implementation
    protected synchronized byte[] openSessionNative(int level) throws NotProvisionedException {
        if (!provisioned) {
            throw new NotProvisionedException("not provisioned");
        }
        String id = "session-" + nextSession++;
        keys.put(id, new ArrayList<>());
        return id.getBytes();
    }

    @Implementation
    protected synchronized void closeSessionNative(byte[] sessionId) {
        // Checked first, so closing an unknown id throws and removes nothing.
        session(sessionId);
        keys.remove(new String(sessionId));
        requested.remove(new String(sessionId));
    }

    @Implementation
    protected synchronized MediaDrm.KeyRequest getKeyRequestNative(byte[] scope, byte[] init, String mimeType, int keyType,
                                                                  HashMap<String, String> optionalParameters) {
        session(scope);
        // Marks the session so that a later key response is accepted.
        requested.add(new String(scope));
        MediaDrm.KeyRequest request = ReflectionHelpers.callConstructor(MediaDrm.KeyRequest.class);
        // A copy of the init data, so the request keeps these bytes whatever the caller later does
        // with its array.
        ReflectionHelpers.setField(request, "mData", init.clone());
        ReflectionHelpers.setField(request, "mDefaultUrl", "");
        ReflectionHelpers.setField(request, "mRequestType", MediaDrm.KeyRequest.REQUEST_TYPE_INITIAL);
        return request;
    }

    @Implementation
    protected byte[] provideKeyResponse(byte[] scope, byte[] response) throws DeniedByServerException {
        List<MediaDrm.KeyStatus> statuses = new ArrayList<>();
        synchronized (this) {
            List<byte[]> sessionKeys = session(scope);
            // A response is denied unless the session has requested keys and the response length
            // is a nonzero multiple of 16. For example, 32 bytes grant two keys and 5 bytes are
            // denied.
            if (!requested.contains(new String(scope)) || response == null || response.length == 0 || response.length % 16 != 0) {
                throw new DeniedByServerException("bad key response");
            }
            for (int i = 0; i < response.length; i += 16) {
                byte[] keyId = Arrays.copyOfRange(response, i, i + 16);
                // Each 16-byte slice is recorded as granted and reported with STATUS_USABLE.
                sessionKeys.add(keyId);
                statuses.add(ReflectionHelpers.callConstructor(MediaDrm.KeyStatus.class,
                        ClassParameter.from(byte[].class, keyId), ClassParameter.from(int.class, MediaDrm.KeyStatus.STATUS_USABLE)));
            }
        }
        // as the module does: the listener hears of the new keys on its own handler
        ReflectionHelpers.callStaticMethod(MediaDrm.class, "postEventFromNative",
                ClassParameter.from(Object.class, mediaDrmRef), ClassParameter.from(int.class, KEY_STATUS_CHANGE),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(byte[].class, scope), ClassParameter.from(byte[].class, null),
                ClassParameter.from(long.class, 0L), ClassParameter.from(List.class, statuses),
                ClassParameter.from(boolean.class, true));
        // An empty key set id is returned.
        return new byte[0];
    }

    @Implementation
    protected synchronized void removeKeys(byte[] sessionId) {
        // Clears the granted keys but leaves the session open and still marked as having
        // requested, so a later response is accepted again.
        session(sessionId).clear();
    }

    @Implementation
    protected synchronized HashMap<String, String> queryKeyStatus(byte[] sessionId) {
        HashMap<String, String> status = new HashMap<>();
        status.put("LicenseType", "Streaming");
        // Playback is reported as allowed while the session holds at least one key; after
        // removeKeys it reads "False".
        status.put("PlayAllowed", session(sessionId).isEmpty() ? "False" : "True");
        return status;
    }

    @Implementation
    protected MediaDrm.ProvisionRequest getProvisionRequestNative(int certType, String certAuthority) {
        MediaDrm.ProvisionRequest request = ReflectionHelpers.callConstructor(MediaDrm.ProvisionRequest.class);
        // A copy, so callers cannot alter the shared constant through the request.
        ReflectionHelpers.setField(request, "mData", PROVISION_REQUEST.clone());
        ReflectionHelpers.setField(request, "mDefaultUrl", PROVISIONING_URL);
        return request;
    }

    @Implementation
    protected MediaDrm.Certificate provideProvisionResponseNative(byte[] response) throws DeniedByServerException {
        // Any non-empty response provisions; an empty or null one is denied and leaves the flag
        // unchanged.
        if (response == null || response.length == 0) {
            throw new DeniedByServerException("bad provisioning response");
        }
        // Sets the static flag, so every shadow instance can open sessions from now on.
        provisioned = true;
        return null;
    }
}
