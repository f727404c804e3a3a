package com.valsafen.android.internal.event;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.internal.util.JavaScriptExecutor;

import org.json.JSONObject;

/**
 * Builds an event from the JSON payload that the JavaScript player sent for it.
 *
 * @param <E> the event built.
 * @param <T> the object that raised it (a track, a list, a cue ...).
 */
public interface EventFactory<E extends Event, T> {

    /**
     * @param javaScriptExecutor runs scripts in the page, for objects the event creates.
     * @param type               the type the event is dispatched under; it becomes the event's type.
     * @param json               the payload.
     * @param target             the object that raised the event.
     */
    E createEvent(JavaScriptExecutor javaScriptExecutor, EventTypeImpl<E, T> type, JSONObject json, T target);
}
