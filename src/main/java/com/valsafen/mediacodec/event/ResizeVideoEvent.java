/*
 * Immutable event holding the decoded video's width, height and rotation in degrees; the
 * constructor tags it with the RESIZEVIDEO type, so only listeners of that type receive it.
 */
package com.valsafen.mediacodec.event;

/**
 * Payload of the RESIZEVIDEO event: the decoded video size and its rotation in degrees.
 */
public class ResizeVideoEvent extends Event<ResizeVideoEvent>
{
  private final int width;
  private final int height;
  private final int rotation;

  public ResizeVideoEvent(int width, int height, int rotation)
  {
    super(MediaControllerEventTypes.RESIZEVIDEO);
    this.width = width;
    this.height = height;
    this.rotation = rotation;
  }

  public int getWidth()
  {
    return width;
  }

  public int getHeight()
  {
    return height;
  }

  public int getRotation()
  {
    return rotation;
  }
}
