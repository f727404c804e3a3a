/*
 * Builds DateRangeCueImpl objects from cue JSON and reapplies the optional date range attributes
 * to an existing cue. parse reads the id and content through the wrapper, and the times and start
 * date from the raw object. It then hands the rest to applyAttributes, which UPDATE processing
 * also calls. SCTE-35 fields and array-buffer custom attributes arrive as base64 text and are
 * decoded to bytes here.
 */
package com.valsafen.android.internal.player.texttrack.cue;

import android.util.Base64;

import com.valsafen.android.internal.event.PlayerEventDispatcher;
import com.valsafen.android.internal.util.DateUtil;
import com.valsafen.android.internal.util.json.wrapper.JSONObjectWrapper;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class DateRangeParser {

    /**
     * A missing startTime or endTime becomes NaN through optDouble. A ParseException from the
     * start or end date propagates to the caller, and TextTrackCueFactory catches it.
     */
    public static DateRangeCueImpl parse(PlayerEventDispatcher playerEventDispatcher, String jsObjectRef, JSONObjectWrapper jsonWrapper, JSONObject jsonObject) throws ParseException {
        DateRangeCueImpl cue = new DateRangeCueImpl(
                playerEventDispatcher,
                jsObjectRef,
                jsonWrapper.getString("id"),
                jsonObject.optDouble("startTime"),
                jsonObject.optDouble("endTime"),
                jsonWrapper.getJsonObject("content"),
                DateUtil.parseDate(jsonObject.optString("startDate")));
        applyAttributes(jsonObject, cue);
        return cue;
    }

    public static void applyAttributes(JSONObject jsonObject, DateRangeCueImpl cue) throws ParseException {
        cue.setAttributeClass(jsonObject.optString("class", null));
        // Order matters on failure: the class has already been replaced when an unparsable end
        // date throws, and nothing after this point runs.
        String endDateString = jsonObject.optString("endDate", null);
        if (endDateString != null) {
            cue.setEndDate(DateUtil.parseDate(endDateString));
        }
        // NaN serves as the absent marker, so a missing or non-numeric duration leaves any earlier
        // value in place rather than clearing it.
        Double duration = jsonObject.optDouble("duration", Double.NaN);
        if (!duration.isNaN()) {
            cue.setDuration(duration);
        }
        Double plannedDuration = jsonObject.optDouble("plannedDuration", Double.NaN);
        if (!plannedDuration.isNaN()) {
            cue.setPlannedDuration(plannedDuration);
        }
        // Unlike the durations, these fields are reset on every call: a missing endOnNext becomes
        // false and missing SCTE-35 strings become null.
        cue.setEndOnNext(jsonObject.optBoolean("endOnNext", false));
        cue.setScte35Cmd(decodeBase64(jsonObject.optString("scte35Cmd", null)));
        cue.setScte35In(decodeBase64(jsonObject.optString("scte35In", null)));
        cue.setScte35Out(decodeBase64(jsonObject.optString("scte35Out", null)));
        cue.setCustomAttributes(parseCustomAttributes(jsonObject.optJSONObject("customAttributes")));
    }

    private static byte[] decodeBase64(String base64) {
        // Empty and missing strings both map to null, and so does text that Base64.decode rejects
        // with IllegalArgumentException.
        if ((base64 == null) || (base64.isEmpty())) {
            return null;
        }
        try {
            return Base64.decode(base64, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static Map<String, Object> parseCustomAttributes(JSONObject json) {
        // Stays null when there is no customAttributes object, and setCustomAttributes turns that
        // null into an empty map.
        Map<String, Object> attributes = null;
        if (json != null) {
            attributes = new HashMap<>();
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String name = it.next();
                JSONObject object = json.optJSONObject(name);
                if (object != null) {
                    String type = object.optString("type", null);
                    if (type != null) {
                        // Each entry must be an object with a type and a value. For example
                        // {"X-A":{"type":"daterange-ca-type_number","value":2.5}} stores 2.5 under
                        // "X-A", while unknown types, non-object entries and missing values are
                        // skipped.
                        switch (type) {

                            case "daterange-ca-type_string":
                                String stringValue = object.optString("value", null);
                                if (stringValue != null) {
                                    attributes.put(name, stringValue);
                                }
                                break;

                            case "daterange-ca-type_number":
                                Double numberValue = object.optDouble("value");
                                if (!numberValue.isNaN()) {
                                    attributes.put(name, numberValue);
                                }
                                break;

                            case "daterange-ca-type_arraybuffer":
                                String arraybufferValue = object.optString("value", null);
                                if (arraybufferValue != null) {
                                    // A value that fails base64 decoding is still stored, as null
                                    // under its name.
                                    attributes.put(name, decodeBase64(arraybufferValue));
                                }
                                break;
                        }
                    }
                }
            }
        }
        return attributes;
    }
}
