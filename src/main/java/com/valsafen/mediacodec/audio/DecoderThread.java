/*
 * Runs a named worker thread at a chosen priority that drives a message loop and relays event ids
 * to a listener. Callers post or clear event ids through handleMessage and clearMessage, which
 * mark them pending in the loop. When the loop fires a pending id, the inner handler calls back
 * into notifyListener. run reports onStart, runs the loop until it returns, cancels any pause and
 * then reports onStop. Once shutdown clears the running flag, later posts, clears, pauses, resumes
 * and starts do nothing.
 */
package com.valsafen.mediacodec.audio;

public class DecoderThread extends Thread {

    private final ThreadListener listener;
    private final String name;
    private WorkerThread looper;
    private volatile boolean running;
    private int priority;

    /**
     * running starts true so that start and message posting work before the thread runs; the loop
     * is built here, bound to this thread and name.
     */
    public DecoderThread(ThreadListener listener, int priority, String name) {
        this.listener = listener;
        this.priority = priority;
        this.name = name;
        running = true;
        looper = new MessageHandler(this, name);
    }

    private void forwardEvent(int eventId) {
        notifyListener(eventId);
    }

    private void notifyStart() {
        ThreadListener listener = this.listener;
        if (listener != null) {
            listener.onStart();
        }
    }

    private boolean dispatchMessage(int eventId) {
        if (running) {
            looper.setPending(eventId);
            return true;
        }
        return true;
    }

    protected void notifyListener(int eventId) {
        ThreadListener listener = this.listener;
        if (listener != null) {
            listener.onEvent(eventId);
        }
    }

    protected void notifyStop() {
        ThreadListener listener = this.listener;
        if (listener != null) {
            listener.onStop();
        }
    }

    protected boolean handleMessage(int type) {
        return dispatchMessage(type);
    }

    void clearMessage(int eventId) {
        if (running) {
            looper.clearPending(eventId);
        }
    }

    public void pauseLoop() {
        // Calls made from the worker thread itself are skipped, so only other threads can pause
        // the loop.
        if (running && Thread.currentThread() != this) {
            looper.pause();
        }
    }

    public void shutdown() {
        if (running) {
            // The volatile flag is cleared before the loop is stopped, so concurrent posts and a
            // later start already see the thread as finished.
            running = false;
            looper.stop();
        }
    }

    public void resumeLoop() {
        if (running) {
            looper.resume();
        }
    }

    @Override
    public void run() {
        setName(name);
        WorkerThread.reset();
        notifyStart();
        looper.runLoop();
        // A pause left over from pauseLoop is cancelled before the stop is reported.
        looper.cancelPause();
        notifyStop();
    }

    @Override
    public void start() {
        if (running) {
            // The priority is applied just before starting; after shutdown, start returns without
            // starting the thread.
            setPriority(priority);
            super.start();
        }
    }

    public interface ThreadListener {
        void onEvent(int eventId);
        void onStart();
        void onStop();
    }

    private class MessageHandler extends WorkerThread {
        MessageHandler(Thread thread, String threadName) {
            super(thread, threadName);
        }

        @Override
        public void onPending(int eventId) {
            forwardEvent(eventId);
        }
    }
}
