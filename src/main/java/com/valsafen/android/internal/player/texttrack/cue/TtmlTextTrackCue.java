/*
 * Adds the TTML type to the base cue and includes it in equality and hashing, so two cues with the
 * same id, times and content but different TTML types are not equal.
 */
package com.valsafen.android.internal.player.texttrack.cue;

import com.valsafen.android.internal.event.PlayerEventDispatcher;
import com.valsafen.android.internal.exoplayer.texttrack.TtmlType;

import java.util.Objects;

import org.json.JSONObject;

public class TtmlTextTrackCue extends BaseTextTrackCue {

    private static final float BITMAP_SIZE_MODIFIER = 1;

    private TtmlType ttmlType;

    TtmlTextTrackCue(PlayerEventDispatcher playerEventDispatcher, String jsObjectRef, String id, double startTime, double endTime, JSONObject content, TtmlType type) {
        super(playerEventDispatcher, jsObjectRef, id, startTime, endTime, content);
        this.ttmlType = type;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof TtmlTextTrackCue)) return false;
        if (!super.equals(obj)) return false;
        TtmlTextTrackCue other = (TtmlTextTrackCue) obj;
        // The base equals has already required the same runtime class, so only the type remains to
        // compare, and it is compared by reference with ==.
        return (this.ttmlType == other.ttmlType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), ttmlType);
    }

}
