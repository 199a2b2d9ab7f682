package com.velteren.callerscreen.activity;

/**
 * Watermark-stage progress for VideoSaveListener. It must run on the UI thread.
 */
class PercentUpdateRunnable implements Runnable {
    final VideoSaveListener callback;
    final float progress;

    PercentUpdateRunnable(VideoSaveListener listener, float f) {
        this.callback = listener;
        this.progress = f;
    }

    @Override // java.lang.Runnable
    public void run() {
        int intValue = Integer.valueOf((int) (this.progress * 100.0f)).intValue();
        // Same mapping as the non-Vivo path of ProgressRunnable: 0.5 shows 75 at step 4 and 80 at
        // step 5. Other steps leave the bar unchanged.
        if (this.callback.parent.parent.activity.step == 4) {
            this.callback.parent.parent.activity.mCircleProgressBar.setPercentage((intValue / 2) + 50);
            this.callback.parent.parent.activity.mTvPercent.setText(((intValue / 2) + 50) + "%");
        } else if (this.callback.parent.parent.activity.step == 5) {
            this.callback.parent.parent.activity.mCircleProgressBar.setPercentage(((int) (intValue / 2.5d)) + 60);
            this.callback.parent.parent.activity.mTvPercent.setText(((int) (intValue / 2.5d)) + 60 + "%");
        }
    }
}
