/*
 * Converts API objects to and from JSON text with one shared default Gson instance, which maps
 * fields by reflection.
 */
package com.valsafen.android.internal.util.source;

import com.google.gson.Gson;
import com.valsafen.android.api.source.SourceDescription;

/**
 * Turns source descriptions (and other API objects) into the JSON the JavaScript player reads, and
 * back, field by field.
 */
public class SourceDescriptionMapper {
    private static final Gson GSON = new Gson();

    /**
     * @return the description as JSON; "null" for no description.
     */
    public static String map(SourceDescription source) {
        // Default Gson leaves out fields that are null.
        return GSON.toJson(source);
    }

    /**
     * Same as {@link #map(SourceDescription)}.
     */
    public static String serialize(SourceDescription source) {
        return map(source);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        // Null text gives null; text that is not valid JSON makes Gson throw JsonSyntaxException.
        return GSON.fromJson(json, type);
    }
}
