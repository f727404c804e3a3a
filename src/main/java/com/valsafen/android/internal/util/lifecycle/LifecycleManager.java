/*
 * Process-wide registry that passes resume, pause and destroy calls to every registered listener,
 * in the order they registered.
 */
package com.valsafen.android.internal.util.lifecycle;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the host activity's lifecycle, as the player views forward it, to the parts that listen.
 */
public class LifecycleManager {

    public interface LifecycleListener {
        void onResume();

        void onPause();

        void onDestroy();
    }

    private static LifecycleManager instance;

    private final List<LifecycleListener> listeners = new ArrayList<>();

    /**
     * Created lazily on first use; the static method is synchronized so two threads can't each
     * create an instance.
     */
    public static synchronized LifecycleManager getInstance() {
        if (instance == null) {
            instance = new LifecycleManager();
        }
        return instance;
    }

    public synchronized void addListener(LifecycleListener listener) {
        // Duplicates are kept, so a listener added twice is called twice, and removeListener drops
        // one occurrence per call.
        listeners.add(listener);
    }

    public synchronized void removeListener(LifecycleListener listener) {
        listeners.remove(listener);
    }

    private synchronized List<LifecycleListener> snapshot() {
        return new ArrayList<>(listeners);
    }

    public void onResume() {
        // Iterates a copy taken under the lock. Listeners can therefore add or remove listeners
        // during the callback, and the callbacks run without holding the lock.
        for (LifecycleListener listener : snapshot()) {
            listener.onResume();
        }
    }

    public void onPause() {
        for (LifecycleListener listener : snapshot()) {
            listener.onPause();
        }
    }

    public void onDestroy() {
        for (LifecycleListener listener : snapshot()) {
            listener.onDestroy();
        }
    }
}
