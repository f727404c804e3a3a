/*
 * Builds a player that runs as a web page inside a WebView and exposes it through
 * ValsaFenViewInterface. The constructor wires the WebView, a JavaScript executor, an event
 * dispatcher and a message bus into a JavaScriptPlayer. It registers the two bridges under fixed
 * aliases, adds the container to frameLayout and loads the bundled page, keeping every part in one
 * WebViewState. Lifecycle and messaging calls log and return once the view is destroyed, while the
 * getters go through getState, which throws when no state exists.
 */
package com.valsafen.android.internal;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.valsafen.android.R;
import com.valsafen.android.api.ValsaFenConfig;
import com.valsafen.android.api.ValsaFenDestroyedException;
import com.valsafen.android.api.ValsaFenSettings;
import com.valsafen.android.api.cache.Cache;
import com.valsafen.android.api.cast.Cast;
import com.valsafen.android.api.message.MessageListener;
import com.valsafen.android.api.pip.PiPManager;
import com.valsafen.android.api.player.Player;
import com.valsafen.android.internal.cast.CastController;
import com.valsafen.android.internal.event.PlayerEventDispatcher;
import com.valsafen.android.internal.fullscreen.FullScreenManager;
import com.valsafen.android.internal.global.GlobalImpl;
import com.valsafen.android.internal.message.MessageDispatcher;
import com.valsafen.android.internal.player.JavaScriptPlayer;
import com.valsafen.android.internal.util.JavaScriptExecutor;
import com.valsafen.android.internal.util.lifecycle.LifecycleManager;
import com.valsafen.android.internal.webview.CustomWebView;
import com.valsafen.android.internal.webview.SystemWebView;
import com.valsafen.android.internal.webview.WebPlayerPage;
import com.valsafen.android.internal.webview.WebViewJavaScriptExecutor;

public class ValsaFenWebView implements ValsaFenViewInterface {
    public static final String THEOPLAYERWEBVIEW_TAG = "VALSAFEN_WEB_VIEW";

    /** The aliases under which the page reaches the player's event dispatcher and message bus. */
    public static final String JAVA_EVENTS_JS_INTERFACE = "valsafenJavaEvents";
    public static final String JAVA_MESSAGES_JS_INTERFACE = "valsafenJavaMessages";

    // Holds the components of a web view based player.
    public static class WebViewState {
        public CustomWebView webView;
        public JavaScriptPlayer player;
        public ViewGroup playerContainer;
        public CastController cast;
        public JavaScriptExecutor javaScript;
        public Cache cache;
        public FullScreenManager fullScreenManager;
        public PiPManager pipManager;
        public MessageDispatcher javaScriptMessageBus;
        public PlayerEventDispatcher playerEventDispatcher;
    }

    /**
     * While this is null, getState throws ValsaFenDestroyedException, so every accessor below
     * fails the same way.
     */
    private WebViewState stateWrapper;

    /**
     * Set only by onDestroy, which leaves stateWrapper in place, so the getters keep returning the
     * same objects after destroy.
     */
    private boolean isDestroyed;

    /**
     * Set to DefaultValsaFenSettings by the main constructor and left null by the empty one.
     */
    private ValsaFenSettings settings;
    private ValsaFenViewHolder valsaFenViewHolder;

    private FrameLayout frameLayout;

    /**
     * A view without state, as GlobalBase is: every accessor throws ValsaFenDestroyedException.
     */
    public ValsaFenWebView() {
    }

