package com.valsafen.android.api.event.player;

/**
 * The video's size changed.
 */
public interface ResizeEvent extends PlayerEvent<ResizeEvent> {

    /**
     * @return the video's width in pixels.
     */
    int getWidth();

    /**
     * @return the video's height in pixels.
     */
    int getHeight();
}
