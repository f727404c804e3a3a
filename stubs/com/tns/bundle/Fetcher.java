package com.tns.bundle;

import android.os.Handler;
import android.os.Looper;

import com.tns.Runtime;
import com.valsafen.android.core.jsenv.AbortController;
import com.valsafen.android.core.jsenv.http.HttpClientBridge;
import com.valsafen.android.core.jsenv.http.RequestOptions;
import com.valsafen.android.core.jsenv.http.RequestResult;
import com.valsafen.android.core.jsenv.http.RequestResultCallback;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Part of the stand-in for the JavaScript player engine (see PlayerBundle): fetches a whole file the
 * way the engine does, through the project's HttpClientBridge, reading the body through a generated
 * JsStreamSourceBridge whose script side is the Body below. The result is handed back on the
 * thread that asked.
 */
class Fetcher {
    interface Result {
        void onBody(byte[] body);

        void onError(String message);
    }

    private static int requestCount;

    static AbortController fetch(String url, final Result result) {
        final Handler handler = new Handler(Looper.myLooper());
        return new HttpClientBridge().makeRequest(new RequestOptions(url), "bundle-" + (++requestCount), new RequestResultCallback() {
            @Override
            public void onComplete(String requestId, RequestResult response) {
                if (response.error != null || response.statusCode >= 400 || response.bodyStreamReaderThread == null) {
                    final String message = response.error != null ? response.error.getMessage() : "HTTP " + response.statusCode + " for " + response.url;
                    if (response.bodyStreamReaderThread != null) {
                        response.bodyStreamReaderThread.abort();
                    }
                    handler.post(() -> result.onError(message));
                    return;
                }
                com.tns.gen.com.valsafen.android.core.jsenv.http.JsStreamSourceBridge bridge =
                        new com.tns.gen.com.valsafen.android.core.jsenv.http.JsStreamSourceBridge();
                Runtime.bind(bridge, new Body(handler, result));
                response.bodyStreamReaderThread.start(bridge);
            }
        });
    }

    /** The script side of the stream bridge: collects the bytes. */
    public static class Body {
        private final ByteBuffer buffer = ByteBuffer.allocate(64 * 1024);
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private final Handler handler;
        private final Result result;

        Body(Handler handler, Result result) {
            this.handler = handler;
            this.result = result;
        }

        public ByteBuffer getBuffer() {
            return buffer;
        }

        public void onBytes(int count) {
            bytes.write(buffer.array(), buffer.arrayOffset(), count);
        }

        public void onClose() {
            final byte[] body = bytes.toByteArray();
            handler.post(() -> result.onBody(body));
        }

        public void onError(boolean aborted, final String message) {
            handler.post(() -> result.onError(message));
        }
    }
}
