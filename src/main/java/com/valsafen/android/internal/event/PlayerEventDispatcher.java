/*
 * Central listener store for all mirrored objects: an identity map from each object to its
 * registrations, keyed by event name. Java code adds listeners and processors per object. The page
 * calls handleEvent through the JavaScript interface with the object's reference, the event name
 * and a JSON payload. handleEvent collects the matching registrations under the lock, then,
 * outside it, builds one event per registration, runs that registration's processors and then its
 * listeners. addListener, removeListener, clear and unregister only forward to the main methods.
 */
package com.valsafen.android.internal.event;

import android.webkit.JavascriptInterface;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.internal.util.JavaScriptExecutor;
import com.valsafen.android.internal.util.json.wrapper.JSONObjectWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listeners of every object mirrored from the JavaScript player, kept per object and event
 * type. The page reports an event with {@link #handleEvent}: the event is built from its payload by
 * its type's factory, handed to the processors of the object, then to its listeners, synchronously.
 * Objects are told apart by identity (their equals compares values that can change).
 */
public class PlayerEventDispatcher {

    /**
     * Updates the mirrored object from an event's payload before its listeners see the event.
     */
    public interface EventProcessor<E extends Event> {
        /**
         * Each processor gets its own wrapper over the same parsed payload.
         */
        void process(E event, JSONObjectWrapper json);
    }

    /**
     * The listeners and processors of one object for one event name.
     */
    private static class Registration {
        /**
         * Overwritten on every registrationOf call, so events are built with the type passed in
         * the latest add for that name.
         */
        private EventType<?> type;
        /**
         * Copy-on-write so that handleEvent can iterate without the lock while listeners are added
         * or removed.
         */
        private final List<EventListener<?>> listeners = new CopyOnWriteArrayList<>();
        private final List<EventProcessor<?>> processors = new CopyOnWriteArrayList<>();
    }

    private final JavaScriptExecutor javaScript;
    /**
     * Two equal but distinct objects get separate entries, and an entry stays until
     * removeAllEventListeners, even after its last listener is removed.
     */
    private final Map<InternalEventDispatcher<?>, Map<String, Registration>> registrations = new IdentityHashMap<>();

    public PlayerEventDispatcher(JavaScriptExecutor javaScript) {
        this.javaScript = javaScript;
    }

    /**
     * Creates the object's map and the name's registration on first use, so even a single
     * processor makes the object match in handleEvent.
     */
    private Registration registrationOf(InternalEventDispatcher<?> source, EventType<?> type) {
        synchronized (registrations) {
            Map<String, Registration> sourceRegistrations = registrations.get(source);
            if (sourceRegistrations == null) {
                sourceRegistrations = new HashMap<>();
                registrations.put(source, sourceRegistrations);
            }
            // Keyed by name, not by type object, so two type instances with the same name share
            // one registration.
            Registration registration = sourceRegistrations.get(type.getName());
            if (registration == null) {
                registration = new Registration();
                sourceRegistrations.put(type.getName(), registration);
            }
            registration.type = type;
            return registration;
        }
    }

    /**
     * Adding a listener that is already registered for the object and type has no effect.
     */
    public <T extends Event> void addEventListener(InternalEventDispatcher<?> source, EventType<T> type, EventListener<? super T> listener) {
        Registration registration = registrationOf(source, type);
        // contains compares with equals, so a listener equal to one already held is not added
        // again.
        if (!registration.listeners.contains(listener)) {
            registration.listeners.add(listener);
        }
    }

    /**
     * Same as {@link #addEventListener}.
     */
    public <T extends Event> void addListener(InternalEventDispatcher<?> source, EventType<T> type, EventListener<? super T> listener) {
        addEventListener(source, type, listener);
    }

    public <T extends Event> void removeEventListener(InternalEventDispatcher<?> source, EventType<T> type, EventListener<? super T> listener) {
        synchronized (registrations) {
            Map<String, Registration> sourceRegistrations = registrations.get(source);
            Registration registration = sourceRegistrations != null ? sourceRegistrations.get(type.getName()) : null;
            if (registration != null) {
                // The emptied registration stays, so the object still matches and events are still
                // built for it, only with no listeners to receive them.
                registration.listeners.remove(listener);
            }
        }
    }

    /**
     * Same as {@link #removeEventListener}.
     */
    public <T extends Event> void removeListener(InternalEventDispatcher<?> source, EventType<T> type, EventListener<? super T> listener) {
        removeEventListener(source, type, listener);
    }

    public <T extends Event> void addProcessor(InternalEventDispatcher<?> source, EventType<T> type, EventProcessor<T> processor) {
        // Processors are not deduplicated: one added twice runs twice per event, and there is no
        // way to remove one short of forgetting the whole object.
        registrationOf(source, type).processors.add(processor);
    }

    /**
     * Forgets the object: its listeners and processors.
     */
    public void removeAllEventListeners(InternalEventDispatcher<?> source) {
        synchronized (registrations) {
            // After this, events for the object's jsRef find nothing until it registers again.
            registrations.remove(source);
        }
    }

    /**
     * Same as {@link #removeAllEventListeners}.
     */
    public void clear(InternalEventDispatcher<?> source) {
        removeAllEventListeners(source);
    }

    /**
     * Same as {@link #removeAllEventListeners}.
     */
    public void unregister(InternalEventDispatcher<?> source) {
        removeAllEventListeners(source);
    }

    /**
     * Dispatches an event the page reports for the object with the given JavaScript reference. Objects
     * without a listener or processor for the event, and payloads that are not a JSON object, are
     * skipped.
     *
     * @param jsRef     the JavaScript reference of the object that raised the event.
     * @param eventName the event's name (its type's {@link EventType#getName()}).
     * @param eventJson the event's payload.
     */
    @JavascriptInterface
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void handleEvent(String jsRef, String eventName, String eventJson) {
        // As a JavaScript interface method, this runs on the WebView's bridge thread, so
        // processors and listeners run on that thread too.
        JSONObject json;
        try {
            json = new JSONObject(eventJson);
        } catch (JSONException e) {
            // A payload that does not parse as a JSON object ends the call with no dispatch and no
            // error.
            return;
        }
        List<InternalEventDispatcher<?>> sources = new ArrayList<>();
        List<Registration> targets = new ArrayList<>();
        synchronized (registrations) {
            // Scans every registered object, so the cost grows with their number, and each object
            // that returns the same reference gets its own event.
            for (Map.Entry<InternalEventDispatcher<?>, Map<String, Registration>> entry : registrations.entrySet()) {
                Registration registration = entry.getValue().get(eventName);
                // A null jsRef matches no object.
                if (registration != null && jsRef != null && jsRef.equals(entry.getKey().getJsRef())) {
                    sources.add(entry.getKey());
                    targets.add(registration);
                }
            }
        }
        // Runs after the lock is released, so processors and listeners can register or unregister;
        // such changes do not alter the targets already collected.
        for (int i = 0; i < targets.size(); i++) {
            Registration registration = targets.get(i);
            // A registration whose latest type is not an EventTypeImpl has no factory to build
            // from and is skipped.
            if (!(registration.type instanceof EventTypeImpl)) {
                continue;
            }
            // Built once per matching object, with that object as the target.
            Event event = ((EventTypeImpl) registration.type).createEvent(javaScript, json, sources.get(i));
            // Null when the type has no factory, as with types made by the one-argument
            // constructor.
            if (event == null) {
                continue;
            }
            // Processors run before listeners, so the mirrored object is already updated when
            // listeners read it; a throw from either ends the dispatch, including for later
            // objects.
            for (EventProcessor processor : registration.processors) {
                processor.process(event, new JSONObjectWrapper(json));
            }
            for (EventListener listener : registration.listeners) {
                listener.handleEvent(event);
            }
        }
    }
}
