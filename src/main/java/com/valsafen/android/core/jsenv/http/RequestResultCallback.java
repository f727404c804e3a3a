/*
 * Callback that receives the result of an HTTP request through the bridge, identified by its
 * request id.
 */
package com.valsafen.android.core.jsenv.http;

/**
 * Told by HttpClientBridge when a request has its response headers, or has failed (result.error).
 */
public interface RequestResultCallback {
  void onComplete(String requestId, RequestResult result);
}
