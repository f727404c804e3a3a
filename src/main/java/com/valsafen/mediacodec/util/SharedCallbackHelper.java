/*
 * Holds one process-wide ListenerCallbackHelper that defers listener callbacks. The wrapper
 * installed by setSingleton turns each callback or callbackWithData call into a Runnable posted to
 * a Handler, which later calls the same method on the wrapped helper. getSharedListenerHelper
 * returns null until setSingleton has run.
 */
package com.valsafen.mediacodec.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.nio.ByteBuffer;

public class SharedCallbackHelper {

    /**
     * Static and unsynchronized, and replaced on every setSingleton call.
     */
    private static AsyncListenerCallbackHelper sharedListenerHelper;

    public static ListenerCallbackHelper getSharedListenerHelper() {
        return sharedListenerHelper;
    }

    /**
     * Each call wraps the given helper in a new started thread and replaces the previous shared
     * one, whose thread is quit.
     */
    public static void setSingleton(ListenerCallbackHelper listenerCallbackHelper) {
        if (sharedListenerHelper != null) {
            // Quitting the old wrapper first means a replacement does not leave its thread
            // running.
            sharedListenerHelper.quit();
        }
        sharedListenerHelper = new AsyncListenerCallbackHelper(listenerCallbackHelper);
        sharedListenerHelper.start();
    }

    private static class AsyncListenerCallbackHelper extends HandlerThread implements ListenerCallbackHelper {

        private final ListenerCallbackHelper listenerCallbackHelper;

        private final Handler handler;

        public AsyncListenerCallbackHelper(ListenerCallbackHelper listenerCallbackHelper) {
            super("AsyncListenerCallbackHelper");
            this.listenerCallbackHelper = listenerCallbackHelper;
            // The Handler uses whatever Looper.myLooper() returns on the thread running this
            // constructor.
            this.handler = new Handler(Looper.myLooper());
        }

        @Override
        public void callback(final int listenerId, final String eventName) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listenerCallbackHelper.callback(listenerId, eventName);
                }
            });
        }

        @Override
        public void callbackWithData(final int listenerId, final String eventName, final double data1, final String data2, final ByteBuffer data3) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // data3 is passed by reference, so changes made to the buffer before this runs
                    // are visible to the wrapped helper.
                    listenerCallbackHelper.callbackWithData(listenerId, eventName, data1, data2, data3);
                }
            });
        }
    }
}
