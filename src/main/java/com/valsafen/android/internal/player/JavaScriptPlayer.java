/*
 * Implements the Player interface by turning each command into a script string run against the
 * page's "player" object through a JavaScriptExecutor, and by answering most getters from cached
 * fields. Those fields are filled two ways: some setters write them directly, and the state events
 * registered in the constructor overwrite them from each event payload through updateState. Values
 * that change continuously, such as current time, buffered ranges and video size, are fetched on
 * demand with evaluate and handed to a RequestCallback when the script returns. setSource first
 * runs the description through a stack of preprocessors, one after another, and only then
 * serializes it into a page call.
 */
package com.valsafen.android.internal.player;

import android.util.Log;
import android.webkit.ValueCallback;

import com.valsafen.android.api.ValsaFenConfig;
import com.valsafen.android.api.abr.Abr;
import com.valsafen.android.api.ads.Ads;
import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.player.PlayerEvent;
import com.valsafen.android.api.event.player.PlayerEventTypes;
import com.valsafen.android.api.event.track.mediatrack.audio.list.AudioTrackListEventTypes;
import com.valsafen.android.api.event.track.mediatrack.video.list.VideoTrackListEventTypes;
import com.valsafen.android.api.metrics.Metrics;
import com.valsafen.android.api.player.DoneCallback;
import com.valsafen.android.api.player.Player;
import com.valsafen.android.api.player.PreloadType;
import com.valsafen.android.api.player.ReadyState;
import com.valsafen.android.api.player.RequestCallback;
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality;
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.api.timerange.TimeRanges;
import com.valsafen.android.api.verizonmedia.VerizonMedia;
import com.valsafen.android.api.vr.VR;
import com.valsafen.android.api.yospace.Yospace;
import com.valsafen.android.internal.event.InternalEventDispatcher;
import com.valsafen.android.internal.event.PlayerEventDispatcher;
import com.valsafen.android.internal.integrations.Integration;
import com.valsafen.android.internal.ads.AdsImpl;
import com.valsafen.android.internal.player.texttrack.list.JsTextTrackList;
import com.valsafen.android.internal.player.tracklist.adapted.QualityTrackList;
import com.valsafen.android.internal.util.JavaScriptExecutor;
import com.valsafen.android.internal.util.DateUtil;
import com.valsafen.android.internal.util.source.SourceDescriptionMapper;
import com.valsafen.android.internal.util.json.wrapper.JSONArrayWrapper;
import com.valsafen.android.internal.timerange.TimeRangeParser;
import com.valsafen.android.internal.metrics.MetricsManager;
import com.valsafen.android.internal.verizonmedia.VerizonMediaImpl;
import com.valsafen.android.internal.player.abr.AbrImpl;
import com.valsafen.android.internal.contentprotection.ContentProtectionBridge;
import com.valsafen.android.internal.source.AgamaAnalytics;
import com.valsafen.android.internal.source.moat.MoatAnalytics;
import com.valsafen.android.internal.vr.VrImpl;
import com.valsafen.android.internal.yospace.YospaceImpl;
import com.valsafen.android.internal.webview.CustomWebView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Stack;

/**
 * Player facade that forwards commands as script strings to the JavaScript object named
 * JS_OBJECT_NAME and keeps some state as cached fields. Autoplay, muted, volume and playback
 * rate are cached when set from here.
 */
public class JavaScriptPlayer implements Player, InternalEventDispatcher<PlayerEvent> {

    /**
     * Log tag used by the feature getters that return null.
     */
    private static final String TAG = "ValsaFen";

    /**
     * Set by setSource once all preprocessors have finished, or at once by setSrc; null until
     * either runs, which getSrc turns into an empty string.
     */
    private SourceDescription source;
    /**
     * Only written by updateState; a JSON null in a payload clears it back to null.
     */
    private String error;
    private double playbackRate;
    private double volume;
    /**
     * Starts as NaN and stays so until a state event payload carries a duration.
     */
    private double duration;
    /**
     * Only written by setAutoplay, never by events; setSource and setSrc read it to decide whether
     * to call play.
     */
    private boolean autoplay;
    private boolean muted;
    private boolean paused;
    private boolean seeking;
    private boolean ended;
    /**
     * Only written by setPreload; no state event updates it.
     */
    private PreloadType preload;
    private ReadyState readyState;

