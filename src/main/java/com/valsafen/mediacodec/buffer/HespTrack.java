/*
 * Feeds one audio or video track of fragmented MP4 segments into the decoding pipeline. addSegment
 * queues segments, and a background SegmentBufferThread processes them one at a time: it peeks at
 * the head segment, parses it, then finishSegment removes it, reports the result for its index and
 * schedules the next one. Init data comes from an init segment or is found by the chunk scanner
 * inside media segments; it sets the format and duration and raises DRM requests. Media segments
 * go through FragmentReader, whose samples come back through onSample into the inherited buffer.
 */
package com.valsafen.mediacodec.buffer;

import android.media.MediaFormat;

import com.valsafen.android.api.error.ErrorCode;
import com.valsafen.mediacodec.audio.CodecSelector;
import com.valsafen.mediacodec.audio.DecoderListener;
import com.valsafen.mediacodec.audio.DecoderThread;
import com.valsafen.mediacodec.util.ConditionGate;
import com.valsafen.mediacodec.util.MediaLimits;
import com.valsafen.mediacodec.drm.widevine.DrmInfo;
import com.valsafen.mediacodec.event.DrmRequestEvent;
import com.valsafen.mediacodec.event.ErrorEvent;
import com.valsafen.mediacodec.event.EventDispatcher;
import com.valsafen.mediacodec.event.MediaControllerEventTypes;
import com.valsafen.mediacodec.event.ProgressEvent;
import com.valsafen.mediacodec.mp4.CodecFormats;
import com.valsafen.mediacodec.mp4.FragmentReader;
import com.valsafen.mediacodec.mp4.Mp4ChunkScanner;
import com.valsafen.mediacodec.mp4.Mp4FormatInfo;
import com.valsafen.mediacodec.mp4.Mp4MediaTrack;
import com.valsafen.mediacodec.mp4.Mp4TrackParser;
import com.valsafen.mediacodec.util.SharedCallbackHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class HespTrack extends BufferPool implements FragmentReader.SampleCallback {
    /**
     * Pending segments in arrival order. The head stays in the list while it is being processed,
     * and only finishSegment removes it.
     */
    private List<Segment> segments;
    /**
     * Set when the inherited enqueue rejects a sample; processNextSegment then reports a parse
     * error unless the track has ended.
     */
    private boolean hasError;
    private BufferPoolProvider.QualityListener listener;
    private final EventDispatcher eventDispatcher;
    private SegmentBufferThread segmentThread;
    private Mp4TrackParser segmentMapper;
    private Mp4ChunkScanner segmentCollector;
    private FragmentReader fragmentReader;
    /**
     * While true, onSample refuses samples. The segment thread clears it after building a fresh
     * parser and scanner.
     */
    private boolean ended;
    /**
     * start calls blockAndReset on this gate; the segment thread and startPlayback open it.
     */
    private ConditionGate loader;
    private boolean destroyed;
    /**
     * Tracks parsed from the most recent init data. feedSegment builds the FragmentReader from
     * them.
     */
    private Map<Long, Mp4MediaTrack> entries;

    public HespTrack(String mime, EventDispatcher dispatcher, DecoderListener clock) {
        super(mime, clock);
        this.segments = new ArrayList<>();
        this.eventDispatcher = dispatcher;
        this.segmentMapper = new Mp4TrackParser();
        this.segmentCollector = new Mp4ChunkScanner();
        this.ended = false;
        this.destroyed = false;
        this.loader = new ConditionGate();
        this.segmentThread = new SegmentBufferThread(mime, "HESP_SegmentBuf");
        segmentThread.start();
        configureDecoder();
    }

    private void configureDecoder() {
        if (isAudio) {
            decoder.addAudioTrack();
        } else {
            decoder.addVideoTrack();
        }
    }

    private void dispatchDrmRequest(DrmInfo info) {
        if (this.eventDispatcher != null) {
            this.eventDispatcher.dispatchEvent(new DrmRequestEvent(info));
        }
    }

    private void setPlaybackPosition(Mp4MediaTrack mp4MediaTrack) {
        // The value passed to the decoder as duration falls back from fragment duration to track
        // duration to movie duration, taking the first one that is non-zero.
        long startTime = mp4MediaTrack.getFragmentDuration();
        if(startTime == 0) {
            startTime = mp4MediaTrack.getTrackDuration();
        }
        if(startTime == 0) {
            startTime = segmentMapper.getMovieDuration();
        }

        if (isVideo) {
            this.decoder.setVideoDuration(startTime);
        } else {
            this.decoder.setAudioDuration(startTime);
        }
    }

    /**
     * Only init data with exactly one track is accepted; a null or multi-track result returns
     * false. Clearing fragmentReader makes the next media segment build a reader for the new tracks.
     */
    private boolean loadInitSegment(InitSegment segment) {
        fragmentReader = null;
        entries = segmentMapper.parseTracks(segment.getBuffer());
        if (entries == null) {
            return false;
        } else if (entries.keySet().size() != 1) {
            return false;
        }
        Mp4MediaTrack mp4MediaTrack = entries.get(entries.keySet().iterator().next());
        MediaFormat format = CodecFormats.createFormat(mp4MediaTrack);
        if (format == null) {
            return false;
        } else {
            DrmInfo info = mp4MediaTrack.getDrmInfo();
            if(info != null) {
                dispatchDrmRequest(info);
            }

            setPlaybackPosition(mp4MediaTrack);
            super.setFormat(new Mp4FormatInfo(format));
            CodecSelector.forMimeType(format.getString(MediaFormat.KEY_MIME));
            if(isVideo) {
                decoder.onVideoFormatLoaded();
            } else {
                decoder.onAudioFormatLoaded();
            }

            return true;
        }
    }

    private boolean feedSegment(Segment segment) {
        // The reader is created lazily from the current entries and reused until new init data
        // sets it to null.
        if (fragmentReader == null) {
            fragmentReader = new FragmentReader(entries, isAudio, this);
        }

        fragmentReader.readFrom(segment.getBuffer(), segment.getTimestamp());
        return true;
    }

    private synchronized void seekInternal(long low, long high) {
        super.updatePosition(low, high);
    }

    @Override
    public void updatePosition(long low, long high) {
        // The segment thread is paused before the position changes and resumed afterwards. The
        // position update itself runs under this object's lock.
        segmentThread.pauseLoop();
        this.seekInternal(low, high);
        segmentThread.resumeLoop();
        if (this.isVideo()) {
            this.decoder.onVideoPositionUpdated();
        } else {
            this.decoder.onAudioPositionUpdated();
        }
    }

    @Override
    synchronized public void addListener(BufferPoolProvider.QualityListener listener) {
        this.listener = listener;
        // A listener is notified with true as soon as it is set.
        if (listener != null) {
            listener.onStateChanged(true);
        }
    }

    @Override
    public boolean onSample(Sample sample) {
        // Returns false while the track has ended or when enqueue returns non-zero. A zero return
        // clears hasError, tells the decoder and notifies the listener.
        if (ended) {
            return false;
        } else if (super.enqueue(sample) == 0) {
            hasError = false;
            if(isVideo) {
                decoder.onVideoSampleQueued();
            } else {
                decoder.onAudioSampleQueued();
            }
            signalListener();
            return true;
        } else {
            hasError = true;
            return false;
        }
    }

    /**
     * Adding always succeeds. Processing happens later on the segment thread, and a progress event
     * reports the decoder's current position.
     */
    synchronized public boolean addSegment(Segment segment) {
        segments.add(segment);
        scheduleSegmentBuffer();
        reportProgress();
        return true;
    }

    protected synchronized void finishSegment(boolean success) {
        // The head segment is removed only after it has been processed, so peekSegment keeps
        // returning it until then. The callback gets null on success or an error text on failure,
        // and the next segment is scheduled only if one is waiting.
        if (!segments.isEmpty()) {
            Segment segment = segments.get(0);
            segments.remove(0);
            SharedCallbackHelper.getSharedListenerHelper().callback(segment.getIndex(), success ? null : "Parsing segment ERROR");
            if (!segments.isEmpty()) {
                scheduleSegmentBuffer();
            }
        }
    }

    public synchronized void destroy() {
        // Runs only once. It stops the segment thread, reports every pending segment, then passes
        // the widest possible range to updatePosition.
        if (!destroyed) {
            destroyed = true;
            segmentThread.shutdown();
            failPendingSegments();
            this.seekInternal(Long.MIN_VALUE, Long.MAX_VALUE);
        }
    }

    @Override
    public boolean isAudioTrack() {
        return isAudio;
    }

    @Override
    protected void clearNextBuffer() {
        // Handles the end-of-stream segment: the decoder is told, the base class clears, and a
        // mark-end event for this track type is dispatched.
        if(isVideo) {
            this.decoder.onVideoBufferCleared();
        } else {
            this.decoder.onAudioBufferCleared();
        }

        super.clearNextBuffer();
        this.eventDispatcher.dispatchEvent(isVideo ? MediaControllerEventTypes.MARKENDVIDEO : MediaControllerEventTypes.MARKENDAUDIO);

        this.signalListener();
    }

    public void markEndOfStream() {
        // A segment with a null buffer is the end-of-stream marker, queued behind all pending
        // segments.
        addSegment(new Segment(0, null, 0));
    }

    public void start() {
        // startPlayback runs before the blocking call, and when the track is already ended or
        // destroyed it opens the gate itself.
        startPlayback();
        loader.blockAndReset();
    }

    synchronized protected Segment peekSegment() {
        return segments.isEmpty() ? null : segments.get(0);
    }

    public boolean isVideo() {
        return isVideo;
    }

    public boolean processNextSegment() {
        // Returns false when no segment is queued, and nothing changes in that case.
        boolean res = false;
        Segment segment = peekSegment();
        if (segment != null) {
            hasError = false;

            if (segment.isEndOfStream()) {
                // a null buffer signals end of stream
                clearNextBuffer();
                finishSegment(true);
                return true;
            } else {
                configureDecoder();

                try {
                    if (segment.isInitSegment()) {
                        // an init segment restarts the chunk scanner
                        segmentCollector.reset();
                        segmentCollector.feed(segment);
                        // Until hasMoov reports true, the segment counts as handled and the scan
                        // continues in later segments.
                        if (!segmentCollector.hasMoov()) {
                            res = true;
                        } else {
                            res = loadInitSegment((InitSegment) segment);
                            if (res) {
                                // When the scanner reports completion, emitPending is applied to
                                // the segment and the segment is then fed to the reader as media.
                                if (segmentCollector.isComplete()) {
                                    segmentCollector.emitPending(segment);
                                    res = feedSegment(segment);
                                }

                                // Aborting the scan after a successful init sends later media
                                // segments straight to feedSegment.
                                segmentCollector.abort();
                            }
                        }
                    } else {
                        // Once the scan is aborted, segments go straight to the
                        // fragment reader. Otherwise an active scan keeps looking for init data
                        // inside media segments.
                        if (segmentCollector.isAborted()) {
                            res = this.feedSegment(segment);
                        } else if (!segmentCollector.isFailed() && !segmentCollector.isIdle()) {
                            InitSegment initSegment = segmentCollector.readChunk(segment);
                            if (!segmentCollector.hasMoov()) {
                                res = true;
                            } else {
                                res = loadInitSegment(initSegment);
                                if (res) {

                                    if (segmentCollector.isComplete()) {
                                        segmentCollector.emitPending(segment);
                                        res = feedSegment(segment);
                                    }

                                    segmentCollector.abort();
                                }
                            }
                        } else {
                            // A failed scan makes every later segment fail. An idle scan lets
                            // segments pass as handled without parsing them.
                            res = !segmentCollector.isFailed(); // failed or idle
                        }
                    }
                } catch (Exception | Error e) {
                    //fall through to error, also for errors such as a stack overflow on deeply nested boxes
                }
            }

            // Precedence is !res || (hasError && !ended). With res true, hasError true and ended
            // false, the error path still runs and resets the scanner.
            if (!res || this.hasError && !this.ended) {
                // hasError only a queue error
                segmentCollector.reset();
                reportParseError();
            }

            // Runs for success and failure alike, so the queue advances even after an exception.
            finishSegment(res);
        }

        return res;
    }

    private void reportParseError() {
        if(this.eventDispatcher != null) {
            this.eventDispatcher.dispatchEvent(new ErrorEvent(ErrorCode.MEDIA_LOAD_ERROR, "Unexpected error during parsing."));
        }
    }

    private void reportProgress() {
        if(this.eventDispatcher != null) {
            this.eventDispatcher.dispatchEvent(new ProgressEvent(this.decoder.currentPosition()));
        }
    }

    private synchronized void signalListener() {
        if (this.listener != null) {
            this.listener.onStateChanged(true);
        }

    }

    private synchronized void failPendingSegments() {
        // Each dropped segment is reported with a null result, the same value finishSegment sends
        // on success.
        for (Segment segment : segments) {
            SharedCallbackHelper.getSharedListenerHelper().callback(segment.getIndex(), null);
        }

        segments.clear();
    }

    private void scheduleSegmentBuffer() {
        this.segmentThread.requestProcessing();
    }

    public synchronized void startPlayback() {
        // If the track is neither destroyed nor ended, pending segments are dropped, ended is set
        // and the thread is woken; it then builds a fresh parser and scanner and opens the gate.
        // Otherwise the gate is opened directly.
        if (!destroyed && !ended) {

            failPendingSegments();

            this.ended = true;
            scheduleSegmentBuffer();
        } else {
            this.loader.open();
        }
    }

    private class SegmentBufferThread extends DecoderThread {

        private SegmentBufferThread(String mime, String name) {
            super(null, 5, name + (MediaLimits.isAudioMime(mime) ? "Aud" : "Vid"));
        }

        @Override
        protected void notifyListener(int code) {
            // 2222 requests processing of the next queued segment
            if (code == 2222) {
                // This reset runs on the segment thread before the head segment is processed, so
                // parsing after startPlayback begins from new parser and scanner state.
                if (ended) {
                    segmentMapper = new Mp4TrackParser();
                    segmentCollector = new Mp4ChunkScanner();
                    loader.open();
                    ended = false;
                }

                processNextSegment();
            }
        }

        public void requestProcessing() {
            handleMessage(2222);
        }
    }
}
