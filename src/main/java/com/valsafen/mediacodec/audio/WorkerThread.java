package com.valsafen.mediacodec.audio;

import com.valsafen.mediacodec.util.ConditionGate;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Waits for a pending value to be set and passes it to {@link #onPending(int)} on the thread running {@link #runLoop()}.
 * <p/>
 * To shutdown the worker, call stop().
 */
abstract class WorkerThread
{
    /**
     * Zero means nothing pending. A newer value overwrites an undelivered one.
     */
    private final AtomicInteger pendingValue = new AtomicInteger();

    private ConditionGate inputCondition = new ConditionGate();
    private ConditionGate outputCondition = new ConditionGate();

    private volatile boolean running = true;
    private volatile boolean paused = false;
    private volatile boolean pauseRequested = false;

    WorkerThread(Thread thread, String threadTypeDescription)
    {
    }

    /**
     * Runs on the loop thread. Opening the output gate releases the caller blocked in pause().
     */
    private void acknowledgePause()
    {
        if (paused && pauseRequested)
        {
            pauseRequested = false;
            outputCondition.open();
        }
    }

    private void dispatchPending()
    {
        // Taken and cleared in one step before onPending, so a value set meanwhile or during the
        // callback is kept for the next round.
        final int value = pendingValue.getAndSet(0);
        if (running && value != 0)
        {
            onPending(value);
        }
    }

    /**
     * Implemented by subclass and executed on the worker loop with the pending value.
     */
    abstract void onPending(int value);

    /**
     * Clears the stored pending value.
     *
     * @param value the value to clear, if identical to stored input, otherwise if the stored input has changed, does nothing.
     */
    void clearPending(int value)
    {
        // A value replaced since then is left pending.
        if (running)
        {
            pendingValue.compareAndSet(value, 0);
        }
    }

    public static void reset()
    {
    }

    /**
     * Stops the worker thread.
     */
    public void stop()
    {
        if (running)
        {
            running = false;
            paused = false;
            pauseRequested = false;

            pendingValue.set(0);

            // Opening both gates lets the loop exit and frees any pause() waiter.
            outputCondition.open();
            inputCondition.open();
        }
    }

    public void cancelPause()
    {
        // paused stays true, so the loop keeps skipping dispatch until resume().
        pauseRequested = false;
        outputCondition.open();
    }

    public void runLoop()
    {
        while (running)
        {
            acknowledgePause();
            inputCondition.blockAndReset();
            // While paused, wake-ups dispatch nothing. Pending values wait until resume.
            if (!paused)
            {
                // A failing dispatch ends only that round; the worker keeps serving later values.
                try
                {
                    dispatchPending();
                }
                catch (Exception e)
                {
                    // the value is consumed
                }
            }
        }
    }

    /**
     * Pauses the worker thread. The worker thread will be blocked until {@link #resume()} is called.
     */
    public synchronized void pause()
    {
        if (running)
        {
            pauseRequested = true;
            paused = true;

            // The input gate is reopened each round, so the loop wakes and acknowledges.
            while (pauseRequested)
            {
                inputCondition.open();
                outputCondition.blockAndReset();
            }
        }
    }

    /**
     * Resumes the worker thread after {@link #pause()}.
     */
    public synchronized void resume()
    {
        if (running)
        {
            paused = false;
            // Wakes the loop so a value set during the pause is dispatched.
            inputCondition.open();
        }
    }

    /**
     * Updates the value to be used by next block.
     */
    void setPending(int value)
    {
        if (running)
        {
            pendingValue.set(value);

            inputCondition.open();
        }
    }
}
