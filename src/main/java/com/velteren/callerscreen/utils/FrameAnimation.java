package com.velteren.callerscreen.utils;

import android.widget.ImageView;

/**
 * Shows the drawables one after another in the ImageView, starting at once. With isRepeat the
 * sequence loops until release; otherwise it stops on the last frame.
 */
public class FrameAnimation {
    private final ImageView mImageView;
    private final int[] mFrameRes;
    private final int mDuration;
    private final boolean mIsRepeat;
    private int mIndex;
    private boolean mReleased;

    private final Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            if (mReleased) {
                return;
            }
            mImageView.setImageResource(mFrameRes[mIndex]);
            mIndex++;
            if (mIndex >= mFrameRes.length) {
                if (!mIsRepeat) {
                    return;
                }
                mIndex = 0;
            }
            mImageView.postDelayed(this, mDuration);
        }
    };

    public FrameAnimation(ImageView imageView, int[] frameRes, int duration, boolean isRepeat) {
        mImageView = imageView;
        mFrameRes = frameRes;
        mDuration = duration;
        mIsRepeat = isRepeat;
        if (frameRes != null && frameRes.length > 0) {
            mNextFrame.run();
        }
    }

    /**
     * Stops the animation; the current frame stays shown.
     */
    public void release() {
        mReleased = true;
        mImageView.removeCallbacks(mNextFrame);
    }
}
