/*
 * Switches one player view in and out of full screen by reparenting its container view.
 * requestFullScreen records the container's parent, index and layout params, moves it into the
 * host activity's content view at full size and sets the full-screen window flag. exitFullScreen
 * uses only that recorded state to restore it, so it needs no live player view. The two calls must
 * alternate, and the fullScreen flag makes repeated calls of either one do nothing.
 */
package com.valsafen.android.internal.fullscreen;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.valsafen.android.R;
import com.valsafen.android.internal.ValsaFenViewHolder;
import com.valsafen.android.internal.ViewDestroyedException;

/**
 * Full screen by moving the player's container (id theo_player_container) out of the player view
 * into the activity's content view, over everything else, and back to its place on exit.
 */
public class FullScreenManager {
    private final ValsaFenViewHolder valsaFenViewHolder;
    /** The activity to go full screen in; null for the one the player view is shown in. */
    private final Activity activity;

    /**
     * Set to true only after every step of the move succeeded, so a failure part-way leaves it
     * false.
     */
    private boolean fullScreen;
    /**
     * Raised only for the length of a move, and reset in finally so it never stays true after an
     * exception.
     */
    private boolean toggleInProgress;

    /**
     * From here down, this state is captured by requestFullScreen and read back by exitFullScreen.
     */
    private Activity host;
    private View container;
    private ViewGroup originalParent;
    private int originalIndex;
    private ViewGroup.LayoutParams originalLayoutParams;

    public FullScreenManager(ValsaFenViewHolder valsaFenViewHolder, Activity activity) {
        this.valsaFenViewHolder = valsaFenViewHolder;
        this.activity = activity;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * True while the container is being moved; a pause the move causes is not the app's.
     */
    public boolean isFullScreenToggleInProgress() {
        return toggleInProgress;
    }

    public void requestFullScreen() {
        // A second request while already full screen would record the content view as the original
        // parent, so it returns instead.
        if (fullScreen) {
            return;
        }
        View view;
        try {
            // Throws once the player view is destroyed; in that case full screen is silently not
            // entered.
            view = valsaFenViewHolder.getView();
        } catch (ViewDestroyedException e) {
            return;
        }
        // An explicitly given activity wins; otherwise the view's context is unwrapped until an
        // Activity is found.
        host = activity != null ? activity : findActivity(view.getContext());
        container = view.findViewById(R.id.theo_player_container);
        // Without a host or a container there is nowhere to move the view, so nothing changes and
        // fullScreen stays false.
        if (host == null || container == null) {
            return;
        }
        toggleInProgress = true;
        try {
            originalParent = (ViewGroup) container.getParent();
            // The index is taken before removal, so re-adding at it later puts the container back
            // in the same place among its siblings.
            originalIndex = originalParent.indexOfChild(container);
            originalLayoutParams = container.getLayoutParams();
            // The view must leave its parent first, because Android refuses to add a view that
            // already has a parent.
            originalParent.removeView(container);
            ViewGroup content = host.findViewById(android.R.id.content);
            // The content view is the activity's root, so a MATCH_PARENT child added last covers
            // everything else in it.
            content.addView(container, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Hides the status bar for the host window; exitFullScreen clears the same flag.
            host.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            fullScreen = true;
        } finally {
            toggleInProgress = false;
        }
    }

    /**
     * Puts the container back where it was; works after the player view is destroyed too.
     */
    public void exitFullScreen() {
        // Skipping this when not full screen also keeps the null recorded state from being used.
        if (!fullScreen) {
            return;
        }
        toggleInProgress = true;
        try {
            ((ViewGroup) container.getParent()).removeView(container);
            // Restores the recorded index and layout params, undoing the move step by step.
            originalParent.addView(container, originalIndex, originalLayoutParams);
            host.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            fullScreen = false;
        } finally {
            toggleInProgress = false;
        }
    }

    private static Activity findActivity(Context context) {
        // Walks the chain of base contexts. For example, a ContextThemeWrapper around an activity
        // unwraps once and returns that activity.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        // Reached when the chain ends at a context that is no ContextWrapper, such as a plain
        // Context implementation.
        return null;
    }
}
