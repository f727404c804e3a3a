/*
 * Hosts ExampleActivity under Robolectric rather than checking its behaviour. A local HTTP server
 * on a port the system picks serves the TTML file for paths ending in ".ttml" and a generated fMP4
 * for every other path, and the activity receives both URLs as intent extras. After setup, fake
 * surfaces are handed to every SurfaceView callback so that video output has a target. The main
 * looper is then pumped in a polling loop until the activity finishes or 20 seconds pass, and each
 * change in the text of media3's SubtitleView is logged. Finally the activity is driven through
 * pause, stop and destroy, and the server is stopped.
 */
package com.valsafen.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;
import com.valsafen.mediacodec.Fmp4Fixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Robolectric as the host device of ExampleActivity (not a test of it): serves a small fMP4 (made
 * here) and examples/media/subtitles.ttml from this machine, gives the device's decoders, starts the
 * activity, creates its surface as the system would, runs its main thread until it finishes, prints
 * the subtitle text the screen shows, then closes the activity. Run: mvn -B -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws Exception {
        byte[] video = Fmp4Fixture.muxedFile();
        // The relative path only resolves when the working directory is the project root, as it is
        // when run through Maven.
        byte[] subtitles = Files.readAllBytes(Paths.get("examples/media/subtitles.ttml"));
        // Port 0 asks the system for any free port, and backlog 0 leaves the queue length to the
        // system default. The real port is read back for the URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Any path not ending in ".ttml", including "/video.mp4", gets the video bytes, sent
            // whole with status 200 and an exact length.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".ttml") ? subtitles : video;
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Decoders are registered before the activity exists, because onCreate already calls
        // setSource and play.
        Fmp4Fixture.registerDecoders();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra(ExampleActivity.EXTRA_VIDEO, base + "/video.mp4")
                .putExtra(ExampleActivity.EXTRA_SUBTITLES, base + "/subtitles.ttml");
        // setup() drives the activity through create, start and resume, so playback has been
        // requested before any surface exists.
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class, intent).setup();
        View screen = controller.get().getWindow().getDecorView();
        // Surfaces can only be created now, once the activity's view tree, and the SurfaceView
        // inside the player view, has been built.
        createSurfaces(screen);

        String shown = "";
        long end = System.currentTimeMillis() + 20000;
        while (!controller.get().isFinishing() && System.currentTimeMillis() < end) {
            // The sleep lets the server and other threads make progress; idle() then runs whatever
            // has been posted to the main looper so far.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            String now = subtitleShown(screen);
            // Only changes are printed, e.g. "" then "Hello" then "" as a cue enters and exits.
            if (!now.equals(shown)) {
                System.out.println("[screen] subtitle shown: \"" + now + "\"");
                shown = now;
            }
        }
        // The assertion fails when the 20 s deadline passed before the ENDED listener called
        // finish().
        assertTrue("the example did not finish", controller.get().isFinishing());
        // Drives the remaining lifecycle so that the activity's onPause and onDestroy run and
        // release the view. The idle() after it runs tasks posted during teardown.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        server.stop(0);
    }

    /** The system creating each surface view's surface. */
    private static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            Surface surface = new Surface(new SurfaceTexture(0));
            // The proxy answers getSurface with the new surface and returns null for every other
            // method.
            SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(RunExample.class.getClassLoader(),
                    new Class<?>[]{SurfaceHolder.class}, (proxy, method, args) -> method.getName().equals("getSurface") ? surface : null);
            // Only surfaceCreated is called on the callbacks registered with Robolectric's fake
            // holder; surfaceChanged and surfaceDestroyed are never sent.
            for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof ViewGroup) {
            // Depth-first walk, so every SurfaceView at any depth of the tree gets a surface.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The text media3's subtitle view on the screen paints. */
    private static String subtitleShown(View view) throws ReflectiveOperationException {
        if (view instanceof androidx.media3.ui.SubtitleView) {
            // Reads the private field "cues" through reflection; if media3 has no such field,
            // NoSuchFieldException leaves run() and the run fails.
            Field cues = androidx.media3.ui.SubtitleView.class.getDeclaredField("cues");
            cues.setAccessible(true);
            StringBuilder text = new StringBuilder();
            for (androidx.media3.common.text.Cue cue : (List<androidx.media3.common.text.Cue>) cues.get(view)) {
                // Each cue's text is trimmed and appended with no separator, e.g. "Hello " and
                // "world" give "Helloworld".
                text.append(cue.text.toString().trim());
            }
            return text.toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = subtitleShown(((ViewGroup) view).getChildAt(i));
                // The first SubtitleView found depth-first with non-empty text decides the result;
                // "" is returned when none has any.
                if (!text.isEmpty()) {
                    return text;
                }
            }
        }
        return "";
    }
}
