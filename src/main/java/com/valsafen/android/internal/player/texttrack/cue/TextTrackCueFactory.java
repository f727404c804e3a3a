/*
 * Chooses the cue class for a track type and fills it from the cue JSON: TTML tracks get a
 * TtmlTextTrackCue, date range tracks go through DateRangeParser, and every other type gets a
 * plain BaseTextTrackCue. createFromJson builds the same kinds of cue without a dispatcher or JS
 * reference, and subclasses such as DateRangeCueImpl detect that in init.
 */
package com.valsafen.android.internal.player.texttrack.cue;

import com.valsafen.android.api.player.track.texttrack.TextTrackType;
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue;
import com.valsafen.android.internal.event.PlayerEventDispatcher;
import com.valsafen.android.internal.exoplayer.texttrack.TtmlType;
import com.valsafen.android.internal.util.json.wrapper.JSONObjectWrapper;

import java.text.ParseException;

import org.json.JSONObject;

public class TextTrackCueFactory {

    /**
     * trackType must not be null, since switching on a null enum throws NullPointerException.
     */
    public static BaseTextTrackCue create(PlayerEventDispatcher playerEventDispatcher, String jsObjectRef, JSONObject jsonObject, TextTrackType trackType) {
        JSONObjectWrapper jsonWrapper = new JSONObjectWrapper(jsonObject);
        switch (trackType) {
            case TTML:
                return new TtmlTextTrackCue(
                        playerEventDispatcher,
                        jsObjectRef,
                        jsonWrapper.getString("id"),
                        jsonObject.optDouble("startTime"),
                        jsonObject.optDouble("endTime"),
                        jsonWrapper.getJsonObject("content"),
                        TtmlType.parse(jsonObject.optString("ttmlType"))
                );
            case DATERANGE:
                try {
                    return DateRangeParser.parse(
                            playerEventDispatcher,
                            jsObjectRef,
                            jsonWrapper,
                            jsonObject
                    );
                } catch (ParseException e) {
                    // Ignore;
                }
            // Also reached from DATERANGE when parsing throws: with no return after the catch,
            // control falls through here and yields a plain BaseTextTrackCue with the same id,
            // times and content but none of the date range fields.
            default:
                return new BaseTextTrackCue(
                        playerEventDispatcher,
                        jsObjectRef,
                        jsonWrapper.getString("id"),
                        jsonObject.optDouble("startTime"),
                        jsonObject.optDouble("endTime"),
                        jsonWrapper.getJsonObject("content")
                );
        }
    }

    /**
     * A cue of the track type's class with a null dispatcher and a null JS reference.
     */
    public static TextTrackCue createFromJson(JSONObject jsonObject, TextTrackType trackType) {
        return TextTrackCueFactory.create(
                null,
                null,
                jsonObject,
                trackType
        );
    }

}
