package com.velteren.callerscreen.viewanimator;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pages shrink and fade as they move away from the center: the centered page is full size and
 * opaque, a page one full width away is at 85% size and half transparent.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        float distance = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * distance);
    }
}
