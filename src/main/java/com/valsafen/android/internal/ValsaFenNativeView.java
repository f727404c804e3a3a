/*
 * Builds a player that renders into a SurfaceView and exposes it through ValsaFenViewInterface.
 * The constructor prepares app-wide helpers. Unless developmentDelivery is set, it then wires
 * PlayerImpl to an AspectRatioSurfaceView, a SubtitleView and full-screen handling, all inside a
 * black container added to the given frameLayout. RESIZE events from the player resize the surface
 * and the subtitle screen. Once onDestroy has run, onResume and the JavaScript calls do nothing,
 * while the JavaScript calls throw as long as the view is live.
 */
package com.valsafen.android.internal;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.valsafen.android.R;
import com.valsafen.android.api.ValsaFenConfig;
import com.valsafen.android.api.ValsaFenSettings;
import com.valsafen.android.api.cast.Cast;
import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.player.PlayerEventTypes;
import com.valsafen.android.api.event.player.ResizeEvent;
import com.valsafen.android.api.message.MessageListener;
import com.valsafen.android.api.pip.PiPManager;
import com.valsafen.android.api.player.Player;
import com.valsafen.android.core.jsenv.AppContextHelper;
import com.valsafen.android.internal.fullscreen.FullScreenContextHolder;
import com.valsafen.android.internal.fullscreen.FullScreenManager;
import com.valsafen.android.internal.fullscreen.FullScreenSharedContext;
import com.valsafen.android.internal.orientation.FullScreenOrientationHandler;
import com.valsafen.android.internal.player.PlayerImpl;
import com.valsafen.android.internal.player.track.PlayerViewAdapter;
import com.valsafen.android.internal.player.texttrack.SubtitleViewController;
import com.valsafen.android.internal.util.ConfigResolver;
import com.valsafen.android.internal.util.lifecycle.LifecycleManager;
import com.valsafen.android.internal.utils.ThreadUtil;
import com.valsafen.android.subtitles.ui.SubtitleView;
import com.tns.RuntimeHelper;

public class ValsaFenNativeView implements ValsaFenViewInterface {
    public static final String THEOPLAYERNATIVEVIEW_TAG = "VALSAFEN_NATIVE_VIEW";

    private boolean isDestroyed;
    /**
     * Starts as the fixed, uncoupled defaults, and is replaced by FullScreenSettings only when a
     * view holder is given and developmentDelivery is off.
     */
    private ValsaFenSettings settings = new DefaultValsaFenSettings();

    private FrameLayout frameLayout;

    private ProviderHelper providerHelper;
    private FullScreenManager fullScreenManager;
    private PiPManager pipManager;
    private SubtitleView subtitleView;
    private com.valsafen.android.internal.player.PlayerImpl player;
    private SubtitleViewController subtitleViewController;
    private FrameLayout playerContainer;
    private AspectRatioSurfaceView aspectRatioView;
    private ValsaFenViewHolder valsaFenViewHolder;

    /**
     * Applies the video size from each RESIZE event to the surface's aspect ratio and to the
     * subtitle screen size, skipping whichever view is still null.
     */
    private EventListener<ResizeEvent> videoFormatChangeListener = new EventListener<ResizeEvent>() {
        @Override
        public void handleEvent(ResizeEvent resizeEvent) {
            if (aspectRatioView != null)
                aspectRatioView.setAspectRatio(resizeEvent.getWidth(), resizeEvent.getHeight());
            if (subtitleView != null)
                subtitleView.setScreen(resizeEvent.getWidth(), resizeEvent.getHeight());
        }
    };

