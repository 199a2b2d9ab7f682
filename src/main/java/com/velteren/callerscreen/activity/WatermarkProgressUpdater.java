/*
 * Maps watermark progress, a 0–1 fraction, to a whole percent on the activity's bar and label,
 * reaching the activity through five links. The band depends on Utils.isVivo() and on step being 4
 * or 5.
 */
package com.velteren.callerscreen.activity;

import com.velteren.callerscreen.utils.Utils;

class WatermarkProgressUpdater implements Runnable {
    final  EffectsWatermarkListener parent ;
    final float progress;

    WatermarkProgressUpdater(EffectsWatermarkListener owner, float progress) {
        parent = owner;
        this.progress = progress;
    }

    @Override
    public void run() {
        int percent = (int) (progress * 100);
        // Every band ends at 100 and starts where EncodeProgressUpdater's matching band ends. Step
        // 4 spans 91–100 here and 75–100 otherwise, and step 5 spans 80–100 in both. Example:
        // progress 0.5 gives 50, so step 4 here shows 50 / 11 + 91 = 95.
        if (Utils.isVivo()) {
            if (parent.parent.effects.parent.parent.activity.step == 4) {
                parent.parent.effects.parent.parent.activity.mCircleProgressBar.setPercentage(percent / 11+91);
                parent.parent.effects.parent.parent.activity.mTvPercent.setText(percent / 11+91 + "%");
            } else if (parent.parent.effects.parent.parent.activity.step == 5){
                parent.parent.effects.parent.parent.activity.mCircleProgressBar.setPercentage(percent / 5+80);
                parent.parent.effects.parent.parent.activity.mTvPercent.setText(percent / 5+80 + "%");
            }
        } else {
            if (parent.parent.effects.parent.parent.activity.step == 4) {
                parent.parent.effects.parent.parent.activity.mCircleProgressBar.setPercentage(percent / 4+75);
                parent.parent.effects.parent.parent.activity.mTvPercent.setText(percent / 4+75 + "%");
            } else if (parent.parent.effects.parent.parent.activity.step == 5) {
                parent.parent.effects.parent.parent.activity.mCircleProgressBar.setPercentage(percent / 5+80);
                parent.parent.effects.parent.parent.activity.mTvPercent.setText(percent / 5+80 + "%");
            }
        }
    }
}
