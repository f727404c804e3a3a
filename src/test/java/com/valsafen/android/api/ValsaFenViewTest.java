/*
 * Robolectric tests of ValsaFenView and ValsaFenNativeView. They cover the view tree the player
 * builds, real playback of a fixture MP4 served over local HTTP onto a surface handed in through
 * the holder callbacks, aspect-fit measuring, repeated destruction, full screen by call and by
 * device orientation, and script evaluation on the web-view player. Every view a test creates must
 * be registered through add or views.add, because tearDown destroys only those. Work posted to the
 * main looper runs only when idle() drains it.
 */
package com.valsafen.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;
import com.valsafen.android.R;
import com.valsafen.android.api.event.player.PlayerEventTypes;
import com.valsafen.android.api.event.player.ResizeEvent;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.internal.DefaultValsaFenSettings;
import com.valsafen.android.internal.FullScreenSettings;
import com.valsafen.android.internal.ValsaFenNativeView;
import com.valsafen.android.internal.fullscreen.FullScreenManager;
import com.valsafen.android.internal.player.JavaScriptPlayer;
import com.valsafen.android.internal.player.PlayerImpl;
import com.valsafen.android.internal.util.lifecycle.LifecycleManager;
import com.valsafen.android.subtitles.ui.SubtitleView;
import com.valsafen.mediacodec.Fmp4Fixture;
import com.valsafen.stubs.webview.ShadowRhinoWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ValsaFenViewTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<ValsaFenView> views = new ArrayList<>();
    /**
     * Records, in order, which LifecycleManager callbacks fired. Only the playback test registers
     * the listener.
     */
    private final List<String> lifecycle = new ArrayList<>();
    private final LifecycleManager.LifecycleListener listener = new LifecycleManager.LifecycleListener() {
        public void onResume() { lifecycle.add("resume"); }
        public void onPause() { lifecycle.add("pause"); }
        public void onDestroy() { lifecycle.add("destroy"); }
    };
    /**
     * Set only by the playback test; tearDown stops it when it is present.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        // Coupling is turned off before destroying the view, so a coupled view no longer reacts to
        // later configuration changes. The null check covers views that have no settings.
        for (ValsaFenView view : views) {
            if (view.getSettings() != null) {
                view.getSettings().setFullScreenOrientationCoupled(false);
            }
            view.onDestroy();
        }
        // LifecycleManager.getInstance() outlives this test instance, so the listener must be
        // removed here. Otherwise it would keep appending to a finished test's list.
        LifecycleManager.getInstance().removeListener(listener);
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Registers the view for tearDown, then attaches it to parent. It returns the view, so
     * creating and attaching fit in one expression.
     */
    private ValsaFenView add(ValsaFenView view, ViewGroup parent) {
        views.add(view);
        parent.addView(view);
        return view;
    }

    /**
     * Runs every task due on the main looper. Posted work the tests check, such as script answers,
     * happens only when this is called.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Copies the current configuration and changes only the orientation, so every other field
     * stays the same. It then delivers the copy to the application as a configuration change,
     * which is how the full-screen test turns the device.
     */
    private static void rotate(int orientation) {
        Configuration configuration = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        configuration.orientation = orientation;
        RuntimeEnvironment.getApplication().onConfigurationChanged(configuration);
    }

    @Test
    public void fromXmlAndFromCodeTheViewBuildsTheNativePlayerInItsContainer() {
        LinearLayout layout = new LinearLayout(activity);
        // The XML-attribute constructor and the ValsaFenConfig constructor must give the same
        // tree. The tree is a container as the first child, with a SurfaceView at index 0 and a
        // SubtitleView at index 1. The test's child lookups depend on these indices.
        for (ValsaFenView view : new ValsaFenView[]{
                add(new ValsaFenView(activity, Robolectric.buildAttributeSet().build()), layout),
                add(new ValsaFenView(activity, new ValsaFenConfig.Builder().liveOffset(4.0).build()), layout)}) {
            ViewGroup container = view.findViewById(R.id.theo_player_container);
            assertSame(container, view.getChildAt(0));
            assertTrue(container.getChildAt(0) instanceof SurfaceView);
            assertTrue(container.getChildAt(1) instanceof SubtitleView);
            assertTrue(view.getPlayer() instanceof PlayerImpl);
            assertTrue(view.getSettings() instanceof FullScreenSettings);
            assertNotNull(view.getFullscreenManager());
            assertFalse(view.isDestroyed());
        }
    }

    @Test
    public void playsOnItsSurfaceKeepsTheVideosRatioAndIsReleasedOnDestroy() throws Exception {
        byte[] file = Fmp4Fixture.muxedFile();
        // Port 0 lets the system pick a free port. The handler declares the full length, then
        // writes the whole fixture.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/video.mp4", exchange -> {
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(file);
            }
        });
        server.start();
        // Decoders are registered before any source is set or play is called.
        Fmp4Fixture.registerDecoders();
        // Added only in this test, so the final lifecycle check sees only this view's calls.
        LifecycleManager.getInstance().addListener(listener);
        ValsaFenView view = new ValsaFenView(activity);
        views.add(view);
        activity.setContentView(view);

        // the system creates the surface view's surface: it reaches the player through its listener
        SurfaceView surfaceView = (SurfaceView) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
        Surface surface = new Surface(new SurfaceTexture(0));
        // A dynamic proxy whose getSurface returns the surface and whose other methods return
        // null. A holder method returning a primitive would throw on unboxing null, so the
        // callbacks must use only getSurface.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (proxy, method, args) -> method.getName().equals("getSurface") ? surface : null);
        // Every callback registered on the holder gets surfaceCreated, so the order in which they
        // were registered does not matter.
        for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        List<ResizeEvent> resizes = new ArrayList<>();
        List<Double> times = new ArrayList<>();
        view.getPlayer().addEventListener(PlayerEventTypes.RESIZE, resizes::add);
        // Records the player's current time at each TIMEUPDATE, not the event itself, so the wait
        // below can check that the clock moves forward.
        view.getPlayer().addEventListener(PlayerEventTypes.TIMEUPDATE, event -> times.add(((PlayerImpl) view.getPlayer()).getCurrentTime()));
        view.getPlayer().setSource(new SourceDescription("http://127.0.0.1:" + server.getAddress().getPort() + "/video.mp4"));
        view.getPlayer().play();
        // Waits for at least one resize, more than two time updates and a latest time past 0.1 s.
        // After that the video size is known for measuring and playback is running.
        Fmp4Fixture.await(() -> !resizes.isEmpty() && times.size() > 2 && times.get(times.size() - 1) > 0.1);

        // 320x240 in 1000x1000 takes the width, in 1000x400 the height
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        // Fitting 320x240 into 1000 wide gives a height of 1000 * 240 / 320 = 750.
        assertEquals(1000, surfaceView.getMeasuredWidth());
        assertEquals(750, surfaceView.getMeasuredHeight());
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // In 1000x400 the height limits the fit: 400 * 320 / 240 = 533.3, measured as 533.
        assertEquals(533, surfaceView.getMeasuredWidth());
        assertEquals(400, surfaceView.getMeasuredHeight());

        // Resume, destroy twice, then resume again. The log must show one resume and one destroy,
        // so the second destroy is ignored and a resume after destroy is not passed on.
        view.onResume();
        view.onDestroy();
        view.onDestroy();
        view.onResume();
        idle();
        // Takes the count after draining, waits 300 ms and drains again. An unchanged count shows
        // that time updates stopped with destroy.
        int updates = times.size();
        Thread.sleep(300);
        idle();
        assertEquals(updates, times.size());
        assertEquals(List.of("resume", "destroy"), lifecycle);
        assertTrue(view.isDestroyed());
        // Destroy detaches every child, the container included.
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void fullScreenByCallAndByOrientationWhenCoupled() {
        LinearLayout layout = new LinearLayout(activity);
        // The layout becomes the activity's content, so android.R.id.content has a parent for full
        // screen to move the container into.
        activity.setContentView(layout);
        ValsaFenView first = add(new ValsaFenView(activity), layout);
        ValsaFenView second = add(new ValsaFenView(activity), layout);
        // Full screen moves this container out of first into the content view, and exiting puts it
        // back.
        View container = first.getChildAt(0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        FullScreenManager fullScreen = first.getFullscreenManager();

        // requestFullScreen has finished by the time it returns. The container now sits in the
        // content view, the window has FLAG_FULLSCREEN and no toggle is left in progress.
        fullScreen.requestFullScreen();
        assertTrue(fullScreen.isFullScreen());
        assertSame(content, container.getParent());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertFalse(fullScreen.isFullScreenToggleInProgress());
        // Exiting reverses both changes: the container returns to first and the flag is cleared.
        fullScreen.exitFullScreen();
        assertFalse(fullScreen.isFullScreen());
        assertSame(first, container.getParent());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // uncoupled, turning the device does nothing
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        assertFalse(fullScreen.isFullScreen());
        // Returns to portrait, so the coupled check below starts from the same orientation.
        rotate(Configuration.ORIENTATION_PORTRAIT);

        // With both views coupled, one turn to landscape puts both into full screen. Portrait then
        // brings first's container back.
        first.getSettings().setFullScreenOrientationCoupled(true);
        second.getSettings().setFullScreenOrientationCoupled(true);
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        assertTrue(fullScreen.isFullScreen());
        assertTrue(second.getFullscreenManager().isFullScreen());
        rotate(Configuration.ORIENTATION_PORTRAIT);
        assertFalse(fullScreen.isFullScreen());
        assertSame(first, container.getParent());

        // one view dropping coupling leaves the other coupled
        first.getSettings().setFullScreenOrientationCoupled(false);
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        assertFalse(fullScreen.isFullScreen());
        assertTrue(second.getFullscreenManager().isFullScreen());

        // a destroyed view leaves full screen
        second.onDestroy();
        assertFalse(second.getFullscreenManager().isFullScreen());
        rotate(Configuration.ORIENTATION_PORTRAIT);
    }


    @Test
    public void aNativeViewWithoutHolderOrInDevelopmentDeliveryBuildsAndIsDestroyed() {
        // Built directly with a null first argument and a bare FrameLayout. When the last flag is
        // false, it still builds a PlayerImpl and default settings.
        ValsaFenNativeView withoutHolder = new ValsaFenNativeView(null, new FrameLayout(activity), activity, null, null, false);
        assertTrue(withoutHolder.getPlayer() instanceof PlayerImpl);
        assertTrue(withoutHolder.getSettings() instanceof DefaultValsaFenSettings);
        withoutHolder.onDestroy();

        // When the last flag is true, no player is built and getPlayer returns null. onDestroy
        // must still work and mark the view destroyed.
        ValsaFenNativeView development = new ValsaFenNativeView(null, new FrameLayout(activity), activity, null, null, true);
        assertNull(development.getPlayer());
        development.onDestroy();
        assertTrue(development.isDestroyed());
        // Drains whatever the destruction posted, so it runs inside this test.
        idle();
    }

    @Test
    @Config(shadows = ShadowRhinoWebView.class)
    public void onTheWebViewPlayerTheViewAnswersScriptsAndIsDestroyed() {
        // The third constructor argument, true, selects the web-view player, and the Config
        // annotation puts ShadowRhinoWebView in place of the web view for this test.
        ValsaFenView view = new ValsaFenView(activity, null, true);
        views.add(view);
        activity.setContentView(view);
        assertTrue(view.getPlayer() instanceof JavaScriptPlayer);
        assertNotNull(view.getFullscreenManager());
        List<String> answers = new ArrayList<>();
        // The answer does not arrive until idle() runs the main looper. The script's result comes
        // back as the string "42".
        view.evaluateJavaScript("6 * 7", answers::add);
        view.onResume();
        idle();
        assertEquals(List.of("42"), answers);

        view.onDestroy();
        assertTrue(view.isDestroyed());
        // After destroy, evaluation gives no answer: the list still holds one entry after idling.
        view.evaluateJavaScript("1", answers::add);
        idle();
        assertEquals(1, answers.size());
    }
}
