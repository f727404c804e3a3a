/*
 * Round-trips a SourceDescription through SourceDescriptionMapper: map and serialize must produce
 * the same JSON, fromJson must restore both sources in order with their src and type, and a null
 * description maps to the text "null" and back to null.
 */
package com.valsafen.android.internal.util.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.api.source.TypedSource;

import org.junit.Test;

import java.util.Arrays;

public class SourceDescriptionMapperTest {

    @Test
    public void aSourceWithTwoEntriesAndNoSourceRoundTrip() {
        SourceDescription source = new SourceDescription(Arrays.asList(
                new TypedSource("https://example.com/stream.mpd", "application/dash+xml"),
                new TypedSource("https://example.com/stream.mp4")));

        String json = SourceDescriptionMapper.map(source);
        SourceDescription back = SourceDescriptionMapper.fromJson(json, SourceDescription.class);

        // map and serialize are two ways to the same text; any difference in their output fails
        // here.
        assertEquals(json, SourceDescriptionMapper.serialize(source));
        assertEquals(2, back.getSources().size());
        assertEquals("https://example.com/stream.mpd", back.getSources().get(0).getSrc());
        assertEquals("application/dash+xml", back.getSources().get(0).getType());
        assertEquals("https://example.com/stream.mp4", back.getSources().get(1).getSrc());
        // The second TypedSource was built without a type, so after the round trip its type stays
        // null.
        assertNull(back.getSources().get(1).getType());

        assertEquals("null", SourceDescriptionMapper.map(null));
        assertNull(SourceDescriptionMapper.fromJson("null", SourceDescription.class));
    }
}
