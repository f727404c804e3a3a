package com.tns;

/**
 * Stand-in for the embedded JavaScript runtime's interface (see Runtime): every bridge class gives
 * the runtime Object's own equals and hashCode, past any override on the JavaScript side.
 */
public interface NativeScriptHashCodeProvider {
    boolean equals__super(Object other);

    int hashCode__super();
}
