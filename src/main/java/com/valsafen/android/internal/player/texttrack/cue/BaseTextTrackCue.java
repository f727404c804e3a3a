/*
 * Holds a text track cue's id, start and end times and JSON content, and routes listener calls
 * through a PlayerEventDispatcher with the cue itself as the target. The constructor stores every
 * field and then calls init(), the hook that subclasses override to register processors with the
 * dispatcher. equals and hashCode compare the content by its JSON text, so two cues built from
 * separate JSON objects with the same text match.
 */
package com.valsafen.android.internal.player.texttrack.cue;

import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.texttrack.texttrackcue.TextTrackCueEvent;
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue;
import com.valsafen.android.internal.event.InternalEventDispatcher;
import com.valsafen.android.internal.event.PlayerEventDispatcher;
import com.valsafen.android.internal.player.Resettable;

import java.util.Objects;

import org.json.JSONObject;

public class BaseTextTrackCue implements TextTrackCue, Resettable, InternalEventDispatcher<TextTrackCueEvent> {

    /**
     * May be null for cues built only to be matched against; getPlayerEventDispatcher returns it
     * so subclasses can check for that before using it.
     */
    private final PlayerEventDispatcher playerEventDispatcher;
    private final String jsObjectRef;

    private String id;
    private double startTime;
    private double endTime;
    private JSONObject content;

    BaseTextTrackCue(PlayerEventDispatcher playerEventDispatcher, String jsObjectRef, String id, double startTime, double endTime, JSONObject content) {
        this.playerEventDispatcher = playerEventDispatcher;
        this.jsObjectRef = jsObjectRef;
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.content = content;
        // Runs before any subclass constructor body, so an override of init must not read fields
        // the subclass assigns itself, because they are still unset at this point.
        init();
    }

    @Override
    public <T extends TextTrackCueEvent> void addEventListener(EventType<T> type, EventListener<? super T> listener) {
        // The listener is kept in the dispatcher, not in this object, with this cue passed as the
        // target; removeEventListener and reset go to the same dispatcher with the same target.
        this.playerEventDispatcher.addListener(this, type, listener);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
        BaseTextTrackCue other = (BaseTextTrackCue) obj;
        // Times are compared with primitive ==, the id with equals, and the content by its
        // toString text, so two null contents match and a null content never matches a non-null
        // one.
        return (other.startTime == this.startTime)
                && (other.endTime == this.endTime)
                && (other.getId().equals(this.getId()))
                && (((other.content == null) && (this.content == null))
                || ((other.content != null) && (other.content.toString().equals(this.content != null ? this.content.toString() : null))));
    }

    @Override
    public JSONObject getContent() {
        return content;
    }

    @Override
    public double getEndTime() {
        return endTime;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getJsRef() {
        return jsObjectRef;
    }

    @Override
    public PlayerEventDispatcher getPlayerEventDispatcher() {
        return playerEventDispatcher;
    }

    @Override
    public double getStartTime() {
        return startTime;
    }

    @Override
    public int hashCode() {
        // Hashes the same four values that equals compares, with content reduced to its text, so
        // equal cues give equal hashes.
        return Objects.hash(id, startTime, endTime, content != null ? content.toString() : null);
    }

    @Override
    public <T extends TextTrackCueEvent> void removeEventListener(EventType<T> type, EventListener<? super T> listener) {
        this.playerEventDispatcher.removeListener(this, type, listener);
    }

    @Override
    public void reset() {
        // Asks the dispatcher to clear the entries it holds with this cue as the target.
        playerEventDispatcher.clear(this);
    }

    @Override
    public String toString() {
        return "TextTrackCueImpl{" +
                "id='" + id + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", content=" + content +
                '}';
    }

    /**
     * Empty by default; subclasses override it to hook into the dispatcher while the cue is being
     * constructed.
     */
    public void init() {}

}
