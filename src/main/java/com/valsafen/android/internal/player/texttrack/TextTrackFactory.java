/*
 * Builds TextTrackImpl objects from the JSON that describes a track and its cues, reusing a track
 * already registered in the track list under the same reference. The static createTextTrack does
 * the work. An instance only holds the script executor, the event dispatcher and the track list,
 * so that createTextTrackFromJson can take a raw JSON string.
 */
package com.valsafen.android.internal.player.texttrack;

import com.valsafen.android.api.player.track.texttrack.TextTrackMode;
import com.valsafen.android.api.player.track.texttrack.TextTrackReadyState;
import com.valsafen.android.api.player.track.texttrack.TextTrackType;
import com.valsafen.android.internal.event.PlayerEventDispatcher;
import com.valsafen.android.internal.player.track.TrackListImpl;
import com.valsafen.android.internal.player.texttrack.cue.list.TextTrackCueListFactory;
import com.valsafen.android.internal.player.texttrack.cue.list.TextTrackCueListImpl;
import com.valsafen.android.internal.util.CueJsonHelper;
import com.valsafen.android.internal.util.JavaScriptExecutor;
import com.valsafen.android.internal.util.json.wrapper.JSONObjectWrapper;

public class TextTrackFactory {

    /**
     * JSON key of the track's numeric uid.
     */
    public static final String UID = "uid";
    private JavaScriptExecutor javaScript;
    private PlayerEventDispatcher playerEventDispatcher;
    private TrackListImpl<TextTrackImpl> trackList;

    public TextTrackFactory(JavaScriptExecutor javaScript, PlayerEventDispatcher playerEventDispatcher, TrackListImpl<TextTrackImpl> trackList) {
        this.javaScript = javaScript;
        this.playerEventDispatcher = playerEventDispatcher;
        this.trackList = trackList;
    }

    public static TextTrackImpl createTextTrack(JavaScriptExecutor javaScript,
                                                PlayerEventDispatcher playerEventDispatcher,
                                                TrackListImpl<TextTrackImpl> trackList,
                                                JSONObjectWrapper textTrackJson) {

        JSONObjectWrapper trackJson = new JSONObjectWrapper(textTrackJson.getJSONObject("track"));
        // The reference taken from the outer object is the key that ties this JSON to a track
        // already in trackList.
        String ref = CueJsonHelper.getRef(textTrackJson);

        // A track found here is returned as it stands, and none of the JSON's fields are applied
        // to it.
        TextTrackImpl result = trackList.getByMirroringKey(ref);
        if (result == null) {
            TextTrackType type = TextTrackType.from(trackJson.getString("type"));

            // Cues come from the track's cues array together with the outer
            // cueObjectRefIdMappings; both are read with optJSONArray, so either one may be absent
            // and arrive as null.
            TextTrackCueListImpl cues = TextTrackCueListFactory.parseCueList(
                    textTrackJson.unwrap().optJSONArray("cueObjectRefIdMappings"),
                    trackJson.unwrap().optJSONArray("cues"),
                    playerEventDispatcher,
                    ref,
                    type);

            // kind, id, uid, label, mode and readyState are read with the wrapper's getters, while
            // language and inBandMetadataTrackDispatchType use optString and take its default when
            // missing; active cues are parsed with the full cue list passed in alongside them.
            result =
                    new TextTrackImpl(
                            javaScript,
                            ref,
                            playerEventDispatcher,
                            trackJson.getString("kind"),
                            trackJson.getString("id"),
                            trackJson.getInt(UID),
                            trackJson.getString("label"),
                            trackJson.unwrap().optString("language"),
                            trackJson.unwrap().optString("inBandMetadataTrackDispatchType"),
                            TextTrackMode.from(trackJson.getString("mode")),
                            TextTrackReadyState.from(trackJson.getInt("readyState")),
                            type,
                            cues,
                            TextTrackCueListFactory.parseFilteredCueList(
                                    trackJson.unwrap().optJSONArray("activeCues"),
                                    cues,
                                    type));
        }

        return result;
    }

    public TextTrackImpl createTextTrackFromJson(String textTrackJson) {
        // Parses the string into a wrapper and delegates, so the same reuse by reference applies.
        return TextTrackFactory.createTextTrack(
                javaScript,
                playerEventDispatcher,
                trackList,
                new JSONObjectWrapper(textTrackJson));
    }
}
