package com.velteren.callerscreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Selection frame laid over a thumbnail strip. Two handles mark the left and right borders in
 * pixels from the view's left edge; they can be dragged but never come closer than the minimum
 * interval. Outside the selection the strip is dimmed.
 */
public class ThumbnailView extends View {
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadePaint = new Paint();
    private final RectF mRect = new RectF();
    private final float mHandleWidth;
    private final float mTouchSlop;
    private float mLeftInterval;
    private float mRightInterval = -1;
    private int mMinInterval;
    /** 0 nothing, 1 left handle, 2 right handle. */
    private int mDragging;
    private OnScrollBorderListener mListener;

    public interface OnScrollBorderListener {
        /** Called while a handle moves, with both borders in pixels. */
        void OnScrollBorder(float leftBorder, float rightBorder);

        /** Called when the finger lifts after moving a handle. */
        void onScrollStateChange();
    }

    public ThumbnailView(Context context) {
        this(context, null);
    }

    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = getResources().getDisplayMetrics().density;
        mHandleWidth = 12 * d;
        mTouchSlop = 24 * d;
        mFramePaint.setColor(0xFFFFFFFF);
        mShadePaint.setColor(0x99000000);
    }

    public void setOnScrollBorderListener(OnScrollBorderListener listener) {
        mListener = listener;
    }

    public void setMinInterval(int minInterval) {
        mMinInterval = minInterval;
    }

    public float getLeftInterval() {
        return mLeftInterval;
    }

    public float getRightInterval() {
        return mRightInterval < 0 ? getWidth() : mRightInterval;
    }

    public float getTotalWidth() {
        return getWidth();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mRightInterval < 0 || mRightInterval > w) {
            mRightInterval = w;
        }
        mLeftInterval = Math.min(mLeftInterval, Math.max(0, mRightInterval - mMinInterval));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = mLeftInterval;
        float right = getRightInterval();
        float h = getHeight();
        canvas.drawRect(0, 0, left, h, mShadePaint);
        canvas.drawRect(right, 0, getWidth(), h, mShadePaint);
        float line = mHandleWidth / 4;
        canvas.drawRect(left, 0, right, line, mFramePaint);
        canvas.drawRect(left, h - line, right, h, mFramePaint);
        mRect.set(left, 0, left + mHandleWidth, h);
        canvas.drawRoundRect(mRect, line, line, mFramePaint);
        mRect.set(right - mHandleWidth, 0, right, h);
        canvas.drawRoundRect(mRect, line, line, mFramePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float right = getRightInterval();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(x - mLeftInterval);
                float toRight = Math.abs(x - right);
                if (Math.min(toLeft, toRight) > mTouchSlop + mHandleWidth) {
                    return false;
                }
                mDragging = toLeft <= toRight ? 1 : 2;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                int min = Math.min(mMinInterval, getWidth());
                if (mDragging == 1) {
                    mLeftInterval = Math.max(0, Math.min(x, right - min));
                } else if (mDragging == 2) {
                    mRightInterval = Math.min(getWidth(), Math.max(x, mLeftInterval + min));
                } else {
                    return false;
                }
                invalidate();
                if (mListener != null) {
                    mListener.OnScrollBorder(mLeftInterval, getRightInterval());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging != 0 && mListener != null) {
                    mListener.onScrollStateChange();
                }
                mDragging = 0;
                return true;
            default:
                return mDragging != 0;
        }
    }
}
