/*
 * Declares the native face of a text track: read-only identity and description, a mode that can be
 * set, full and active cue lists, and a listener for cue list changes and for cues being entered
 * or exited.
 */
package com.valsafen.android.core.player.track.texttrack;

import java.util.List;

public interface TextTrackBridge {

    int getUid();

    String getKind();

    String getLabel();

    String getLanguage();

    String getId();

    String getInBandMetadataTrackDispatchType();

    int getReadyState();

    String getMode();

    void setMode(String mode);

    List<TextTrackCueBridge> getCues();

    String getType();

    List<TextTrackCueBridge> getActiveCues();

    void setEventsListener(EventsListener eventsListener);

    interface EventsListener {

        void onCueChange();

        void onChange();

        void onAddCue(TextTrackCueBridge cue);

        void onRemoveCue(TextTrackCueBridge cue);

        void onEnterCue(TextTrackCueBridge cue);

        void onExitCue(TextTrackCueBridge cue);

    }
}
