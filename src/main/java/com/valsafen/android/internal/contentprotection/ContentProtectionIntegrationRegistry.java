/*
 * Keeps the content-protection integrations, each an integration id and key system with its
 * factory, and pushes them to listeners. Registering a pair that is already present replaces the
 * earlier entry and logs a warning. A listener added with addCallback is first given every current
 * entry, then each later one as it is registered; removeCallback stops those later notifications.
 */
package com.valsafen.android.internal.contentprotection;

import android.util.Log;

import com.valsafen.android.api.contentprotection.ContentProtectionIntegrationFactory;
import com.valsafen.android.api.contentprotection.KeySystemId;
import com.valsafen.android.internal.contentprotection.ContentProtectionIntegrationInit;
import com.valsafen.android.internal.util.ResultCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContentProtectionIntegrationRegistry {

    public ContentProtectionIntegrationRegistry() {
        contentProtectionIntegrationInits = new ArrayList<>();
        callbacks = new HashSet<>();
    }

    /**
     * Entries in registration order, with at most one per id and key-system pair once
     * registerIntegration has run.
     */
    private List<ContentProtectionIntegrationInit> contentProtectionIntegrationInits;
    /**
     * A HashSet, so adding the same callback twice keeps one copy, and the order in which
     * callbacks are notified is not fixed.
     */
    private Set<ResultCallback<ContentProtectionIntegrationInit>> callbacks;

    public void registerIntegration(final String contentProtectionId, KeySystemId keySystemId, ContentProtectionIntegrationFactory integrationFactory) {
        // We have to copy contentProtectionIntegrationInits for ConcurrentModificationException
        for (ContentProtectionIntegrationInit init : new ArrayList<>(contentProtectionIntegrationInits))
        {
            if (init.getIntegrationId().equals(contentProtectionId) && init.getKeySystemId().equals(keySystemId)) {
                contentProtectionIntegrationInits.remove(init);
                Log.w("ValsaFen Global", "Overwriting an earlier registered integration for " + contentProtectionId + " and " + keySystemId + ".");
            }
        }

        final ContentProtectionIntegrationInit init = new ContentProtectionIntegrationInit(contentProtectionId, keySystemId, integrationFactory);
        contentProtectionIntegrationInits.add(init);
        // Every listener hears of the new entry, including a replacement: registering the same
        // pair twice leaves one entry but calls each listener twice, once per registration.
        for (ResultCallback<ContentProtectionIntegrationInit> callback : callbacks) {
            callback.onResult(init);
        }
    }

    /**
     * Tells the callback of every integration registered so far, then of each later registration.
     */
    public void addCallback(ResultCallback<ContentProtectionIntegrationInit> callback) {
        callbacks.add(callback);
        for (ContentProtectionIntegrationInit init : new ArrayList<>(contentProtectionIntegrationInits)) {
            callback.onResult(init);
        }
    }

    public void removeCallback(ResultCallback<ContentProtectionIntegrationInit> callback) {
        callbacks.remove(callback);
    }

}
