package com.valsafen.android.internal.player.texttrack.cue.list;

import com.valsafen.android.api.player.track.texttrack.TextTrackType;
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue;
import com.valsafen.android.internal.event.PlayerEventDispatcher;
import com.valsafen.android.internal.player.texttrack.cue.BaseTextTrackCue;
import com.valsafen.android.internal.player.texttrack.cue.TextTrackCueFactory;
import com.valsafen.android.internal.util.CueJsonHelper;
import com.valsafen.android.internal.util.json.wrapper.JSONArrayWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Builds cue lists from JSON arrays handed over from the JavaScript player.
 */
public class TextTrackCueListFactory {

    /**
     * Creates a new TextTrackCueListImpl from the provided cue JSON array and cue list JSON array.
     *
     * @param cueListJson - JSON array with cue list data.
     * @param cueJson     - JSON array with cue data. If null, an empty list is returned.
     * @param dispatcher  - Event dispatcher passed to the created cues.
     * @param trackType   - Current track type.
     * @return Parsed cue list.
     */
    public static TextTrackCueListImpl parseCueList(
            JSONArray cueListJson,
            JSONArray cueJson,
            PlayerEventDispatcher dispatcher,
            String trackJsRef,
            TextTrackType trackType) {
        List<BaseTextTrackCue> cues = new ArrayList<>();
        if (cueJson != null) {
            JSONArrayWrapper cueWrapper = new JSONArrayWrapper(cueJson);
            // The loop length comes from cueJson, and entry i of cueListJson is paired with entry
            // i of cueJson.
            for (int i = 0; i < cueJson.length(); i++) {
                // Each cue gets the shared dispatcher and the track type, plus its matching
                // cue-list entry as a JSON string.
                cues.add(TextTrackCueFactory.create(
                        dispatcher,
                        CueJsonHelper.toJsonString(new JSONArrayWrapper(cueListJson).getJsonObject(i)),
                        cueWrapper.getJsonObject(i),
                        trackType));
            }
        }
        return new TextTrackCueListImpl(cues);
    }

    /**
     * Creates a new TextTrackCueListImpl with the cues of the current cue list that are contained in the
     * provided cue JSON array.
     *
     * @param cueJson             - JSON array with cue data.
     * @param currentTrackCueList - Current cue list for the text track.
     * @param trackType           - Current track type, so the probes are cues of the same class.
     * @return Filtered cue list.
     */
    public static TextTrackCueListImpl parseFilteredCueList(JSONArray cueJson, TextTrackCueListImpl currentTrackCueList, TextTrackType trackType) {
        List<TextTrackCue> cues = new ArrayList<>();
        JSONArrayWrapper cueListWrapper = new JSONArrayWrapper(cueJson);
        if (cueJson != null) {
            for (int i = 0; i < cueJson.length(); i++) {
                // These cues are built from JSON only to match against through contains, so
                // equality decides which existing cues survive.
                cues.add(TextTrackCueFactory.createFromJson(cueListWrapper.getJsonObject(i), trackType));
            }
        }
        // The result holds the same cue instances in the order of the current list, not the
        // freshly parsed ones.
        return new TextTrackCueListImpl(currentTrackCueList.filterCues(cues));
    }
}
