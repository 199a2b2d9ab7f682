/*
 * Shows cut progress, a 0–1 fraction, as a whole percent on the activity's circular bar and label,
 * without checking step.
 */
package com.velteren.callerscreen.activity;

import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.Utils;

class CutVideoProgressUpdater implements Runnable {
    final  float progress ;
    final CutVideoProgressListener  parent;

    CutVideoProgressUpdater(CutVideoProgressListener owner, float progress) {
        parent = owner;
        this.progress = progress;
    }

    @Override
    public void run() {
        try {
            // Example: 0.5 becomes 50, shown as 8 when Utils.isVivo() is true (50 / 6) and as 10
            // otherwise (50 / 5); 1.0 tops out at 16 or 20.
            int percent = (int) (progress * 100);
            if (LogE.isLog)
                LogE.e("process_video", "cutVideo_progress:" + percent);
            if (Utils.isVivo()) {
                parent.parent.activity.mCircleProgressBar.setPercentage(percent / 6);
                parent.parent.activity.mTvPercent.setText(percent / 6 + "%");
            } else {
                parent.parent.activity.mCircleProgressBar.setPercentage(percent / 5);
                parent.parent.activity.mTvPercent.setText(percent / 5 + "%");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
