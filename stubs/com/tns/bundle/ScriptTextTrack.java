/*
 * loadCues builds the cues once, after the list has set onListChange and after any listener has
 * been set. update is then driven with the playback time in seconds. Setting the mode to disabled
 * exits the active cues without telling the track listener.
 */
package com.tns.bundle;

import com.tns.Runtime;
import com.valsafen.android.core.player.track.texttrack.TextTrackBridge;
import com.valsafen.android.core.player.track.texttrack.TextTrackCueBridge;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the JavaScript player engine (see PlayerBundle): the script object behind
 * a text track made from a TTML side file. Its cues are the file's timed p elements (the content is
 * the element without its timing, type TTML); as the playback time passes a cue's begin and end,
 * the track enters and exits it, unless the track is disabled. A cue's id is the track's uid and the
 * p's xml:id (or its number), so ids are unique within the player.
 */
public class ScriptTextTrack {
    private static final Pattern PARAGRAPH = Pattern.compile("<p\\b([^>]*)>(.*?)</p>", Pattern.DOTALL);
    private static final Pattern TIMING = Pattern.compile("\\s(begin|end|dur)=\"([^\"]*)\"");
    private static final Pattern ID = Pattern.compile("\\sxml:id=\"([^\"]*)\"");
    private static final Pattern OFFSET_TIME = Pattern.compile("([0-9.]+)(h|m|s|ms)");
    private static final Pattern CLOCK_TIME = Pattern.compile("(\\d+):(\\d+):([0-9.]+)");

    final TextTrackBridge bridge = new com.valsafen.android.core.sbggen.player.track.texttrack.TextTrackBridge();
    private final int uid;
    private final JSONObject description;
    private final String document;
    private final List<TextTrackCueBridge> cues = new ArrayList<>();
    private final List<TextTrackCueBridge> activeCues = new ArrayList<>();
    private final List<ScriptCue> scriptCues = new ArrayList<>();
    private String mode = "disabled";
    private TextTrackBridge.EventsListener listener;
    /** Raises the list's change with this track; set by the list. */
    Runnable onListChange;

    ScriptTextTrack(int uid, JSONObject description, String document) {
        this.uid = uid;
        this.description = description;
        this.document = document;
        Runtime.bind(bridge, this);
    }

    /**
     * Reads the cues of the document; called once the track is in the list, so each is announced.
     */
    void loadCues() {
        Matcher paragraph = PARAGRAPH.matcher(document);
        while (paragraph.find()) {
            String attributes = paragraph.group(1);
            double begin = Double.NaN;
            double end = Double.NaN;
            double dur = Double.NaN;
            Matcher timing = TIMING.matcher(attributes);
            while (timing.find()) {
                double time = parseTime(timing.group(2));
                if ("begin".equals(timing.group(1))) {
                    begin = time;
                } else if ("end".equals(timing.group(1))) {
                    end = time;
                } else {
                    dur = time;
                }
            }
            if (Double.isNaN(begin)) {
                continue;
            }
            if (Double.isNaN(end)) {
                end = Double.isNaN(dur) ? Double.POSITIVE_INFINITY : begin + dur;
            }
            Matcher id = ID.matcher(attributes);
            ScriptCue cue = new ScriptCue(uid + "-" + (id.find() ? id.group(1) : String.valueOf(scriptCues.size() + 1)), begin, end,
                    "<p" + TIMING.matcher(attributes).replaceAll("") + ">" + paragraph.group(2) + "</p>");
            scriptCues.add(cue);
            cues.add(cue.bridge);
            if (listener != null) {
                listener.onAddCue(cue.bridge);
            }
        }
    }

    /**
     * TTML also allows frame (f) and tick (t) offsets and clock times with a frames field. Those
     * give NaN here, so a p element timed that way is skipped.
     */
    private static double parseTime(String value) {
        Matcher clock = CLOCK_TIME.matcher(value);
        if (clock.matches()) {
            return Integer.parseInt(clock.group(1)) * 3600 + Integer.parseInt(clock.group(2)) * 60 + Double.parseDouble(clock.group(3));
        }
        Matcher offset = OFFSET_TIME.matcher(value);
        if (offset.matches()) {
            double number = Double.parseDouble(offset.group(1));
            switch (offset.group(2)) {
                case "h":
                    return number * 3600;
                case "m":
                    return number * 60;
                case "ms":
                    return number / 1000;
                default:
                    return number;
            }
        }
        return Double.NaN;
    }

    /**
     * Enters the cues that the time is in and exits the others.
     */
    void update(double time) {
        if ("disabled".equals(mode)) {
            return;
        }
        boolean changed = false;
        for (ScriptCue cue : scriptCues) {
            boolean active = cue.startTime <= time && time < cue.endTime;
            if (active == activeCues.contains(cue.bridge)) {
                continue;
            }
            changed = true;
            if (active) {
                activeCues.add(cue.bridge);
                if (listener != null) {
                    listener.onEnterCue(cue.bridge);
                }
                cue.enter();
            } else {
                activeCues.remove(cue.bridge);
                if (listener != null) {
                    listener.onExitCue(cue.bridge);
                }
                cue.exit();
            }
        }
        if (changed && listener != null) {
            listener.onCueChange();
        }
    }

    public int getUid() {
        return uid;
    }

    public String getId() {
        return String.valueOf(uid);
    }

    public String getKind() {
        return description.optString("kind", "subtitles");
    }

    public String getLabel() {
        return description.optString("label", "");
    }

    public String getLanguage() {
        return description.optString("srclang", "");
    }

    public String getInBandMetadataTrackDispatchType() {
        return "";
    }

    public int getReadyState() {
        return 2;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        if (mode.equals(this.mode)) {
            return;
        }
        this.mode = mode;
        if ("disabled".equals(mode)) {
            for (ScriptCue cue : scriptCues) {
                if (activeCues.remove(cue.bridge)) {
                    cue.exit();
                }
            }
        }
        if (listener != null) {
            listener.onChange();
        }
        onListChange.run();
    }

    public String getType() {
        return "ttml";
    }

    public List<TextTrackCueBridge> getCues() {
        return cues;
    }

    public List<TextTrackCueBridge> getActiveCues() {
        return activeCues;
    }

    public void setEventsListener(TextTrackBridge.EventsListener listener) {
        this.listener = listener;
    }

    /** The script object behind a cue bridge. */
    public static class ScriptCue {
        final TextTrackCueBridge bridge = new com.valsafen.android.core.sbggen.player.track.texttrack.TextTrackCueBridge();
        private final String id;
        private final double startTime;
        private final double endTime;
        private final String content;
        private TextTrackCueBridge.EventsListener listener;

        ScriptCue(String id, double startTime, double endTime, String content) {
            this.id = id;
            this.startTime = startTime;
            this.endTime = endTime;
            this.content = new JSONObject(java.util.Collections.singletonMap("content", content)).toString();
            Runtime.bind(bridge, this);
        }

        void enter() {
            if (listener != null) {
                listener.onEnterEvent(bridge);
            }
        }

        void exit() {
            if (listener != null) {
                listener.onExitEvent(bridge);
            }
        }

        public String getId() {
            return id;
        }

        public double getStartTime() {
            return startTime;
        }

        public double getEndTime() {
            return endTime;
        }

        public String getContent() {
            return content;
        }

        public String getTrackType() {
            return "ttml";
        }

        public void setEventsListener(TextTrackCueBridge.EventsListener listener) {
            this.listener = listener;
        }
    }
}
