/*
 * Maps a 0–1 fraction from watermark encoding onto the activity's circular progress bar and
 * percent label. Offsets depend on the activity's step and on whether Utils.isVivo() holds.
 */
package com.velteren.callerscreen.activity;

import com.velteren.callerscreen.utils.Utils;

class ProgressRunnable implements Runnable {
    final float progress;
    final WatermarkEditorListener listener;

    ProgressRunnable(WatermarkEditorListener watermarkEditorListener, float progress) {
        this.listener = watermarkEditorListener;
        this.progress = progress;
    }

    @Override
    public void run() {
        // Fraction to whole percent, truncated: 0.5 gives 50.
        int intValue = (int) (this.progress * 100.0f);
        // Vivo fills the top third: 0.5 gives 50/3+66 = 82 at step 4 and 16+64 = 80 at step 5.
        if (Utils.isVivo()) {
            if (this.listener.effects.parent.parent.activity.step == 4) {
                this.listener.effects.parent.parent.activity.mCircleProgressBar.setPercentage((intValue / 3) + 66);
                this.listener.effects.parent.parent.activity.mTvPercent.setText(((intValue / 3) + 66) + "%");
            } else if (this.listener.effects.parent.parent.activity.step == 5) {
                this.listener.effects.parent.parent.activity.mCircleProgressBar.setPercentage(((int) (intValue / 3.0f)) + 64);
                this.listener.effects.parent.parent.activity.mTvPercent.setText(((int) (intValue / 3.0f)) + 64 + "%");
            }
        } else if (this.listener.effects.parent.parent.activity.step == 4) {
            this.listener.effects.parent.parent.activity.mCircleProgressBar.setPercentage((intValue / 2) + 50);
            this.listener.effects.parent.parent.activity.mTvPercent.setText(((intValue / 2) + 50) + "%");
        } else if (this.listener.effects.parent.parent.activity.step == 5) {
            this.listener.effects.parent.parent.activity.mCircleProgressBar.setPercentage(((int) (intValue / 2.5d)) + 60);
            this.listener.effects.parent.parent.activity.mTvPercent.setText(((int) (intValue / 2.5d)) + 60 + "%");
        }
    }
}
