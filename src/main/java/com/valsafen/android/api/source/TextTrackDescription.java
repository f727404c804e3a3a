/*
 * Value object for one text track; the constructor stores the four strings as given, without
 * checks, so any of them may be null.
 */
package com.valsafen.android.api.source;

/**
 * A side-loaded text track of a source: the file's URL, its kind ("subtitles", "captions", ...), its
 * label and its language.
 */
public class TextTrackDescription {
    private final String src;
    private final String kind;
    private final String label;
    private final String srclang;

    public TextTrackDescription(String src, String kind, String label, String srclang) {
        this.src = src;
        this.kind = kind;
        this.label = label;
        this.srclang = srclang;
    }
}
