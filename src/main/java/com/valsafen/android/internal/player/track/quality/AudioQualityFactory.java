/*
 * Turns JSON objects into AudioQualityImpl values and bundles one or several of them into a
 * QualityListImpl. createAudioQuality does the field reading that the other two methods share, and
 * those methods add the null handling around it.
 */
package com.valsafen.android.internal.player.track.quality;

import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality;
import com.valsafen.android.internal.player.quality.audio.QualityListImpl;
import com.valsafen.android.internal.util.json.wrapper.JSONObjectWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioQualityFactory {

    public static AudioQuality parseAudioQuality(JSONObject json) {
        if (json == null) {
            return null;
        }
        return createAudioQuality(json);
    }

    /**
     * Needs a non-null json. Missing numeric keys fall back to org.json's opt default of 0, and
     * only id is read through JSONObjectWrapper.
     */
    public static AudioQuality createAudioQuality(JSONObject json) {
        JSONObjectWrapper jsonObjectWrapper = new JSONObjectWrapper(json);
        return new AudioQualityImpl(json.optLong("bandwidth"),
                json.optString("codecs"),
                jsonObjectWrapper.readInt("id"),
                json.optString("name"),
                json.optLong("audioSamplingRate")
        );
    }

    /**
     * A non-null o wins and becomes a one-item list, so a is then ignored. When both are null the
     * result is null.
     */
    public static QualityListImpl<AudioQuality> parseAudioQualities(JSONObject o, JSONArray a) {
        if (o != null) {
            return new QualityListImpl<>(Collections.singletonList(AudioQualityFactory.createAudioQuality(o)));
        }
        if (a != null) {
            List<AudioQuality> qualityList = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                // An entry that is not an object makes getJSONObject throw, so it is skipped. An
                // array of three entries with one string in it gives a two-item list.
                try {
                    JSONObject jsonObject = a.getJSONObject(i);
                    qualityList.add(AudioQualityFactory.createAudioQuality(jsonObject));
                } catch (JSONException ignore) {
                }
            }
            return new QualityListImpl<>(qualityList);
        }
        return null;
    }
}
