package com.valsafen.android.api.source;

import java.util.Collections;
import java.util.List;

/**
 * What the player should play: one or more alternative sources, the first one it can play wins.
 */
public class SourceDescription {
    private final List<TypedSource> sources;

    public SourceDescription(String src) {
        this(Collections.singletonList(new TypedSource(src)));
    }

    public SourceDescription(List<TypedSource> sources) {
        this.sources = sources;
    }

    public List<TypedSource> getSources() {
        return sources;
    }
}
