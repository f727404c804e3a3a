/*
 * Declares the data every track shares: two identifiers, kind, label and language. It also offers
 * listener registration, restricted to TrackEvent types such as those in TextTrackEventTypes.
 */
package com.valsafen.android.api.player.track;

import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.TrackEvent;

/**
 * A track of the current source: text, audio or video.
 */
public interface Track {

    String getId();

    /**
     * @return the numeric uid, unique among the player's tracks (unlike {@link #getId()}).
     */
    int getUid();

    /**
     * Kind, label and language are plain strings with no enum behind them.
     */
    String getKind();

    String getLabel();

    String getLanguage();

    <T extends TrackEvent> void addEventListener(EventType<T> type, EventListener<? super T> listener);

    <T extends TrackEvent> void removeEventListener(EventType<T> type, EventListener<? super T> listener);
}
