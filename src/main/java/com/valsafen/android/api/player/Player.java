/*
 * Declares every control of the player in one interface: listener registration keyed by
 * PlayerEvent types, source, playback, time, rate, volume, mute, autoplay, preload, state, the
 * track lists, and entry points to ABR, ads, VR, Yospace and Verizon Media. Each setter has one
 * form without a callback and one taking a DoneCallback. Current time, program date time, the time
 * ranges and the video size have no getter, only request methods answered through a
 * RequestCallback. Metrics are offered both ways.
 */
package com.valsafen.android.api.player;

import com.valsafen.android.api.abr.Abr;
import com.valsafen.android.api.ads.Ads;
import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.player.PlayerEvent;
import com.valsafen.android.api.metrics.Metrics;
import com.valsafen.android.api.player.track.mediatrack.MediaTrackList;
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality;
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality;
import com.valsafen.android.api.player.track.texttrack.TextTrackList;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.api.timerange.TimeRanges;
import com.valsafen.android.api.verizonmedia.VerizonMedia;
import com.valsafen.android.api.vr.VR;
import com.valsafen.android.api.yospace.Yospace;

import java.util.Date;

/**
 * The player of a player view. Times are in seconds. The setters with a {@link DoneCallback} tell it
 * when the player has carried the call out; the request methods hand their answer to a callback.
 */
public interface Player {

    <T extends PlayerEvent> void addEventListener(EventType<T> type, EventListener<? super T> listener);

    <T extends PlayerEvent> void removeEventListener(EventType<T> type, EventListener<? super T> listener);

    SourceDescription getSource();

    /**
     * Use the overload with a DoneCallback when the next call depends on the new source being in
     * place.
     */
    void setSource(SourceDescription source);

    void setSource(SourceDescription source, DoneCallback callback);

    /**
     * @return the URL of the source's first entry, or "" without a source.
     */
    String getSrc();

    /**
     * Sets the source from one URL; getSrc reads back the first entry's URL.
     */
    void setSrc(String src);

    void setSrc(String src, DoneCallback callback);

    void play();

    void play(DoneCallback callback);

    void pause();

    void pause(DoneCallback callback);

    /**
     * Stops playback and unloads the source.
     */
    void stop();

    void stop(DoneCallback callback);

    boolean isPaused();

    boolean isSeeking();

    boolean isEnded();

    double getDuration();

    /**
     * There is no current time getter; read the value back with requestCurrentTime.
     */
    void setCurrentTime(double currentTime);

    void setCurrentTime(double currentTime, DoneCallback callback);

    void requestCurrentTime(RequestCallback<Double> callback);

    /**
     * A wall-clock Date, separate from the current time in seconds.
     */
    void setCurrentProgramDateTime(Date currentProgramDateTime);

    void setCurrentProgramDateTime(Date currentProgramDateTime, DoneCallback callback);

    void requestCurrentProgramDateTime(RequestCallback<Date> callback);

    double getPlaybackRate();

    void setPlaybackRate(double playbackRate);

    void setPlaybackRate(double playbackRate, DoneCallback callback);

    /**
     * @return the volume, from 0 to 1.
     */
    double getVolume();

    void setVolume(double volume);

    void setVolume(double volume, DoneCallback callback);

    boolean isMuted();

    void setMuted(boolean muted);

    void setMuted(boolean muted, DoneCallback callback);

    boolean isAutoplay();

    void setAutoplay(boolean autoplay);

    void setAutoplay(boolean autoplay, DoneCallback callback);

    PreloadType getPreload();

    /**
     * Takes a PreloadType, whose getType gives the engine's name.
     */
    void setPreload(PreloadType preload);

    void setPreload(PreloadType preload, DoneCallback callback);

    /**
     * Returns a ReadyState constant; ReadyState.from yields null for numbers outside 0 to 4.
     */
    ReadyState getReadyState();

    /**
     * @return the message of the last error.
     */
    String getError();

    /**
     * The buffered, played and seekable ranges all arrive as TimeRanges through the callback.
     */
    void requestBuffered(RequestCallback<TimeRanges> callback);

    void requestPlayed(RequestCallback<TimeRanges> callback);

    void requestSeekable(RequestCallback<TimeRanges> callback);

    /**
     * Width and height are separate requests, each answered on its own callback.
     */
    void requestVideoWidth(RequestCallback<Integer> callback);

    void requestVideoHeight(RequestCallback<Integer> callback);

    /**
     * Text, video and audio tracks each come as a list of their own.
     */
    TextTrackList getTextTracks();

    MediaTrackList<VideoQuality> getVideoTracks();

    MediaTrackList<AudioQuality> getAudioTracks();

    Abr getAbr();

    /**
     * Returns Metrics directly, while requestMetrics hands the same type to a callback.
     */
    Metrics getMetrics();

    void requestMetrics(RequestCallback<Metrics> callback);

    Ads getAds();

    VR getVR();

    Yospace getYospace();

    VerizonMedia getVerizonMedia();
}
