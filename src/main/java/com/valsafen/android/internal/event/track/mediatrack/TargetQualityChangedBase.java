/*
 * Models a target quality change that names a list of qualities rather than one. A subclass
 * factory calls parseQualities to turn the JSON qualities array into qualities from the track
 * snapshot, then passes the list to the constructor. The constructor also hands the first entry to
 * QualityChangedBase as the single quality, and getQualities exposes the full list.
 */
package com.valsafen.android.internal.event.track.mediatrack;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.mediatrack.AbstractTargetQualityChangedEvent;
import com.valsafen.android.api.player.track.mediatrack.quality.Quality;
import com.valsafen.android.api.player.track.mediatrack.quality.QualityList;
import com.valsafen.android.internal.event.track.mediatrack.audio.QualityChangedBase;
import com.valsafen.android.internal.player.quality.audio.QualityListImpl;
import com.valsafen.android.internal.player.track.quality.BaseMediaTrackSnapshot;
import com.valsafen.android.internal.util.json.wrapper.JSONArrayWrapper;
import com.valsafen.android.internal.util.json.wrapper.JSONObjectWrapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p><b>Package</b>: com.valsafen.android.internal.event.track.mediatrack</p>
 * <p><b>Class</b>: TargetQualityChangedBase<Q> </p>
 * <p>
 * The base definition of a mediatrack target quality change
 */
public class TargetQualityChangedBase<Q extends Quality> extends QualityChangedBase<Q, AbstractTargetQualityChangedEvent<Q>> implements AbstractTargetQualityChangedEvent<Q> {

    /**
     * Kept as the constructor received it and not final; subclasses read it directly, for example
     * in toString.
     */
    protected List<Q> qualities;

    /**
     * Expects json shaped like {"qualities":[{"id":1},{"id":4}]} and returns the snapshot's
     * quality for each id in array order. An entry whose id is missing or not readable as an int
     * makes getInt throw JSONException and is skipped, so the result can be shorter than the
     * array, or empty.
     */
    protected static <Q extends Quality> List<Q> parseQualities(JSONObject json, BaseMediaTrackSnapshot<Q> snapshot) {
        JSONObjectWrapper innerEvent = new JSONObjectWrapper(json);
        JSONArrayWrapper qualities = new JSONArrayWrapper(innerEvent.getJSONArray("qualities"));
        List<Q> qualityList = new ArrayList<>();
        for (int i = 0; i < qualities.length(); i++) {
            try {
                JSONObject quality = qualities.getJSONObject(i);
                qualityList.add(snapshot.getQualityById(quality.getInt("id")));
            } catch (JSONException e) {
                // Ignore invalid id
            }
        }
        return qualityList;
    }

    protected TargetQualityChangedBase(EventType<AbstractTargetQualityChangedEvent<Q>> type, Date timeStamp, List<Q> qualities) {
        // qualities must be non-null because size() is called on it; with [A, B] getQuality()
        // returns A, and an empty list leaves it null.
        super(type, timeStamp, (qualities.size()>0)?qualities.get(0):null);
        this.qualities = qualities;
    }


    /**
     * Retrieves the target qualities
     * @return The target qualities
     */
    @Override
    public QualityList<Q> getQualities() {
        // Builds a new QualityListImpl over the stored list on every call.
        return new QualityListImpl<Q>(qualities);
    }

}
