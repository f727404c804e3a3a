/*
 * Constants shared by the wire-format code: one zero-length byte array and the UTF-8 charset. The
 * class is never instantiated.
 */
package com.valsafen.mediacodec.mp4.wire;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class CodedConstants {
    public static final byte[] EMPTY_BYTES = new byte[0];
    public static final Charset UTF_8 = StandardCharsets.UTF_8;

    private CodedConstants() {
    }
}
