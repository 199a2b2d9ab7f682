/*
 * Turns FFmpeg statistics from the rescale run into a whole percent of mVideoDuration and posts a
 * ScaleProgressUpdater to the UI thread.
 */
package com.velteren.callerscreen.activity;

import android.util.Log;

import com.velteren.callerscreen.ffmpeg.FFmpegStatisticsCallback;

class ScaleStatisticsCallback implements FFmpegStatisticsCallback {
    final ExportTask parent;

    ScaleStatisticsCallback(ExportTask owner) {
        parent = owner;
    }

    @Override
    public void apply(int newStatistics) {
        Log.e("process_video", "newStatistics:" + newStatistics);
        float percent = (float)newStatistics /parent.activity.mVideoDuration;
        Log.e("process_video", "percent:" + percent);
        int current = (int) (percent * 100);

        // Only values up to 100 reach the bar; a statistic past the duration, say 11000 of 10000,
        // gives 110 and is skipped.
        if (current <= 100) {
            parent.activity.runOnUiThread(new ScaleProgressUpdater(this,current));
        }
    }
}
