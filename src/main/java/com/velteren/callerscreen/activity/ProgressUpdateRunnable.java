/*
 * Shows the current value from effects render statistics on the activity's progress bar and
 * percent label, scaled by step into the lower part of the bar.
 */
package com.velteren.callerscreen.activity;

import com.velteren.callerscreen.utils.LogE;

class ProgressUpdateRunnable implements Runnable {
    final float fraction;
    final int current;
    final EffectRenderStatisticsCallback callback;

    ProgressUpdateRunnable(EffectRenderStatisticsCallback statisticsCallback, int current, float fraction) {
        this.callback = statisticsCallback;
        this.current = current;
        this.fraction = fraction;
    }

    @Override
    public void run() {
        if (LogE.isLog) {
            LogE.e("process_video", "current:" + this.current);
        }
        // Step 4 halves current, so 100 gives 50, where ProgressRunnable's step-4 range begins;
        // step 5 divides by 2.5 and adds 20, e.g. 50 gives 40.
        if (this.callback.parent.activity.step == 4) {
            this.callback.parent.activity.mCircleProgressBar.setPercentage(this.current / 2);
            this.callback.parent.activity.mTvPercent.setText((this.current / 2) + "%");
        } else if (this.callback.parent.activity.step == 5) {
            this.callback.parent.activity.mCircleProgressBar.setPercentage(((int) (this.current / 2.5d)) + 20);
            this.callback.parent.activity.mTvPercent.setText(((int) (this.current / 2.5d)) + 20 + "%");
        }
    }
}
