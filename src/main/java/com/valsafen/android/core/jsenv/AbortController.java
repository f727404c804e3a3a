/*
 * One-shot abort signal: abort sets a flag readable through isAborted, then calls each registered
 * listener once and removes it.
 */
package com.valsafen.android.core.jsenv;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AbortController {
    final List<AbortListener> abortListeners = new CopyOnWriteArrayList<>();
    private volatile boolean aborted;

    public void abort() {
        this.aborted = true;
        // A CopyOnWriteArrayList loop walks a snapshot, so removal inside it is allowed; a
        // listener added afterwards is not called.
        for (AbortListener listener : abortListeners) {
            listener.onAbort();
            removeAbortListener(listener);
        }
    }

    public boolean isAborted() {
        return aborted;
    }

    private void removeAbortListener(AbortListener abortListener) {
        abortListeners.remove(abortListener);
    }

    public void addAbortListener(AbortListener abortListener) {
        abortListeners.add(abortListener);
    }
}
