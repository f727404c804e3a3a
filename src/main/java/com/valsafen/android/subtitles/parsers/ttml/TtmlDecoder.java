/*
 * Decodes TTML bytes into a Subtitle through one reusable media3 TtmlParser.
 */
package com.valsafen.android.subtitles.parsers.ttml;

import androidx.media3.extractor.text.ttml.TtmlParser;

import com.valsafen.android.subtitles.parsers.Subtitle;
import com.valsafen.android.subtitles.parsers.SubtitleDecoderException;

/**
 * Decodes TTML documents with media3's TTML parser.
 */
public class TtmlDecoder {
    private final TtmlParser parser = new TtmlParser();

    /**
     * @param reset whether the parser starts afresh, forgetting earlier input.
     */
    public Subtitle decode(byte[] bytes, int length, boolean reset) throws SubtitleDecoderException {
        if (reset) {
            // Runs before parsing, so state from earlier input is dropped first.
            parser.reset();
        }
        try {
            // Reads the first length bytes of the array, starting at offset 0.
            return new Subtitle(parser.parseToLegacySubtitle(bytes, 0, length));
        } catch (RuntimeException e) {
            // Turns a runtime failure of the parser into the checked SubtitleDecoderException and
            // keeps the cause.
            throw new SubtitleDecoderException("Unable to decode TTML", e);
        }
    }
}
