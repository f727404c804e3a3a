/*
 * Holds the settings for one request as read by the executor. The defaults give a GET with no body
 * and no extra headers.
 */
package com.valsafen.android.core.jsenv.http;

import java.nio.ByteBuffer;

public class RequestOptions {
  public String method = "GET";
  public boolean omitCookies = false;
  public ByteBuffer bodyByteBuffer = null;
  public String bodyString = null;
  /**
   * A flat array alternating names and values, so names sit at even indexes.
   */
  String[] headerNamesAndValues = new String[0];
  public final String url;

  public RequestOptions(String url) {
    this.url = url;
  }

  public void setHeaders(String[] headerNamesAndValues) {
    this.headerNamesAndValues = headerNamesAndValues;
  }
}
