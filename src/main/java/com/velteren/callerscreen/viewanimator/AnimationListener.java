package com.velteren.callerscreen.viewanimator;

/**
 * Callback types of {@link ViewAnimator}.
 */
public interface AnimationListener {

    /**
     * Runs when all animations of a ViewAnimator have ended.
     */
    interface Stop {
        void onStop();
    }
}
