package com.velteren.callerscreen.activity;

import android.util.Log;

import com.velteren.callerscreen.ffmpeg.FFmpegStatisticsCallback;
import com.velteren.callerscreen.utils.LogE;

class EffectRenderStatisticsCallback implements FFmpegStatisticsCallback {
    final long duration;
    final ExportTask parent;

    EffectRenderStatisticsCallback(ExportTask task, long duration) {
        this.parent = task;
        this.duration = duration;
    }

    @Override
    public void apply(int newStatistics) {
        Log.e("process_video", "newStatistics:" + newStatistics);
        // For example, 4500 of 9000 gives 0.5, shown as 50. A zero duration gives Infinity, which
        // is dropped below, or NaN, which casts to 0.
        float fraction = newStatistics / (float) this.duration;
        Log.e("process_video", "percent:" + fraction);
        int current = (int) (fraction * 100.0f);
        if (LogE.isLog) {
            LogE.e("process", "progress:" + current);
        }
        // Readings past 100 are dropped rather than shown.
        if (current <= 100) {
            this.parent.activity.runOnUiThread(new ProgressUpdateRunnable(this, current, fraction));
        }
    }
}
