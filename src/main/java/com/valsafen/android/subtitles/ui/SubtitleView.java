/*
 * A FrameLayout that holds a centered media3 SubtitleView. onCues converts the cues and passes
 * them on. setScreen stores the video size and requests layout, and onMeasure then shrinks the
 * child to the video's aspect ratio inside this view.
 */
package com.valsafen.android.subtitles.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.valsafen.android.subtitles.Cue;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows subtitle cues over the video, painted by media3's SubtitleView. The cues are laid out in
 * the video's area, which setScreen gives.
 */
public class SubtitleView extends FrameLayout {
    private final androidx.media3.ui.SubtitleView view;
    private int screenWidth;
    private int screenHeight;

    public SubtitleView(Context context) {
        super(context);
        view = new androidx.media3.ui.SubtitleView(context);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void onCues(List<Cue> cues) {
        List<androidx.media3.common.text.Cue> media3Cues = new ArrayList<>();
        for (Cue cue : cues) {
            media3Cues.add(cue.toMedia3Cue());
        }
        // An empty list clears the cues shown.
        view.setCues(media3Cues);
    }

    /**
     * Sets the size of the video, so the cues keep to the part of this view that shows it.
     */
    public void setScreen(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Without a known video size, or with a zero-sized view, the child keeps the full size;
        // this also avoids dividing by zero below.
        if (screenWidth <= 0 || screenHeight <= 0 || width == 0 || height == 0) {
            return;
        }
        // The largest box with the video's aspect ratio that fits in this view.
        if ((long) width * screenHeight > (long) height * screenWidth) {
            // The view is wider than the video, so the height is kept. For a 2000x1000 view and
            // 1920x1080 video, 2000*1080 > 1000*1920, so width = 1000*1920/1080 = 1777.
            width = (int) ((long) height * screenWidth / screenHeight);
        } else {
            // Otherwise the width is kept: a 1920x1200 view with 1920x1080 video gives height
            // 1080. The long products keep large sizes from overflowing int.
            height = (int) ((long) width * screenHeight / screenWidth);
        }
        // Measures the child again after super.onMeasure sized it to the full view; the centered
        // gravity puts the smaller box in the middle.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
