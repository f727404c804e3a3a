/*
 * Contract for a player view. It gives access to the player, the settings and the fullscreen,
 * picture-in-picture and cast managers; it takes lifecycle calls; and it offers a channel to the
 * page's JavaScript.
 */
package com.valsafen.android.internal;

import android.webkit.ValueCallback;

import com.valsafen.android.api.ValsaFenSettings;
import com.valsafen.android.api.cast.Cast;
import com.valsafen.android.api.message.MessageListener;
import com.valsafen.android.api.pip.PiPManager;
import com.valsafen.android.api.player.Player;
import com.valsafen.android.internal.fullscreen.FullScreenManager;

/**
 * What a player view offers, whichever player is behind it; ValsaFenView forwards to one.
 */
public interface ValsaFenViewInterface {

    Player getPlayer();

    ValsaFenSettings getSettings();

    FullScreenManager getFullscreenManager();

    PiPManager getPiPManager();

    Cast getCast();

    void onResume();

    void onPause();

    void onDestroy();

    /**
     * Tells whether onDestroy has been called on this view.
     */
    boolean isDestroyed();

    /**
     * Runs a script in the page; the callback receives the result as a string.
     */
    void evaluateJavaScript(String js, ValueCallback<String> callback);

    /**
     * Listeners are kept per message type, and removal needs the same type and listener.
     */
    void addJavaScriptMessageListener(String type, MessageListener listener);

    void removeJavaScriptMessageListener(String type, MessageListener listener);
}
