/*
 * Drives video playback on a player thread: the constructor creates the video decoder, registers
 * for listener callbacks and starts the thread. For each decoded frame, drainBuffer picks a sync
 * action, its own during a pending seek and the listener's otherwise, then renders, drops or holds
 * the output buffer to match. Ending a seek clears the seek target, sets state 2 and tells the
 * listener.
 */
package com.valsafen.mediacodec.audio;

import android.view.Surface;

import com.valsafen.mediacodec.buffer.BufferPoolProvider;
import com.valsafen.mediacodec.util.MediaLimits;
import com.valsafen.mediacodec.drmcontroller.WidevineDrmController;

public class VideoPlayer extends BaseMediaPlayer  implements DecoderListener.Callback {

    private static boolean forceReset;

    private long seekTarget;

    public VideoPlayer(DecoderListener manager, WidevineDrmController controller, BufferPoolProvider pool) {
        super(new VideoDecoder(manager, controller), manager, pool, MediaLimits.getMaxDecoders(), "HESP_VideoPlayer");
        manager.addCallback(this);
        seekTarget = -1L;
        startThread();
    }
    private boolean isSeekPending() {
        return listener.isVideoSeekPending();
    }
    /**
     * Ends the seek and renders (0) once the head reaches seekTarget or the listener's sync time.
     * Before that it returns 2 at a key frame and 4 otherwise, and both drop the frame. For
     * example, with no seek target, sync time 5000000 and head 4999500, the sum 5000500 meets the
     * sync time and gives 0.
     */
    private synchronized int getSyncAction(long headTime, long frameDuration) {
        int syncAction;
        if (seekTarget != -1L && headTime >= seekTarget) {
            resetSeek();
            syncAction = 0;
        } else {
            // 1 ms tolerance against the audio head
            if (headTime + 1000 >= listener.getSyncTime()) {
                resetSeek();
                syncAction = 0;
            } else {
                syncAction = decoder.isKeyFrameAtHead() ? 2 : 4;
            }
        }
        return syncAction;
    }
    @Override
    protected synchronized boolean onStreamEmpty() {
        // Returns true only when no seek is pending and the decoder has no output, after reporting
        // a video underrun.
        if (isSeekPending()) {
            // A pending seek also ends when the stream runs dry. restartPending takes forceReset,
            // so the next drainBuffer call renders one frame and returns early.
            restartPending = forceReset;
            resetSeek();
        } else if (decoder.hasOutput()) {
            return false;
        } else {
            listener.onVideoUnderrun();
            return true;
        }
        return false;
    }


    @Override
    protected void handleEnd() {
        this.listener.notifyVideoEnd();
    }

    @Override
    protected int drainBuffer() {
        int syncAction;
        long headTime = decoder.getHeadTimeUs();
        long frameDuration = decoder.getSampleDurationUs();
        if (isSeekPending()) {
            syncAction = getSyncAction(headTime, frameDuration);
        } else {
            syncAction = this.listener.computeSyncAction(headTime, frameDuration);
        }
        // A pending restart overrides the chosen action: the frame is rendered and the sync action
        // is ignored.
        if (restartPending) {
            restartPending = false;
            decoder.releaseOutputBuffer(true);
            return 0;
        }
        // Code 1 holds the buffer and returns 1. Codes 0 and 3 render and 2 and 4 drop, and 3 also
        // clears the decoder's input end. Any other code returns 0 without releasing the buffer.
        switch (syncAction) {
            case 1:
                return 1;
            case 0:
                decoder.releaseOutputBuffer(true);
                break;
            case 4:
                decoder.releaseOutputBuffer(false);
                break;
            case 2:
                decoder.releaseOutputBuffer(false);
                break;
            case 3:
                decoder.clearInputEnd();
                decoder.releaseOutputBuffer(true);
                break;
        }
        return 0;
    }

    protected void resetSeek() {
        seekTarget = -1L;
        state = 2;
        this.listener.endVideoSeek();
    }

    public synchronized void setSurface(Surface surface) {
        // Surface changes are ignored while the state is 4.
        if (this.state != 4) {
            decoder.onSurfaceSet(surface);
        }
    }
    public void release() {
        // The seek target and the decoder are reset while the threads are paused.
        pauseThread();
        reset();
        resumeThread();
    }

    public void reset() {
        this.seekTarget = -1L;
        resetDecoder();
    }

    @Override
    protected boolean shouldRestart() {
        return false;
    }

    protected boolean isBufferEmpty() {
        // An empty listener counts as not empty here; otherwise the buffer is empty only when the
        // decoder has no output.
        if (listener.isEmpty()) {
            return false;
        } else {
            return !decoder.hasOutput();
        }
    }

    @Override
    protected boolean isVideoPlayer() {
        return true;
    }

    public void play() {
        startPlayback();
    }

    @Override
    protected void processFrame() {
        this.listener.advance();
    }



}
