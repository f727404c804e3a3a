/*
 * Wraps a media3 text cue; the text constructor builds one with only its text set.
 */
package com.valsafen.android.subtitles;

import androidx.media3.common.text.Cue.Builder;

/**
 * One piece of subtitle text to show, held as a media3 cue.
 */
public class Cue {
    private final androidx.media3.common.text.Cue cue;

    public Cue(String text) {
        this(new Builder().setText(text).build());
    }

    public Cue(androidx.media3.common.text.Cue cue) {
        this.cue = cue;
    }

    public CharSequence getText() {
        return cue.text;
    }

    public androidx.media3.common.text.Cue toMedia3Cue() {
        return cue;
    }
}
