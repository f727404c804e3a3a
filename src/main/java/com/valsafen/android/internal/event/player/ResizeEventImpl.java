/*
 * Models a change in the video's dimensions. The class implements the public ResizeEvent
 * interface, so TimedPlayerEvent is parameterised with that interface and FACTORY is typed to
 * produce ResizeEvent. The factory reads videoWidth and videoHeight next to the time and position.
 */
package com.valsafen.android.internal.event.player;

import com.valsafen.android.api.event.player.PlayerEventTypes;
import com.valsafen.android.api.event.player.ResizeEvent;
import com.valsafen.android.api.player.Player;
import com.valsafen.android.internal.event.EventFactory;
import com.valsafen.android.internal.util.DateUtil;

import java.util.Date;

/**
 * The video's size changed.
 */
public class ResizeEventImpl extends TimedPlayerEvent<ResizeEvent> implements ResizeEvent {
    /**
     * Builds the event from the payload the WebView page sends, which carries the page player's state.
     */
    public static final EventFactory<ResizeEvent, Player> FACTORY = (javaScript, type, json, player) ->
            new ResizeEventImpl(DateUtil.getDate(json), json.optDouble("currentTime"), json.optInt("videoWidth"), json.optInt("videoHeight"));

    /**
     * From the payload's videoWidth. optInt gives 0 when the key is missing, so an absent size
     * reads as 0 by 0.
     */
    private final int width;
    /**
     * From the payload's videoHeight, defaulting to 0 in the same way as width.
     */
    private final int height;

    /**
     * The type is fixed to RESIZE; the size is stored as given, without any check.
     */
    public ResizeEventImpl(Date date, double currentTime, int width, int height) {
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
