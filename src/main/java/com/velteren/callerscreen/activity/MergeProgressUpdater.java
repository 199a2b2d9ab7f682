/*
 * Maps an audio-merge percent posted by MergeStatisticsCallback onto the activity's progress bar
 * and label, reaching the activity three parent links up. The band depends on Utils.isVivo() and
 * on step being 4 or 5.
 */
package com.velteren.callerscreen.activity;

import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.Utils;

class MergeProgressUpdater implements Runnable {
    final  int percent ;
    final MergeStatisticsCallback  parent;

    MergeProgressUpdater(MergeStatisticsCallback owner, int percent) {
        parent = owner;
        this.percent = percent;
    }

    @Override
    public void run() {
        if (LogE.isLog)
            LogE.e("process_video", "合并音频current:" + percent);
        // Bands: step 4 spans 41–66 here and 25–50 otherwise, and step 5 spans 48–64 here and
        // 40–60 otherwise, each starting where AudioSeparateProgressUpdater's band ends. Example:
        // percent 60 in step 5 here shows 60 / 6 + 48 = 58.
        if (Utils.isVivo()) {
            if (parent.parent.parent.activity.step == 4) {
                parent.parent.parent.activity.mCircleProgressBar.setPercentage(percent / 4+41);
                parent.parent.parent.activity.mTvPercent.setText(percent / 4+41 + "%");
            } else if (parent.parent.parent.activity.step == 5){
                parent.parent.parent.activity.mCircleProgressBar.setPercentage(percent / 6+48);
                parent.parent.parent.activity.mTvPercent.setText(percent / 6+48 + "%");
            }
        } else {
            if (parent.parent.parent.activity.step == 4) {
                parent.parent.parent.activity.mCircleProgressBar.setPercentage(percent / 4+25);
                parent.parent.parent.activity.mTvPercent.setText(percent / 4+25 + "%");
            } else if (parent.parent.parent.activity.step == 5) {
                parent.parent.parent.activity.mCircleProgressBar.setPercentage(percent / 5+40);
                parent.parent.parent.activity.mTvPercent.setText(percent / 5+40 + "%");
            }
        }
    }
}
