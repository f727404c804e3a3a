/*
 * Event marking that a license was obtained, with a message stored as given. It defines no FACTORY
 * of its own, so it is built through this constructor with an explicit type and date.
 */
package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.player.PlayerEvent;
import com.valsafen.android.internal.event.BaseEvent;

import java.util.Date;

/**
 * A content-protection license was obtained.
 */
public class ContentProtectionSuccessEvent extends BaseEvent<ContentProtectionSuccessEvent> implements PlayerEvent<ContentProtectionSuccessEvent> {
    private final String message;

    public ContentProtectionSuccessEvent(EventType<ContentProtectionSuccessEvent> type, Date date, String message) {
        super(type, date);
        // Not checked, so the message may be null.
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
