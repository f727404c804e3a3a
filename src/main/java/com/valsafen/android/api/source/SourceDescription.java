/*
 * Holds the sources to try and the side-loaded text tracks. The two shorter constructors hand on
 * to the full one: one wraps a single URL as an untyped source, the other adds an empty track
 * list.
 */
package com.valsafen.android.api.source;

import java.util.Collections;
import java.util.List;

/**
 * What the player should play: one or more alternative sources, the first one it can play wins.
 */
public class SourceDescription {
    /**
     * The list is stored as passed, not copied; the single-URL constructor makes it an immutable
     * one-element list.
     */
    private final List<TypedSource> sources;
    private final List<TextTrackDescription> textTracks;

    public SourceDescription(String src) {
        this(Collections.singletonList(new TypedSource(src)));
    }

    public SourceDescription(List<TypedSource> sources) {
        this(sources, Collections.<TextTrackDescription>emptyList());
    }

    public SourceDescription(List<TypedSource> sources, List<TextTrackDescription> textTracks) {
        this.sources = sources;
        this.textTracks = textTracks;
    }

    public List<TypedSource> getSources() {
        return sources;
    }
}
