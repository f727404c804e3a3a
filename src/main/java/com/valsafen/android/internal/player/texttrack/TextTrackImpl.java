/*
 * Mirrors one text track that lives on the JavaScript side of a WebView player. Track details,
 * both cue lists and the starting mode and ready state are handed in at construction, which
 * TextTrackFactory does. Afterwards a processor registered with the PlayerEventDispatcher updates
 * mode and ready state from each CHANGE event. Changes go the other way as scripts run on the
 * JavaScript side. A JavaScript-callable method passes ADDCUE events back to the dispatcher, and
 * reset drops the registration and resets the cue list.
 */
package com.valsafen.android.internal.player.texttrack;

import android.webkit.JavascriptInterface;

import com.valsafen.android.api.event.track.texttrack.TextTrackEventTypes;
import com.valsafen.android.api.player.track.texttrack.TextTrack;
import com.valsafen.android.api.player.track.texttrack.TextTrackMode;
import com.valsafen.android.api.player.track.texttrack.TextTrackReadyState;
import com.valsafen.android.api.player.track.texttrack.TextTrackType;
import com.valsafen.android.internal.event.PlayerEventDispatcher;
import com.valsafen.android.internal.player.track.TrackImpl;
import com.valsafen.android.internal.player.texttrack.cue.list.TextTrackCueListImpl;
import com.valsafen.android.internal.util.JavaScriptExecutor;
import com.valsafen.android.internal.util.json.wrapper.JSONObjectWrapper;

public class TextTrackImpl extends TrackImpl<TextTrackImpl> implements TextTrack {

    private final PlayerEventDispatcher playerEventDispatcher;
    private final String inBandMetadataTrackDispatchType;
    private final TextTrackCueListImpl cues;
    /**
     * mode and readyState start from the values given at construction; each CHANGE event from the
     * page brings the track's new ones.
     */
    private TextTrackMode mode;
    private TextTrackReadyState readyState;
    private final TextTrackType type;
    /**
     * Both cue lists are final, and getCues and getActiveCues return these same objects rather
     * than copies.
     */
    private final TextTrackCueListImpl activeCues;

    TextTrackImpl(JavaScriptExecutor javaScript,
                  String jsRef,
                  PlayerEventDispatcher playerEventDispatcher,
                  String kind,
                  String id,
                  int uid,
                  String label,
                  String language,
                  String inBandMetadataTrackDispatchType,
                  TextTrackMode mode,
                  TextTrackReadyState readyState,
                  TextTrackType type,
                  TextTrackCueListImpl cues,
                  TextTrackCueListImpl activeCues) {

        super(javaScript, jsRef, playerEventDispatcher, kind, id, uid, label, language);
        this.playerEventDispatcher = playerEventDispatcher;
        this.inBandMetadataTrackDispatchType = inBandMetadataTrackDispatchType;
        this.mode = mode;
        this.readyState = readyState;
        this.type = type;
        this.cues = cues;
        this.activeCues = activeCues;
        // The processor is registered with this track as its owner, the same object that reset
        // passes to unregister; in the CHANGE payload, the track object carries mode as a string
        // and readyState as an integer.
        playerEventDispatcher.addProcessor(this, TextTrackEventTypes.CHANGE, (event, json) -> {
            JSONObjectWrapper track = new JSONObjectWrapper(json.getJsonObject("track"));
            this.mode = TextTrackMode.from(track.getString("mode"));
            this.readyState = TextTrackReadyState.from(track.getInt("readyState"));
        });
    }

    @Override
    protected TextTrackImpl getSelf() {
        return this;
    }

    @Override
    public TextTrackCueListImpl getActiveCues() {
        return activeCues;
    }

    @Override
    public TextTrackCueListImpl getCues() {
        return cues;
    }

    @Override
    public String getInBandMetadataTrackDispatchType() {
        return inBandMetadataTrackDispatchType;
    }

    @Override
    public TextTrackMode getMode() {
        return mode;
    }

    @Override
    public TextTrackReadyState getReadyState() {
        return readyState;
    }

    @Override
    public TextTrackType getType() {
        return type;
    }

    @JavascriptInterface
    public void handleAddCueEvent(String track) {
        playerEventDispatcher.handleEvent(getJsRef(), TextTrackEventTypes.ADDCUE.getName(), track);
    }

    @Override
    public void reset() {
        // The dispatcher registration for this track is dropped before the full cue list is reset;
        // activeCues is left as it is.
        playerEventDispatcher.unregister(this);
        getCues().reset();
    }

    /**
     * Only sends the new mode to the JavaScript side. The local mode field changes with the CHANGE
     * event the page then raises.
     */
    @Override
    public void setMode(TextTrackMode mode) {
        // Builds an assignment script from TRACK_REPLACE_STR, which the base class supplies,
        // followed by the mode's string form in single quotes.
        executeScript(TRACK_REPLACE_STR + ".mode = '" + mode.getMode() + "'");
    }

    @Override
    public String toString() {
        // The base class's string is appended after the closing brace.
        return "TextTrackImpl{" +
                "inBandMetadataTrackDispatchType='" + inBandMetadataTrackDispatchType + '\'' +
                ", mode=" + mode +
                ", readyState=" + readyState +
                ", type=" + type +
                ", cues=" + cues +
                ", activeCues=" + activeCues +
                   "}" + super.toString();
    }
}
