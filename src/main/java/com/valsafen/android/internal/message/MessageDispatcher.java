/*
 * Routes string messages sent by the page's JavaScript to Java listeners grouped by a system id.
 * addListener and removeListener keep a map from each id to its listener list: a list is created
 * on the first add and dropped once its last listener is removed. sendMessage posts delivery to
 * the main thread, and the lookup runs there, so a message reaches whichever listeners are
 * registered for that id when the posted task runs.
 */
package com.valsafen.android.internal.message;

import android.webkit.JavascriptInterface;

import com.valsafen.android.api.message.MessageListener;
import com.valsafen.android.internal.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageDispatcher {

    /**
     * An id has an entry only while it has at least one listener.
     */
    private Map<String, List<MessageListener>> messageListenersPerType = new HashMap<>();

    public void removeListener(String systemId, MessageListener listener) {
        List<MessageListener> listeners = messageListenersPerType.get(systemId);
        if (listeners != null) {
            listeners.remove(listener);
            // Dropping the empty list means a later lookup for this id falls back to the shared
            // empty list in getListeners.
            if (listeners.isEmpty()){
                messageListenersPerType.remove(systemId);
            }
        }
    }

    @JavascriptInterface
    public void sendMessage(String systemId, String message) {
        // Called from JavaScript, but listeners are always invoked on the main thread. A copy is
        // iterated, so a listener may remove itself.
        ThreadUtil.postToMainThread(
            new Runnable() {
                @Override
                public void run() {
                    for (MessageListener listener: new ArrayList<>(getListeners(systemId))) {
                        listener.handleMessage(message);
                    }
                }
            }
        );
    }

    /**
     * Returns the live list for the id, or an immutable empty list when none is registered, so
     * sendMessage never iterates null.
     */
    private List<MessageListener> getListeners(String systemId) {
        List<MessageListener> listeners = messageListenersPerType.get(systemId);
        if (listeners == null){
            listeners = Collections.emptyList();
        }
        return listeners;
    }

    public void addListener(String systemId, MessageListener listener) {
        if (messageListenersPerType.get(systemId) == null){
            messageListenersPerType.put(systemId, new ArrayList<>());
        }

        // Duplicates are not checked, so a listener added twice is called twice per message and
        // needs two removals.
        messageListenersPerType.get(systemId).add(listener);

    }


}
