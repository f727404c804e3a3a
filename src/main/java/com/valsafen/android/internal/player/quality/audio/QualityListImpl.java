/*
 * Puts a list of qualities behind the QualityList interface, with index access, length and
 * iteration, plus a lookup that hands back the stored element as a QualityBase.
 */
package com.valsafen.android.internal.player.quality.audio;

import com.valsafen.android.api.player.track.mediatrack.quality.Quality;
import com.valsafen.android.api.player.track.mediatrack.quality.QualityList;
import com.valsafen.android.internal.player.track.quality.QualityBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QualityListImpl<Q extends Quality> implements QualityList<Q> {

    private List<Q> qualityList;

    public QualityListImpl() {
        this(new ArrayList<>());
    }

    public QualityListImpl(List<Q> qualityList) {
        // The given list is held as is, not copied, so later changes to it show through.
        this.qualityList = qualityList;
    }

    @Override
    public Q getItem(int index) {
        return qualityList.get(index);
    }

    @Override
    public Iterator<Q> iterator() {
        // Iterates over a snapshot copy, so changes to the backing list during iteration do not
        // reach it.
        return new ArrayList<>(qualityList).iterator();
    }

    @Override
    public int length() {
        return qualityList.size();
    }

    @Override
    public String toString() {
        return "QualityListImpl{" +
                "qualityList=" + qualityList +
                '}';
    }

    public QualityBase findQuality(Q q) {
        // When q is absent, indexOf gives -1, get(-1) throws IndexOutOfBoundsException, and null
        // is returned.
        int index = qualityList.indexOf(q);

        try {
            return (QualityBase) qualityList.get(index);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }
}
