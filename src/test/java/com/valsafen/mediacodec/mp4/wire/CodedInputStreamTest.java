package com.valsafen.mediacodec.mp4.wire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

/**
 * Runs the protobuf-style reader over hand-built bytes, covering tags, length-delimited bytes,
 * skipped fields and the exceptions thrown for malformed input.
 */
public class CodedInputStreamTest {
    @Test
    public void readsTagsAndBytesAndSkipsFields() throws Exception {
        // field 1 varint 300, field 2 bytes "ab", field 3 fixed32
        byte[] data = {0x08, (byte) 0xAC, 0x02, 0x12, 0x02, 'a', 'b', 0x1D, 1, 2, 3, 4};
        CodedInputStream in = CodedInputStream.newInstance(data);
        // A tag is the field number shifted left by 3 with the wire type in the low bits: field 1
        // with type 0 gives 0x08.
        assertEquals(WireFormat.makeTag(1, 0), in.readTag());
        // Reads past the two varint bytes 0xAC 0x02 and returns true.
        assertEquals(true, in.skipField(WireFormat.makeTag(1, 0)));
        assertEquals(WireFormat.makeTag(2, 2), in.readTag());
        assertArrayEquals(new byte[]{'a', 'b'}, in.readBytes());
        int tag = in.readTag();
        assertEquals(3, WireFormat.getTagFieldNumber(tag));
        // Skips the four bytes of the fixed32 value, wire type 5, whose tag is 0x1D.
        in.skipField(tag);
        // At the end of the input, readTag returns 0.
        assertEquals(0, in.readTag());
    }

    @Test
    public void brokenInputThrows() {
        // a length that runs past the end
        assertThrows(CodedInputException.class, () -> {
            CodedInputStream in = CodedInputStream.newInstance(new byte[]{0x12, 0x05, 'a'});
            in.readTag();
            in.readBytes();
        });
        // field number 0
        assertThrows(CodedInputException.class, () -> CodedInputStream.newInstance(new byte[]{0x00, 0x01}).readTag());
        // wire type 7
        assertThrows(CodedInputException.class, () -> CodedInputStream.newInstance(new byte[]{0x0F}).skipField(0x0F));
    }
}
