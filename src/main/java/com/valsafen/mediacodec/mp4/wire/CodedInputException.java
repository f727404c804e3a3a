/*
 * Checked exception for bad wire-format input. Package-private factories build each kind of
 * failure with a fixed message: truncation, negative length, bad varint, zero tag, mismatched
 * end-group tag and bad wire type. Parsing code throws, for example, truncatedMessage() instead of
 * writing its own text.
 */
package com.valsafen.mediacodec.mp4.wire;

import java.io.IOException;

/**
 * Thrown when protobuf wire-format input is malformed or cut short.
 */
public class CodedInputException extends IOException {
    public CodedInputException(String message) {
        super(message);
    }

    /**
     * Wraps a lower-level I/O failure. It keeps that failure's message and its cause, so the
     * original stack trace stays reachable.
     */
    public CodedInputException(IOException cause) {
        super(cause.getMessage(), cause);
    }

    static CodedInputException truncatedMessage() {
        return new CodedInputException("While parsing a protocol message, the input ended unexpectedly in the middle of a field.");
    }

    static CodedInputException negativeSize() {
        return new CodedInputException("A protocol message field claimed to have a negative length.");
    }

    static CodedInputException malformedVarint() {
        return new CodedInputException("A protocol message contained a malformed varint.");
    }

    static CodedInputException invalidTag() {
        return new CodedInputException("A protocol message contained an invalid tag (zero).");
    }

    static CodedInputException invalidEndTag() {
        return new CodedInputException("A protocol message end-group tag did not match the expected tag.");
    }

    static CodedInputException invalidWireType() {
        return new CodedInputException("A protocol message tag had an invalid wire type.");
    }
}
