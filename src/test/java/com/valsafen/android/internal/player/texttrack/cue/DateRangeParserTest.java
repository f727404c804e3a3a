/*
 * Checks how TextTrackCueFactory turns a date-range tag, given as JSON, into a DateRangeCue, and
 * how update messages routed through a PlayerEventDispatcher later change that cue. The tag()
 * fixture carries every attribute kind at once, including a bad base64 value and an unknown
 * custom-attribute type, so one test shows which parts survive parsing. The update test drives the
 * dispatcher directly with a reference, an event type and a JSON payload, as the page would send
 * them.
 */
package com.valsafen.android.internal.player.texttrack.cue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.util.Base64;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.track.texttrack.texttrackcue.TextTrackCueEventTypes;
import com.valsafen.android.api.event.track.texttrack.texttrackcue.UpdateEvent;
import com.valsafen.android.api.player.track.texttrack.TextTrackType;
import com.valsafen.android.api.player.track.texttrack.cue.DateRangeCue;
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue;
import com.valsafen.android.internal.event.PlayerEventDispatcher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DateRangeParserTest {
    /**
     * The same bytes are base64-encoded into both scte35Out and the X-BLOB attribute, so each
     * decoded array can be compared back against this one.
     */
    private static final byte[] SPLICE = {(byte) 0xFC, 0x30, 0x11, 0x00};

    private static JSONObject attribute(String type, Object value) throws Exception {
        // Each custom attribute arrives as a type/value pair whose type carries the
        // "daterange-ca-type_" prefix before its kind.
        return new JSONObject().put("type", "daterange-ca-type_" + type).put("value", value);
    }

    /**
     * #EXT-X-DATERANGE:ID="ad-1",CLASS="com.example.ad",START-DATE="2024-05-01T10:00:00.000Z",
     * END-DATE="2024-05-01T12:00:30.5+02:00",DURATION=30.5,PLANNED-DURATION=30,SCTE35-OUT=0xFC301100,
     * SCTE35-IN=(not hex),X-AD-ID="XYZ",X-COUNT=7,X-BLOB=0xFC301100,X-ODD=... as the engine passes it on.
     */
    private static JSONObject tag() throws Exception {
        // NO_WRAP keeps the encoded text on one line without a trailing newline, so it is exactly
        // the string the parser must decode.
        String splice = Base64.encodeToString(SPLICE, Base64.NO_WRAP);
        // startTime 10 and endTime 40.5 differ by 30.5, matching the duration attribute.
        return new JSONObject().put("id", "ad-1").put("startTime", 10).put("endTime", 40.5)
                .put("content", new JSONObject().put("content", ""))
                .put("class", "com.example.ad").put("startDate", "2024-05-01T10:00:00.000Z")
                .put("endDate", "2024-05-01T12:00:30.5+02:00").put("duration", 30.5).put("plannedDuration", 30)
                .put("scte35Out", splice).put("scte35In", "not base64!")
                .put("customAttributes", new JSONObject()
                        .put("X-AD-ID", attribute("string", "XYZ"))
                        .put("X-COUNT", attribute("number", 7))
                        .put("X-BLOB", attribute("arraybuffer", splice))
                        .put("X-ODD", attribute("unknown", 1)));
    }

    @Test
    public void readsTheAttributesOfAnExtXDateRangeTag() throws Exception {
        DateRangeCue cue = (DateRangeCue) TextTrackCueFactory.create(new PlayerEventDispatcher(null), "ref", tag(), TextTrackType.DATERANGE);

        assertEquals("ad-1", cue.getId());
        assertEquals(40.5, cue.getEndTime(), 0);
        assertEquals("com.example.ad", cue.getAttributeClass());
        assertEquals(new Date(1714557600000L), cue.getStartDate());
        // The start date ends in Z and is read as UTC; the end date's +02:00 offset puts it at
        // 10:00:30.5 UTC, so its milliseconds are the start's plus 30500, which shows both the
        // offset and the fractional second are honoured.
        assertEquals(new Date(1714557630500L), cue.getEndDate());
        assertEquals(30.5, cue.getDuration(), 0);
        assertEquals(30.0, cue.getPlannedDuration(), 0);
        assertFalse(cue.isEndOnNext());
        assertArrayEquals(SPLICE, cue.getScte35Out());
        // scte35In is not valid base64, and it yields null rather than an exception; scte35Cmd is
        // absent from the tag altogether.
        assertNull(cue.getScte35In());
        assertNull(cue.getScte35Cmd());
        assertEquals("XYZ", cue.getCustomAttributes().getString("X-AD-ID"));
        // Number-typed attributes come back as doubles, so 7 reads as 7.0.
        assertEquals(7.0, cue.getCustomAttributes().getDouble("X-COUNT"), 0);
        assertArrayEquals(SPLICE, cue.getCustomAttributes().getBytes("X-BLOB"));
        // Only three of the four attributes are kept: X-ODD, whose type kind is unknown, is
        // dropped.
        assertEquals(3, cue.getCustomAttributes().asMap().size());
    }

    @Test
    public void aTagWithAMalformedStartDateGivesAPlainCue() throws Exception {
        // A start date not in ISO form fails to parse, and the factory falls back to a plain cue
        // that still has the id instead of throwing; no dispatcher is needed here, so null is
        // passed.
        TextTrackCue cue = TextTrackCueFactory.create(null, "ref", tag().put("startDate", "2024-05-01 10:00"), TextTrackType.DATERANGE);

        assertFalse(cue instanceof DateRangeCue);
        assertEquals("ad-1", cue.getId());
    }

    @Test
    public void anUpdateFromThePageChangesTheCueBeforeItsListenersHearOfIt() throws Exception {
        PlayerEventDispatcher dispatcher = new PlayerEventDispatcher(null);
        // The cue is created under the reference "ref", so only messages the dispatcher gets for
        // "ref" reach it.
        DateRangeCue cue = (DateRangeCue) TextTrackCueFactory.create(dispatcher, "ref", tag(), TextTrackType.DATERANGE);
        List<Event> events = new ArrayList<>();
        List<Double> durationsSeen = new ArrayList<>();
        EventListener<UpdateEvent> listener = event -> {
            events.add(event);
            // Reading the duration inside the listener records what the cue held at the moment of
            // dispatch.
            durationsSeen.add(((DateRangeCue) event.getCue()).getDuration());
        };
        cue.addEventListener(TextTrackCueEventTypes.UPDATE, listener);
        String update = "{\"date\":\"2024-05-01T10:00:05Z\",\"cue\":{\"duration\":60,\"endOnNext\":true}}";

        // The message for another reference and the non-JSON payload are both dropped without an
        // event or an exception; only the third call counts.
        dispatcher.handleEvent("other", "update", update);
        dispatcher.handleEvent("ref", "update", "not json");
        dispatcher.handleEvent("ref", "update", update);

        assertEquals(1, events.size());
        UpdateEvent event = (UpdateEvent) events.get(0);
        assertSame(TextTrackCueEventTypes.UPDATE, event.getType());
        assertSame(cue, event.getCue());
        // The event's date comes from the update's "date" field: 5 s after the tag's start date,
        // i.e. the start's milliseconds plus 5000.
        assertEquals(new Date(1714557605000L), event.getDate());
        // The listener saw 60, so the cue was changed before listeners were called.
        assertEquals(60.0, durationsSeen.get(0), 0);
        // The end date keeps its parsed value, while the class, absent from the update, now reads
        // null.
        assertEquals(new Date(1714557630500L), cue.getEndDate());
        assertNull(cue.getAttributeClass());
        // the update brought no custom attributes
        assertNull(cue.getCustomAttributes().getString("X-AD-ID"));

        cue.removeEventListener(TextTrackCueEventTypes.UPDATE, listener);
        // With the listener removed, the update is still applied to the cue but no event is
        // recorded.
        dispatcher.handleEvent("ref", "update", "{\"cue\":{\"duration\":90}}");
        assertEquals(1, events.size());
        assertEquals(90.0, cue.getDuration(), 0);
    }
}
