/*
 * Static readers for the track and cue payloads. Each pulls one member by name from a JSONObject
 * or JSONObjectWrapper and returns null or 0 for a missing or mistyped member instead of throwing.
 * The paired methods are plain aliases that delegate to one another.
 */
package com.valsafen.android.internal.util;

import com.valsafen.android.internal.util.json.wrapper.JSONObjectWrapper;

import org.json.JSONObject;

/**
 * Reads the members of the payloads that the JavaScript player sends about tracks and cues.
 */
public class CueJsonHelper {

    /**
     * @return the payload's "ref": the JavaScript reference of the track it is about.
     */
    public static String getTrackReference(JSONObjectWrapper json) {
        // Goes through the wrapper's getString, so a payload without "ref" gives null.
        return json.getString("ref");
    }

    /**
     * Same as {@link #getTrackReference(JSONObjectWrapper)}.
     */
    public static String getRef(JSONObjectWrapper json) {
        return getTrackReference(json);
    }

    /**
     * @return the payload's "id" as text (JSON text when it is an object), or null.
     */
    public static String getId(JSONObject json) {
        Object id = json.opt("id");
        // Any value type is turned into text, so a number 7 gives "7".
        return id != null ? id.toString() : null;
    }

    /**
     * @return the payload's "uid", 0 when it has none.
     */
    public static int getUid(JSONObject json) {
        return json.optInt("uid");
    }

    /**
     * @return the member with that name if it is an object, else null.
     */
    public static JSONObject getCueJson(JSONObject json, String name) {
        return json.optJSONObject(name);
    }

    /**
     * Same as {@link #getCueJson(JSONObject, String)}.
     */
    public static JSONObject getObject(JSONObject json, String name) {
        return getCueJson(json, name);
    }

    /**
     * @return the object as JSON text, or null.
     */
    public static String toJsonString(JSONObject json) {
        return json != null ? json.toString() : null;
    }
}
