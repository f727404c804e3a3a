/*
 * Immutable pair of a source URL and an optional content type, both stored as given.
 */
package com.valsafen.android.api.source;

/**
 * One entry of a source description: a URL and, optionally, its content type.
 */
public class TypedSource {
    private final String src;
    private final String type;

    public TypedSource(String src) {
        // A null type means no content type is given for this source.
        this(src, null);
    }

    /**
     * @param type the content type, e.g. "application/dash+xml" or "video/mp4"; null to let the player
     *             guess it from the URL.
     */
    public TypedSource(String src, String type) {
        this.src = src;
        this.type = type;
    }

    public String getSrc() {
        return src;
    }

    public String getType() {
        return type;
    }
}
