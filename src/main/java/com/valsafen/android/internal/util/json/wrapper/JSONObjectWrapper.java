/*
 * Holds one org.json JSONObject and reads its members with the opt* calls, which return a fallback
 * instead of throwing. The aliases delegate to the primary methods, and unwrap hands back the very
 * object held.
 */
package com.valsafen.android.internal.util.json.wrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a JSON object without checked exceptions: a missing member, or one of another type, reads as
 * null (objects, arrays, strings) or 0 (ints).
 */
public class JSONObjectWrapper {
    private final JSONObject json;

    public JSONObjectWrapper(JSONObject json) {
        this.json = json;
    }

    /**
     * Text that is not a JSON object reads as an empty object.
     */
    public JSONObjectWrapper(String json) {
        this(parse(json));
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            // Text that fails to parse, including an array, gives an empty object, on which every
            // getter returns null or 0.
            return new JSONObject();
        }
    }

    public JSONObject getJSONObject(String name) {
        return json.optJSONObject(name);
    }

    /**
     * Same as {@link #getJSONObject(String)}.
     */
    public JSONObject getJsonObject(String name) {
        return getJSONObject(name);
    }

    public JSONArray getJSONArray(String name) {
        return json.optJSONArray(name);
    }

    public String getString(String name) {
        // The explicit null fallback replaces optString's usual empty string, so a missing member
        // reads as null.
        return json.optString(name, null);
    }

    public int getInt(String name) {
        // Returns 0 when the member is missing or can't be converted to an int.
        return json.optInt(name);
    }

    /**
     * Same as {@link #getInt(String)}.
     */
    public int readInt(String name) {
        return getInt(name);
    }

    /**
     * @return the wrapped object.
     */
    public JSONObject unwrap() {
        return json;
    }

    /**
     * Same as {@link #unwrap()}.
     */
    public JSONObject toJSONObject() {
        return unwrap();
    }
}
