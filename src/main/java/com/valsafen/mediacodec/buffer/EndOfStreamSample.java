/*
 * A marker sample with no buffer for the stream end, whose presentation time is also its decode
 * time.
 */
package com.valsafen.mediacodec.buffer;

public class EndOfStreamSample extends Sample {
    public EndOfStreamSample(long presentationTime) {
        super(presentationTime, null, 0, presentationTime);
    }

    @Override
    public boolean isEndOfStream() {
        return true;
    }
}
