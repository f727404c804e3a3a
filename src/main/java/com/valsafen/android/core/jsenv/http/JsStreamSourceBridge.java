package com.valsafen.android.core.jsenv.http;

import java.nio.ByteBuffer;

/**
 * The JavaScript side of a response body stream. HttpStreamReaderThread reads each chunk into the
 * start of getBuffer() and reports its length with onBytes, then onClose at the end, or onError.
 */
public interface JsStreamSourceBridge {
  ByteBuffer getBuffer();

  void onBytes(int count);

  void onClose();

  void onError(boolean aborted, String message);
}
