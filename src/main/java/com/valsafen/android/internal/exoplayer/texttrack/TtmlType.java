/*
 * Classifies a TTML cue's content as text or image from its type string.
 */
package com.valsafen.android.internal.exoplayer.texttrack;

/**
 * What a TTML cue holds: text, or an image (a bitmap region).
 */
public enum TtmlType {
    TEXT,
    IMAGE;

    /**
     * @return IMAGE for "image" (any case), TEXT for anything else, including null or "".
     */
    public static TtmlType parse(String type) {
        // Calling equalsIgnoreCase on the literal means a null argument is never dereferenced;
        // "Image" gives IMAGE and "text" gives TEXT.
        return "image".equalsIgnoreCase(type) ? IMAGE : TEXT;
    }
}