    /**
     * Builds the WebView player inside frameLayout and loads its page.
     */
    public ValsaFenWebView(ValsaFenViewHolder valsaFenViewHolder, FrameLayout frameLayout, Context context, ValsaFenConfig configuration) {
        this.valsaFenViewHolder = valsaFenViewHolder;
        this.frameLayout = frameLayout;
        this.settings = new DefaultValsaFenSettings();

        // Built up in a local and stored only at the end, so if any step throws, no half-built
        // state is kept.
        WebViewState state = new WebViewState();
        state.webView = new SystemWebView(context);
        // Remote debugging follows the global WebView setting read through GlobalImpl for this
        // context.
        state.webView.setChromeDebugEnabled(GlobalImpl.getInstance(context).getWebViewSettings().isChromeDebugEnabled());
        state.javaScript = new WebViewJavaScriptExecutor(state.webView);
        // The dispatcher runs JavaScript through the same executor the player uses, and is exposed
        // to the page as valsafenJavaEvents.
        state.playerEventDispatcher = new PlayerEventDispatcher(state.javaScript);
        state.javaScriptMessageBus = new MessageDispatcher();
        state.player = new JavaScriptPlayer(configuration, state.webView, state.javaScript, state.playerEventDispatcher);
        state.fullScreenManager = new FullScreenManager(valsaFenViewHolder, null);
        // Both bridges are registered before the page is loaded, because a WebView makes added
        // interfaces visible only from the next page load.
        state.webView.addJavascriptInterface(state.playerEventDispatcher, JAVA_EVENTS_JS_INTERFACE);
        state.webView.addJavascriptInterface(state.javaScriptMessageBus, JAVA_MESSAGES_JS_INTERFACE);

        state.playerContainer = new FrameLayout(context);
        state.playerContainer.setId(R.id.theo_player_container);
        try {
            state.playerContainer.addView(state.webView.getAsView());
        } catch (ViewDestroyedException e) {
            // the WebView was made just above
        }
        frameLayout.addView(state.playerContainer);
        // The bundled HTML is loaded with WebPlayerPage.BASE_URL as its base URL.
        state.webView.loadDataWithBaseURL(WebPlayerPage.BASE_URL, WebPlayerPage.HTML);
        this.stateWrapper = state;
    }

    /**
     * Used instead of throwing, so a call on a destroyed view fails quietly apart from an error
     * log entry.
     */
    private void logDestroyed() {
        Log.e(THEOPLAYERWEBVIEW_TAG, "Trying to use a destroyed ValsaFenWebView");
    }

    private void resumeLifecycle() {
        if (isDestroyed()) {
            logDestroyed();
            return;
        }
        LifecycleManager.getInstance().onResume();
    }

    /**
     * Throws even for a view built with the empty constructor, so the getters fail loudly while
     * the lifecycle methods check isDestroyed and return first.
     */
    public WebViewState getState() throws ValsaFenDestroyedException {
        if (stateWrapper == null) {
            throw new ValsaFenDestroyedException();
        }
        return stateWrapper;
    }

    @Override
    public void addJavaScriptMessageListener(String type, MessageListener listener) {
        if (isDestroyed()) {
            logDestroyed();
            return;
        }
        // Registers the listener for that message type on the bus the page reaches as
        // valsafenJavaMessages.
        getState().javaScriptMessageBus.addListener(type, listener);
    }

    @Override
    public void evaluateJavaScript(String js, ValueCallback<String> callback) {
        if (isDestroyed()) {
            logDestroyed();
            return;
        }
        getState().javaScript.evaluate(js, callback);
    }

    @Override
    public Cast getCast() {
        return getState().cast;
    }

    @Override
    public FullScreenManager getFullscreenManager() {
        return getState().fullScreenManager;
    }

    @Override
    public PiPManager getPiPManager() {
        return getState().pipManager;
    }

    @Override
    public Player getPlayer() {
        return getState().player;
    }

    @Override
    public ValsaFenSettings getSettings() {
        return this.settings;
    }

    @Override
    public boolean isDestroyed() {
        return isDestroyed;
    }

    @Override
    public void onDestroy() {
        if (isDestroyed()) {
            return;
        }
        // Teardown is handed to the player's JavaScript object.
        getState().javaScript.execute(getState().player.getJsRef() + ".destroy()");
        // The flag is set only after the destroy script has been sent, so if getState throws
        // because there is no state, the view is not marked destroyed.
        isDestroyed = true;
    }

    @Override
    public void onPause() {
        if (isDestroyed()) {
            logDestroyed();
            return;
        }
        // Skips pausing the player while a full-screen toggle is in progress, so the toggle does
        // not stop playback; the LifecycleManager is told about the pause either way.
        if (!getState().fullScreenManager.isFullScreenToggleInProgress()) {
            getState().player.pause();
        }

        LifecycleManager.getInstance().onPause();
    }

    @Override
    public void onResume() {
        if (isDestroyed()) {
            logDestroyed();
            return;
        }
        // The WebView is resumed before the LifecycleManager, which resumeLifecycle reaches after
        // its own destroyed check.
        if (getState().webView != null) {
            getState().webView.onResume();
        }

        resumeLifecycle();
    }

    @Override
    public void removeJavaScriptMessageListener(String type, MessageListener listener) {
        if (isDestroyed()) {
            logDestroyed();
            return;
        }
        // Mirrors addJavaScriptMessageListener: a destroyed view only logs.
        getState().javaScriptMessageBus.removeListener(type, listener);
    }
}
