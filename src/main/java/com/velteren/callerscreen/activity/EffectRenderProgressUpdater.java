package com.velteren.callerscreen.activity;

/**
 * Watermark-stage progress for EffectRenderWatermarkListener. It must run on the UI thread.
 */
class EffectRenderProgressUpdater implements Runnable {
    final EffectRenderWatermarkListener callback;
    final float progress;

    EffectRenderProgressUpdater(EffectRenderWatermarkListener listener, float progress) {
        this.callback = listener;
        this.progress = progress;
    }

    @Override
    public void run() {
        int intValue = (int) (this.progress * 100.0f);
        // Same mapping as the non-Vivo path of ProgressRunnable: 0.5 shows 75 at step 4 and 80 at
        // step 5. Other steps leave the bar unchanged.
        if (this.callback.callback.task.activity.step == 4) {
            this.callback.callback.task.activity.mCircleProgressBar.setPercentage((intValue / 2) + 50);
            this.callback.callback.task.activity.mTvPercent.setText(((intValue / 2) + 50) + "%");
        } else if (this.callback.callback.task.activity.step == 5) {
            this.callback.callback.task.activity.mCircleProgressBar.setPercentage(((int) (intValue / 2.5d)) + 60);
            this.callback.callback.task.activity.mTvPercent.setText(((int) (intValue / 2.5d)) + 60 + "%");
        }
    }
}
