package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.event.player.PlayerEventTypes;
import com.valsafen.android.api.event.player.ResizeEvent;

import java.util.Date;

/**
 * The video's size changed.
 */
public class ResizeEvent2 extends TimedPlayerEvent<ResizeEvent> implements ResizeEvent {
    private final int width;
    private final int height;

    public ResizeEvent2(Date date, double currentTime, int width, int height) {
        super(PlayerEventTypes.RESIZE, date, currentTime);
        this.width = width;
        this.height = height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
