/*
 * Base class for tracks that mirror a track object living in a JavaScript player, identified there
 * by a JS reference string. Identity fields are fixed at construction. Scripts are written against
 * a placeholder token, and executeScript swaps in this track's reference before running them.
 * Event listeners are stored in the shared PlayerEventDispatcher, keyed by the instance that
 * getSelf returns. Equality and hashing depend on the uid alone.
 */
package com.valsafen.android.internal.player.track;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.TrackEvent;
import com.valsafen.android.api.player.track.Track;
import com.valsafen.android.internal.event.InternalEventDispatcher;
import com.valsafen.android.internal.event.PlayerEventDispatcher;
import com.valsafen.android.internal.player.Resettable;
import com.valsafen.android.internal.util.JavaScriptExecutor;

public abstract class TrackImpl<TR extends TrackImpl> implements Track, Resettable, InternalEventDispatcher<TrackEvent> {

    /**
     * Placeholder that script templates use in place of the track's JS reference; executeScript
     * replaces it before a script runs.
     */
    public static final String TRACK_REPLACE_STR = "-fill JS track here-";
    protected final PlayerEventDispatcher playerEventDispatcher;
    private final String jsObjectRef;
    private final String kind;
    private final String id;
    private final int uid;
    private final String label;
    private final String language;
    protected final JavaScriptExecutor javaScript;

    protected TrackImpl(JavaScriptExecutor javaScript, String jsObjectRef, PlayerEventDispatcher playerEventDispatcher, String kind, String id, int uid, String label, String language) {
        this.javaScript = javaScript;
        this.playerEventDispatcher = playerEventDispatcher;

        this.jsObjectRef = jsObjectRef;
        this.kind = kind;
        this.id = id;
        this.uid = uid;
        this.label = label;
        this.language = language;
    }

    protected void executeScript(String scriptTemplate) {
        // replaceAll replaces every occurrence and reads its arguments as a regex and a
        // replacement pattern. For example, a template of TRACK_REPLACE_STR + ".enabled = true"
        // runs as "<jsRef>.enabled = true".
        javaScript.execute(scriptTemplate.replaceAll(TRACK_REPLACE_STR, getJsRef()));
    }

    /**
     * Subclasses return this, typed as the concrete track, so listeners are added and removed
     * under the same dispatcher key.
     */
    protected abstract TR getSelf();

    @Override
    public <T extends TrackEvent> void addEventListener(@NonNull EventType<T> type, @NonNull EventListener<? super T> listener) {
        playerEventDispatcher.addEventListener(getSelf(), type, listener);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // Tracks of different concrete classes are never equal, even when their uid matches.
        if (o == null || getClass() != o.getClass()) return false;
        TrackImpl<?> trackImpl = (TrackImpl<?>) o;
        // Only the uid is compared; id, label and language are ignored.
        return uid == trackImpl.uid;
    }

    @Override
    public @NonNull String getId() {
        return id;
    }

    @NonNull
    @Override
    public String getJsRef() {
        return jsObjectRef;
    }

    @NonNull
    @Override
    public String getKind() {
        return kind;
    }

    @Override
    public @NonNull String getLabel() {
        return label;
    }

    @NonNull
    @Override
    public String getLanguage() {
        return language;
    }

    @Override
    public PlayerEventDispatcher getPlayerEventDispatcher() {
        return playerEventDispatcher;
    }

    @Override
    public int getUid() {
        return uid;
    }

    @Override
    public int hashCode() {
        // Matches equals, which also relies only on the uid, so equal tracks hash alike.
        return uid;
    }

    @Override
    public <T extends TrackEvent> void removeEventListener(@NonNull EventType<T> type, @NonNull EventListener<? super T> listener) {
        // Uses the same getSelf key as addEventListener, so a listener can be removed only from
        // the track it was added to.
        playerEventDispatcher.removeEventListener(getSelf(), type, listener);
    }

    @NonNull
    @Override
    public String toString() {
        return "TrackImpl{" +
                ", kind='" + kind + '\'' +
                ", id='" + id + '\'' +
                ", uid=" + uid +
                ", label='" + label + '\'' +
                ", language='" + language + '\'' +
                '}';
    }

}
