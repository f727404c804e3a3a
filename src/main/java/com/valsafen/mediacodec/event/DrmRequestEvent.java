/*
 * Wraps a DrmInfo in an event whose type is always DRMREQUESTEVENT, so listeners registered for
 * that type receive the protection data through getDrmInfo.
 */
package com.valsafen.mediacodec.event;

import com.valsafen.mediacodec.drm.widevine.DrmInfo;

/**
 * Payload of the DRMREQUESTEVENT event: the protection data of a loaded protected track.
 */
public class DrmRequestEvent extends Event<DrmRequestEvent>
{
  private final DrmInfo drmInfo;

  public DrmRequestEvent(DrmInfo drmInfo)
  {
    super(MediaControllerEventTypes.DRMREQUESTEVENT);
    this.drmInfo = drmInfo;
  }

  public DrmInfo getDrmInfo()
  {
    return drmInfo;
  }
}
