/*
 * Checked exception that carries a message and the underlying cause of a decoding failure.
 */
package com.valsafen.android.subtitles.parsers;

/**
 * Thrown when a subtitle payload can't be decoded.
 */
public class SubtitleDecoderException extends Exception {
    public SubtitleDecoderException(String message, Throwable cause) {
        super(message, cause);
    }
}
