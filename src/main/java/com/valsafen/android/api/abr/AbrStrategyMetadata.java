/*
 * Immutable holder for an ABR strategy's optional starting bitrate, made through a chaining
 * Builder.
 */
package com.valsafen.android.api.abr;

/**
 * Parameters of an ABR strategy; made with {@link Builder}.
 */
public class AbrStrategyMetadata {
    private final Integer bitrate;

    private AbrStrategyMetadata(Integer bitrate) {
        this.bitrate = bitrate;
    }

    /**
     * @return the bitrate to start with, in bits per second, or null.
     */
    public Integer getBitrate() {
        return bitrate;
    }

    public static class Builder {
        private Integer bitrate;

        public Builder setBitrate(Integer bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        /**
         * Without setBitrate the value is null, e.g. new Builder().build().getBitrate() returns
         * null.
         */
        public AbrStrategyMetadata build() {
            return new AbrStrategyMetadata(bitrate);
        }
    }
}
