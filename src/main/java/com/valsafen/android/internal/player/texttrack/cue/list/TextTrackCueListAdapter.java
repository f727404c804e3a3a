/*
 * Exposes a plain list of cues as a TextTrackCueList. It delegates indexing, iteration and length
 * straight to the wrapped list, which is held by reference, so later changes to that list show
 * through.
 */
package com.valsafen.android.internal.player.texttrack.cue.list;

import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue;
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCueList;

import java.util.Iterator;
import java.util.List;

public class TextTrackCueListAdapter implements TextTrackCueList {
    private List<TextTrackCue> textTrackCueList;

    public TextTrackCueListAdapter(List<TextTrackCue> textTrackCueList) {
        this.textTrackCueList = textTrackCueList;
    }

    @Override
    public TextTrackCue getItem(int index) {
        // Follows the List contract, so an index outside 0 to length-1 throws.
        return textTrackCueList.get(index);
    }

    @Override
    public Iterator<TextTrackCue> iterator() {
        return textTrackCueList.iterator();
    }

    @Override
    public int length() {
        return textTrackCueList.size();
    }
}
