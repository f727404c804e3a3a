/*
 * Holds the shared playback and buffering state: a media time and system time pair for the clock,
 * the start and end of data held in the source, sink and pending stages, a latency value, and
 * flags for readiness, waiting, seeking and end of stream. getState folds these into a code from 0
 * to 4, and isBuffered tests whether a time falls inside any stage range. Many fields are volatile
 * so that other threads can read them. getSegments and update call the synchronized
 * synchronizeState before they go on.
 */
package com.valsafen.mediacodec.audio;

import com.valsafen.mediacodec.util.TimeUtils;
import com.valsafen.mediacodec.util.SeekCallBack;

import java.util.ArrayList;
import java.util.List;

public class MediaCurrentState {

    boolean active = false;
    /**
     * A value of -1 marks a time that has not been set yet.
     */
    volatile long lastTime = -1, baseSystemTime = -1, currentTime = -1, baseMediaTime = -1;
    long oldCurrentTime = -1;
    volatile long noSampleTime = -1;
    boolean waiting = false, seeking = false;
    long seekingTime = -1;
    /**
     * Each stage range is half open, with the start included and the end excluded, and it counts
     * only when neither end is -1.
     */
    volatile long sourceStart = -1, sourceEnd = -1, sinkStart = -1, sinkEnd = -1, pendingStart = -1, pendingEnd = -1, latency = 0;
    boolean theFirst = false;

    boolean checked = false;
    List<TimeRange2> segments = new ArrayList <> ();

    volatile long pendingTime = -1;
    boolean ready = false, finished = false;
    long minBufferTime;
    int seekCount;
    boolean checkBufferTimePresentFlag;
    SeekCallBack seekCallBack;

    MediaCurrentState (long minBufferTime, boolean checkBufferTimePresentFlag) {
        this.minBufferTime = minBufferTime;
        this.checkBufferTimePresentFlag = checkBufferTimePresentFlag;
    }

    /**
     * Synchronization point before reading the shared state
     */
    synchronized void synchronizeState () {

    }

    /**
     * Returns the current buffering state code (0 to 4).
     */

    int getState (boolean performsync) {

        // With ready and waiting true, sourceStart 0, latency 100000 and minBufferTime 500000, the
        // result is 2. Once latency reaches minBufferTime, the result is 3, or 4 if the stream is
        // finished or latency is above 3000000.
        if (!ready) {
            return 0;
        } else if (waiting || !performsync) {
            if (sourceStart == -1) {
                // nothing to play yet
                return 1;
            } else {
                if (latency < minBufferTime && waiting) {
                    return 2;
                } else {
                    return finished || (latency > 3000000) ? 4 : 3;
                }
            }
        } else {
            return finished || (latency > 3000000) ? 4 : 3;
        }
    }

    List <TimeRange2> getSegments () {
        synchronizeState ();
        return segments;
    }

    boolean isBuffered (long time) {
        // Once the stream is finished, every time counts as buffered.
        if (finished) {
            return true;
        } else {
            return isInSourceRange (time) || isInSinkRange (time) || isInPendingRange (time);
        }
    }

    boolean isInPendingRange (long time) {
        return pendingStart != -1 && pendingEnd != -1 && time >= pendingStart && time < pendingEnd;
    }

    void reset () {

        // Marks the state active and clears every stage range, but leaves the clock times, latency
        // and seek fields as they are.
        active = true;
        sourceStart = sourceEnd = sinkStart = sinkEnd = pendingStart = pendingEnd = -1;
        finished = false;

    }

    boolean isInSinkRange (long time) {
        return sinkStart != -1 && sinkEnd != -1 && time >= sinkStart && time < sinkEnd;
    }

    boolean isInSourceRange (long time) {
        return sourceStart != -1 && sourceEnd != -1 && time >= sourceStart && time < sourceEnd;
    }

    void update (long end) {
        synchronizeState ();
    }

    public void setMinBufferTime (long minBufferTime) {
        this.minBufferTime = minBufferTime;
    }

    /**
     * Pairs the given media time with the current system time in microseconds, and sets the last
     * and current times to the same media time.
     */
    void setBaseTime (long time) {
        lastTime = currentTime = baseMediaTime = time;
        baseSystemTime = TimeUtils.nowMicros ();
    }

    @Override
    public String toString () {
        return "MediaCurrentState{" +
                "active=" + active +
                ", lastTime=" + lastTime +
                ", baseSystemTime=" + baseSystemTime +
                ", currentTime=" + currentTime +
                ", baseMediaTime=" + baseMediaTime +
                ", oldCurrentTime=" + oldCurrentTime +
                ", noSampleTime=" + noSampleTime +
                ", waiting=" + waiting +
                ", seeking=" + seeking +
                ", seekingTime=" + seekingTime +
                ", sourceStart=" + sourceStart +
                ", sourceEnd=" + sourceEnd +
                ", sinkStart=" + sinkStart +
                ", sinkEnd=" + sinkEnd +
                ", latency=" + latency +
                ", theFirst=" + theFirst +
                ", checkBufferTimePresentFlag=" + checkBufferTimePresentFlag +
                '}';
    }

    /**
     * A plain start and end pair, kept in the segments list.
     */
    public static class TimeRange2 {

        public long start, end;

    }
}
