/*
 * Turns a JSON array of audio quality objects into a QualityListImpl, building one AudioQuality
 * per element through AudioQualityFactory, in array order.
 */
package com.valsafen.android.internal.player.quality.audio;

import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality;
import com.valsafen.android.internal.player.track.quality.AudioQualityFactory;
import com.valsafen.android.internal.util.json.wrapper.JSONArrayWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AudioQualityParser {
    public static QualityListImpl<AudioQuality> parseAudioQualities(JSONArray jsonArray) {
        List<AudioQuality> list = new ArrayList<>();
        // An empty array gives an empty list, and element i of the array becomes item i of the
        // result.
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(AudioQualityFactory.createAudioQuality(new JSONArrayWrapper(jsonArray).getObject(i)));
        }
        return new QualityListImpl<>(list);
    }
}
