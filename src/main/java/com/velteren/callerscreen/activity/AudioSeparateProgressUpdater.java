/*
 * Turns an audio-separation percent into the activity's circular progress bar value and percent
 * label. It runs on the UI thread after AudioSeparateStatisticsCallback posts it, and the band it
 * uses depends on whether Utils.isVivo() is true and on step being 4 or 5.
 */
package com.velteren.callerscreen.activity;

import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.Utils;

class AudioSeparateProgressUpdater implements Runnable {
    final int  percent;
    final  AudioSeparateStatisticsCallback parent;

    AudioSeparateProgressUpdater(AudioSeparateStatisticsCallback owner, int percent) {
        parent = owner;
        this.percent = percent;
    }

    @Override
    public void run() {
        if (LogE.isLog)
            LogE.e("process_video", "分离音频current:" + percent);
        // Integer division floors each value. With percent 100, step 4 shows 41 here and 25 in the
        // other branch, and step 5 shows 48 here and 40 there. Any step other than 4 or 5 leaves
        // the bar unchanged.
        if (Utils.isVivo()) {
            if (parent.parent.activity.step == 4) {
                parent.parent.activity.mCircleProgressBar.setPercentage(percent / 4+16);
                parent.parent.activity.mTvPercent.setText(percent / 4+16 + "%");
            } else if (parent.parent.activity.step == 5){
                parent.parent.activity.mCircleProgressBar.setPercentage(percent / 6+32);
                parent.parent.activity.mTvPercent.setText(percent / 6+32 + "%");
            }
        } else {
            if (parent.parent.activity.step == 4) {
                parent.parent.activity.mCircleProgressBar.setPercentage(percent / 4);
                parent.parent.activity.mTvPercent.setText(percent / 4 + "%");
            } else if (parent.parent.activity.step == 5) {
                parent.parent.activity.mCircleProgressBar.setPercentage(percent / 5+20);
                parent.parent.activity.mTvPercent.setText(percent / 5+20 + "%");
            }
        }
    }
}
