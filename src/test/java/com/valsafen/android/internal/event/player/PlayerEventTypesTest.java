package com.valsafen.android.internal.event.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.valsafen.android.api.error.ContentProtectionException;
import com.valsafen.android.api.error.ErrorCode;
import com.valsafen.android.api.error.ValsaFenException;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.player.PlayerEvent;
import com.valsafen.android.api.event.player.PlayerEventTypes;
import com.valsafen.android.api.event.player.ResizeEvent;
import com.valsafen.android.api.player.ReadyState;
import com.valsafen.android.internal.event.BaseEventDispatcher;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class PlayerEventTypesTest {

    /**
     * The player's dispatcher, with the events built as PlayerImpl's engine listener builds them.
     */
    private static class Player extends BaseEventDispatcher<PlayerEvent> {
        void raise(PlayerEvent event) {
            dispatchEvent(event);
        }
    }

    @Test
    public void eachTypeDeliversItsEventWithItsValues() {
        Date now = new Date();
        PlayerEvent[] events = {
                new CanPlayEvent(PlayerEventTypes.CANPLAY, now, 1),
                new CanPlayThroughEvent(PlayerEventTypes.CANPLAYTHROUGH, now, 1),
                new ContentProtectionErrorEvent(PlayerEventTypes.CONTENTPROTECTIONERROR, now,
                        new ContentProtectionException(ErrorCode.fromId(6000), "denied", "license", 0, "{}", "https://license.example", 403), "denied"),
                new ContentProtectionSuccessEvent(PlayerEventTypes.CONTENTPROTECTIONSUCCESS, now, ""),
                new DurationChangeEvent(PlayerEventTypes.DURATIONCHANGE, now, 60.5),
                new EndedEvent(now, 60.5),
                new ErrorEvent2(now, new ValsaFenException(ErrorCode.fromId(3000), "404 Not Found"), "404 Not Found"),
                new LoadStartEvent(PlayerEventTypes.LOADSTART, now),
                new LoadedDataEvent(PlayerEventTypes.LOADEDDATA, now, 12.5 + ""),
                new LoadedMetadataEvent(PlayerEventTypes.LOADEDMETADATA, now, 0),
                new PauseEvent(now, 3),
                new PlayEvent(now, 3),
                new PlayingEvent(now, 3),
                new RateChangeEvent(now, 3, 1.5),
                new ReadyStateChangeEvent(now, 3, ReadyState.from(4)),
                new ResizeEvent2(now, 3, 1920, 1080),
                new SeekedEvent(now, 30),
                new SeekingEvent(now, 30),
                new SourceChangeEvent(PlayerEventTypes.SOURCECHANGE, now),
                new TimeUpdateEvent(now, 4, null),
                new VolumeChangeEvent(now, 4, 0.25),
                new WaitingEvent(now, String.valueOf(3.0)),
        };
        Player player = new Player();
        Map<EventType<?>, List<PlayerEvent>> received = new IdentityHashMap<>();
        for (PlayerEvent event : events) {
            List<PlayerEvent> list = new ArrayList<>();
            received.put(event.getType(), list);
            player.addEventListener((EventType<PlayerEvent>) event.getType(), list::add);
        }

        for (PlayerEvent event : events) {
            player.raise(event);
        }

        assertEquals(22, received.size());
        for (PlayerEvent event : events) {
            assertEquals(1, received.get(event.getType()).size());
            assertSame(event, received.get(event.getType()).get(0));
        }
        ResizeEvent resize = (ResizeEvent) received.get(PlayerEventTypes.RESIZE).get(0);
        assertEquals(1920, resize.getWidth());
        assertEquals(1080, resize.getHeight());
        ErrorEvent2 error = (ErrorEvent2) received.get(PlayerEventTypes.ERROR).get(0);
        assertEquals(ErrorCode.MEDIA_LOAD_ERROR, error.getErrorObject().getCode());
        assertEquals("404 Not Found", error.getError());
        ContentProtectionException license = ((ContentProtectionErrorEvent) received.get(PlayerEventTypes.CONTENTPROTECTIONERROR).get(0)).getErrorObject();
        assertEquals(ErrorCode.CONTENT_PROTECTION_ERROR, license.getCode());
        assertEquals(403, license.getStatusCode());
        assertEquals(ReadyState.HAVE_ENOUGH_DATA, ((ReadyStateChangeEvent) received.get(PlayerEventTypes.READYSTATECHANGE).get(0)).getReadyState());
        assertEquals(1.5, ((RateChangeEvent) received.get(PlayerEventTypes.RATECHANGE).get(0)).getPlaybackRate(), 0);
        assertEquals(0.25, ((VolumeChangeEvent) received.get(PlayerEventTypes.VOLUMECHANGE).get(0)).getVolume(), 0);
        assertEquals(60.5, ((DurationChangeEvent) received.get(PlayerEventTypes.DURATIONCHANGE).get(0)).getDuration(), 0);
        assertEquals(30, ((SeekedEvent) received.get(PlayerEventTypes.SEEKED).get(0)).getCurrentTime(), 0);
        assertEquals("12.5", ((LoadedDataEvent) received.get(PlayerEventTypes.LOADEDDATA).get(0)).getCurrentTime());
    }
}
