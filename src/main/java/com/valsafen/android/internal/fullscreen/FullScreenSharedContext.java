/*
 * Process-wide coordinator for orientation-driven full screen. Player view holders register by id.
 * Coupling attaches this object once as a ComponentCallbacks listener on the application context
 * from FullScreenContextHolder. Each orientation change is forwarded to the orientation handler of
 * every live holder, and destroyed holders are pruned along the way. The listener is removed only
 * when no other live holder is still coupled.
 */
package com.valsafen.android.internal.fullscreen;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;

import com.valsafen.android.internal.ValsaFenViewHolder;
import com.valsafen.android.internal.ViewDestroyedException;
import com.valsafen.android.internal.orientation.OrientationHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the player views of the process share for full screen: the holders, by id, and one
 * listener for the device's orientation on the application context, kept while any view is coupled.
 */
public class FullScreenSharedContext implements ComponentCallbacks {
    /**
     * Created lazily by getInstance; the same instance serves every view in the process.
     */
    private static FullScreenSharedContext instance;

    /**
     * Keyed by holder id, so registering an id again replaces the old holder. Insertion order
     * decides the order in which handlers are notified.
     */
    private final Map<Integer, ValsaFenViewHolder> holders = new LinkedHashMap<>();
    /**
     * Non-null exactly while this object is registered for callbacks; it also acts as the guard
     * against registering twice.
     */
    private Context listeningContext;
    /**
     * The last orientation seen, so configuration changes that leave orientation unchanged can be
     * filtered out.
     */
    private int orientation;

    public static synchronized FullScreenSharedContext getInstance() {
        if (instance == null) {
            instance = new FullScreenSharedContext();
        }
        return instance;
    }

    public void register(ValsaFenViewHolder holder) {
        // Registration alone does not start listening; enableFullScreenCoupling does that.
        holders.put(holder.getId(), holder);
    }

    public void enableFullScreenCoupling() {
        Context context = FullScreenContextHolder.getApplicationContext();
        // Already listening, or no application context has been set yet: in both cases nothing is
        // registered.
        if (listeningContext != null || context == null) {
            return;
        }
        // Seeded before registering, so the first callback compares against the orientation at the
        // moment coupling started.
        orientation = context.getResources().getConfiguration().orientation;
        context.registerComponentCallbacks(this);
        listeningContext = context;
    }

    /**
     * The view with this id drops coupling (its handler is told after this); the listener goes once
     * no other live view is coupled.
     */
    public void disableFullScreenCoupling(int id) {
        // Any other live, coupled view keeps the shared listener alive. For example, with views 1
        // and 2 coupled, disabling 1 returns here because 2 is still coupled.
        for (Map.Entry<Integer, ValsaFenViewHolder> entry : holders.entrySet()) {
            OrientationHandler handler = entry.getValue().getOrientationHandler();
            // The caller's own id is skipped because its handler is told only afterwards and would
            // still report coupled.
            if (entry.getKey() != id && isLive(entry.getValue()) && handler != null && handler.isFullScreenCoupled()) {
                return;
            }
        }
        // Reached only when no other view needs the listener; clearing listeningContext lets a
        // later enable register again.
        if (listeningContext != null) {
            listeningContext.unregisterComponentCallbacks(this);
            listeningContext = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Configuration changes such as locale or font scale also arrive here, and they are
        // ignored unless the orientation flipped.
        if (configuration.orientation == orientation) {
            return;
        }
        orientation = configuration.orientation;
        // Iterates over a copy so that removing holders in the loop does not break iteration of
        // the map.
        for (ValsaFenViewHolder holder : new ArrayList<>(holders.values())) {
            if (!isLive(holder)) {
                // Holders of destroyed views are dropped only here, on an orientation change.
                holders.remove(holder.getId());
            } else if (holder.getOrientationHandler() != null) {
                holder.getOrientationHandler().onOrientationChanged(orientation);
            }
        }
    }

    @Override
    public void onLowMemory() {
    }

    /**
     * Liveness is judged by whether getView still returns instead of throwing
     * ViewDestroyedException.
     */
    private static boolean isLive(ValsaFenViewHolder holder) {
        try {
            holder.getView();
            return true;
        } catch (ViewDestroyedException e) {
            return false;
        }
    }
}
