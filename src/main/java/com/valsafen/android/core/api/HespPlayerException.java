/*
 * Unchecked exception that carries a name string alongside its message and optional cause; the
 * name is read back through getName.
 */
package com.valsafen.android.core.api;

public class HespPlayerException extends RuntimeException {
    private final String name;

    public HespPlayerException(final String name, final String message) {
        super(message);
        this.name = name;
    }

    public HespPlayerException(final String name, final String message, final Throwable cause) {
        super(message, cause);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
