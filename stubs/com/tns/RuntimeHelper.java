package com.tns;

import android.content.Context;

import com.tns.bundle.PlayerBundle;
import com.valsafen.android.core.sbggen.player.ContentPlayerRouterBridge;

/**
 * Stand-in for the embedded JavaScript runtime's start-up helper (see Runtime). On a device it
 * loads the engine and the script bundle; the stand-in has no engine: it keeps the application
 * context (later calls keep the first one) and loads the bundle's stand-in, PlayerBundle, as the
 * script side of every ContentPlayerRouterBridge built from now on.
 */
public class RuntimeHelper {
    private static volatile Context appContext;

    /**
     * Returns nothing here, whereas the device helper returns the Runtime it started.
     */
    public static synchronized void initRuntime(Context context) {
        if (appContext == null) {
            Context application = context.getApplicationContext();
            appContext = application != null ? application : context;
        }
        Runtime.register(ContentPlayerRouterBridge.class, bridge -> new PlayerBundle());
    }
}
