package com.tns.bundle;

import android.view.Surface;

import com.tns.Runtime;
import com.valsafen.android.api.error.ErrorCode;
import com.valsafen.android.core.player.Callback;
import com.valsafen.android.core.player.ContentPlayer;
import com.valsafen.android.core.player.abr.AbrControllerBridge;
import com.valsafen.android.core.player.configuration.PlayerConfiguration;
import com.valsafen.android.core.player.track.MediaPlayerContainer;
import com.valsafen.android.core.player.track.MediaTrackBridge;
import com.valsafen.android.core.player.track.MediaTrackListBridge;
import com.valsafen.android.core.player.track.QualityBridge;
import com.valsafen.android.core.player.track.texttrack.TextTrackListBridge;
import com.valsafen.mediacodec.bridge.MediaBuffer;
import com.valsafen.mediacodec.bridge.MediaController;
import com.valsafen.mediacodec.bridge.MediaControllerFactory;
import com.valsafen.mediacodec.bridge.SurfaceUser;
import com.valsafen.mediacodec.bridge.timeranges.TimeRange;
import com.valsafen.mediacodec.bridge.timeranges.TimeRanges;
import com.valsafen.mediacodec.event.DurationChangeEvent;
import com.valsafen.mediacodec.event.ErrorEvent;
import com.valsafen.mediacodec.event.MediaControllerEventTypes;
import com.valsafen.mediacodec.event.ResizeVideoEvent;
import com.valsafen.mediacodec.util.ListenerCallbackHelper;
import com.valsafen.mediacodec.util.SharedCallbackHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the JavaScript player engine ("./player.bundle.js") that plays the script side of
 * ContentPlayerRouterBridge on a device. That engine can't be had; this plain Java object is bound to
 * the bridge by the Runtime stand-in (RuntimeHelper registers it) and lets the project's own code do
 * the work: it fetches the source (the first entry's src, a fragmented MP4 file) with the project's
 * HttpClientBridge, splits it into one stream per track, appends those to the media buffers of a
 * MediaController from MediaControllerFactory, and turns the controller's events into the router's
 * events. It parses no manifests and has no ABR: one track per track of the file, with one quality
 * each, made as the project's sbggen bridges bound to Java objects. Text tracks come from TTML side
 * files (see ScriptTextTrack). Everything runs on the thread that built it (the main thread).
 */
public class PlayerBundle implements ContentPlayer {
    private final ScriptTrackList videoTracks = new ScriptTrackList();
    private final ScriptTrackList audioTracks = new ScriptTrackList();
    private final ScriptTextTrackList textTracks = new ScriptTextTrackList();
    private final List<ScriptTextTrack> scriptTextTracks = new ArrayList<>();
    private final ScriptAbr abr = new ScriptAbr();
    private final Map<Integer, Runnable> pendingCallbacks = new HashMap<>();
    private MediaController controller;
    private EventsListener listener;
    private Surface surface;
    private List<MediaBuffer> buffers = new ArrayList<>();
    private int nextCallbackId;
    private int nextUid;
    private int loadId;
    private String preload = "auto";
    private boolean paused = true;
    private boolean seeking;
    private boolean ended;
    private boolean loaded;
    private int tracksEnded;
    private double duration = Double.NaN;

    @Override
    public void initJs(PlayerConfiguration playerConfiguration, MediaPlayerContainer mediaPlayer) {
        SharedCallbackHelper.setSingleton(new ListenerCallbackHelper() {
            @Override
            public void callback(int listenerId, String eventName) {
                Runnable pending = pendingCallbacks.remove(listenerId);
                if (eventName != null) {
                    fail(eventName);
                } else if (pending != null) {
                    pending.run();
                }
            }

            @Override
            public void callbackWithData(int listenerId, String eventName, double data1, String data2, ByteBuffer data3) {
                callback(listenerId, eventName);
            }
        });
        createController();
    }

    private void createController() {
        controller = MediaControllerFactory.create();
        controller.setSurface(surface);
        controller.addEventListener(MediaControllerEventTypes.CANPLAY, event -> {
            listener.onCanPlay();
            if (loaded) {
                listener.onCanPlayThrough();
            }
        });
        controller.addEventListener(MediaControllerEventTypes.WAITING, event -> listener.onWaiting());
        controller.addEventListener(MediaControllerEventTypes.PLAYING, event -> listener.onPlaying());
        controller.addEventListener(MediaControllerEventTypes.TIMEUPDATE, event -> {
            listener.onTimeUpdate(controller.getCurrentTime());
            updateTextTracks();
        });
        controller.addEventListener(MediaControllerEventTypes.RESIZEVIDEO,
                (ResizeVideoEvent event) -> listener.onResize(event.getWidth(), event.getHeight()));
        controller.addEventListener(MediaControllerEventTypes.DURATIONCHANGEEVENT,
                (DurationChangeEvent event) -> listener.onDurationChange(event.getDuration()));
        controller.addEventListener(MediaControllerEventTypes.READYSTATECHANGE,
                event -> listener.onReadyStateChange(controller.getCurrentTime(), controller.getReadyState()));
        controller.addEventListener(MediaControllerEventTypes.ENDAUDIO, event -> trackEnded());
        controller.addEventListener(MediaControllerEventTypes.ENDVIDEO, event -> trackEnded());
        controller.addEventListener(MediaControllerEventTypes.ERROR,
                (ErrorEvent event) -> listener.onError(event.getErrorCode().getId(), event.getMessage()));
    }

    private void updateTextTracks() {
        double time = controller.getCurrentTime();
        for (ScriptTextTrack track : scriptTextTracks) {
            track.update(time);
        }
    }

    private void trackEnded() {
        if (++tracksEnded == buffers.size() && !ended) {
            ended = true;
            paused = true;
            listener.onPause();
            listener.onEnded();
        }
    }

    private void fail(String message) {
        listener.onError(ErrorCode.MEDIA_LOAD_ERROR.getId(), message);
    }

    @Override
    public void setEventsListener(EventsListener eventsListener) {
        this.listener = eventsListener;
    }

    @Override
    public void setSource(String src, Callback callback) {
        final String url;
        final JSONArray textTrackDescriptions;
        try {
            JSONObject source = "null".equals(src) ? null : new JSONObject(src);
            JSONArray sources = source == null ? null : source.optJSONArray("sources");
            url = sources == null || sources.length() == 0 ? null : sources.getJSONObject(0).optString("src", null);
            textTrackDescriptions = source == null ? null : source.optJSONArray("textTracks");
        } catch (JSONException e) {
            callback.onError(ErrorCode.MEDIA_LOAD_ERROR, e.getMessage());
            return;
        }
        callback.onSuccess(null);
        if (url == null) {
            return;
        }
        final int load = ++loadId;
        listener.onLoadStart();
        Fetcher.fetch(url, new Fetcher.Result() {
            @Override
            public void onBody(byte[] body) {
                if (load == loadId) {
                    load(body);
                }
            }

            @Override
            public void onError(String message) {
                if (load == loadId) {
                    fail(message);
                }
            }
        });
        if (textTrackDescriptions != null) {
            for (int i = 0; i < textTrackDescriptions.length(); i++) {
                JSONObject description = textTrackDescriptions.optJSONObject(i);
                if (description != null) {
                    addTextTrack(load, description);
                }
            }
        }
    }

    private void addTextTrack(final int load, final JSONObject description) {
        Fetcher.fetch(description.optString("src"), new Fetcher.Result() {
            @Override
            public void onBody(byte[] body) {
                if (load != loadId) {
                    return;
                }
                ScriptTextTrack track = new ScriptTextTrack(++nextUid, description, new String(body, java.nio.charset.StandardCharsets.UTF_8));
                scriptTextTracks.add(track);
                textTracks.add(track);
                track.loadCues();
                track.update(controller.getCurrentTime());
            }

            @Override
            public void onError(String message) {
                if (load == loadId) {
                    fail(message);
                }
            }
        });
    }

    private void load(byte[] file) {
        List<Fmp4Demuxer.Track> tracks;
        try {
            tracks = Fmp4Demuxer.demux(file);
        } catch (Exception e) {
            fail("Can't read the source: " + e.getMessage());
            return;
        }
        if (tracks.isEmpty()) {
            fail("The source has no audio or video track.");
            return;
        }
        String[] mimeTypes = new String[tracks.size()];
        double end = 0;
        for (int i = 0; i < tracks.size(); i++) {
            mimeTypes[i] = tracks.get(i).getMimeType();
            end = Math.max(end, tracks.get(i).end);
        }
        MediaBuffer[] created = controller.initialiseMediaBuffer(mimeTypes);
        buffers = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) {
            buffers.add(created[created.length - tracks.size() + i]);
        }
        duration = end;
        controller.setDuration(end);
        for (Fmp4Demuxer.Track track : tracks) {
            addMediaTrack(track);
        }
        listener.onLoadedMetadata();
        for (int i = 0; i < tracks.size(); i++) {
            append(buffers.get(i), tracks.get(i));
        }
    }

    private void addMediaTrack(Fmp4Demuxer.Track track) {
        int uid = ++nextUid;
        QualityBridge quality = track.video
                ? new com.valsafen.android.core.sbggen.player.track.VideoQualityBridge()
                : new com.valsafen.android.core.sbggen.player.track.AudioQualityBridge();
        Runtime.bind(quality, new ScriptQuality(uid, track));
        MediaTrackBridge bridge = new com.valsafen.android.core.sbggen.player.track.MediaTrackBridge();
        ScriptMediaTrack scriptTrack = new ScriptMediaTrack(uid, track, quality);
        Runtime.bind(bridge, scriptTrack);
        (track.video ? videoTracks : audioTracks).add(bridge, scriptTrack);
        scriptTrack.activate();
    }

    /**
     * Appends the init segment, then the fragments one at a time, each after the buffer reported the
     * last one done; the last one marks the end of the stream.
     */
    private void append(final MediaBuffer buffer, final Fmp4Demuxer.Track track) {
        final int load = loadId;
        int id = ++nextCallbackId;
        pendingCallbacks.put(id, () -> appendFragment(load, buffer, track, 0));
        buffer.appendInitializer(track.initSegment, id);
    }

    private void appendFragment(final int load, final MediaBuffer buffer, final Fmp4Demuxer.Track track, final int index) {
        if (load != loadId) {
            return;
        }
        if (index == track.fragments.size()) {
            buffer.markEndOfStream();
            onBufferLoaded();
            return;
        }
        int id = ++nextCallbackId;
        pendingCallbacks.put(id, () -> appendFragment(load, buffer, track, index + 1));
        buffer.appendData(track.fragments.get(index), id);
    }

    private int buffersLoaded;

    private void onBufferLoaded() {
        if (++buffersLoaded == buffers.size()) {
            loaded = true;
            listener.onLoadedData();
            if (!paused) {
                controller.play();
            }
        }
    }

    @Override
    public void play(Callback callback) {
        if (paused) {
            paused = false;
            ended = false;
            listener.onPlay();
            if (loaded) {
                controller.play();
            }
        }
        callback.onSuccess(null);
    }

    @Override
    public void pause() {
        if (!paused) {
            paused = true;
            controller.pause();
            listener.onPause();
        }
    }

    @Override
    public void reset(Callback callback) {
        loadId++;
        controller.destroy();
        pendingCallbacks.clear();
        videoTracks.clear();
        audioTracks.clear();
        textTracks.clear();
        scriptTextTracks.clear();
        buffers = new ArrayList<>();
        buffersLoaded = 0;
        tracksEnded = 0;
        loaded = false;
        paused = true;
        seeking = false;
        ended = false;
        duration = Double.NaN;
        createController();
        callback.onSuccess(null);
    }

    @Override
    public void destroy(Callback callback) {
        loadId++;
        controller.destroy();
        pendingCallbacks.clear();
        callback.onSuccess(null);
    }

    @Override
    public SurfaceUser getSurfaceUser() {
        return surface -> {
            this.surface = surface;
            controller.setSurface(surface);
        };
    }

    @Override
    public Long getCurrentProgramDateTime() {
        // A plain MP4 file carries no program date time.
        return null;
    }

    @Override
    public void setCurrentProgramDateTime(long currentTimeMillis) {
    }

    @Override
    public MediaTrackListBridge getAudioTracks() {
        return audioTracks;
    }

    @Override
    public MediaTrackListBridge getVideoTracks() {
        return videoTracks;
    }

    @Override
    public TextTrackListBridge getTextTracks() {
        return textTracks;
    }

    @Override
    public AbrControllerBridge getAbr() {
        return abr;
    }

    @Override
    public String getPreload() {
        return preload;
    }

    @Override
    public void setPreload(String preload) {
        this.preload = preload;
    }

    /**
     * The ranges buffered in every media buffer, as a media element reports them.
     */
    @Override
    public TimeRanges getBuffered() {
        List<TimeRange> result = null;
        for (MediaBuffer buffer : buffers) {
            List<TimeRange> ranges = buffer.getBuffered().getRanges();
            if (result == null) {
                result = ranges;
                continue;
            }
            List<TimeRange> common = new ArrayList<>();
            for (TimeRange a : result) {
                for (TimeRange b : ranges) {
                    double start = Math.max(a.getStart(), b.getStart());
                    double end = Math.min(a.getEnd(), b.getEnd());
                    if (start < end) {
                        common.add(new TimeRange(start, end));
                    }
                }
            }
            result = common;
        }
        return new TimeRanges(result == null ? Collections.<TimeRange>emptyList() : result);
    }

    @Override
    public double getDuration() {
        return duration;
    }

    @Override
    public TimeRanges getPlayed() {
        return controller.getPlayed();
    }

    @Override
    public TimeRanges getSeekable() {
        return new TimeRanges(loaded ? Collections.singletonList(new TimeRange(0, duration)) : Collections.<TimeRange>emptyList());
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public double getCurrentTime() {
        return controller.getCurrentTime();
    }

    @Override
    public void setCurrentTime(final double currentTime) {
        seeking = true;
        ended = false;
        tracksEnded = 0;
        listener.onSeeking(currentTime);
        int id = ++nextCallbackId;
        pendingCallbacks.put(id, () -> {
            seeking = false;
            listener.onSeeked(controller.getCurrentTime());
            updateTextTracks();
        });
        controller.seek(currentTime, id);
    }

    @Override
    public boolean isSeeking() {
        return seeking;
    }

    @Override
    public double getPlaybackRate() {
        return controller.getPlaybackRate();
    }

    @Override
    public void setPlaybackRate(double playbackRate) {
        controller.setPlaybackRate(playbackRate);
        listener.onRateChange(playbackRate);
    }

    @Override
    public boolean isEnded() {
        return ended;
    }

    @Override
    public double getVolume() {
        return controller.getVolume();
    }

    @Override
    public void setVolume(double volume) {
        controller.setVolume(volume);
        listener.onVolumeChange(volume, controller.getMuted());
    }

    @Override
    public boolean isMuted() {
        return controller.getMuted();
    }

    @Override
    public void setMuted(boolean muted) {
        controller.setMuted(muted);
        listener.onVolumeChange(controller.getVolume(), muted);
    }

    @Override
    public int getReadyState() {
        return controller.getReadyState();
    }

    @Override
    public int getVideoWidth() {
        return controller.getWidth();
    }

    @Override
    public int getVideoHeight() {
        return controller.getHeight();
    }
}
