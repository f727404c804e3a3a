/*
 * Runs each request on a pooled worker thread, then passes the result to the callback along with
 * the same request id.
 */
package com.valsafen.android.core.jsenv.http;

import com.valsafen.android.core.jsenv.AbortController;

public class HttpClientBridge {

  private static final String TAG = "Http";

  public AbortController makeRequest(RequestOptions options, String requestId, RequestResultCallback callback) {
    AbortController abortController = new AbortController();
    HttpThreadPool.getExecutor().execute(new Runnable() {
      @Override
      public void run() {
        RequestResult result = new HttpRequestExecutor(options, requestId, abortController).execute();
        callback.onComplete(requestId, result);
      }
    });
    // Returned before the worker has run, so the caller can abort the request at any stage,
    // including before it starts.
    return abortController;
  }
}
