package com.velteren.callerscreen.gravity;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * One layer of a tilt (parallax) picture. GravityRotationHelper shifts it with the phone's tilt;
 * the layer is enlarged just enough that a shift of up to the maximum offset never uncovers its
 * edges.
 */
public class GravityRotationImageView extends AppCompatImageView {

    public GravityRotationImageView(Context context) {
        super(context);
    }

    public GravityRotationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shifts the layer by x/y pixels; maxOffset is the largest shift the helper will ever ask for.
     */
    void shift(float x, float y, float maxOffset) {
        int size = Math.min(getWidth(), getHeight());
        float scale = size > 0 ? 1f + 2f * Math.abs(maxOffset) / size : 1f;
        setScaleX(scale);
        setScaleY(scale);
        setTranslationX(x);
        setTranslationY(y);
    }
}