    /**
     * The track list paths and getJsRef use this constant, while the command scripts below write
     * "player" literally, so both must change together.
     */
    protected static final String JS_OBJECT_NAME = "player";
    /**
     * Never assigned in this class, so getAbr returns null.
     */
    private AbrImpl abr;
    /**
     * Never assigned in this class, so getAds returns null.
     */
    private AdsImpl ads;
    private VrImpl vr;
    /**
     * Never assigned in this class, so stop skips stopSession.
     */
    private YospaceImpl yospace;
    private VerizonMediaImpl verizonMedia;
    /**
     * Built in the constructor; it backs getMetrics and requestMetrics and is also the only entry
     * in sourceMutators.
     */
    private MetricsManager metricsController;
    private MoatAnalytics moatAnalytics;
    private AgamaAnalytics agamaAnalytics;
    private JsTextTrackList textTracks;
    private QualityTrackList<VideoQuality> videoTracks;
    private QualityTrackList<AudioQuality> audioTracks;
    private PlayerEventDispatcher playerEventDispatcher;
    /**
     * Read as a stack by setSource, so the entry added last runs first.
     */
    private List<AsyncSourceChangePreProcessor> sourceMutators;
    /**
     * Stays an empty list, so the reset loop in setSource does nothing and
     * hasResumeAfterBackgroundIntegration returns false.
     */
    private List<Integration> integrations;
    private ContentProtectionBridge contentProtectionIntegrationBridge;
    /**
     * Protected so subclasses can send their own scripts through the same executor.
     */
    protected JavaScriptExecutor javaScript;
    private ValsaFenConfig playerConfig;

    /**
     * The player events whose payload carries the page player's state, which the cached fields
     * follow.
     */
    private static final List<EventType<? extends PlayerEvent>> STATE_EVENTS = Arrays.asList(
            PlayerEventTypes.CANPLAY, PlayerEventTypes.CANPLAYTHROUGH, PlayerEventTypes.DURATIONCHANGE,
            PlayerEventTypes.ENDED, PlayerEventTypes.ERROR, PlayerEventTypes.LOADSTART, PlayerEventTypes.LOADEDDATA,
            PlayerEventTypes.LOADEDMETADATA, PlayerEventTypes.PAUSE, PlayerEventTypes.PLAY, PlayerEventTypes.PLAYING,
            PlayerEventTypes.RATECHANGE, PlayerEventTypes.READYSTATECHANGE, PlayerEventTypes.RESIZE,
            PlayerEventTypes.SEEKED, PlayerEventTypes.SEEKING, PlayerEventTypes.SOURCECHANGE,
            PlayerEventTypes.TIMEUPDATE, PlayerEventTypes.VOLUMECHANGE, PlayerEventTypes.WAITING);

