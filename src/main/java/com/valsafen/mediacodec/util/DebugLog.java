/*
 * Logging hook whose log method discards every message.
 */
package com.valsafen.mediacodec.util;

public class DebugLog {
    public static void log(String tag, String message) {
    }
}
