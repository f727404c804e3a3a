/*
 * Models a date range cue. On top of the base cue it holds a start date, an optional end date,
 * durations, a class, an end-on-next flag, three SCTE-35 byte arrays and typed custom attributes.
 * DateRangeParser fills the mutable fields through the package-private setters after construction.
 * init registers an UPDATE processor that reapplies the same parser to the cue JSON carried by
 * each update, so getter values can change over the cue's life. equals and hashCode cover every
 * field and compare the byte arrays by content.
 */
package com.valsafen.android.internal.player.texttrack.cue;

import com.valsafen.android.api.event.track.texttrack.texttrackcue.TextTrackCueEventTypes;
import com.valsafen.android.api.event.track.texttrack.texttrackcue.UpdateEvent;
import com.valsafen.android.api.player.track.texttrack.cue.DateRangeCue;
import com.valsafen.android.internal.event.PlayerEventDispatcher;
import com.valsafen.android.internal.util.CueJsonHelper;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

class DateRangeCueImpl extends BaseTextTrackCue implements DateRangeCue {

    /**
     * Fixed at construction; updates go through applyAttributes, which never touches it.
     */
    private final Date startDate;
    private Date endDate;
    private String attributeClass;
    /**
     * Boxed so that null can mean absent; the parser leaves it unset when the JSON has no numeric
     * value.
     */
    private Double duration;
    private Double plannedDuration;
    private boolean endOnNext;
    private byte[] scte35Out;
    private byte[] scte35Cmd;
    private byte[] scte35In;
    /**
     * Null until setCustomAttributes first runs; once the parser has run it always holds a
     * wrapper, which is empty when the JSON had no custom attributes.
     */
    private CustomAttributesImpl customAttributes;

    DateRangeCueImpl(PlayerEventDispatcher playerEventDispatcher, String jsObjectRef, String id, double startTime, double endTime, JSONObject content, Date startDate) {
        super(playerEventDispatcher, jsObjectRef, id, startTime, endTime, content);
        this.startDate = startDate;
    }

    @Override
    public String getAttributeClass() {
        return attributeClass;
    }

    void setAttributeClass(String attributeClass) {
        this.attributeClass = attributeClass;
    }

    @Override
    public CustomAttributes getCustomAttributes() {
        return customAttributes;
    }

    @Override
    public Double getDuration() {
        return duration;
    }

    @Override
    public Date getEndDate() {
        return endDate;
    }

    void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    @Override
    public Double getPlannedDuration() {
        return plannedDuration;
    }

    @Override
    public byte[] getScte35Cmd() {
        return scte35Cmd;
    }

    @Override
    public byte[] getScte35In() {
        return scte35In;
    }

    @Override
    public byte[] getScte35Out() {
        return scte35Out;
    }

    @Override
    public Date getStartDate() {
        return startDate;
    }

    @Override
    public int hashCode() {
        // Objects.hash would hash the byte arrays by identity, so they are folded in afterwards
        // with Arrays.hashCode, keeping the hash in line with the Arrays.equals checks in equals.
        int result = Objects.hash(
                super.hashCode(),
                attributeClass,
                startDate,
                endDate,
                duration,
                plannedDuration,
                endOnNext,
                customAttributes
        );
        result = 31 * result + Arrays.hashCode(scte35Cmd);
        result = 31 * result + Arrays.hashCode(scte35Out);
        result = 31 * result + Arrays.hashCode(scte35In);
        return result;
    }

    void setDuration(Double duration) {
        this.duration = duration;
    }

