/*
 * Receives FFmpeg statistics during audio separation, turns them into a whole percent of
 * mVideoDuration and posts an AudioSeparateProgressUpdater to the UI thread.
 */
package com.velteren.callerscreen.activity;

import android.util.Log;

import com.velteren.callerscreen.ffmpeg.FFmpegStatisticsCallback;

class AudioSeparateStatisticsCallback implements FFmpegStatisticsCallback {
    final ExportTask parent;

    AudioSeparateStatisticsCallback(ExportTask owner) {
        parent = owner;
    }

    @Override
    public void apply(int newStatistics) {
        Log.e("process_video", "newStatistics:" + newStatistics);
        // Example: 4500 over a duration of 9000 gives 0.5, so current is 50; anything past 100 is
        // dropped below.
        float percent = (float)newStatistics /parent.activity.mVideoDuration;
        Log.e("process_video", "percent:" + percent);
        int current = (int) (percent * 100);
        if (current <= 100) {
            parent.activity.runOnUiThread(new AudioSeparateProgressUpdater(this,current));
        }
    }
}
