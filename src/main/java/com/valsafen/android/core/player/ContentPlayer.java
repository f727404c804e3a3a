package com.valsafen.android.core.player;

import com.valsafen.android.core.player.abr.AbrControllerBridge;
import com.valsafen.android.core.player.configuration.PlayerConfiguration;
import com.valsafen.android.core.player.track.MediaPlayerContainer;
import com.valsafen.android.core.player.track.MediaTrackListBridge;
import com.valsafen.android.core.player.track.texttrack.TextTrackListBridge;
import com.valsafen.mediacodec.bridge.SurfaceUser;
import com.valsafen.mediacodec.bridge.timeranges.TimeRanges;

/**
 * Bridge object is responsible for providing JavaScript implementation of a Player object.
 */
public interface ContentPlayer {
    /**
     * Initializes the JavaScript implementation of the Player object.
     *
     * @param playerConfiguration Configuration of the player.
     * @param mediaPlayer         Native counterpart of the Player.
     */
    void initJs(PlayerConfiguration playerConfiguration, MediaPlayerContainer mediaPlayer);

    /**
     * Takes a callback, unlike pause, so completion is signalled through it rather than by the
     * method returning.
     */
    void play(Callback callback);

    void pause();

    void reset(Callback callback);

    void destroy(Callback callback);

    SurfaceUser getSurfaceUser();

    /**
     * Returned as a boxed Long, unlike the other getters, so a caller that unboxes it must allow
     * for null.
     */
    Long getCurrentProgramDateTime();

    /**
     * Takes a primitive long, so this setter cannot clear the value to null.
     */
    void setCurrentProgramDateTime(long currentTimeMillis);

    /**
     * Updates the registered {@link EventsListener}.
     *
     * @param eventsListener Object that implements the interface for notifying player events.
     */
    void setEventsListener(EventsListener eventsListener);

    /**
     * Audio and video tracks share one list type; only the getter tells them apart.
     */
    MediaTrackListBridge getAudioTracks();

    MediaTrackListBridge getVideoTracks();

    TextTrackListBridge getTextTracks();

    AbrControllerBridge getAbr();

    String getPreload();

    void setPreload(String preload);

    TimeRanges getBuffered();

    /**
     * The source change finishes through the callback, so do not treat the return as the new
     * source being ready.
     */
    void setSource(String src, Callback callback);

    double getDuration();

    TimeRanges getPlayed();

    TimeRanges getSeekable();

    boolean isPaused();

    double getCurrentTime();

    void setCurrentTime(double currentTime);

    boolean isSeeking();

    double getPlaybackRate();

    void setPlaybackRate(double playbackRate);

    boolean isEnded();

    double getVolume();

    void setVolume(double volume);

    boolean isMuted();

    void setMuted(boolean muted);

    /**
     * Ready state is a plain int code, also reported through onReadyStateChange.
     */
    int getReadyState();

    int getVideoWidth();

    int getVideoHeight();

    /**
     * Defines the events that can be emitted by a ContentPlayer.
     */
    interface EventsListener {

        void onDurationChange(double duration);

        void onTimeUpdate(double currentTime);

        void onPlay();

        void onPlaying();

        void onPause();

        void onSeeking(double currentTime);

        void onSeeked(double currentTime);

        void onRateChange(double playbackRate);

        void onEnded();

        void onResize(int videoWidth, int videoHeight);

        void onVolumeChange(double volume, boolean muted);

        void onError(int errorCode, String errorMessage);

        void onWaiting();

        /**
         * Carries the current time with the new ready state, so listeners need not read it back.
         */
        void onReadyStateChange(double currentTime, int readyState);

        void onCanPlay();

        void onCanPlayThrough();

        void onLoadStart();

        void onLoadedData();

        void onLoadedMetadata();


        /**
         * Will be called when Player experiences contentprotection errors.
         */
        void onContentProtectionError(int errorCode, String errorMessage, String errorType, int isSecurityError, String responseData, String responseUrl, int statusCode);

        /**
         * Will be called when Player successfully got a license from the license server.
         */
        void onContentProtectionSuccess();
    }

}
