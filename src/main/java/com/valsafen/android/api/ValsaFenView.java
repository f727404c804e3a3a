/*
 * The app-facing player view: a FrameLayout that holds one ValsaFenViewInterface implementation,
 * chosen in the constructor, and forwards every public call to it. The layout constructor always
 * builds the native view from XML attributes with a null config. The code constructors build the
 * native view from a ValsaFenConfig or, with webPlayer true, the WebView one. Each implementation
 * gets a ValsaFenViewHolder wrapping this view and the view itself, and the player, the managers,
 * the lifecycle calls and the JavaScript bridge all come from it.
 */
package com.valsafen.android.api;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.valsafen.android.api.cast.Cast;
import com.valsafen.android.api.message.MessageListener;
import com.valsafen.android.api.pip.PiPManager;
import com.valsafen.android.api.player.Player;
import com.valsafen.android.internal.ValsaFenNativeView;
import com.valsafen.android.internal.ValsaFenViewHolder;
import com.valsafen.android.internal.ValsaFenViewInterface;
import com.valsafen.android.internal.ValsaFenWebView;
import com.valsafen.android.internal.fullscreen.FullScreenManager;

/**
 * The player view an app puts in its layout. It builds the native player inside itself, or, when
 * made in code with {@code webPlayer} true, the WebView player; the app forwards its activity's
 * onResume, onPause and onDestroy to it.
 */
public class ValsaFenView extends FrameLayout {
    /**
     * Final and set exactly once; which implementation it is decides how every method below
     * behaves.
     */
    private final ValsaFenViewInterface view;

    /**
     * From a layout: the view's attributes (app:liveOffset) make the configuration.
     */
    public ValsaFenView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Of the config arguments, only the AttributeSet is given and the ValsaFenConfig is null,
        // the mirror of the code constructor's native branch.
        view = new ValsaFenNativeView(new ValsaFenViewHolder(this), this, context, attributeSet, null, false);
    }

    public ValsaFenView(Context context) {
        // The cast is needed because a bare null would match both the AttributeSet and the
        // ValsaFenConfig constructors.
        this(context, (ValsaFenConfig) null);
    }

    public ValsaFenView(Context context, ValsaFenConfig configuration) {
        this(context, configuration, false);
    }

    /**
     * @param webPlayer true for the WebView player instead of the native one
     */
    public ValsaFenView(Context context, ValsaFenConfig configuration, boolean webPlayer) {
        super(context);
        ValsaFenViewHolder holder = new ValsaFenViewHolder(this);
        // Without webPlayer the native view is built with a null AttributeSet, so only the given
        // configuration applies.
        view = webPlayer ? new ValsaFenWebView(holder, this, context, configuration)
                : new ValsaFenNativeView(holder, this, context, null, configuration, false);
    }

    public Player getPlayer() {
        return view.getPlayer();
    }

    public ValsaFenSettings getSettings() {
        return view.getSettings();
    }

    public FullScreenManager getFullscreenManager() {
        return view.getFullscreenManager();
    }

    public PiPManager getPiPManager() {
        return view.getPiPManager();
    }

    public Cast getCast() {
        return view.getCast();
    }

    public void onResume() {
        view.onResume();
    }

    public void onPause() {
        view.onPause();
    }

    /**
     * Releases the player and empties the view; the view can't be used after.
     */
    public void onDestroy() {
        // Forwards the release; isDestroyed reports the result afterwards.
        view.onDestroy();
    }

    public boolean isDestroyed() {
        return view.isDestroyed();
    }

    /**
     * The script's result comes back through the callback; the implementation decides what
     * evaluation means for its player.
     */
    public void evaluateJavaScript(String js, ValueCallback<String> callback) {
        view.evaluateJavaScript(js, callback);
    }

    /**
     * Listeners are kept per message type, so removal needs the same type and listener that were
     * added.
     */
    public void addJavaScriptMessageListener(String type, MessageListener listener) {
        view.addJavaScriptMessageListener(type, listener);
    }

    public void removeJavaScriptMessageListener(String type, MessageListener listener) {
        view.removeJavaScriptMessageListener(type, listener);
    }
}
