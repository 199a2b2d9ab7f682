package com.velteren.callerscreen.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Fluent builder over property animators. animate() and andAnimate() pick the views the
 * following property calls apply to; dp() makes the following translation values of that group
 * density-independent pixels. duration, interpolator and repeat count apply to every property,
 * and all properties run together when start() is called.
 */
public class ViewAnimator {
    private final List<ObjectAnimator> mAnimators = new ArrayList<>();
    private View[] mViews;
    private boolean mDp;
    private long mDuration = 3000;
    private int mRepeatCount;
    private TimeInterpolator mInterpolator;
    private AnimationListener.Stop mStopListener;
    private AnimatorSet mSet;

    public static ViewAnimator animate(View... views) {
        ViewAnimator viewAnimator = new ViewAnimator();
        viewAnimator.mViews = views;
        return viewAnimator;
    }

    public ViewAnimator andAnimate(View... views) {
        mViews = views;
        mDp = false;
        return this;
    }

    public ViewAnimator dp() {
        mDp = true;
        return this;
    }

    public ViewAnimator translationX(float... x) {
        return property("translationX", toPx(x));
    }

    public ViewAnimator translationY(float... y) {
        return property("translationY", toPx(y));
    }

    public ViewAnimator alpha(float... alpha) {
        return property("alpha", alpha);
    }

    public ViewAnimator decelerate() {
        mInterpolator = new DecelerateInterpolator();
        return this;
    }

    public ViewAnimator duration(long duration) {
        mDuration = duration;
        return this;
    }

    /**
     * ValueAnimator.INFINITE (-1) repeats forever.
     */
    public ViewAnimator repeatCount(int repeatCount) {
        mRepeatCount = repeatCount;
        return this;
    }

    public ViewAnimator onStop(AnimationListener.Stop stop) {
        mStopListener = stop;
        return this;
    }

    public ViewAnimator start() {
        AnimatorSet set = new AnimatorSet();
        List<Animator> list = new ArrayList<>();
        for (ObjectAnimator animator : mAnimators) {
            animator.setDuration(mDuration);
            animator.setRepeatCount(mRepeatCount);
            if (mInterpolator != null) {
                animator.setInterpolator(mInterpolator);
            }
            list.add(animator);
        }
        set.playTogether(list);
        if (mStopListener != null) {
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mStopListener.onStop();
                }
            });
        }
        set.start();
        mSet = set;
        return this;
    }

    /**
     * Stops the running animation, which a repeat count of -1 never ends by itself.
     */
    public void cancel() {
        if (mSet != null) {
            mSet.cancel();
        }
    }

    private float[] toPx(float[] values) {
        if (!mDp || mViews == null || mViews.length == 0) {
            return values;
        }
        float density = mViews[0].getResources().getDisplayMetrics().density;
        float[] px = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            px[i] = values[i] * density;
        }
        return px;
    }

    private ViewAnimator property(String name, float[] values) {
        if (mViews != null) {
            for (View view : mViews) {
                mAnimators.add(ObjectAnimator.ofFloat(view, name, values));
            }
        }
        return this;
    }
}