    /**
     * Builds the player over the page's JS_OBJECT_NAME object. The features not in this build (ads,
     * VR, Yospace, Verizon Media, analytics, content-protection integrations, cast) stay null, as
     * does abr (it is built over a bridge of the native path).
     */
    @SuppressWarnings("unchecked")
    public JavaScriptPlayer(ValsaFenConfig playerConfig, CustomWebView webView, JavaScriptExecutor javaScript, PlayerEventDispatcher playerEventDispatcher) {
        this.playerConfig = playerConfig;
        this.javaScript = javaScript;
        this.playerEventDispatcher = playerEventDispatcher;
        // The page player's defaults, until its events say otherwise.
        this.playbackRate = 1;
        this.volume = 1;
        this.duration = Double.NaN;
        this.paused = true;
        this.preload = PreloadType.NONE;
        this.readyState = ReadyState.HAVE_NOTHING;
        // The text track list gets the executor and the WebView as well as the dispatcher.
        this.textTracks = new JsTextTrackList(javaScript, playerEventDispatcher, webView);
        // The path string tells the list which page object it mirrors, here "player.videoTracks";
        // ADDTRACK is the event type it listens for.
        this.videoTracks = new QualityTrackList<>(playerEventDispatcher, JS_OBJECT_NAME + ".videoTracks", VideoTrackListEventTypes.ADDTRACK);
        this.audioTracks = new QualityTrackList<>(playerEventDispatcher, JS_OBJECT_NAME + ".audioTracks", AudioTrackListEventTypes.ADDTRACK);
        // The metrics manager gets this player as its reference to the page object.
        this.metricsController = new MetricsManager(this);
        this.sourceMutators = new ArrayList<>();
        // Registered as a source preprocessor, so every setSource passes through it before
        // reaching the page.
        this.sourceMutators.add(metricsController);
        this.integrations = Collections.emptyList();
        for (EventType<? extends PlayerEvent> type : STATE_EVENTS) {
            // The cast is needed because STATE_EVENTS holds wildcard types; each of the 20 types
            // gets a processor that unwraps the event's JSON and copies it into the cached fields
            // before listeners see it.
            playerEventDispatcher.addProcessor(this, (EventType<PlayerEvent>) type, (event, json) -> updateState(json.unwrap()));
        }
    }

    /**
     * Takes the page player's state from an event payload; members it lacks keep their value.
     */
    private void updateState(JSONObject state) {
        // Each opt call falls back to the current field, so a payload that omits a key leaves that
        // value untouched; for example, a payload with only {"paused": false} changes paused
        // alone.
        paused = state.optBoolean("paused", paused);
        seeking = state.optBoolean("seeking", seeking);
        ended = state.optBoolean("ended", ended);
        muted = state.optBoolean("muted", muted);
        volume = state.optDouble("volume", volume);
        playbackRate = state.optDouble("playbackRate", playbackRate);
        duration = state.optDouble("duration", duration);
        // An absent key passes the current ordinal to ReadyState.from; a payload with
        // "readyState": 4 passes 4 instead.
        readyState = ReadyState.from(state.optInt("readyState", readyState.ordinal()));
        // has() separates a missing key, which keeps the old error, from a present one; the isNull
        // check makes a JSON null clear the error to null instead of being read as text.
        if (state.has("error")) {
            error = state.isNull("error") ? null : state.optString("error");
        }
    }

    @Override
    public <T extends PlayerEvent> void addEventListener(EventType<T> type, EventListener<? super T> listener) {
        // Passes this player as the target, so the dispatcher files the listener under this
        // player.
        playerEventDispatcher.addEventListener(this, type, listener);
    }

    public JavaScriptExecutor getJavaScript() {
        return javaScript;
    }

    @Override
    public JsTextTrackList getTextTracks() {
        return textTracks;
    }

    @Override
    public QualityTrackList<VideoQuality> getVideoTracks() {
        return videoTracks;
    }

