/*
 * Maps an encode percent posted by EffectsStatisticsCallback onto the activity's progress bar and
 * label, reaching the activity through four parent links. The band depends on Utils.isVivo() and
 * on step being 4 or 5, and other steps change nothing.
 */
package com.velteren.callerscreen.activity;

import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.Utils;

class EncodeProgressUpdater implements Runnable {
    final EffectsStatisticsCallback  parent;
    final int percent;

    EncodeProgressUpdater(EffectsStatisticsCallback owner, int percent) {
        parent = owner;
        this.percent = percent;
    }

    @Override
    public void run() {
        if (LogE.isLog)
            LogE.e("process_video", "current:" + percent);
        // Bands: step 4 spans 66–91 here and 50–75 otherwise, and step 5 spans 64–80 here and
        // 60–80 otherwise. Each starts exactly where MergeProgressUpdater's matching band ends.
        if (Utils.isVivo()) {
            if (parent.parent.parent.parent.activity.step == 4) {
                parent.parent.parent.parent.activity.mCircleProgressBar.setPercentage(percent / 4+66);
                parent.parent.parent.parent.activity.mTvPercent.setText(percent / 4+66 + "%");
            } else if (parent.parent.parent.parent.activity.step == 5){
                parent.parent.parent.parent.activity.mCircleProgressBar.setPercentage(percent / 6+64);
                parent.parent.parent.parent.activity.mTvPercent.setText(percent / 6+64 + "%");
            }
        } else {
            if (parent.parent.parent.parent.activity.step == 4) {
                parent.parent.parent.parent.activity.mCircleProgressBar.setPercentage(percent / 4+50);
                parent.parent.parent.parent.activity.mTvPercent.setText(percent / 4+50 + "%");
            } else if (parent.parent.parent.parent.activity.step == 5) {
                parent.parent.parent.parent.activity.mCircleProgressBar.setPercentage(percent / 5+60);
                parent.parent.parent.parent.activity.mTvPercent.setText(percent / 5+60 + "%");
            }
        }
    }
}