    void setPlannedDuration(Double plannedDuration) {
        this.plannedDuration = plannedDuration;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
        // The base check covers id, times and content, and the class check above already
        // guarantees that the cast below succeeds.
        if (!super.equals(obj)) {
            return false;
        }
        DateRangeCueImpl other = (DateRangeCueImpl) obj;
        return (endOnNext == other.endOnNext)
                && (Objects.equals(attributeClass, other.attributeClass))
                && (Objects.equals(startDate, other.startDate))
                && (Objects.equals(endDate, other.endDate))
                && (Objects.equals(duration, other.duration))
                && (Objects.equals(plannedDuration, other.plannedDuration))
                && (Arrays.equals(scte35Cmd, other.scte35Cmd))
                && (Arrays.equals(scte35Out, other.scte35Out))
                && (Arrays.equals(scte35In, other.scte35In))
                && (Objects.equals(customAttributes, other.customAttributes));
    }

    void setScte35Out(byte[] scte35Out) {
        this.scte35Out = scte35Out;
    }

    @Override
    public boolean isEndOnNext() {
        return endOnNext;
    }

    void setEndOnNext(boolean endOnNext) {
        this.endOnNext = endOnNext;
    }

    void setScte35Cmd(byte[] scte35Cmd) {
        this.scte35Cmd = scte35Cmd;
    }

    void setScte35In(byte[] scte35In) {
        this.scte35In = scte35In;
    }

    /**
     * Each call creates a new wrapper, so an update replaces the whole set. A CustomAttributes
     * fetched earlier keeps the old values. A null map (no custom attributes) is wrapped as an
     * empty one.
     */
    void setCustomAttributes(Map<String, Object> customAttributes) {
        this.customAttributes = new CustomAttributesImpl(customAttributes != null ? customAttributes : Collections.<String, Object>emptyMap());
    }

    /**
     * Read-only typed view over the attribute map the parser builds. Values are String, Double or
     * byte[] depending on the declared type, and a byte[] entry may be null when its base64 failed
     * to decode.
     */
    class CustomAttributesImpl implements CustomAttributes {

        private Map<String, Object> customAttributesHash;

        private CustomAttributesImpl(Map<String, Object> customAttributesHash) {
            this.customAttributesHash = customAttributesHash;
        }

        @Override
        public byte[] getBytes(String name) {
            // A missing name gives null. Asking with the wrong getter, such as getBytes on a
            // string attribute, fails the cast with a ClassCastException.
            return customAttributesHash.containsKey(name) ? (byte[]) customAttributesHash.get(name) : null;
        }

        @Override
        public Double getDouble(String name) {
            return customAttributesHash.containsKey(name) ? (Double) customAttributesHash.get(name) : null;
        }

        @Override
        public String getString(String name) {
            return customAttributesHash.containsKey(name) ? (String) customAttributesHash.get(name) : null;
        }

        @Override
        public Map<String, Object> asMap() {
            // A read-only view, not a copy; callers cannot change the cue's attributes through it.
            return Collections.unmodifiableMap(customAttributesHash);
        }

        @Override
        public int hashCode() {
            return Objects.hash(customAttributesHash);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if ((obj == null) || (getClass() != obj.getClass())) {
                return false;
            }
            CustomAttributesImpl other = (CustomAttributesImpl) obj;
            return Objects.equals(customAttributesHash, other.customAttributesHash);
        }
    }

    @Override
    public void init() {
        // Skips registering the UPDATE processor when there is no dispatcher to register with.
        if (getPlayerEventDispatcher() == null) {
            // a probe cue built only to be matched against (TextTrackCueListFactory)
            return;
        }
        getPlayerEventDispatcher().<UpdateEvent>addProcessor(this, TextTrackCueEventTypes.UPDATE,
                (event, json) -> {
                    try {
                        // Update events carry the cue's JSON under "cue". applyAttributes
                        // overwrites the class, end-on-next flag, SCTE-35 arrays and custom
                        // attributes even when their keys are absent, but keeps the old end date
                        // and durations when those are missing, and the start date never changes.
                        JSONObject cueJson = CueJsonHelper.getObject(json.toJSONObject(), "cue");
                        DateRangeParser.applyAttributes(cueJson, DateRangeCueImpl.this);
                    } catch (ParseException e) {
                        // an unparsable date leaves the remaining attributes untouched
                    }
                });
    }
}
