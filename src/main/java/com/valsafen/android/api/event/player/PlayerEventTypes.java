/*
 * Declares one EventType constant per player event. Each constant is an EventTypeImpl holding the
 * engine's lowercase event name, which getName returns, and for most the FACTORY of the event
 * class that listeners receive. The generic parameter ties each constant to that class, so a
 * listener added with RESIZE gets a ResizeEvent with width and height, and one added with ENDED
 * gets an EndedEvent. ExampleActivity shows the use: addEventListener(PlayerEventTypes.X,
 * listener) for each type it wants.
 */
package com.valsafen.android.api.event.player;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.internal.event.EventTypeImpl;
import com.valsafen.android.internal.event.player.CanPlayEvent;
import com.valsafen.android.internal.event.player.CanPlayThroughEvent;
import com.valsafen.android.internal.event.player.ContentProtectionErrorEvent;
import com.valsafen.android.internal.event.player.ContentProtectionSuccessEvent;
import com.valsafen.android.internal.event.player.DurationChangeEvent;
import com.valsafen.android.internal.event.player.EndedEvent;
import com.valsafen.android.internal.event.player.ErrorEvent;
import com.valsafen.android.internal.event.player.LoadStartEvent;
import com.valsafen.android.internal.event.player.LoadedDataEvent;
import com.valsafen.android.internal.event.player.LoadedMetadataEvent;
import com.valsafen.android.internal.event.player.PauseEvent;
import com.valsafen.android.internal.event.player.PlayEvent;
import com.valsafen.android.internal.event.player.PlayingEvent;
import com.valsafen.android.internal.event.player.RateChangeEvent;
import com.valsafen.android.internal.event.player.ReadyStateChangeEvent;
import com.valsafen.android.internal.event.player.ResizeEventImpl;
import com.valsafen.android.internal.event.player.SeekedEvent;
import com.valsafen.android.internal.event.player.SeekingEvent;
import com.valsafen.android.internal.event.player.SourceChangeEvent;
import com.valsafen.android.internal.event.player.TimeUpdateEvent;
import com.valsafen.android.internal.event.player.VolumeChangeEvent;
import com.valsafen.android.internal.event.player.WaitingEvent;

/**
 * The events the player raises; listen with {@code player.addEventListener(PlayerEventTypes.X, listener)}.
 */
public class PlayerEventTypes {
    /**
     * The name string is the key the engine dispatches under; it must match the engine's name
     * exactly for listeners to be called.
     */
    public static final EventType<CanPlayEvent> CANPLAY = new EventTypeImpl<>("canplay", CanPlayEvent.FACTORY);
    public static final EventType<CanPlayThroughEvent> CANPLAYTHROUGH = new EventTypeImpl<>("canplaythrough", CanPlayThroughEvent.FACTORY);
    /**
     * These two content-protection types use the name-only EventTypeImpl constructor, unlike the
     * others, which also pass a FACTORY.
     */
    public static final EventType<ContentProtectionErrorEvent> CONTENTPROTECTIONERROR = new EventTypeImpl<>("contentprotectionerror");
    public static final EventType<ContentProtectionSuccessEvent> CONTENTPROTECTIONSUCCESS = new EventTypeImpl<>("contentprotectionsuccess");
    public static final EventType<DurationChangeEvent> DURATIONCHANGE = new EventTypeImpl<>("durationchange", DurationChangeEvent.FACTORY);
    /**
     * ExampleActivity finishes itself on this event, which ends RunExample's polling loop.
     */
    public static final EventType<EndedEvent> ENDED = new EventTypeImpl<>("ended", EndedEvent.FACTORY);
    public static final EventType<ErrorEvent> ERROR = new EventTypeImpl<>("error", ErrorEvent.FACTORY);
    public static final EventType<LoadStartEvent> LOADSTART = new EventTypeImpl<>("loadstart", LoadStartEvent.FACTORY);
    public static final EventType<LoadedDataEvent> LOADEDDATA = new EventTypeImpl<>("loadeddata", LoadedDataEvent.FACTORY);
    public static final EventType<LoadedMetadataEvent> LOADEDMETADATA = new EventTypeImpl<>("loadedmetadata", LoadedMetadataEvent.FACTORY);
    public static final EventType<PauseEvent> PAUSE = new EventTypeImpl<>("pause", PauseEvent.FACTORY);
    public static final EventType<PlayEvent> PLAY = new EventTypeImpl<>("play", PlayEvent.FACTORY);
    public static final EventType<PlayingEvent> PLAYING = new EventTypeImpl<>("playing", PlayingEvent.FACTORY);
    public static final EventType<RateChangeEvent> RATECHANGE = new EventTypeImpl<>("ratechange", RateChangeEvent.FACTORY);
    public static final EventType<ReadyStateChangeEvent> READYSTATECHANGE = new EventTypeImpl<>("readystatechange", ReadyStateChangeEvent.FACTORY);
    /**
     * Typed with the public ResizeEvent interface while built with ResizeEventImpl's factory, so
     * listeners see only getWidth, getHeight and the Event methods.
     */
    public static final EventType<ResizeEvent> RESIZE = new EventTypeImpl<>("resize", ResizeEventImpl.FACTORY);
    public static final EventType<SeekedEvent> SEEKED = new EventTypeImpl<>("seeked", SeekedEvent.FACTORY);
    public static final EventType<SeekingEvent> SEEKING = new EventTypeImpl<>("seeking", SeekingEvent.FACTORY);
    public static final EventType<SourceChangeEvent> SOURCECHANGE = new EventTypeImpl<>("sourcechange", SourceChangeEvent.FACTORY);
    /**
     * Registered through ExampleActivity's print(EventType), so it produces one output line for
     * each event the player raises.
     */
    public static final EventType<TimeUpdateEvent> TIMEUPDATE = new EventTypeImpl<>("timeupdate", TimeUpdateEvent.FACTORY);
    public static final EventType<VolumeChangeEvent> VOLUMECHANGE = new EventTypeImpl<>("volumechange", VolumeChangeEvent.FACTORY);
    public static final EventType<WaitingEvent> WAITING = new EventTypeImpl<>("waiting", WaitingEvent.FACTORY);
}
