/*
 * Builds VideoQualityImpl values from JSON and groups one or several of them into a
 * QualityListImpl. createVideoQuality reads every field, and the parse methods add the null
 * handling on top of it.
 */
package com.valsafen.android.internal.player.track.quality;

import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality;
import com.valsafen.android.internal.player.quality.audio.QualityListImpl;
import com.valsafen.android.internal.util.json.wrapper.JSONObjectWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoQualityFactory {

    public static VideoQuality parseVideoQuality(JSONObject json) {
        if (json == null) {
            return null;
        }
        return createVideoQuality(json);
    }

    /**
     * Needs a non-null json. Per org.json's opt defaults, a missing height, width or bandwidth
     * reads as 0 and a missing frameRate as NaN. Only id goes through JSONObjectWrapper.
     */
    public static VideoQuality createVideoQuality(JSONObject json) {
        JSONObjectWrapper jsonObjectWrapper = new JSONObjectWrapper(json);
        return new VideoQualityImpl(json.optLong("bandwidth"),
                json.optString("codecs"),
                jsonObjectWrapper.readInt("id"),
                json.optString("name"),
                json.optInt("height"),
                json.optInt("width"),
                json.optDouble("frameRate")
        );
    }

    /**
     * A non-null o takes priority and becomes a one-item list. a is used only when o is null, and
     * null comes back when both are null.
     */
    public static QualityListImpl<VideoQuality> parseVideoQualities(JSONObject o, JSONArray a) {
        if (o != null) {
            return new QualityListImpl<>(Collections.singletonList(createVideoQuality(o)));
        }
        if (a != null) {
            List<VideoQuality> qualityList = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                // Entries that are not objects make getJSONObject throw and are dropped, so the
                // list can be shorter than a.length().
                try {
                    JSONObject jsonObject = a.getJSONObject(i);
                    qualityList.add(VideoQualityFactory.createVideoQuality(jsonObject));
                } catch (JSONException ignore) {
                }
            }
            return new QualityListImpl<>(qualityList);
        }
        return null;
    }
}
