/*
 * Wraps a media3 legacy Subtitle and converts the cues it returns for a given time into this
 * package's Cue objects.
 */
package com.valsafen.android.subtitles.parsers;

import com.valsafen.android.subtitles.Cue;

import java.util.ArrayList;
import java.util.List;

/**
 * A decoded subtitle document: the cues it shows at a given time.
 */
public class Subtitle {
    private final androidx.media3.extractor.text.Subtitle subtitle;

    public Subtitle(androidx.media3.extractor.text.Subtitle subtitle) {
        this.subtitle = subtitle;
    }

    public List<Cue> getCues(long timeUs) {
        // Builds a new list on each call; it is empty when nothing shows at that time.
        List<Cue> cues = new ArrayList<>();
        for (androidx.media3.common.text.Cue cue : subtitle.getCues(timeUs)) {
            cues.add(new Cue(cue));
        }
        return cues;
    }
}
