/*
 * Renders the player's text track cues on a SubtitleView by listening to track list and track
 * events. The constructor hooks every track already in the list and then listens for tracks being
 * added and removed. For each track, ADDCUE and REMOVECUE keep textTrackMap linking cue ids to
 * their track. ENTERCUE turns a cue into native Cue objects stored in nativeCuesMap, and EXITCUE,
 * a CHANGE to DISABLED or removal of the track drops them again. After a change to nativeCuesMap
 * the whole merged set is pushed to the view. dispose removes every registration and empties both
 * maps.
 */
package com.valsafen.android.internal.player.texttrack;

import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.track.texttrack.AddCueEvent;
import com.valsafen.android.api.event.track.texttrack.ChangeEvent;
import com.valsafen.android.api.event.track.texttrack.EnterCueEvent;
import com.valsafen.android.api.event.track.texttrack.ExitCueEvent;
import com.valsafen.android.api.event.track.texttrack.RemoveCueEvent;
import com.valsafen.android.api.event.track.texttrack.TextTrackEventTypes;
import com.valsafen.android.api.event.track.texttrack.list.AddTrackEvent;
import com.valsafen.android.api.event.track.texttrack.list.RemoveTrackEvent;
import com.valsafen.android.api.event.track.texttrack.list.TextTrackListEventTypes;
import com.valsafen.android.api.player.track.TrackList;
import com.valsafen.android.api.player.track.texttrack.TextTrack;
import com.valsafen.android.api.player.track.texttrack.TextTrackMode;
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue;
import com.valsafen.android.internal.player.PlayerImpl;
import com.valsafen.android.subtitles.Cue;
import com.valsafen.android.subtitles.parsers.Subtitle;
import com.valsafen.android.subtitles.parsers.SubtitleDecoderException;
import com.valsafen.android.subtitles.parsers.ttml.TtmlDecoder;
import com.valsafen.android.subtitles.ui.SubtitleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SubtitleViewController {

    private final String TAG = "SubtitleViewController";

    private final TtmlDecoder ttmlDecoder;
    private final SubtitleView subtitleView;
    private final PlayerImpl player;

    /**
     * Holds the rendered native cues per cue id; a TTML cue may decode to several Cue objects,
     * while other track types give a single one.
     */
    private final Map<String, List<Cue>> nativeCuesMap;
    /**
     * Maps a cue id to its owning track. It is filled with a track's cues when its listeners are
     * added and on ADDCUE, and kept until REMOVECUE; DISABLED only clears rendered cues.
     */
    private final Map<String, TextTrack> textTrackMap;

    public SubtitleViewController(final SubtitleView subtitleView, final PlayerImpl player) {
        this.subtitleView = subtitleView;
        this.player = player;

        this.nativeCuesMap = new HashMap<>();
        this.textTrackMap = new HashMap<>();
        this.ttmlDecoder = new TtmlDecoder();

        // Tracks already present are hooked here directly, and only later ones come through
        // onAddTrack.
        TrackList textTracks = this.player.getTextTracks();
        for (int i = 0; i < textTracks.length(); i++) {
            addTrackListeners((TextTrack) textTracks.getItem(i));
        }

        this.player.getTextTracks().addEventListener(TextTrackListEventTypes.ADDTRACK, onAddTrack);
        this.player.getTextTracks().addEventListener(TextTrackListEventTypes.REMOVETRACK, onRemoveTrack);
    }

    private void dispatchCues() {
        // Flattens each cue id's list into one list for the view; the order across ids follows
        // HashMap iteration and is not defined.
        ArrayList<Cue> cues = new ArrayList<>();
        for (List<Cue> values : nativeCuesMap.values()) {
            cues.addAll(values);
        }
        subtitleView.onCues(cues);
    }

    private void removeTrackListeners(TextTrack textTrack) {
        textTrack.removeEventListener(TextTrackEventTypes.ENTERCUE, onEnterCue);
        textTrack.removeEventListener(TextTrackEventTypes.EXITCUE, onExitCue);
        textTrack.removeEventListener(TextTrackEventTypes.CHANGE, onChange);
        textTrack.removeEventListener(TextTrackEventTypes.ADDCUE, onAddCue);
        textTrack.removeEventListener(TextTrackEventTypes.REMOVECUE, onRemoveCue);
    }

    /**
     * Only tracks in SHOWING mode render; cues of HIDDEN or DISABLED tracks, and cues whose track
     * is unknown, are ignored on entry.
     */
    private void showCue(TextTrackCue textTrackCue) {
        TextTrack textTrack = textTrackMap.get(textTrackCue.getId());
        if (textTrack == null || textTrack.getMode() != TextTrackMode.SHOWING) {
            return;
        }

        try {
            JSONObject cueContent = textTrackCue.getContent();

            // A cue with null content stores nothing, yet the view is still given the current set
            // below.
            if (cueContent != null) {
                switch (textTrack.getType()) {
                    case TTML:
                        String ttmlHeader = "<tt xmlns=\"http://www.w3.org/ns/ttml\" xmlns:tts=\"http://www.w3.org/ns/ttml#styling\" xmlns:ebutts=\"urn:ebu:tt:style\">";
                        String ttmlTail = "</tt>";

                        // The cue's content field is wrapped in a TTML root element with its
                        // namespaces, so the decoder receives a full document; the cues that
                        // getCues(0) returns replace any earlier entry for this id.
                        String ttml = ttmlHeader + cueContent.get("content").toString() + ttmlTail;
                        final Subtitle subtitle = ttmlDecoder.decode(ttml.getBytes(), ttml.getBytes().length, true);

                        nativeCuesMap.put(textTrackCue.getId(), subtitle.getCues(0));
                        break;
                    default:
                        // Other track types take the content as plain text in a single Cue, held
                        // in a mutable ArrayList rather than the immutable singleton.
                        Cue cue = new Cue(cueContent.get("content").toString());
                        nativeCuesMap.put(textTrackCue.getId(), new ArrayList<>(Collections.singletonList(cue)));
                        break;
                }
            }
        } catch (JSONException | SubtitleDecoderException ignored) {}

        dispatchCues();
    }

    private void clearTrackCues(TextTrack textTrack) {
        ArrayList<String> cueIds = new ArrayList<>();
        // Compares by identity, so only cue ids mapped to this exact track object are picked;
        // their textTrackMap entries stay in place.
        for (String textTrackCueId : textTrackMap.keySet()) {
            if (textTrackMap.get(textTrackCueId) == textTrack) {
                cueIds.add(textTrackCueId);
            }
        }

        for (String textTrackCueId : cueIds) {
            removeCues(textTrackCueId);
        }
    }

    private void removeCues(String textTrackCueId) {
        // Redispatches only when rendered cues were dropped, so the exit of a cue that was never
        // shown causes no view update.
        if (nativeCuesMap.remove(textTrackCueId) != null) {
            dispatchCues();
        }
    }

    public void dispose() {
        // Removes listeners only from the tracks in the list at this moment, then empties both
        // maps without calling dispatchCues.
        TrackList textTracks = this.player.getTextTracks();
        for (int i = 0; i < textTracks.length(); i++) {
            removeTrackListeners((TextTrack) textTracks.getItem(i));
        }

        nativeCuesMap.clear();
        textTrackMap.clear();

        this.player.getTextTracks().removeEventListener(TextTrackListEventTypes.ADDTRACK, onAddTrack);
        this.player.getTextTracks().removeEventListener(TextTrackListEventTypes.REMOVETRACK, onRemoveTrack);
    }

    /**
     * Listeners are kept as fields so the same instances can be passed to removeEventListener;
     * field initialisers run before the constructor body, so they are already set when the
     * constructor registers them.
     */
    private final EventListener<AddCueEvent> onAddCue = new EventListener<AddCueEvent>() {
        @Override
        public void handleEvent(AddCueEvent event) {
            textTrackMap.put(event.getCue().getId(), event.getTrack());
        }
    };

    private final EventListener<RemoveCueEvent> onRemoveCue = new EventListener<RemoveCueEvent>() {
        @Override
        public void handleEvent(RemoveCueEvent event) {
            String textTrackCueId = event.getCue().getId();
            textTrackMap.remove(textTrackCueId);
            removeCues(textTrackCueId);
        }
    };

    private final EventListener<ChangeEvent> onChange = new EventListener<ChangeEvent>() {
        @Override
        public void handleEvent(ChangeEvent event) {
            // Only DISABLED clears rendered cues; after a switch to HIDDEN, shown cues stay until
            // they exit, and showCue turns away new ones.
            if (event.getTrack().getMode() == TextTrackMode.DISABLED) {
                clearTrackCues(event.getTrack());
            }
        }
    };

    private final EventListener<EnterCueEvent> onEnterCue = new EventListener<EnterCueEvent>() {
        @Override
        public void handleEvent(EnterCueEvent event) {
            showCue(event.getCue());
        }
    };

    private final EventListener<ExitCueEvent> onExitCue = new EventListener<ExitCueEvent>() {
        @Override
        public void handleEvent(ExitCueEvent event) {
            removeCues(event.getCue().getId());
        }
    };

    private final EventListener<AddTrackEvent> onAddTrack = new EventListener<AddTrackEvent>() {
        @Override
        public void handleEvent(AddTrackEvent event) {
            addTrackListeners(event.getTrack());
        }
    };

    private final EventListener<RemoveTrackEvent> onRemoveTrack = new EventListener<RemoveTrackEvent>() {
        @Override
        public void handleEvent(RemoveTrackEvent event) {
            // Listeners are removed first, then the track's rendered cues are dropped; its
            // cue-to-track entries in textTrackMap remain.
            removeTrackListeners(event.getTrack());
            clearTrackCues(event.getTrack());
        }
    };

    private void addTrackListeners(TextTrack textTrack) {
        // the cues the track already holds raise no ADDCUE
        for (TextTrackCue textTrackCue : textTrack.getCues()) {
            textTrackMap.put(textTrackCue.getId(), textTrack);
        }
        textTrack.addEventListener(TextTrackEventTypes.ENTERCUE, onEnterCue);
        textTrack.addEventListener(TextTrackEventTypes.EXITCUE, onExitCue);
        textTrack.addEventListener(TextTrackEventTypes.CHANGE, onChange);
        textTrack.addEventListener(TextTrackEventTypes.ADDCUE, onAddCue);
        textTrack.addEventListener(TextTrackEventTypes.REMOVECUE, onRemoveCue);
    }
}
