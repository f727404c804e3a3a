/*
 * Process-wide holder that builds the network, platform and session storage helpers from one
 * Application. createInstance must run before getSingleTon, which returns null until then, and the
 * getters hand out the same helper instances each time.
 */
package com.valsafen.android.core.jsenv;

import android.app.Application;

import com.valsafen.android.core.player.env.SessionStorage;

public class AppContextHelper {
    private static AppContextHelper singleTon;
    private final Application application;
    private final NetworkHelper networkHelper;
    private final PlatformHelper platformHelper;
    private final SessionStorage sessionStorage;

    private AppContextHelper(Application application) {
        this.application = application;
        this.networkHelper = new NetworkHelper(application);
        this.platformHelper = new PlatformHelper(application);
        this.sessionStorage = new SessionStorage(application);
    }

    public static void createInstance(Application application) {
        // Only the first call builds the helpers; later calls are ignored, even when they pass
        // another Application.
        if (singleTon == null) {
            singleTon = new AppContextHelper(application);
        }
    }

    public static AppContextHelper getSingleTon() {
        return singleTon;
    }

    public NetworkHelper getNetworkHelper() {
        return networkHelper;
    }

    public PlatformHelper getPlatformHelper() {
        return platformHelper;
    }

    public SessionStorage getSessionStorage() {
        return sessionStorage;
    }
}
