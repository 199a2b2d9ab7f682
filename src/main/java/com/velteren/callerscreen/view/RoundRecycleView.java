package com.velteren.callerscreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView whose content is clipped to a rectangle with 4dp rounded corners.
 */
public class RoundRecycleView extends RecyclerView {
    private final Path mClipPath = new Path();

    public RoundRecycleView(Context context) {
        super(context);
    }

    public RoundRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float r = 4 * getResources().getDisplayMetrics().density;
        mClipPath.reset();
        mClipPath.addRoundRect(new RectF(0, 0, w, h), r, r, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
