/*
 * Presents a TextTrackBridge as a TextTrack that is also an event dispatcher. The constructor
 * installs one listener on the bridge, which turns each bridge callback into the matching track
 * event and dispatches it to this adapter's listeners. Cues crossing the bridge are wrapped as
 * BridgedTextTrackCue through adaptCue. adaptCue caches one wrapper per cue id, so events and cue
 * lists hand out the same object for a given cue. Property getters read through to the bridge on
 * each call and convert the raw values into the API enums.
 */
package com.valsafen.android.internal.player.texttrack;

import com.valsafen.android.api.event.track.TrackEvent;
import com.valsafen.android.api.player.track.texttrack.TextTrack;
import com.valsafen.android.api.player.track.texttrack.TextTrackMode;
import com.valsafen.android.api.player.track.texttrack.TextTrackReadyState;
import com.valsafen.android.api.player.track.texttrack.TextTrackType;
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue;
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCueList;
import com.valsafen.android.core.player.track.texttrack.TextTrackBridge;
import com.valsafen.android.core.player.track.texttrack.TextTrackCueBridge;
import com.valsafen.android.internal.event.BaseEventDispatcher;
import com.valsafen.android.internal.event.texttrack.TextTrackAddCueEvent;
import com.valsafen.android.internal.event.texttrack.TextTrackChangeEvent;
import com.valsafen.android.internal.event.texttrack.TextTrackCueChangeEvent;
import com.valsafen.android.internal.event.texttrack.TextTrackEnterCueEvent;
import com.valsafen.android.internal.event.texttrack.TextTrackExitCueEvent;
import com.valsafen.android.internal.event.texttrack.TextTrackRemoveCueEvent;
import com.valsafen.android.internal.player.texttrack.cue.BridgedTextTrackCue;
import com.valsafen.android.internal.player.texttrack.cue.list.TextTrackCueListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TextTrackAdapter extends BaseEventDispatcher<TrackEvent> implements TextTrack {
    /**
     * Wrapper cache keyed by cue id; an entry is added the first time a cue is seen and removed
     * only on a remove-cue callback.
     */
    private final Map<String, TextTrackCue> adaptedCueMap = new HashMap<>();
    TextTrackBridge textTrack;

    public TextTrackAdapter(TextTrackBridge textTrack) {
        this.textTrack = textTrack;

        textTrack.setEventsListener(new TextTrackBridge.EventsListener() {

            @Override
            public void onAddCue(TextTrackCueBridge cue) {
                dispatchEvent(TextTrackAddCueEvent.create(TextTrackAdapter.this, adaptCue(cue)));
            }

            @Override
            public void onChange() {
                dispatchEvent(TextTrackChangeEvent.create(TextTrackAdapter.this));
            }

            @Override
            public void onCueChange() {
                dispatchEvent(TextTrackCueChangeEvent.create(TextTrackAdapter.this));
            }

            @Override
            public void onEnterCue(TextTrackCueBridge cue) {
                // Enter and exit events are built from the cue alone, with no reference to this
                // track, unlike the add and remove events.
                dispatchEvent(TextTrackEnterCueEvent.create(adaptCue(cue)));
            }

            @Override
            public void onExitCue(TextTrackCueBridge cue) {
                dispatchEvent(TextTrackExitCueEvent.create(adaptCue(cue)));
            }

            @Override
            public void onRemoveCue(TextTrackCueBridge cue) {
                dispatchEvent(TextTrackRemoveCueEvent.create(TextTrackAdapter.this, adaptCue(cue)));
                // The cache entry is dropped after dispatch, so the remove event still carries the
                // cached wrapper; a later sighting of the same id gets a new wrapper.
                adaptedCueMap.remove(cue.getId());
            }
        });
    }

    @Override
    public TextTrackCueList getActiveCues() {
        ArrayList<TextTrackCue> list = new ArrayList<>();
        // Entries come from the wrapper cache by cue id (a cue not seen yet is wrapped and cached),
        // keeping identity with event payloads.
        for (TextTrackCueBridge bridge : textTrack.getActiveCues()) {
            list.add(adaptCue(bridge));
        }
        return new TextTrackCueListAdapter(list);
    }

    @Override
    public TextTrackCueList getCues() {
        ArrayList<TextTrackCue> list = new ArrayList<>();
        // Like getActiveCues, builds a new list adapter on each call, with the cached wrappers as
        // entries.
        for (TextTrackCueBridge bridge : textTrack.getCues()) {
            list.add(adaptCue(bridge));
        }
        return new TextTrackCueListAdapter(list);
    }

    @Override
    public String getId() {
        return textTrack.getId();
    }

    @Override
    public String getInBandMetadataTrackDispatchType() {
        return textTrack.getInBandMetadataTrackDispatchType();
    }

    @Override
    public String getKind() {
        return textTrack.getKind();
    }

    @Override
    public String getLabel() {
        return textTrack.getLabel();
    }

    @Override
    public String getLanguage() {
        return textTrack.getLanguage();
    }

    @Override
    public TextTrackMode getMode() {
        // Converted on each call from the bridge's raw mode, so no local copy of the mode is kept.
        return TextTrackMode.from(textTrack.getMode());
    }

    @Override
    public TextTrackReadyState getReadyState() {
        return TextTrackReadyState.from(textTrack.getReadyState());
    }

    @Override
    public TextTrackType getType() {
        return TextTrackType.from(textTrack.getType());
    }

    @Override
    public int getUid() {
        return textTrack.getUid();
    }

    @Override
    public void setMode(TextTrackMode mode) {
        // Hands the raw mode string to the bridge; getMode reads it back from the bridge rather
        // than from a field.
        textTrack.setMode(mode.getMode());
    }

    private TextTrackCue adaptCue(TextTrackCueBridge cue) {
        // Lookup is by id, so two bridge objects with the same id share one wrapper, built around
        // whichever arrived first.
        if (!adaptedCueMap.containsKey(cue.getId())) {
            adaptedCueMap.put(cue.getId(), new BridgedTextTrackCue(cue));
        }
        return adaptedCueMap.get(cue.getId());
    }
}
