/*
 * Immutable pair of a strategy type and optional parameters; Builder setters chain and return the
 * builder, and build() copies their current values.
 */
package com.valsafen.android.api.abr;

/**
 * An ABR strategy: its type and its parameters; made with {@link Builder}.
 */
public class AbrStrategyConfiguration {
    private final AbrStrategyType type;
    private final AbrStrategyMetadata metadata;

    /**
     * Private, so Builder is the only way to make one.
     */
    private AbrStrategyConfiguration(AbrStrategyType type, AbrStrategyMetadata metadata) {
        this.type = type;
        this.metadata = metadata;
    }

    public AbrStrategyType getType() {
        return type;
    }

    /**
     * @return the strategy's parameters, or null.
     */
    public AbrStrategyMetadata getMetadata() {
        return metadata;
    }

    public static class Builder {
        private AbrStrategyType type;
        private AbrStrategyMetadata metadata;

        public Builder setType(AbrStrategyType type) {
            this.type = type;
            return this;
        }

        public Builder setMetadata(AbrStrategyMetadata metadata) {
            this.metadata = metadata;
            return this;
        }

        /**
         * Fields never set stay null; each call makes a new object, so the builder can be reused.
         */
        public AbrStrategyConfiguration build() {
            return new AbrStrategyConfiguration(type, metadata);
        }
    }
}
