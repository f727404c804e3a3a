/*
 * Reads a protobuf message from a CodedInputStream until readTag reports end of input. Each
 * field-2 length-delimited value is kept in the order it arrives, and the list is wrapped in a
 * record that getEntries exposes read-only.
 */
package com.valsafen.mediacodec.mp4;

import androidx.annotation.NonNull;

import org.mp4parser.tools.Hex;
import com.valsafen.mediacodec.mp4.wire.CodedConstants;
import com.valsafen.mediacodec.mp4.wire.CodedInputException;
import com.valsafen.mediacodec.mp4.wire.CodedInputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Minimal Protobuf parser that collects the length-delimited entries of field 2;
 * 32-byte entries are decoded from hex.
 */
final public class CodecConfigRecord {
    private final List<byte[]> entries;

    /**
     * Keeps the given list itself rather than a copy, so later changes made by the caller show
     * through getEntries.
     */
    public CodecConfigRecord(@NonNull List<byte[]> entries) {
        this.entries = entries;
    }

    @SneakyThrows
    public static @NonNull
    CodecConfigRecord parseFrom(@NonNull CodedInputStream cis) {
        List<byte[]> entries = new ArrayList<>();

        int tag;
        boolean done = false;

        try {
            do {
                // Tag 18 is field 2 with wire type 2 (2 << 3 | 2). readTag rejects field number 0,
                // so 0 here only marks the end of the input.
                switch(tag = cis.readTag()) {
                    case 0:
                        done = true;
                        break;
                    case 18:
                        byte[] bytes = cis.readBytes();

                        // A 32-byte value is read as 32 hex characters and replaced by the 16
                        // bytes they encode; a value of any other length is kept raw.
                        if (bytes.length == 32) {
                            bytes = Hex.decodeHex(new String(bytes, 0, bytes.length, CodedConstants.UTF_8));
                        }

                        entries.add(bytes);
                        break;
                    default:
                        cis.skipField(tag);
                }
            } while(!done);

            return new CodecConfigRecord(entries);
        } catch (CodedInputException e) {
            throw e;
        } catch (IOException e) {
            throw new CodedInputException(e);
        }
    }

    public @NonNull
    List<byte[]> getEntries() {
        return Collections.unmodifiableList(entries);
    }
}