    public ValsaFenNativeView(
            ValsaFenViewHolder valsaFenViewHolder,
            FrameLayout frameLayout,
            Context context,
            AttributeSet attributeSet,
            ValsaFenConfig configuration,
            boolean developmentDelivery) {
        this.valsaFenViewHolder = valsaFenViewHolder;
        this.frameLayout = frameLayout;

        // Instantiate an AppContextHelper, which will listen for when the application context changes.
        AppContextHelper.createInstance((Application) context.getApplicationContext());

        // Update the provided configuration with values found on this view.
        ValsaFenConfig updatedConfiguration = ConfigResolver.resolve(context, configuration, attributeSet);

        providerHelper = new ProviderHelper();
        // ProviderHelper only starts an update below API 21, and that update runs asynchronously,
        // so construction does not wait for it.
        providerHelper.installIfNeeded(context);

        RuntimeHelper.initRuntime(context);
        // With developmentDelivery set, no player, surface, subtitle view or full-screen manager
        // is created, so getPlayer and getFullscreenManager return null and release skips the
        // player and the subtitle controller.
        if (!developmentDelivery) {
            aspectRatioView = new AspectRatioSurfaceView(context);
            final PlayerViewAdapter playerViewAdapter = new PlayerViewAdapter(aspectRatioView);
            player = new PlayerImpl(updatedConfiguration, playerViewAdapter);
            registerResizeListener();
            subtitleView = new SubtitleView(context);

            // Hook in the subtitle view
            subtitleViewController = new SubtitleViewController(subtitleView, player);

            // Setup fullscreen related managers
            fullScreenManager = new FullScreenManager(this.valsaFenViewHolder, null);

            // Setup the orientation handler to handle fullscreen parameter settings on orientation changes.
            final FullScreenOrientationHandler orientationHandler = new FullScreenOrientationHandler(fullScreenManager);
            // Without a holder there is no id for the shared full-screen context, so the
            // orientation handler is attached to nothing and the settings stay the defaults.
            if (this.valsaFenViewHolder != null) {
                this.valsaFenViewHolder.setOrientationHandler(orientationHandler);

                this.settings = new FullScreenSettings(this.valsaFenViewHolder.getId(), orientationHandler);
            }

            // Connect the surface to the player
            playerContainer = createContainer(context);
            // The listener hands the SurfaceView's surface to the player as it is created and
            // destroyed. The surface view is added before the subtitle view, so subtitles are
            // drawn on top of the video in the FrameLayout.
            aspectRatioView.addSurfaceCallback(new SurfaceLifecycleListener(player));
            playerContainer.addView(aspectRatioView);

            // Hook up SubtitleView
            playerContainer.addView(subtitleView);
            // The player only appears inside the caller's frameLayout from this point, and release
            // later removes every child of that layout.
            frameLayout.addView(playerContainer);

            // Set the application context on the FullScreenContextHolder.
            FullScreenContextHolder.setApplicationContext(context.getApplicationContext());

            // Register this view holder with the shared full screen context
            if (this.valsaFenViewHolder != null)
                FullScreenSharedContext.getInstance().register(this.valsaFenViewHolder);
        }
    }

    /**
     * Registers the resize listener on the player.
     */
    private void registerResizeListener() {
        player.addEventListener(PlayerEventTypes.RESIZE, videoFormatChangeListener);
    }

    @Override
    public void addJavaScriptMessageListener(String type, MessageListener listener) {
        // While the view is live this throws; once the view is destroyed the call does nothing.
        if (!isDestroyed()) {
            throw new RuntimeException("Function not implemented: addJavaScriptMessageListener");
        }
        ignoreCall();
    }

    @Override
    public void evaluateJavaScript(String js, ValueCallback<String> callback) {
        if (!isDestroyed()) {
            throw new RuntimeException("Function not implemented: evaluateJavaScript");
        }
        ignoreCall();
    }

    @Override
    public Cast getCast() {
        // Throws whether or not the view is destroyed.
        throw new RuntimeException("Not yet supported");
    }

    @Override
    public FullScreenManager getFullscreenManager() {
        return fullScreenManager;
    }

    @Override
    public PiPManager getPiPManager() {
        return pipManager;
    }

    @Override
    public Player getPlayer() {
        return player;
    }

    @Override
    public ValsaFenSettings getSettings() {
        return settings;
    }

    @Override
    public boolean isDestroyed() {
        return isDestroyed;
    }

    @Override
    public void onDestroy() {
        // A second call returns here, so the teardown in release runs only once.
        if (isDestroyed()) {
            return;
        }
        release();
    }

    @Override
    public void onPause() {
        // Does nothing in either case; only onResume reaches the LifecycleManager.
        if (isDestroyed()) {
            ignoreCall();
        }
    }

    @Override
    public void onResume() {
        if (isDestroyed()) {
            ignoreCall();
            return;
        }
        // resumeLifecycle repeats the destroyed check before telling the LifecycleManager.
        resumeLifecycle();
    }

    @Override
    public void removeJavaScriptMessageListener(String type, MessageListener listener) {
        if (!isDestroyed()) {
            throw new RuntimeException("Function not implemented: removeJavaScriptMessageListener");
        }
        ignoreCall();
    }

    private void release() {
        // Set first, so that anything the teardown below calls into already sees the view as
        // destroyed.
        isDestroyed = true;
        // Destroying the holder drops its view reference and runs the orientation handler's
        // onDestroy.
        if (valsaFenViewHolder != null)
            valsaFenViewHolder.destroy();
        // Both stay null with developmentDelivery.
        if (subtitleViewController != null)
            subtitleViewController.dispose();
        if (player != null)
            player.destroy();
        // Removing the views is handed to the main thread, because Android views may only be
        // changed on that thread.
        ThreadUtil.postToMainThread(new Runnable() {
            @Override
            public void run() {
                frameLayout.removeAllViews();
            }
        });

        LifecycleManager.getInstance().onDestroy();
    }

    /**
     * Empty; calling it marks the places where a call is dropped because the view is destroyed.
     */
    private void ignoreCall() {
    }

    private void resumeLifecycle() {
        if (isDestroyed()) {
            ignoreCall();
            return;
        }
        LifecycleManager.getInstance().onResume();
    }

    /**
     * The black background fills whatever area the centred, aspect-fitted surface leaves empty;
     * the container uses the same id as the web view's container.
     */
    private FrameLayout createContainer(Context context) {
        final FrameLayout container = new FrameLayout(context);
        container.setBackgroundColor(Color.BLACK);
        container.setId(R.id.theo_player_container);
        return container;
    }
}
