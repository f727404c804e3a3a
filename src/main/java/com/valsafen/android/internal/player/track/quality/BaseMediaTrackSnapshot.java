package com.valsafen.android.internal.player.track.quality;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valsafen.android.api.player.track.mediatrack.MediaTrack;
import com.valsafen.android.api.player.track.mediatrack.quality.Quality;
import com.valsafen.android.api.player.track.mediatrack.quality.QualityList;
import com.valsafen.android.internal.event.PlayerEventDispatcher;
import com.valsafen.android.internal.player.track.TrackImpl;
import com.valsafen.android.internal.player.quality.audio.QualityListImpl;
import com.valsafen.android.internal.util.JavaScriptExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Track state copied from the JS player when the snapshot is built. Getters return these copies.
 * Setters only send scripts to the JS side and do not change this object.
 */
public abstract class BaseMediaTrackSnapshot<Q extends Quality> extends TrackImpl<BaseMediaTrackSnapshot<Q>> implements MediaTrack<Q> {

    private @Nullable Q activeQuality = null;
    private boolean enabled;
    private QualityListImpl<Q> qualities;
    private QualityList<Q> targetQualities;

    /**
     * Creates a new MediaTrackSnapshot, containing the values either so or js.
     *
     * @param javaScript       JavaScriptExecutor required for setting the target quality to the underlying web player.
     * @param jsObjectRef      the JavaScript index of the underlying object in the tracks object of the player.
     * @param eventDispatcher  the player event dispatcher.
     * @param enabled          Whether the media track is currently enabled.
     * @param kind             {@inheritDoc}
     * @param id               {@inheritDoc}
     * @param uid              {@inheritDoc}
     * @param label            {@inheritDoc}
     * @param language         {@inheritDoc}
     * @param activeQuality    {@inheritDoc}
     * @param qualities        {@inheritDoc}
     * @param targetQualities  {@inheritDoc}
     */
    BaseMediaTrackSnapshot(JavaScriptExecutor javaScript, String jsObjectRef, PlayerEventDispatcher eventDispatcher, boolean enabled, String kind, String id, int uid, String label, String language, @Nullable Q activeQuality, QualityListImpl<Q> qualities, QualityListImpl<Q> targetQualities) {
        super(javaScript, jsObjectRef, eventDispatcher, kind, id, uid, label, language);
        this.enabled = enabled;
        this.activeQuality = activeQuality;
        this.qualities = qualities;
        this.targetQualities = targetQualities;
        this.enabled = enabled;
    }

    /**
     * Given the quality ID, returns the corresponding quality.
     * @param id An id of the quality to be returned
     * @return Returns the quality corresponding to the id, or null of no quality found
     */
    public @Nullable Q getQualityById(int id) {
        // Linear scan. The first quality with a matching id wins.
        for (final Q quality : qualities) {
            if (quality.getId() == id) {
                return quality;
            }
        }
        return null;
    }

    @Override
    public Q getActiveQuality() {
        return activeQuality;
    }
    @Override
    public QualityList<Q> getQualities() {
        return this.qualities;
    }
    @Override
    public QualityList<Q> getTargetQualities() {
        return this.targetQualities;
    }

    @Override
    public Q getTargetQuality() {
        // Returns the first target, or null when the list is empty.
        return targetQualities.length() == 0 ? null : targetQualities.getItem(0);
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void reset() {
        // Removes every listener registered with this track as source.
        getPlayerEventDispatcher().removeAllEventListeners(this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the JS track changes. isEnabled keeps returning the snapshot value.
        executeScript( TRACK_REPLACE_STR + ".enabled = " + enabled);
    }

    @Deprecated
    @Override
    public void setTargetQualities(@NonNull List<Q> targetQualities) throws IllegalArgumentException {
        // A null list is forwarded as null, which clears the target.
        setTargetQualities(targetQualities != null ? new QualityListImpl<>(targetQualities) : null);
    }

    @Override
    public void setTargetQualities(@Nullable QualityList<Q> targetQualities) throws IllegalArgumentException {
        if (targetQualities == null) {
            // Null clears the target on the JS side by setting it to undefined.
            executeScript( TRACK_REPLACE_STR + ".targetQuality = undefined");
        } else {
            // Every quality is checked before any script runs, so one unknown quality throws and
            // nothing is sent. The ids come from the matching entries in this.qualities.
            List<Integer> qualityIdList = new ArrayList<>();
            for (Q targetQuality : targetQualities) {
                QualityBase queriedQuality = this.qualities.findQuality(targetQuality);
                if (queriedQuality == null) {
                    throw new IllegalArgumentException("Given quality object is not in the list of available qualities");
                }
                qualityIdList.add(queriedQuality.getId());
            }
            // Example: qualities with ids 3 and 7 give "valsafenSdkUtils.setTargetQuality(<track
            // ref>,[3,7])". An empty list sends [].
            executeScript("valsafenSdkUtils.setTargetQuality(" + TRACK_REPLACE_STR + ",[" + TextUtils.join(",", qualityIdList) + "])");
        }
    }

    @Override
    public void setTargetQuality(@Nullable Q targetQuality) throws IllegalArgumentException {
        if (targetQuality == null) {
            // The cast selects the QualityList overload, because a bare null would match both
            // setTargetQualities overloads.
            setTargetQualities((QualityList<Q>) null);
        } else {
            setTargetQualities(new QualityListImpl<>(Collections.singletonList(targetQuality)));
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Uses the runtime class name so audio and video snapshots print differently, then appends
        // the base track fields.
        return getSelf().getClass().getSimpleName() + "{" +
                "enabled=" + enabled +
                ", activeQuality=" + activeQuality +
                ", qualities=" + qualities +
                ", targetQuality=" + targetQualities +
                "}" + super.toString();
    }
}
