/*
 * Holds the cues of one text track and resets them together. Reads by index and length use the
 * live list, while iteration walks a copy. filterCues derives the subset used for filtered cue
 * lists.
 */
package com.valsafen.android.internal.player.texttrack.cue.list;

import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue;
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCueList;
import com.valsafen.android.internal.player.Resettable;
import com.valsafen.android.internal.player.texttrack.cue.BaseTextTrackCue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TextTrackCueListImpl implements TextTrackCueList, Resettable {
    private List<BaseTextTrackCue> textTrackCueList;

    public TextTrackCueListImpl(List<BaseTextTrackCue> textTrackCueList) {
        this.textTrackCueList = textTrackCueList;
    }

    @Override
    public BaseTextTrackCue getItem(int index) {
        return textTrackCueList.get(index);
    }

    @Override
    public Iterator<TextTrackCue> iterator() {
        // Iterating a copy lets the list change during a loop without disturbing it. The copy also
        // widens the element type from BaseTextTrackCue to TextTrackCue.
        return new ArrayList<TextTrackCue>(textTrackCueList).iterator();
    }

    @Override
    public int length() {
        return textTrackCueList.size();
    }

    @Override
    public void reset() {
        // Each cue is reset in list order; an empty list does nothing.
        for (BaseTextTrackCue cue : textTrackCueList) {
            cue.reset();
        }
    }

    @Override
    public String toString() {
        return "TextTrackCueListImpl{" +
                "textTrackCueList=" + textTrackCueList +
                '}';
    }

    /**
     * Retains only the cues of this list that are contained in the provided list.
     *
     * @param rawCueList - Cues to match against.
     * @return Filtered list of cues.
     */
    public List<BaseTextTrackCue> filterCues(List<TextTrackCue> rawCueList) {
        List<BaseTextTrackCue> filteredCues = new ArrayList<>();
        for (BaseTextTrackCue cue : textTrackCueList) {
            // List.contains compares with this list's cue's equals, so the result keeps this
            // list's order and instances; for this [A, B, C] and raw [C, A], the result is [A, C].
            if (rawCueList.contains(cue)) {
                filteredCues.add(cue);
            }
        }
        return filteredCues;
    }
}