    /**
     * Determines whether the media player needs to be resumed after the application has moved to the background.
     *
     * @return true if any of the integrations has defined that the player must be 'play'ed.
     */
    public boolean hasResumeAfterBackgroundIntegration() {
        // Stops at the first integration that asks for a resume; with no integrations the loop is
        // skipped and false is returned.
        for (Integration integration : integrations) {
            if (integration.shouldResumeAfterBackground()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Abr getAbr() {
        return abr;
    }

    @Override
    public Ads getAds() {
        return ads;
    }

    @Override
    public double getDuration() {
        // NaN until an event payload reports a duration.
        return duration;
    }

    @Override
    public String getError() {
        return error;
    }

    @Override
    public Metrics getMetrics() {
        // Returns what the metrics manager holds now, without calling the page; requestMetrics
        // asks for a fresh value.
        return metricsController.getMetrics();
    }

    @Override
    public double getPlaybackRate() {
        return playbackRate;
    }

    @Override
    public PlayerEventDispatcher getPlayerEventDispatcher() {
        return playerEventDispatcher;
    }

    @Override
    public PreloadType getPreload() {
        return preload;
    }

    @Override
    public ReadyState getReadyState() {
        return readyState;
    }

    @Override
    public SourceDescription getSource() {
        return source;
    }

    @Override
    public String getSrc() {
        // Catching the exceptions covers a null source before any setSource or setSrc, a null
        // sources list and an empty one; each case yields an empty string rather than throwing.
        try {
            return source.getSources().get(0).getSrc();
        }
        catch (NullPointerException | IndexOutOfBoundsException np) {
            return "";
        }
    }

    @Override
    public VR getVR() {
        // Logs and returns null, so callers must handle a null VR.
        Log.e(TAG, "trying to do getVR(), but vr feature is not enabled in this build. Returning null.");
        return null;
    }

    @Override
    public VerizonMedia getVerizonMedia() {
        Log.e(TAG, "trying to do getVerizonMedia(), but VerizonMedia feature is not enabled in this build. Returning null.");
        return null;
    }

    @Override
    public double getVolume() {
        return volume;
    }

    @Override
    public Yospace getYospace() {
        Log.e(TAG, "trying to do getYospace(), but Yospace feature is not enabled in this build. Returning null.");
        return null;
    }

    @Override
    public boolean isAutoplay() {
        return autoplay;
    }

    @Override
    public boolean isEnded() {
        return ended;
    }

    @Override
    public boolean isMuted() {
        return muted;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public boolean isSeeking() {
        return seeking;
    }

    @Override
    public void pause() {
        // The no-argument commands pass a null callback, and the executor gets it as is.
        pause(null);
    }

    @Override
    public void play() {
        play(null);
    }

    @Override
    public <T extends PlayerEvent> void removeEventListener(EventType<T> type, EventListener<? super T> listener) {
        playerEventDispatcher.removeEventListener(this, type, listener);
    }

    @Override
    public void requestBuffered(final RequestCallback<TimeRanges> callback) {
        // A page helper turns the TimeRanges object into a JSON array string, which is parsed on
        // the callback; with a null callback the script still runs and the result is dropped.
        javaScript.evaluate("AndroidSdkSerializer.timeRangesToArray(player.buffered)", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                if (callback != null) {
                    callback.handleResult(TimeRangeParser.parse(new JSONArrayWrapper(s).getArray()));
                }
            }
        });
    }

    @Override
    public void requestCurrentProgramDateTime(final RequestCallback<Date> callback) {
        // getTime() yields milliseconds since the epoch as text, which DateUtil.parse turns into a
        // Date.
        javaScript.evaluate("player.currentProgramDateTime.getTime()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                if (callback != null) {
                    callback.handleResult(DateUtil.parse(s));
                }
            }
        });
    }

    @Override
    public void requestCurrentTime(final RequestCallback<Double> callback) {
        // The evaluated value comes back as a string; "12.5" gives 12.5, and any text that does
        // not parse gives 0.
        javaScript.evaluate("player.currentTime", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String str) {
                if (callback != null) {
                    double currentTime = 0;
                    try {
                        // Double.parseDouble(null) throws NullPointerException rather than
                        // NumberFormatException, so a null result is checked separately and also
                        // gives 0.
                        if (str != null) {
                            currentTime = Double.parseDouble(str);
                        }
                    } catch (NumberFormatException e) {
                        // keep the default of 0
                    }
                    callback.handleResult(currentTime);
                }
            }
        });
    }

    @Override
    public void requestMetrics(RequestCallback<Metrics> callback) {
        // Unlike the other request methods, which ignore a null callback, this one throws.
        if (callback == null) {
            throw new IllegalArgumentException("The given callback cannot be null.");
        }
        metricsController.fetchMetrics(callback);
    }

    @Override
    public void requestPlayed(final RequestCallback<TimeRanges> callback) {
        javaScript.evaluate("AndroidSdkSerializer.timeRangesToArray(player.played)", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                if (callback != null) {
                    callback.handleResult(TimeRangeParser.parse(new JSONArrayWrapper(s).getArray()));
                }
            }
        });
    }

    @Override
    public void requestSeekable(final RequestCallback<TimeRanges> callback) {
        javaScript.evaluate("AndroidSdkSerializer.timeRangesToArray(player.seekable)", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                if (callback != null) {
                    callback.handleResult(TimeRangeParser.parse(new JSONArrayWrapper(s).getArray()));
                }
            }
        });
    }

    @Override
    public void requestVideoHeight(final RequestCallback<Integer> callback) {
        javaScript.evaluate("player.videoHeight", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                if (callback != null) {
                    int height = 0;
                    try {
                        // Integer.parseInt throws NumberFormatException for null as well as for
                        // text such as "null" or "1080.5", so each of these gives 0.
                        height = Integer.parseInt(s);
                    } catch (NumberFormatException e) {
                        // keep the default of 0
                    }
                    callback.handleResult(height);
                }
            }
        });
    }

    @Override
    public void requestVideoWidth(final RequestCallback<Integer> callback) {
        javaScript.evaluate("player.videoWidth", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                if (callback != null) {
                    int width = 0;
                    // Parsed the same way as the height; anything that is not a plain integer
                    // gives 0.
                    try {
                        width = Integer.parseInt(s);
                    } catch (NumberFormatException e) {
                        // keep the default of 0
                    }
                    callback.handleResult(width);
                }
            }
        });
    }

    @Override
    public void setAutoplay(boolean autoplay) {
        // Every one-argument setter and stop delegate to the two-argument form with a null
        // callback.
        setAutoplay(autoplay, null);
    }

    @Override
    public void setCurrentProgramDateTime(Date date) {
        setCurrentProgramDateTime(date, null);
    }

    @Override
    public void setCurrentTime(double currentTime) {
        setCurrentTime(currentTime, null);
    }

    @Override
    public void setMuted(boolean muted) {
        setMuted(muted, null);
    }

    @Override
    public void setPlaybackRate(double playbackRate) {
        setPlaybackRate(playbackRate, null);
    }

    @Override
    public void setPreload(PreloadType preload) {
        setPreload(preload, null);
    }

    @Override
    public void setSource(SourceDescription source) {
        setSource(source, null);
    }

    @Override
    public void setSrc(String src) {
        setSrc(src, null);
    }

    @Override
    public void setVolume(double volume) {
        setVolume(volume, null);
    }

    @Override
    public void stop() {
        stop(null);
    }

    @Override
    public void pause(DoneCallback callback) {
        javaScript.execute("player.pause()", callback);
    }

    @Override
    public void play(DoneCallback callback) {
        javaScript.execute("player.play()", callback);
    }

    @Override
    public void setAutoplay(boolean autoplay, DoneCallback callback) {
        // Cached before the script is queued; since no event updates it, it always reflects the
        // last value set through this class.
        this.autoplay = autoplay;
        javaScript.execute("player.autoplay = " + autoplay, callback);
    }

    @Override
    public void setCurrentProgramDateTime(Date currentDate, DoneCallback callback) {
        // Whatever DateUtil.format returns is inserted unquoted, so it has to read as a JavaScript
        // expression.
        javaScript.execute("player.currentProgramDateTime = " + DateUtil.format(currentDate), callback);
    }

    @Override
    public void setCurrentTime(double currentTime, final DoneCallback callback) {
        // Uses evaluate, not execute, and fires the callback once the script returns, ignoring its
        // value; 12.5 becomes "player.currentTime = 12.5".
        javaScript.evaluate("player.currentTime = " + currentTime, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                if (callback != null) {
                    callback.handleResult();
                }
            }
        });
    }

    @Override
    public void setMuted(boolean muted, DoneCallback callback) {
        // Cached at once; a later state event payload with a muted value overwrites it.
        this.muted = muted;
        javaScript.execute("player.muted = " + muted, callback);
    }

    @Override
    public void setPlaybackRate(double playbackRate, DoneCallback callback) {
        // Cached before the script runs, so getPlaybackRate() changes at once.
        this.playbackRate = playbackRate;
        javaScript.execute("player.playbackRate = " + playbackRate, callback);
    }

    @Override
    public void setPreload(PreloadType preload, DoneCallback callback) {
        // The type is wrapped in single quotes to form a JavaScript string; a null preload throws
        // at getType before anything is queued or cached.
        javaScript.execute("player.preload = " + "'" + preload.getType() + "'", callback);
        this.preload = preload;
    }

    @Override
    public void setSource(SourceDescription source, final DoneCallback doneCallback) {
        // addAll pushes in list order and pop takes the last, so preprocessors run in reverse of
        // registration; the stack belongs to this call alone.
        final Stack<AsyncSourceChangePreProcessor> remainingMutators = new Stack<>();
        remainingMutators.addAll(sourceMutators);

        for (Integration integration : integrations) {
            // Integrations are reset before preprocessing starts, so they see the new source from
            // a clean state.
            integration.reset();
        }
        // The callback may run after setSource has returned; until then getSource still returns
        // the previous description.
        applySourceMutators(source, remainingMutators, new RequestCallback<SourceDescription>() {
            @Override
            public void handleResult(SourceDescription result) {
                // The preprocessed description is serialized to JSON and placed as an object
                // literal in the page helper call.
                String sourceJson = SourceDescriptionMapper.serialize(result);
                javaScript.execute("valsafenSdkUtils.setSource(" + sourceJson + ")", doneCallback);
                // autoplay / resume if necessary
                if (autoplay) {
                    // play is queued after the setSource script, so it goes to the executor after
                    // the new source.
                    JavaScriptPlayer.this.play();
                }
                // set source
                JavaScriptPlayer.this.source = result;
            }
        });
    }

    @Override
    public void setSrc(String src, DoneCallback callback) {
        // quote the URL as a JavaScript string literal so it cannot break out of the statement
        javaScript.execute("player.src = " + JSONObject.quote(src), callback);
        // Unlike setSource, the URL skips the preprocessors and the integration reset, and the
        // field is set at once.
        source = new SourceDescription(src);
        // autoplay / resume if necessary
        if (autoplay) {
            // Same autoplay rule as setSource: play is queued right after the src assignment.
            JavaScriptPlayer.this.play();
        }
    }

    @Override
    public void setVolume(double volume, DoneCallback callback) {
        // Cached before the script runs, so getVolume() changes at once; the page refuses a volume
        // outside [0, 1] and keeps its own, so such a volume is not cached.
        if (volume >= 0 && volume <= 1) {
            this.volume = volume;
        }
        // The script is sent even when the value is out of range; 1.5 leaves the cached volume as
        // it was but still sends "player.volume = 1.5".
        javaScript.execute("player.volume = " + volume, callback);
    }

    @Override
    public void stop(DoneCallback callback) {
        // The page stop is queued before any session handling on the native side.
        javaScript.execute("player.stop()", callback);
        if (yospace != null) {
            yospace.stopSession();
        }
    }

    @Override
    public QualityTrackList<AudioQuality> getAudioTracks() {
        return audioTracks;
    }

    /**
     * Pops one preprocessor and passes a callback that recurses with its output, so each one sees
     * the previous one's result; when the stack is empty the final callback gets the result. A
     * preprocessor that never calls back halts the chain, and no source reaches the page.
     */
    private void applySourceMutators(final SourceDescription source, final Stack<AsyncSourceChangePreProcessor> remainingMutators, final RequestCallback<SourceDescription> callback) {
        if (remainingMutators.empty()) {
            callback.handleResult(source);
        }
        else {
            AsyncSourceChangePreProcessor mutator = remainingMutators.pop();
            mutator.handleNewSource(source, new RequestCallback<SourceDescription>() {
                @Override
                public void handleResult(SourceDescription result) {
                    applySourceMutators(result, remainingMutators, callback);
                }
            });
        }
    }

    @Override
    public String getJsRef() {
        // Gives other components the same page object name used for the track list paths.
        return JS_OBJECT_NAME;
    }
}
