/*
 * Holds a player view's construction-time settings, collected by Builder and copied by build()
 * into final fields; currently only the live offset.
 */
package com.valsafen.android.api;

/**
 * The configuration a player is built with; made with {@link Builder}.
 */
public class ValsaFenConfig {
    private final Double liveOffset;

    private ValsaFenConfig(Builder builder) {
        this.liveOffset = builder.liveOffset;
    }

    /**
     * @return how far behind the live edge a live stream plays, in seconds; null for the player's default.
     */
    public Double getLiveOffset() {
        return liveOffset;
    }

    public static class Builder {
        private Double liveOffset;

        /**
         * Returns the builder so calls chain; null, the initial value, leaves the choice to the
         * player.
         */
        public Builder liveOffset(Double liveOffset) {
            this.liveOffset = liveOffset;
            return this;
        }

        public ValsaFenConfig build() {
            return new ValsaFenConfig(this);
        }
    }
}
