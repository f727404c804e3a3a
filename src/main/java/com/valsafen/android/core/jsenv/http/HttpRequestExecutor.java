/*
 * Performs one blocking HTTP(S) request, from opening the connection up to the point where the
 * response headers and status are received. The response body itself is not read here; it is
 * wrapped in a reader thread for the caller to start. The abort controller is checked between
 * steps, and an abort listener can stop the reader thread once it exists. Every exception is
 * stored in the result rather than thrown, so callers must check the error field.
 */
package com.valsafen.android.core.jsenv.http;

import com.valsafen.android.core.jsenv.AbortController;
import com.valsafen.android.core.jsenv.AbortListener;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Locale;

class HttpRequestExecutor {

  private final RequestOptions options;
  private String requestId;
  private AbortController abortController;

  HttpRequestExecutor(RequestOptions options, String requestId, AbortController abortController) {
    this.options = options;
    this.requestId = requestId;
    this.abortController = abortController;
  }

  private void abortStream(RequestResult result) {
    try {
      if (result.bodyStreamReaderThread != null) {
        result.bodyStreamReaderThread.abort();
      }
    } catch (Exception ignoredException) {
    }
  }


  /**
   * Accepts a header with no charset, or with charset utf-8 (optionally quoted) followed by a
   * comma, a semicolon or the end. For example "text/plain; charset=UTF-8" passes once lowercased,
   * and "text/plain; charset=latin1" throws.
   */
  static void validateContentType(String contentType) {
    if (contentType != null
      && contentType.toLowerCase(Locale.ROOT).contains("charset=")
      && !contentType.toLowerCase(Locale.ROOT).matches(".*charset=[\"]?utf-8[\"]?([,;]|$).*")) {
      throw new IllegalArgumentException("Invalid Content-Type header given, charset needs to be omitted or equal utf-8");
    }
  }

  /**
   * Acts only on string bodies. If the caller set no Content-Type, one naming the charset used to
   * encode the body string is added. If the caller set one, it is only validated.
   */
  private void applyContentType(URLConnection urlConnection, boolean hasBody, int contentTypeIndex) {
    if (hasBody && options.bodyString != null) {
      if (contentTypeIndex == -1) {
        urlConnection.setRequestProperty("Content-Type", "text/plain;charset=" + DEFAULT_CHARSET.name());
      } else {
        validateContentType(options.headerNamesAndValues[contentTypeIndex+1]); // content-type property value
      }
    }
  }

  private static final Charset DEFAULT_CHARSET = Charset.defaultCharset();

  /**
   * Starts the HTTP request for the HTTP(s) URL passed to the constructor. Blocks until the
   * HTTP request is sent and the HTTP headers and HTTP status code and HTTP status text has been
   * received.
   *
   * @return the response headers and HTTP status code and HTTP status text, and an input stream to read bytes from.
   */
  protected RequestResult execute() {
    OutputStream os = null;
    URLConnection urlConnection = null;
    boolean connectOrOutputStreamReached = false;
    RequestResult result = new RequestResult(requestId);
    // Registered before any work is done. If the abort comes before the reader thread exists,
    // abortStream does nothing, and the isAborted checks below stop the request instead.
    abortController.addAbortListener(new AbortListener() {

      @Override
      public void onAbort() {
        abortStream(result);
      }
    });

    try {
      // Open the connection, but don't connect yet
      if (abortController.isAborted()) throw new IllegalStateException("aborted");
      // A malformed URL throws here and ends up in result.error.
      URL url = new URL(options.url);
      String protocol = url.getProtocol();
      if ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol)) {
        urlConnection = url.openConnection();
        // Checked again because opening the connection can take time.
        if (abortController.isAborted()) throw new IllegalStateException("aborted");
        if (urlConnection instanceof HttpURLConnection) {
          ((HttpURLConnection) urlConnection).setRequestMethod(options.method);
        }
        if (options.omitCookies) {
          // Send an empty Cookie header when cookies are to be omitted
          urlConnection.setRequestProperty("Cookie", "");
        }
        // Stays -1 when the caller gave no Content-Type header.
        int contentTypeIndex = -1;
        // Walks the array in name/value pairs. The length - 1 bound drops an unpaired trailing
        // name. If Content-Type appears more than once, the last index wins.
        for (int i = 0; i < options.headerNamesAndValues.length - 1; i += 2) {
          String key = options.headerNamesAndValues[i];
          urlConnection.setRequestProperty(key, options.headerNamesAndValues[i+1]);
          if ("content-type".equalsIgnoreCase(key) ) {
            contentTypeIndex = i;
          }
        }
        // An empty string or a zero-limit buffer counts as no body, so connect() is used instead
        // of writing a body.
        boolean hasBody = (options.bodyByteBuffer != null && options.bodyByteBuffer.limit() > 0) || (options.bodyString != null && options.bodyString.length() > 0);
        applyContentType(urlConnection, hasBody, contentTypeIndex);
        if (hasBody) {
          urlConnection.setDoOutput(true);
          byte[] body = null;
          // Copy the body from the options into a byte array before writing it
          if (options.bodyByteBuffer != null) {
            // The byte buffer takes precedence when both bodies are set. get copies limit bytes
            // starting at the buffer's position and advances that position.
            body = new byte[options.bodyByteBuffer.limit()];
            options.bodyByteBuffer.get(body);
          } else if (options.bodyString != null) {
            body = options.bodyString.getBytes(DEFAULT_CHARSET);
          }
          // Getting the output stream connects implicitly. The finally block closes it even if the
          // write fails.
          os = urlConnection.getOutputStream();
          try {
            os.write(body);
          } finally {
            os.close();
          }
        } else {
          urlConnection.connect();
        }
        // Marks that a connection exists, so the catch block knows a response stream may need
        // closing.
        connectOrOutputStreamReached = true;
        result.headers = result.getHeaders(urlConnection);
        // Checked after the headers arrive, before any reader thread is created for the body.
        if (abortController.isAborted()) throw new IllegalStateException("aborted");
        result.url = urlConnection.getURL().toString(); // Possibly updated after redirect
        // Must come after result.url is set, because the reader thread is built with result.url,
        // which may reflect a redirect.
        result.bodyStreamReaderThread = result.createResponseStream(urlConnection, options.url, requestId);
        if (urlConnection instanceof HttpURLConnection) {
          result.statusCode = ((HttpURLConnection) urlConnection).getResponseCode();
          result.statusText = ((HttpURLConnection) urlConnection).getResponseMessage();
        }

      } else {
        throw new IllegalArgumentException("Unsupported protocol [" + protocol + "], Only Http(s) is supported.");
      }
    } catch (Exception e) {
      result.error = e;
      // Applies only when a connection was made but no reader thread took ownership of the body
      // stream. The error stream is tried first, and a throwing getInputStream is ignored.
      if (result.bodyStreamReaderThread == null && connectOrOutputStreamReached) {
        // Close any response stream left open
        InputStream stream = null;
        try {
          if (urlConnection instanceof HttpURLConnection) {
            stream = ((HttpURLConnection)urlConnection).getErrorStream();
          }
          if (stream == null) {
            stream = urlConnection.getInputStream();
          }
          if (stream != null) {
            stream.close();
          }
        } catch (Exception ignore) {
        }
      }
    }
    return result;
  }
}
