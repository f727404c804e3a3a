/*
 * Reports a long position under the fixed PROGRESSEVENT type; the value is stored as given, in
 * microseconds, unlike the seconds used by MediaController.
 */
package com.valsafen.mediacodec.event;

/**
 * Payload of the PROGRESS event, sent when media data was appended: the playback position in
 * microseconds at that moment.
 */
public class ProgressEvent extends Event<ProgressEvent>
{
  private final long position;

  public ProgressEvent(long position)
  {
    super(MediaControllerEventTypes.PROGRESSEVENT);
    this.position = position;
  }

  public long getPosition()
  {
    return position;
  }
}
