/*
 * Checks that TextTrackListAdapter and TextTrackAdapter mirror engine bridge objects and pass the
 * engine's list, track and cue callbacks on to API listeners as typed events. The bridge() helper
 * fakes any bridge interface with a dynamic proxy over a map, and because setters store their
 * argument there, each test reads back the EventsListener an adapter installed and calls it as the
 * engine would. Events are recorded in order so each step checks only the latest one, and a final
 * count proves nothing extra was fired. bridge() is also reused by AdaptedTrackListTest.
 */
package com.valsafen.android.internal.player.texttrack.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.track.texttrack.AddCueEvent;
import com.valsafen.android.api.event.track.texttrack.ChangeEvent;
import com.valsafen.android.api.event.track.texttrack.CueChangeEvent;
import com.valsafen.android.api.event.track.texttrack.EnterCueEvent;
import com.valsafen.android.api.event.track.texttrack.ExitCueEvent;
import com.valsafen.android.api.event.track.texttrack.RemoveCueEvent;
import com.valsafen.android.api.event.track.texttrack.TextTrackEventTypes;
import com.valsafen.android.api.event.track.texttrack.list.AddTrackEvent;
import com.valsafen.android.api.event.track.texttrack.list.RemoveTrackEvent;
import com.valsafen.android.api.event.track.texttrack.list.TextTrackListEventTypes;
import com.valsafen.android.api.event.track.texttrack.list.TrackListChangeEvent;
import com.valsafen.android.api.event.track.texttrack.texttrackcue.EnterEvent;
import com.valsafen.android.api.event.track.texttrack.texttrackcue.ExitEvent;
import com.valsafen.android.api.event.track.texttrack.texttrackcue.TextTrackCueEventTypes;
import com.valsafen.android.api.event.track.texttrack.texttrackcue.UpdateEvent;
import com.valsafen.android.api.player.track.texttrack.TextTrack;
import com.valsafen.android.api.player.track.texttrack.TextTrackMode;
import com.valsafen.android.api.player.track.texttrack.TextTrackReadyState;
import com.valsafen.android.api.player.track.texttrack.TextTrackType;
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue;
import com.valsafen.android.core.player.track.texttrack.TextTrackBridge;
import com.valsafen.android.core.player.track.texttrack.TextTrackCueBridge;
import com.valsafen.android.core.player.track.texttrack.TextTrackListBridge;
import com.valsafen.android.internal.player.texttrack.TextTrackAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TextTrackListAdapterTest {

    /**
     * An engine object of the given bridge interface: getters answer from the key/value pairs, and
     * setters (setEventsListener, setMode ...) store their argument under their own name.
     */
    public static <T> T bridge(Class<T> type, Map<String, Object> values, Object... pairs) {
        // pairs must alternate name and value; an odd count fails on the missing value.
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], pairs[i + 1]);
        }
        // The proxy implements only the given interface, and every call goes through the handler
        // below.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            switch (m.getName()) {
                // Equality and hash use identity, so two proxies over equal maps stay distinct and
                // can serve as map keys in adapters.
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                // toString joins the simple name and the stored id, e.g. "TextTrackCueBridgec1"
                // for a cue proxy with id c1.
                case "toString": return type.getSimpleName() + values.get("getId");
            }
            // Any set* method stores its first argument under its full method name; this is how a
            // test recovers the listener an adapter passes to setEventsListener.
            if (m.getName().startsWith("set")) {
                values.put(m.getName(), args[0]);
                return null;
            }
            // Every other method returns the value stored under its name, or null when none was
            // given.
            return values.get(m.getName());
        }));
    }

    private final List<Event> events = new ArrayList<>();
    /**
     * One listener records every event type, so last() and events.size() check both order and
     * count.
     */
    private final EventListener<Event> record = events::add;

    /**
     * Only valid after at least one event has been recorded.
     */
    private Event last() {
        return events.get(events.size() - 1);
    }

    @Test
    public void trackListTrackAndCueEventsReachTheirListeners() throws Exception {
        Map<String, Object> list = new HashMap<>();
        // Building the adapter makes it install its listener through setEventsListener, which the
        // next line reads back from the map.
        TextTrackListAdapter tracks = new TextTrackListAdapter(bridge(TextTrackListBridge.class, list, "getLength", 0));
        TextTrackListBridge.EventsListener listEngine = (TextTrackListBridge.EventsListener) list.get("setEventsListener");
        tracks.addEventListener(TextTrackListEventTypes.ADDTRACK, record);
        tracks.addEventListener(TextTrackListEventTypes.REMOVETRACK, record);
        tracks.addEventListener(TextTrackListEventTypes.TRACKLISTCHANGE, record);

        Map<String, Object> trackValues = new HashMap<>();
        TextTrackBridge trackBridge = bridge(TextTrackBridge.class, trackValues, "getId", "t1", "getUid", 3,
                "getKind", "subtitles", "getLabel", "English", "getLanguage", "en", "getMode", "showing",
                "getType", "ttml", "getReadyState", 2);
        listEngine.onAddTrack(trackBridge);
        // The proxy does not track its own length, so the test raises getLength after announcing
        // the track, as the engine would.
        list.put("getLength", 1);
        AddTrackEvent added = (AddTrackEvent) last();
        TextTrack track = tracks.getItem(0);
        assertSame(TextTrackListEventTypes.ADDTRACK, added.getType());
        assertSame(track, added.getTrack());
        assertEquals(1, tracks.length());
        assertEquals("t1", track.getId());
        assertEquals(3, track.getUid());
        assertEquals("en", track.getLanguage());
        // The raw values map onto API enums: "showing" to SHOWING, "ttml" to TTML and ready state
        // 2 to LOADED.
        assertEquals(TextTrackMode.SHOWING, track.getMode());
        assertEquals(TextTrackType.TTML, track.getType());
        assertEquals(TextTrackReadyState.LOADED, track.getReadyState());

        // the track's events
        TextTrackBridge.EventsListener trackEngine = (TextTrackBridge.EventsListener) trackValues.get("setEventsListener");
        // The track adapter installed its own listener on trackBridge, stored under
        // setEventsListener in trackValues.
        track.addEventListener(TextTrackEventTypes.ADDCUE, record);
        track.addEventListener(TextTrackEventTypes.REMOVECUE, record);
        track.addEventListener(TextTrackEventTypes.ENTERCUE, record);
        track.addEventListener(TextTrackEventTypes.EXITCUE, record);
        track.addEventListener(TextTrackEventTypes.CHANGE, record);
        track.addEventListener(TextTrackEventTypes.CUECHANGE, record);
        Map<String, Object> cueValues = new HashMap<>();
        // getContent is a JSON string that the cue parses into a content object, so
        // getString("content") yields Hello.
        TextTrackCueBridge cueBridge = bridge(TextTrackCueBridge.class, cueValues, "getId", "c1",
                "getStartTime", 1.0, "getEndTime", 2.5, "getContent", "{\"content\":\"Hello\"}");

        trackEngine.onAddCue(cueBridge);
        AddCueEvent addCue = (AddCueEvent) last();
        TextTrackCue cue = addCue.getCue();
        assertSame(track, addCue.getTrack());
        assertEquals("c1", cue.getId());
        assertEquals(2.5, cue.getEndTime(), 0);
        assertEquals("Hello", cue.getContent().getString("content"));
        trackEngine.onEnterCue(cueBridge);
        // Every callback about cueBridge resolves to the same cue wrapper created on onAddCue.
        assertSame(cue, ((EnterCueEvent) last()).getCue());
        trackEngine.onCueChange();
        assertSame(track, ((CueChangeEvent) last()).getTextTrack());
        trackEngine.onExitCue(cueBridge);
        assertSame(cue, ((ExitCueEvent) last()).getCue());
        trackEngine.onChange();
        assertSame(track, ((ChangeEvent) last()).getTrack());

        // the cue's events
        TextTrackCueBridge.EventsListener cueEngine = (TextTrackCueBridge.EventsListener) cueValues.get("setEventsListener");
        cue.addEventListener(TextTrackCueEventTypes.ENTER, record);
        cue.addEventListener(TextTrackCueEventTypes.EXIT, record);
        cue.addEventListener(TextTrackCueEventTypes.UPDATE, record);
        // The cue adapter installed a listener on cueBridge too, so these cue-level callbacks
        // reach listeners on the same wrapper.
        cueEngine.onEnterEvent(cueBridge);
        assertSame(cue, ((EnterEvent) last()).getCue());
        cueEngine.onExitEvent(cueBridge);
        assertSame(cue, ((ExitEvent) last()).getCue());
        cueEngine.onUpdateEvent(cueBridge);
        assertSame(TextTrackCueEventTypes.UPDATE, ((UpdateEvent) last()).getType());

        trackEngine.onRemoveCue(cueBridge);
        RemoveCueEvent removeCue = (RemoveCueEvent) last();
        assertSame(cue, removeCue.getCue());
        assertSame(track, removeCue.getTrack());

        listEngine.onTrackListChange(trackBridge);
        assertSame(track, ((TrackListChangeEvent) last()).getTrack());
        listEngine.onRemoveTrack(trackBridge);
        assertSame(track, ((RemoveTrackEvent) last()).getTrack());
        // The map still answers getLength 1, yet iteration is empty, so the iterator reads the
        // adapter's own mirror, from which the removed track is gone.
        assertTrue(!tracks.iterator().hasNext());
        // Twelve events: add-track, add-cue, enter-cue, cue-change, exit-cue, change, enter, exit,
        // update, remove-cue, track-list-change and remove-track.
        assertEquals(12, events.size());

        // removed listeners hear nothing more
        track.removeEventListener(TextTrackEventTypes.ENTERCUE, record);
        cue.removeEventListener(TextTrackCueEventTypes.ENTER, record);
        tracks.removeEventListener(TextTrackListEventTypes.ADDTRACK, record);
        // Each of these callbacks targets a type whose listener was just removed, so the count
        // must not grow.
        trackEngine.onEnterCue(cueBridge);
        cueEngine.onEnterEvent(cueBridge);
        listEngine.onAddTrack(trackBridge);
        assertEquals(12, events.size());
    }

    @Test
    public void aTrackListsTheCuesItHeldBeforeAnyCueEvent() {
        TextTrackCueBridge first = bridge(TextTrackCueBridge.class, new HashMap<>(), "getId", "c0");
        TextTrackCueBridge second = bridge(TextTrackCueBridge.class, new HashMap<>(), "getId", "c1");
        // The adapter is built over a bridge that already lists its cues and active cues, with no
        // cue callback fired.
        TextTrack track = new TextTrackAdapter(bridge(TextTrackBridge.class, new HashMap<>(),
                "getCues", List.of(first, second), "getActiveCues", List.of(second)));

        assertEquals("c1", track.getActiveCues().getItem(0).getId());
        assertEquals("c0", track.getCues().getItem(0).getId());
        // The active cue is the same wrapper as the matching entry of the full cue list, not a
        // second one for the same bridge.
        assertSame(track.getActiveCues().getItem(0), track.getCues().getItem(1));
    }
}
