package com.valsafen.android.api.event.player;

import com.valsafen.android.api.event.Event;

/**
 * An event raised by the player; {@link PlayerEventTypes} lists them.
 */
public interface PlayerEvent<E extends PlayerEvent> extends Event<E> {
}
