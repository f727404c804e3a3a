/*
 * Exposes an HLS date-range tag's attributes as typed getters on top of the cue. The optional
 * numbers and dates can be null, and the X- attributes are looked up by name through
 * CustomAttributes.
 */
package com.valsafen.android.api.player.track.texttrack.cue;

import java.util.Date;
import java.util.Map;

/**
 * A cue made from an HLS EXT-X-DATERANGE tag.
 */
public interface DateRangeCue extends TextTrackCue {

    /**
     * @return the CLASS attribute, or null.
     */
    String getAttributeClass();

    Date getStartDate();

    /**
     * @return the END-DATE attribute, or null.
     */
    Date getEndDate();

    /**
     * @return the DURATION attribute in seconds, or null.
     */
    Double getDuration();

    /**
     * @return the PLANNED-DURATION attribute in seconds, or null.
     */
    Double getPlannedDuration();

    /**
     * A primitive, so it has no null state, unlike the boxed durations.
     */
    boolean isEndOnNext();

    /**
     * The SCTE-35 command, out and in attributes are each given as bytes.
     */
    byte[] getScte35Cmd();

    byte[] getScte35Out();

    byte[] getScte35In();

    /**
     * @return the X- attributes, or null when the tag has none.
     */
    CustomAttributes getCustomAttributes();

    /**
     * The X- attributes of the tag, by name; each value is a String, a Double or bytes.
     */
    interface CustomAttributes {

        byte[] getBytes(String name);

        Double getDouble(String name);

        String getString(String name);

        /**
         * The same attributes as one map from name to value.
         */
        Map<String, Object> asMap();
    }
}
