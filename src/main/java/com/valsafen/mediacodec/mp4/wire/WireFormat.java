/*
 * Splits and builds protobuf tags: the low three bits hold the wire type and the rest the field
 * number, so tag 18 is field 2, type 2.
 */
package com.valsafen.mediacodec.mp4.wire;

public final class WireFormat {
    public static int getTagFieldNumber(int tag) {
        return tag >>> 3;
    }

    static int makeTag(int fieldNumber, int wireType) {
        return fieldNumber << 3 | wireType;
    }

    public static int getTagWireType(int tag) {
        return tag & 7;
    }
}
