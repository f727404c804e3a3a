package com.valsafen.mediacodec.audio;

import android.view.Surface;

import com.valsafen.mediacodec.buffer.BufferPoolProvider;
import com.valsafen.mediacodec.util2.MediaLimits;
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
    private boolean isReady2() {
        return clock.isAudioReady();
    }
    private synchronized int getSyncAction(long headTime, long startPosition) {
        int syncAction;
        // Render (0) once the seek target is reached or the head is within 1 ms of the sync time,
        // which also clears the seek; otherwise drop, with 2 for a key frame at the head and 4 for
        // others.
        if (seekTarget != -1L && headTime >= seekTarget) {
            resetSeek();
            syncAction = 0;
        } else {
            // 1 ms tolerance against the audio head
            if (headTime + 1000 >= clock.getSyncTime()) {
                resetSeek();
                syncAction = 0;
            } else {
                syncAction = decoder.isKeyFrameAtHead() ? 2 : 4;
            }
        }
        return syncAction;
    }
    @Override
    protected synchronized boolean handleStart() {
        // Returns true only when audio is not ready and the decoder has no output, after resuming
        // clock sync.
        if (isReady2()) {
            resetPending = forceReset;
            resetSeek();
        } else if (decoder.hasOutput()) {
            return false;
        } else {
            clock.resumeSync();
            return true;
        }
        return false;
    }


    @Override
    protected void handleEnd() {
        this.clock.stop();
    }

    @Override
    protected int drainBuffer() {
        int syncAction;
        long headTime = decoder.getHeadTimeUs();
        long startPosition = decoder.getStartPositionUs();
        if (isReady2()) {
            syncAction = getSyncAction(headTime, startPosition);
        } else {
            syncAction = this.clock.computeSyncAction(headTime, startPosition);
        }
        // A pending reset renders the current buffer and skips the sync decision.
        if (resetPending) {
            resetPending = false;
            decoder.releaseOutputBuffer(true);
            return 0;
        }
        switch (syncAction) {
            // Keeps the current output buffer for a later pass.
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
            // The input-end flag is cleared before this frame is rendered.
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
        this.clock.reset();
    }

    public synchronized void setSurface(Surface surface) {
        // Surface changes are ignored in state 4.
        if (this.state != 4) {
            decoder.onSurfaceSet(surface);
        }
    }
    @Override
    public void release() {
        // Playback stops and state resets before the thread stops.
        stopPlayback();
        reset();
        stopThread();
    }

    @Override
    public void reset() {
        this.seekTarget = -1L;
        super.reset();
    }

    @Override
    protected boolean shouldRender() {
        return false;
    }

    @Override
    protected boolean isBufferEmpty() {
        // An empty clock keeps the buffer from being reported empty.
        if (clock.isEmpty()) {
            return false;
        } else {
            return super.isBufferEmpty();
        }
    }

    @Override
    protected boolean isLiveStream() {
        return true;
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    protected void processFrame() {
        this.clock.advance();
    }



}
