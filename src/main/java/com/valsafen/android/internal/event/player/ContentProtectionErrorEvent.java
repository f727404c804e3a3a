/*
 * Event holding a content-protection failure both as an exception object and as a message string.
 * It defines no FACTORY of its own, so it is built through this constructor with an explicit type
 * and date.
 */
package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.error.ContentProtectionException;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.player.PlayerEvent;
import com.valsafen.android.internal.event.BaseEvent;

import java.util.Date;

/**
 * Getting or using a content-protection license failed.
 */
public class ContentProtectionErrorEvent extends BaseEvent<ContentProtectionErrorEvent> implements PlayerEvent<ContentProtectionErrorEvent> {
    private final ContentProtectionException errorObject;
    private final String error;

    /**
     * The two values are stored independently; nothing ties error to errorObject, and either may
     * be null.
     */
    public ContentProtectionErrorEvent(EventType<ContentProtectionErrorEvent> type, Date date, ContentProtectionException errorObject, String error) {
        super(type, date);
        this.errorObject = errorObject;
        this.error = error;
    }

    /**
     * @return the error, with its code and the license request's details.
     */
    public ContentProtectionException getErrorObject() {
        return errorObject;
    }

    /**
     * @return the error's message.
     */
    public String getError() {
        return error;
    }
}
