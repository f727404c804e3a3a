/*
 * Declares the media controller's event types as constants, each registered once with a private
 * registry when the class initialises. The type parameter ties each constant to the event class
 * its listeners receive, and the string is the event's name.
 */
package com.valsafen.mediacodec.event;

public class MediaControllerEventTypes 
{
  /**
   * Must stay above the constants: static fields initialise in text order, so a registry declared
   * after them would still be null when register runs.
   */
  private static final EventTypeRegistry registry = new EventTypeRegistry();
  

  public static final EventType<ErrorEvent> ERROR = registry.register(
          new EventTypeImpl<ErrorEvent>("error"));
                                                                          
  /**
   * EmptyEvent types carry no data and can be sent with dispatchEvent(EventType<EmptyEvent>).
   */
  public static final EventType<EmptyEvent> CANPLAY = registry.register(
          new EventTypeImpl<EmptyEvent>("canplay"));
  
  public static final EventType<EmptyEvent> WAITING = registry.register(
          new EventTypeImpl<EmptyEvent>("waiting"));
  
  public static final EventType<EmptyEvent> PLAYING = registry.register(
          new EventTypeImpl<EmptyEvent>("playing"));
  
  public static final EventType<EmptyEvent> TIMEUPDATE = registry.register(
          new EventTypeImpl<EmptyEvent>("timeupdate"));
  
  public static final EventType<EmptyEvent> DISABLEVIDEO = registry.register(
          new EventTypeImpl<EmptyEvent>("disablevideo"));
  
  public static final EventType<EmptyEvent> ENABLEVIDEO = registry.register(
          new EventTypeImpl<EmptyEvent>("enablevideo"));
  
  public static final EventType<ResizeVideoEvent> RESIZEVIDEO = registry.register(
          new EventTypeImpl<ResizeVideoEvent>("resizevideo"));

  /**
   * InitAudioEvent's constructor passes this constant, so its events are always of this type.
   */
  public static final EventType<InitAudioEvent> INITAUDIO = registry.register(
          new EventTypeImpl<InitAudioEvent>("initaudio"));

  public static final EventType<EmptyEvent> ENDVIDEO = registry.register(
          new EventTypeImpl<EmptyEvent>("endvideo"));

  public static final EventType<EmptyEvent> ENDAUDIO = registry.register(
          new EventTypeImpl<EmptyEvent>("endaudio"));

  public static final EventType<EmptyEvent> MARKENDVIDEO = registry.register(
          new EventTypeImpl<EmptyEvent>("markendvideo"));

  public static final EventType<EmptyEvent> MARKENDAUDIO = registry.register(
          new EventTypeImpl<EmptyEvent>("markendaudio"));

  public static final EventType<EmptyEvent> READYSTATECHANGE = registry.register(
          new EventTypeImpl<EmptyEvent>("readystatechange"));

  public static final EventType<DrmRequestEvent> DRMREQUESTEVENT = registry.register(
          new EventTypeImpl<DrmRequestEvent>("drmrequestevent"));

  /**
   * The registered name, durationchange, drops the Event suffix of the constant's name.
   */
  public static final EventType<DurationChangeEvent> DURATIONCHANGEEVENT = registry.register(
          new EventTypeImpl<DurationChangeEvent>("durationchange"));

  public static final EventType<ProgressEvent> PROGRESSEVENT = registry.register(
          new EventTypeImpl<ProgressEvent>("progress"));
}
