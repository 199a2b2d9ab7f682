/*
 * Maps a rescale percent posted by ScaleStatisticsCallback onto the activity's progress bar and
 * label. The band depends on Utils.isVivo() and on step being 4 or 5, and any other step changes
 * nothing.
 */
package com.velteren.callerscreen.activity;

import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.Utils;

class ScaleProgressUpdater implements Runnable {
    final int  percent;
    final  ScaleStatisticsCallback parent;

    ScaleProgressUpdater(ScaleStatisticsCallback owner, int percent) {
        parent = owner;
        this.percent = percent;
    }

    @Override
    public void run() {
        if (LogE.isLog)
            LogE.e("process_video", "重新设置分辨率current:" + percent);
        // Bands: step 4 spans 0–16 here and 0–20 otherwise, and step 5 spans 16–32 here and 20–40
        // otherwise, starting where CutVideoProgressUpdater's 0–16 or 0–20 ends.
        if (Utils.isVivo()) {
            if (parent.parent.activity.step == 4) {
                parent.parent.activity.mCircleProgressBar.setPercentage(percent / 6);
                parent.parent.activity.mTvPercent.setText(percent / 6 + "%");
            } else if (parent.parent.activity.step == 5){
                parent.parent.activity.mCircleProgressBar.setPercentage(percent / 6+16);
                parent.parent.activity.mTvPercent.setText(percent / 6+16 + "%");
            }
        } else {
            if (parent.parent.activity.step == 4) {
                parent.parent.activity.mCircleProgressBar.setPercentage(percent / 5);
                parent.parent.activity.mTvPercent.setText(percent / 5 + "%");
            } else if (parent.parent.activity.step == 5) {
                parent.parent.activity.mCircleProgressBar.setPercentage(percent / 5+20);
                parent.parent.activity.mTvPercent.setText(percent / 5+20 + "%");
            }
        }
    }
}
