/*
 * Bundles an ErrorCode and a free-text message under the fixed ERROR event type, and prints both
 * in toString for logging.
 */
package com.valsafen.mediacodec.event;

import com.valsafen.android.api.error.ErrorCode;

/**
 * Payload of the ERROR event: an error code and a message.
 */
public class ErrorEvent extends Event<ErrorEvent>
{
  private final ErrorCode errorCode;
  private final String message;

  /**
   * Neither argument is checked for null; toString then prints null.
   */
  public ErrorEvent(ErrorCode errorCode, String message)
  {
    super(MediaControllerEventTypes.ERROR);
    this.errorCode = errorCode;
    this.message = message;
  }

  public ErrorCode getErrorCode()
  {
    return errorCode;
  }

  public String getMessage()
  {
    return message;
  }

  @Override
  public String toString()
  {
    return "ErrorEvent{" + errorCode + ", " + message + '}';
  }
}
