/*
 * Wraps an org.json JSONArray, built either from an array or from script text. It offers one
 * throwing way and two null-returning ways to read object entries by index.
 */
package com.valsafen.android.internal.util.json.wrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a JSON array; {@link #getJsonObject(int)} reads an entry that is not an object as null.
 */
public class JSONArrayWrapper {
    private final JSONArray array;

    public JSONArrayWrapper(JSONArray array) {
        this.array = array;
    }

    /**
     * Text that is not a JSON array (e.g. "null" from a script) reads as an empty array.
     */
    public JSONArrayWrapper(String array) {
        this(parse(array));
    }

    private static JSONArray parse(String array) {
        try {
            return new JSONArray(array);
        } catch (JSONException e) {
            // Any parse failure, including text holding a JSON object instead of an array, yields
            // a new empty array, so length() is 0.
            return new JSONArray();
        }
    }

    public int length() {
        return array.length();
    }

    /**
     * @throws JSONException when the entry is missing or not an object.
     */
    public JSONObject getJSONObject(int index) throws JSONException {
        return array.getJSONObject(index);
    }

    public JSONObject getJsonObject(int index) {
        // Returns null for an index out of range or an entry that is not an object, and does not
        // throw.
        return array.optJSONObject(index);
    }

    /**
     * Same as {@link #getJsonObject(int)}.
     */
    public JSONObject getObject(int index) {
        return getJsonObject(index);
    }

    /**
     * @return the wrapped array.
     */
    public JSONArray getArray() {
        return array;
    }
}
