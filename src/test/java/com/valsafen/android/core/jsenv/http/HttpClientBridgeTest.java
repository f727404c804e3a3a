/*
 * Robolectric tests of HttpClientBridge against a local HttpServer. makeRequest sends the request,
 * and its RequestResult arrives on a callback that puts it in a queue. The body is then pulled by
 * starting the result's body reader thread with a generated JsStreamSourceBridge bound to a
 * BodySink. The server contexts cover echoing, compressed bodies, a 404, a response held until
 * released and a body sent in two parts. Three latches let tests time an abort against the
 * server's progress, and stopServer opens all three so no handler thread stays blocked.
 */
package com.valsafen.android.core.jsenv.http;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tns.Runtime;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valsafen.android.core.jsenv.AbortController;
import com.valsafen.android.core.jsenv.AppContextHelper;
import com.valsafen.mediacodec.metrics.HespMetricsCollector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpClientBridgeTest {
    private HttpServer server;
    private String base;
    /**
     * Results may arrive on other threads, so a blocking queue hands them to the test thread.
     */
    private final BlockingQueue<RequestResult> results = new LinkedBlockingQueue<>();
    /**
     * arrived opens once /hold has been reached, release lets /hold answer and more lets /slow
     * send its second part.
     */
    private final CountDownLatch arrived = new CountDownLatch(1);
    private final CountDownLatch release = new CountDownLatch(1);
    private final CountDownLatch more = new CountDownLatch(1);

    /** The JavaScript side of a response body stream, played by a plain Java object. */
    public static class BodySink {
        /**
         * onBytes copies the first count bytes of this buffer, so a reported count must never
         * exceed its 8-byte capacity.
         */
        final ByteBuffer buffer = ByteBuffer.allocate(8);
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        /**
         * someBytes opens at the first chunk; done opens on close or on error.
         */
        final CountDownLatch someBytes = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Set to the aborted flag and the message joined by a space, for example "true aborted".
         * It stays null on a clean close.
         */
        String error;

        public ByteBuffer getBuffer() { return buffer; }
        public void onBytes(int count) { bytes.write(buffer.array(), 0, count); someBytes.countDown(); }
        public void onClose() { done.countDown(); }
        public void onError(boolean aborted, String message) { error = aborted + " " + message; done.countDown(); }
    }

    @Before
    public void startServer() throws IOException {
        // Gives AppContextHelper the application before any request is made.
        AppContextHelper.createInstance(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool lets the /hold and /slow handlers wait on latches without holding up other
        // exchanges.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/echo", x -> {
            // Reports the request's X-Test and Content-Type headers as "x|y". An absent header
            // shows as "null", so tests can see exactly what the bridge sent.
            x.getResponseHeaders().add("X-Echo", x.getRequestHeaders().getFirst("X-Test") + "|" + x.getRequestHeaders().getFirst("Content-Type"));
            // The body is the method, a space, then the request body, so a GET without a body
            // echoes "GET ".
            respond(x, 200, (x.getRequestMethod() + " " + new String(x.getRequestBody().readAllBytes(), UTF_8)).getBytes(UTF_8));
        });
        server.createContext("/gzip", x -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            String path = x.getRequestURI().getPath();
            // A path ending in "gzip" gets gzip. Any other path gets deflate, and a path ending in
            // "raw" sets nowrap, which drops the zlib header. Both deflate forms are labelled
            // "deflate", so the client must decode either.
            try (OutputStream z = path.endsWith("gzip") ? new GZIPOutputStream(out)
                    : new DeflaterOutputStream(out, new Deflater(Deflater.DEFAULT_COMPRESSION, path.endsWith("raw")))) {
                z.write("squeezed body".getBytes(UTF_8));
            }
            x.getResponseHeaders().add("Content-Encoding", path.endsWith("gzip") ? "gzip" : "deflate");
            respond(x, 200, out.toByteArray());
        });
        server.createContext("/missing", x -> respond(x, 404, "no such thing".getBytes(UTF_8)));
        server.createContext("/hold", x -> {
            arrived.countDown();
            await(release);
            respond(x, 200, "late".getBytes(UTF_8));
        });
        server.createContext("/slow", x -> {
            // Length 0 makes the server send the body chunked. The flush pushes "first" out before
            // the handler waits on more.
            x.sendResponseHeaders(200, 0);
            x.getResponseBody().write("first".getBytes(UTF_8));
            x.getResponseBody().flush();
            await(more);
            x.getResponseBody().write("second".getBytes(UTF_8));
            x.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Opening the latches lets blocked handlers finish before the server stops.
        release.countDown();
        more.countDown();
        server.stop(0);
    }

    private static void respond(HttpExchange x, int status, byte[] body) throws IOException {
        x.sendResponseHeaders(status, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    private static void await(CountDownLatch latch) {
        try {
            // The test fails after 10 seconds instead of hanging.
            assertTrue(latch.await(10, SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private AbortController send(RequestOptions options) {
        // Each call uses a new bridge and a fixed id, and the callback checks that the id comes
        // back unchanged.
        return new HttpClientBridge().makeRequest(options, "request-1", (id, result) -> {
            assertEquals("request-1", id);
            results.add(result);
        });
    }

    private RequestResult result() throws InterruptedException {
        // Returns null on timeout. The test then fails when it uses the missing result.
        return results.poll(10, SECONDS);
    }

    /** Reads the body through a generated JsStreamSourceBridge whose JavaScript side is a BodySink. */
    private BodySink stream(RequestResult result) {
        BodySink sink = new BodySink();
        com.tns.gen.com.valsafen.android.core.jsenv.http.JsStreamSourceBridge bridge =
                new com.tns.gen.com.valsafen.android.core.jsenv.http.JsStreamSourceBridge();
        Runtime.bind(bridge, sink);
        result.bodyStreamReaderThread.start(bridge);
        return sink;
    }

    private String body(RequestResult result) {
        BodySink sink = stream(result);
        // Waits for close or error, and fails if an error was reported.
        await(sink.done);
        assertNull(sink.error);
        return sink.bytes.toString();
    }

    private static String header(RequestResult result, String name) {
        // Headers come as a flat array of name, value, name, value. The bound i + 1 < length
        // ignores an odd trailing entry, names match case-insensitively and the first match wins.
        for (int i = 0; i + 1 < result.headers.length; i += 2) {
            if (name.equalsIgnoreCase(result.headers[i])) return result.headers[i + 1];
        }
        return null;
    }

    private static int readTimeCount() {
        // The sum of the read-time histogram's buckets counts the reads the shared collector has
        // recorded. Tests compare it before and after, because other requests also add to it.
        return Arrays.stream(HespMetricsCollector.getCollector().getMediaMetrics().getReadTimeMsMetrics()).sum();
    }

    @Test
    public void getAndPostComeBackWithStatusHeadersAndBody() throws Exception {
        RequestOptions get = new RequestOptions(base + "/echo");
        get.setHeaders(new String[] {"X-Test", "hello"});
        send(get);
        RequestResult result = result();
        assertNull(result.error);
        assertEquals(200, result.statusCode);
        assertEquals("OK", result.statusText);
        assertEquals(base + "/echo", result.url);
        // The GET carried X-Test and no Content-Type.
        assertEquals("hello|null", header(result, "X-Echo"));
        int readTimes = readTimeCount();
        assertEquals("GET ", body(result));
        // Reading the body must record at least one more read time.
        assertTrue(readTimeCount() > readTimes);

        RequestOptions post = new RequestOptions(base + "/echo");
        post.method = "POST";
        post.bodyString = "a=1";
        send(post);
        result = result();
        // A string body with no Content-Type header is sent as text/plain;charset=UTF-8.
        assertEquals("null|text/plain;charset=UTF-8", header(result, "X-Echo"));
        assertEquals("POST a=1", body(result));
    }

    @Test
    public void compressedBodiesAreDecoded() throws Exception {
        for (String path : new String[] {"/gzip", "/gzip/zlib", "/gzip/raw"}) {
            send(new RequestOptions(base + path));
            // The path serves as the assertion message, so a failure names the encoding that
            // broke.
            assertEquals(path, "squeezed body", body(result()));
        }
    }

    @Test
    public void errorsComeBackInTheResult() throws Exception {
        send(new RequestOptions(base + "/missing"));
        RequestResult result = result();
        // A 404 comes back as an ordinary result with its status and a readable body, not as an
        // error.
        assertEquals(404, result.statusCode);
        assertEquals("no such thing", body(result));

        send(new RequestOptions("ftp://127.0.0.1/file"));
        // An unsupported scheme comes back through the callback as an IllegalArgumentException
        // error, not as a thrown exception.
        assertTrue(result().error instanceof IllegalArgumentException);

        RequestOptions latin = new RequestOptions(base + "/echo");
        latin.method = "POST";
        latin.bodyString = "x";
        // A string body whose Content-Type names a charset other than UTF-8 is refused with an
        // IllegalArgumentException.
        latin.setHeaders(new String[] {"Content-Type", "text/plain; charset=latin1"});
        send(latin);
        assertTrue(result().error instanceof IllegalArgumentException);
    }

    @Test
    public void abortIsReported() throws Exception {
        // while waiting for the response
        AbortController controller = send(new RequestOptions(base + "/hold"));
        await(arrived);
        // The abort happens while the server is holding the response, and the server is released
        // only afterwards. The result's error must then read "aborted".
        controller.abort();
        release.countDown();
        assertEquals("aborted", result().error.getMessage());

        // while the body streams
        controller = send(new RequestOptions(base + "/slow"));
        BodySink sink = stream(result());
        await(sink.someBytes);
        // The abort happens after the first chunk has arrived, then the server sends the rest. The
        // sink must report an abort and hold only "first".
        controller.abort();
        more.countDown();
        await(sink.done);
        assertEquals("true aborted", sink.error);
        assertEquals("first", sink.bytes.toString());
    }
}
