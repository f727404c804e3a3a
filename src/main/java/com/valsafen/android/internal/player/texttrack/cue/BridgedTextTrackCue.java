/*
 * Adapts a TextTrackCueBridge to the TextTrackCue interface, keeping its own listeners through
 * BaseEventDispatcher. The constructor subscribes to the bridge's enter, exit and update callbacks
 * and turns each into the matching event with this wrapper as the cue. The getters read the bridge
 * on every call, so they reflect its current values rather than a snapshot.
 */
package com.valsafen.android.internal.player.texttrack.cue;

import com.valsafen.android.api.event.track.texttrack.texttrackcue.TextTrackCueEvent;
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue;
import com.valsafen.android.core.player.track.texttrack.TextTrackCueBridge;
import com.valsafen.android.internal.event.BaseEventDispatcher;
import com.valsafen.android.internal.event.track.texttrack.cue.EnterEventImpl;
import com.valsafen.android.internal.event.track.texttrack.cue.ExitEventImpl;
import com.valsafen.android.internal.event.track.texttrack.cue.UpdateEventImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgedTextTrackCue extends BaseEventDispatcher<TextTrackCueEvent> implements TextTrackCue {

    private TextTrackCueBridge textTrackCue;

    public BridgedTextTrackCue(TextTrackCueBridge textTrackCue) {
        super();
        this.textTrackCue = textTrackCue;

        // The callbacks refer to BridgedTextTrackCue.this, so the events carry this wrapper rather
        // than the bridge object passed into each callback.
        textTrackCue.setEventsListener(new TextTrackCueBridge.EventsListener() {
            @Override
            public void onEnterEvent(TextTrackCueBridge cue) {
                dispatchEvent(EnterEventImpl.fromCue(BridgedTextTrackCue.this));
            }

            @Override
            public void onExitEvent(TextTrackCueBridge cue) {
                dispatchEvent(ExitEventImpl.fromCue(BridgedTextTrackCue.this));
            }

            @Override
            public void onUpdateEvent(TextTrackCueBridge cue) {
                dispatchEvent(UpdateEventImpl.fromCue(BridgedTextTrackCue.this));
            }
        });
    }

    @Override
    public JSONObject getContent() {
        try {
            // Parses the bridge's content string into a new JSONObject on each call; text that is
            // not valid JSON yields null.
            return new JSONObject(this.textTrackCue.getContent());
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public double getEndTime() {
        return textTrackCue.getEndTime();
    }

    @Override
    public String getId() {
        return textTrackCue.getId();
    }

    @Override
    public double getStartTime() {
        return textTrackCue.getStartTime();
    }

}
