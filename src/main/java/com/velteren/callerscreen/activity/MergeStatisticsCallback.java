/*
 * Converts FFmpeg statistics from the merge run into a whole percent of mVideoDuration and posts a
 * MergeProgressUpdater to the UI thread.
 */
package com.velteren.callerscreen.activity;

import android.util.Log;

import com.velteren.callerscreen.ffmpeg.FFmpegStatisticsCallback;

class MergeStatisticsCallback implements FFmpegStatisticsCallback {
    final AudioSeparateExecuteCallback parent;

    MergeStatisticsCallback(AudioSeparateExecuteCallback owner) {
        parent = owner;
    }

    @Override
    public void apply(int newStatistics) {
        Log.e("process_video", "newStatistics:" + newStatistics);
        // Float division by a zero duration gives infinity, which is cast to Integer.MAX_VALUE and
        // dropped by the check below, or NaN for 0 / 0, which is cast to 0.
        float percent = (float)newStatistics / parent.parent.activity.mVideoDuration;
        Log.e("process_video", "percent:" + percent);
        int current = (int) (percent * 100);
        if (current <= 100) {
            parent.parent.activity.runOnUiThread(new MergeProgressUpdater(this,current));
        }
    }
}
