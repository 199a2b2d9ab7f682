package com.velteren.callerscreen.activity;

import android.util.Log;

import com.velteren.callerscreen.ffmpeg.FFmpegStatisticsCallback;
import com.velteren.callerscreen.utils.LogE;

class EffectsStatisticsCallback implements FFmpegStatisticsCallback {
    final  EffectsCallback parent;

    EffectsStatisticsCallback(EffectsCallback owner) {
        parent = owner;
    }

    @Override
    public void apply(int newStatistics) {
        Log.e("process_video", "newStatistics:" + newStatistics);
        // Share of mVideoDuration reached. A zero duration gives Infinity, which is filtered out
        // below, or NaN, which casts to 0.
        float percent2 = (float)newStatistics /parent.parent.parent.activity.mVideoDuration;
        Log.e("process_video", "percent:" + percent2);
        int current2 = (int) (percent2 * 100);
        if (LogE.isLog) {
            LogE.e("process", "progress:" + current2);
        }

        // Readings over 100 are discarded.
        if (current2 <= 100) {
            parent.parent.parent.activity.runOnUiThread(new EncodeProgressUpdater(this,current2));
        }
    }
}
