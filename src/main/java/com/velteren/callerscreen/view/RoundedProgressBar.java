package com.velteren.callerscreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velteren.callerscreen.R;

/**
 * Horizontal bar with fully rounded ends: a background track and an accent-colored part for the
 * progress, both as tall as the view.
 */
public class RoundedProgressBar extends View {
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mMaxProgress = 100;
    private int mProgress;

    public RoundedProgressBar(Context context) {
        this(context, null);
    }

    public RoundedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBgPaint.setColor(0x33FFFFFF);
        mProgressPaint.setColor(getResources().getColor(R.color.colorAccent));
    }

    /**
     * Track color as a color string such as "#999999".
     */
    public void setColorBg(String color) {
        mBgPaint.setColor(Color.parseColor(color));
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        mMaxProgress = Math.max(1, maxProgress);
        invalidate();
    }

    /**
     * Clamped to 0..max.
     */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(mMaxProgress, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        float r = h / 2f;
        mRect.set(0, 0, getWidth(), h);
        canvas.drawRoundRect(mRect, r, r, mBgPaint);
        if (mProgress > 0) {
            // Never narrower than the height, so the rounded ends always fit.
            mRect.right = Math.max(h, getWidth() * (float) mProgress / mMaxProgress);
            canvas.drawRoundRect(mRect, r, r, mProgressPaint);
        }
    }
}
