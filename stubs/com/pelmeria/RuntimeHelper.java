package com.pelmeria;

import android.content.Context;

/**
 * Stand-in for the embedded JavaScript runtime's start-up helper (see Runtime). On a device it
 * loads the engine and the script bundle; the stand-in has no engine, it keeps the application
 * context and marks the runtime started. Later calls keep the first context.
 */
public class RuntimeHelper {
    private static volatile Context appContext;

    public static synchronized void initRuntime(Context context) {
        if (appContext == null) {
            Context application = context.getApplicationContext();
            appContext = application != null ? application : context;
        }
    }
}
