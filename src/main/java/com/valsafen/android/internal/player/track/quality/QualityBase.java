/*
 * Immutable base for track qualities, holding the bandwidth, codecs, id and name that every
 * quality shares. Subclasses add their own fields and pass these four to the constructor.
 */
package com.valsafen.android.internal.player.track.quality;

import com.valsafen.android.api.player.track.mediatrack.quality.Quality;

/**
 * The values every quality read from the JavaScript player has.
 */
public abstract class QualityBase implements Quality {
    /**
     * A long, so large bit rates do not overflow an int.
     */
    private final long bandwidth;
    private final String codecs;
    /**
     * Kept exactly as given; nothing here checks that ids are unique.
     */
    private final int id;
    private final String name;

    /**
     * Protected, so it is built only through subclasses; values are stored as passed, nulls
     * included.
     */
    protected QualityBase(long bandwidth, String codecs, int id, String name) {
        this.bandwidth = bandwidth;
        this.codecs = codecs;
        this.id = id;
        this.name = name;
    }

    @Override
    public long getBandwidth() {
        return bandwidth;
    }

    @Override
    public String getCodecs() {
        return codecs;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }
}
