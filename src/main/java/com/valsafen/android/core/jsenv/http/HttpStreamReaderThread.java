/*
 * Pumps a response body into a buffer supplied by the JS bridge on a dedicated thread. It reports
 * each chunk's byte count, the end of the stream, or an error. The thread starts at most once,
 * either from start(bridge), which attaches the bridge and buffer, or from abort(), which starts
 * it with no bridge. With no bridge, run exits immediately and only closes the stream. The stream
 * is closed when run ends, however the read loop exits.
 */
package com.valsafen.android.core.jsenv.http;

import com.valsafen.android.core.jsenv.AppContextHelper;
import com.valsafen.mediacodec.metrics.HespMetricsCollector;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class HttpStreamReaderThread extends Thread {

  public static final String TAG = "HttpStreamReader";
  private String url;
  private final InputStream stream;
  /**
   * Both flags are volatile because they are set from other threads and polled by the read loop.
   */
  private volatile boolean canceledFromJs;
  private volatile boolean aborted;
  private boolean started = false;
  private JsStreamSourceBridge jsStreamSourceBridge;
  private ByteBuffer sharedByteBuffer;

  public HttpStreamReaderThread(InputStream stream, String url) {
    super(TAG);
    this.stream = stream;
    this.url = url;
  }

  private void closeStreamQuietly() {
    try {
      stream.close();
    } catch (Exception ignoredException) {
    }
  }

  /**
   * Starting the thread, rather than closing the stream here, keeps the close on the reader
   * thread, which exits at its next flag check.
   */
  public synchronized void abort() {
    aborted = true;
    this.start();
    // The started thread sees the abort flag and closes the stream
  }

  public void cancelFromJs() {
    canceledFromJs = true;
  }

  @Override
  public void run() {
    AppContextHelper.getSingleTon().getNetworkHelper().onConnect();
    try {
      long t1 = System.currentTimeMillis();
      int count = 0;
      while (count >= 0) {
        // A null bridge means the thread was started by abort(), so it quits before reading.
        if (aborted || canceledFromJs || jsStreamSourceBridge == null) {
          throw new InterruptedException(aborted ? "aborted" : "cancelled");
        }
        // Each read fills the shared buffer from its offset onward, so the bytes reported by
        // onBytes are overwritten by the next read. A count of -1 ends the loop.
        count = stream.read(sharedByteBuffer.array(), sharedByteBuffer.arrayOffset(), sharedByteBuffer.limit());
        if (aborted || canceledFromJs) {
          throw new InterruptedException(aborted ? "aborted" : "cancelled");
        }
        if (count > 0) {
          jsStreamSourceBridge.onBytes(count);
          long t2 = System.currentTimeMillis();
          // Records the time between consecutive non-empty reads.
          HespMetricsCollector.getCollector().updateReadTimeMs(t2 - t1);
          t1 = t2;
        }
      }
      jsStreamSourceBridge.onClose();
    } catch (Exception e) {
      // An EOF exception is treated as a normal end of stream.
      if (e instanceof EOFException) {
        if (jsStreamSourceBridge != null) {
          jsStreamSourceBridge.onClose();
        }
      } else {
        // A cancel that came from JS produces no error callback.
        if (!canceledFromJs) {
          if (jsStreamSourceBridge != null) {
            jsStreamSourceBridge.onError(aborted, e.getMessage());
          }
        }
      }
    } finally {
      AppContextHelper.getSingleTon().getNetworkHelper().onDisconnect();
      closeStreamQuietly();
    }
  }

  @Override
  public synchronized void start() {
    // Guards against a second Thread.start, which would throw.
    if (!started) {
      started = true;
      super.start();
    }
  }

  public synchronized void start(JsStreamSourceBridge jsStreamSourceBridge) {
    // abort() has already started the thread, so after this error the started check skips setup.
    if (aborted) {
      jsStreamSourceBridge.onError(true, "Fetch already aborted");
    }
    if (!started) {
      this.jsStreamSourceBridge = jsStreamSourceBridge;
      this.sharedByteBuffer = jsStreamSourceBridge.getBuffer();
      start(); // Will start reading bytes directly into given buffer
    }
  }
}
