/*
 * Record that ties an integration id and a key system to the factory that creates the integration.
 * The constructor stores all three as given, with no null checks, and the getters return them
 * unchanged. A null id, key system or factory is therefore kept and handed on as is.
 */
package com.valsafen.android.internal.contentprotection;

import com.valsafen.android.api.contentprotection.ContentProtectionIntegrationFactory;
import com.valsafen.android.api.contentprotection.KeySystemId;

/**
 * One registration of a content-protection integration.
 */
public class ContentProtectionIntegrationInit {
    private final String integrationId;
    private final KeySystemId keySystemId;
    private final ContentProtectionIntegrationFactory integrationFactory;

    public ContentProtectionIntegrationInit(String integrationId, KeySystemId keySystemId, ContentProtectionIntegrationFactory integrationFactory) {
        this.integrationId = integrationId;
        this.keySystemId = keySystemId;
        this.integrationFactory = integrationFactory;
    }

    public String getIntegrationId() {
        return integrationId;
    }

    public KeySystemId getKeySystemId() {
        return keySystemId;
    }

    public ContentProtectionIntegrationFactory getIntegrationFactory() {
        return integrationFactory;
    }
}
