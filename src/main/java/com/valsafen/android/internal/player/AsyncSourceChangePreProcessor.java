/*
 * Asynchronous hook through which each new source passes before the player receives the result.
 */
package com.valsafen.android.internal.player;

import com.valsafen.android.api.player.RequestCallback;
import com.valsafen.android.api.source.SourceDescription;

/**
 * Sees each new source before the player gets it, and hands on the source to use (the same or
 * another) when it is done.
 */
public interface AsyncSourceChangePreProcessor {

    /**
     * The callback receives the source to use, which may be the one passed in.
     */
    void handleNewSource(SourceDescription sourceDescription, RequestCallback<SourceDescription> callback);
}
