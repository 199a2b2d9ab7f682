package com.velteren.callerscreen.lottie;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;

/**
 * Draws a Lottie animation one frame number at a time, from its start frame up to its end frame,
 * onto one bitmap of the animation's size over black.
 */
public final class FrameCreator {
    private final LottieDrawable drawable;
    private final Bitmap bitmap;
    private final Canvas canvas;
    private final int start;
    private final int end;
    private int frame;

    public FrameCreator(LottieDrawable drawable) {
        this.drawable = drawable;
        LottieComposition composition = drawable.getComposition();
        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        start = frame = (int) composition.getStartFrame();
        end = Math.round(composition.getEndFrame());
    }

    /** The next frame; the same bitmap is reused for every call. */
    public Bitmap generateFrame() {
        drawable.setFrame(frame++);
        bitmap.eraseColor(Color.BLACK);
        drawable.draw(canvas);
        return bitmap;
    }

    public boolean hasEnded() {
        return frame >= end;
    }

    /** Share of the frames drawn so far, 0 to 100. */
    public int progress() {
        return (frame - start) * 100 / Math.max(1, end - start);
    }
}
