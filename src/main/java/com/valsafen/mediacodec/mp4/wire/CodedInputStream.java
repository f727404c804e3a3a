/*
 * Decodes protobuf wire-format data from a byte array. readTag yields each field tag until the
 * readable range is exhausted, readBytes returns a length-delimited value, and skipField steps
 * over a field of any wire type, including nested groups. ArrayCodedInputStream keeps a read
 * position and an end bound inside the caller's array, and newInstance sets that bound with
 * pushLimit so reads stop at off + len. Every read advances the shared position, so calls must
 * follow the order of the encoded fields.
 */
package com.valsafen.mediacodec.mp4.wire;

import java.util.Arrays;

public abstract class CodedInputStream {
    public static CodedInputStream newInstance(byte[] buf) {
        return newInstance(buf, 0, buf.length);
    }

    public static CodedInputStream newInstance(byte[] buf, int off, int len) {
        return newInstance(buf, off, len, false);
    }

    static CodedInputStream newInstance(byte[] buf, int off, int len, boolean bufferIsImmutable) {
        CodedInputStream.ArrayCodedInputStream result = new CodedInputStream.ArrayCodedInputStream(buf, off, len, bufferIsImmutable);

        try {
            result.pushLimit(len);
            return result;
        } catch (CodedInputException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private CodedInputStream() {
    }

    public abstract int readTag() throws CodedInputException;
    public abstract boolean skipField(int tag) throws CodedInputException;
    public abstract byte[] readBytes() throws CodedInputException;

    private static final class ArrayCodedInputStream extends CodedInputStream {
        private final byte[] buffer;
        private int bufferStart;
        private int bufferEnd;
        /**
         * Measured from bufferStart; it starts unbounded so the first pushLimit can set any
         * non-negative length.
         */
        private int currentLimit = Integer.MAX_VALUE;
        private int bufferPos;
        /**
         * Bytes inside the array range but beyond currentLimit, held back from bufferEnd by
         * recomputeLimit.
         */
        private int bytesPastLimit;
        private int lastTag;

        private ArrayCodedInputStream(byte[] buffer, int off, int len, boolean bufferIsImmutable) {
            this.buffer = buffer;
            this.bufferEnd = off + len;
            this.bufferPos = off;
            this.bufferStart = off;
        }

        /**
         * Restores bufferEnd to the full range, then pulls it back to bufferStart + currentLimit
         * if the range is longer. Example: newInstance(buf, 4, 10) gives bufferStart 4 and
         * bufferEnd 14; pushLimit(10) sets currentLimit to 10, and since 14 - 4 is not above 10,
         * bytesPastLimit stays 0.
         */
        private void recomputeLimit() {
            this.bufferEnd += this.bytesPastLimit;
            int bufferEnd = this.bufferEnd - this.bufferStart;
            if(bufferEnd > currentLimit) {
                this.bytesPastLimit = bufferEnd - this.currentLimit;
                this.bufferEnd -= this.bytesPastLimit;
            } else {
                this.bytesPastLimit = 0;
            }
        }

        private void skipRawVarint() throws CodedInputException {
            if(this.bufferEnd - this.bufferPos >= 10) {
                this.skipRawVarintFast();
            } else {
                this.skipRawVarintSlow();
            }

        }

        private void skipRawVarintFast() throws CodedInputException {
            for(int i = 0; i < 10; ++i) {
                // A non-negative byte has its continuation bit clear and ends the varint; ten
                // bytes that all have it set are malformed.
                if(this.buffer[this.bufferPos++] >= 0) {
                    return;
                }
            }

            throw CodedInputException.malformedVarint();
        }

        private void skipRawVarintSlow() throws CodedInputException {
            for(int i = 0; i < 10; ++i) {
                if(this.readRawByte() >= 0) {
                    return;
                }
            }

            throw CodedInputException.malformedVarint();
        }

        @Override
        public int readTag() throws CodedInputException {
            // End of input is reported as tag 0. A decoded tag with field number 0 is rejected, so
            // 0 is never returned for real data.
            if(this.isAtEnd()) {
                this.lastTag = 0;
                return 0;
            }
            this.lastTag = this.readRawVarint32();
            if(WireFormat.getTagFieldNumber(this.lastTag) == 0) {
                throw CodedInputException.invalidTag();
            }
            return this.lastTag;
        }

        public void checkLastTagWas(int value) throws CodedInputException {
            if(this.lastTag != value) {
                throw CodedInputException.invalidEndTag();
            }
        }

        @Override
        public boolean skipField(int tag) throws CodedInputException {
            // Wire types: 0 is a varint, 1 is eight fixed bytes, 2 is a length prefix followed by
            // that many bytes, 3 starts a group that is skipped to its matching end tag, 4 ends a
            // group and returns false to stop skipMessage, and 5 is four fixed bytes.
            switch(WireFormat.getTagWireType(tag)) {
                case 0:
                    this.skipRawVarint();
                    return true;
                case 1:
                    this.skipRawBytes(8);
                    return true;
                case 2:
                    this.skipRawBytes(this.readRawVarint32());
                    return true;
                case 3:
                    this.skipMessage();
                    this.checkLastTagWas(WireFormat.makeTag(WireFormat.getTagFieldNumber(tag), 4));
                    return true;
                case 4:
                    return false;
                case 5:
                    this.skipRawBytes(4);
                    return true;
                default:
                    throw CodedInputException.invalidWireType();
            }
        }

        @Override
        public byte[] readBytes() throws CodedInputException {
            return this.readRawBytes(this.readRawVarint32());
        }

        public int getTotalBytesRead() {
            return this.bufferPos - this.bufferStart;
        }

        public int pushLimit(int byteLimit) throws CodedInputException {
            if(byteLimit < 0) {
                throw CodedInputException.negativeSize();
            } else {
                byteLimit += this.getTotalBytesRead();
                int oldLimit = this.currentLimit;
                if(byteLimit > oldLimit) {
                    throw CodedInputException.truncatedMessage();
                } else {
                    this.currentLimit = byteLimit;
                    this.recomputeLimit();
                    return oldLimit;
                }
            }
        }

        public boolean isAtEnd() {
            return this.bufferPos == this.bufferEnd;
        }

        /**
         * Copies the bytes out with Arrays.copyOfRange, so the result does not share the array.
         * Size 0 returns the shared EMPTY_BYTES constant, and a negative size throws.
         */
        public byte[] readRawBytes(int size) throws CodedInputException {
            if(size > 0 && size <= this.bufferEnd - this.bufferPos) {
                byte[] bytes = Arrays.copyOfRange(this.buffer, this.bufferPos,this.bufferPos + size);
                this.bufferPos += size;
                return bytes;
            } else if(size > 0) {
                throw CodedInputException.truncatedMessage();
            } else if(size != 0) {
                throw CodedInputException.negativeSize();
            } else {
                return CodedConstants.EMPTY_BYTES;
            }
        }

        public byte readRawByte() throws CodedInputException {
            if(this.bufferPos == this.bufferEnd) {
                throw CodedInputException.truncatedMessage();
            }

            return this.buffer[this.bufferPos++];
        }

        public void skipRawBytes(int size) throws CodedInputException {
            if(size < 0 || size > this.bufferEnd - this.bufferPos) {
                if(size < 0) {
                    throw CodedInputException.negativeSize();
                }

                throw CodedInputException.truncatedMessage();
            }

            this.bufferPos += size;
        }

        /**
         * Decodes a varint into an int by XOR-ing each sign-extended byte at its 7-bit shift, then
         * XOR-ing a constant that clears the continuation bits those steps left in. Example: bytes
         * 0x96 0x01 give -106 first; -106 ^ (1 << 7) is negative, and XOR with -128 leaves 150.
         */
        public int readRawVarint32() throws CodedInputException {
            int pos = this.bufferPos;
            if(this.bufferEnd != pos) {
                byte[] buffer = this.buffer;
                int x;
                if((x = buffer[pos++]) >= 0) {
                    this.bufferPos = pos;
                    return x;
                } else if(this.bufferEnd - pos < 9) {
                    return (int)this.readRawVarint64();
                } else if((x ^= buffer[pos++] << 7) < 0) {
                    x ^= -128;
                } else if((x ^= buffer[pos++] << 14) >= 0) {
                    x ^= 16256;
                } else if((x ^= buffer[pos++] << 21) < 0) {
                    x ^= -2080896;
                } else {
                    int y = buffer[pos++];
                    x ^= y << 28;
                    x ^= 266354560;
                    // Bytes six to ten only carry bits above 32 and are dropped. If all of them
                    // have the continuation bit set, readRawVarint64 rereads from the unchanged
                    // bufferPos and throws malformedVarint.
                    if(y < 0 && buffer[pos++] < 0 && buffer[pos++] < 0 && buffer[pos++] < 0 && buffer[pos++] < 0 && buffer[pos++] < 0) {
                        return (int)this.readRawVarint64();
                    }
                }

                this.bufferPos = pos;
                return x;
            } else {
                return (int)this.readRawVarint64();
            }
        }

        /**
         * Accumulates 7-bit groups, least significant first, for at most ten bytes; readRawByte
         * throws truncatedMessage if the data ends in the middle of a varint.
         */
        long readRawVarint64() throws CodedInputException {
            long x = 0L;

            for(int shift = 0; shift < 64; shift += 7) {
                byte b = this.readRawByte();
                x |= (long)(b & 127) << shift;
                if((b & 128) == 0) {
                    return x;
                }
            }

            throw CodedInputException.malformedVarint();
        }

        /**
         * Skips fields until end of input or an end-group tag, leaving lastTag set so that
         * checkLastTagWas can verify the group.
         */
        public void skipMessage() throws CodedInputException {
            int tag;
            do {
                tag = this.readTag();
            } while(tag != 0 && this.skipField(tag));

        }
    }
}
