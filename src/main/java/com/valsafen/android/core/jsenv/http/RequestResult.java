/*
 * Holds a request's outcome and builds its parts from a connected URLConnection. Headers are
 * flattened into name/value pairs. The response body, or the error body if there is one, is
 * buffered, decoded for gzip or deflate, and wrapped in a reader thread.
 */
package com.valsafen.android.core.jsenv.http;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class RequestResult {
  private static final int BUFFER_SIZE = 64 * 1024;

  public final String requestId;
  public int statusCode; // 200
  public String statusText; // OK
  public String[] headers; // key1 value1 key2 value2
  public String url;
  public Exception error;
  /**
   * Volatile because it is written on the pool thread and read by the abort listener on whichever
   * thread aborts.
   */
  public volatile HttpStreamReaderThread bodyStreamReaderThread;

  public RequestResult(String requestId) {
    this.requestId = requestId;
  }

  /**
   * Returns null only if the connection yields no stream. On HTTP error statuses getInputStream
   * throws, so the error stream is tried first.
   */
  HttpStreamReaderThread createResponseStream(URLConnection urlConnection, String url, String requestId) throws IOException {
    InputStream errorStream = null;
    if (urlConnection instanceof HttpURLConnection) {
      errorStream = ((HttpURLConnection)urlConnection).getErrorStream();
    }
    InputStream theInputStream = errorStream != null ? errorStream : urlConnection.getInputStream();
    if (theInputStream != null) {
      theInputStream = new BufferedInputStream(theInputStream, BUFFER_SIZE);
      String contentEncoding = urlConnection.getHeaderField("Content-Encoding");
      if (contentEncoding == null) {
        contentEncoding = "";
      } else {
        contentEncoding = contentEncoding.toLowerCase(Locale.ROOT);
      }
      try {
        // The mark lets the gzip header read or the deflate peek be undone within BUFFER_SIZE
        // bytes.
        theInputStream.mark(BUFFER_SIZE);
        if (contentEncoding.contains("gzip")) {
          theInputStream = new GZIPInputStream(theInputStream);
        } else if (contentEncoding.contains("deflate")) {
          // Peek at the first two bytes: a zlib header read as a 16-bit big-endian number
          // is a multiple of 31; anything else is treated as a raw deflate stream.
          int magicZlib = (theInputStream.read() << 8) + theInputStream.read();
          // Rewinds so the inflater also sees the two peeked bytes. For example, bytes 0x78 0x9C
          // give 30876 = 31 × 996, so they are read as a zlib header.
          theInputStream.reset();
          boolean acceptRawDeflate = (magicZlib % 31) != 0;
          theInputStream = new InflaterInputStream(theInputStream, new Inflater(acceptRawDeflate));
        }
      }
      catch (Exception ignored) {
        // If decoding setup fails, for example on a gzip header that does not parse, the stream is
        // rewound and the body is passed on undecoded.
        try { theInputStream.reset(); } catch (Exception ignored2) { }
      }
    }
    // The reader thread gets this.url, so that field must be set before this call.
    return theInputStream == null ? null : new HttpStreamReaderThread(theInputStream, this.url);
  }

  /**
   * Returns an empty array when the connection reports no header map.
   */
  public String[] getHeaders(URLConnection urlConnection) {
    Map<String, List<String>> headerFieldMap = urlConnection.getHeaderFields();
    if (headerFieldMap == null) {
      return new String[0];
    }
    // Sized for every entry, then cut to the pairs kept.
    String[] keysAndValues = new String[headerFieldMap.size() * 2];
    int i = 0;
    for (Map.Entry<String, List<String>> headerEntry : headerFieldMap.entrySet()) {
      // Entries with a null key or value are skipped
      if (headerEntry.getKey() != null && headerEntry.getValue() != null) {
        keysAndValues[i++] = headerEntry.getKey();
        // Multiple values are joined with commas, so Cache-Control values no-cache and no-store
        // become "no-cache,no-store".
        keysAndValues[i++] = TextUtils.join(",", headerEntry.getValue());
      }
    }
    // Trims the array to the pairs actually kept, since skipped entries left unused slots at the
    // end.
    return Arrays.copyOf(keysAndValues, i);
  }

}
