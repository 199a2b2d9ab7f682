package com.velteren.callerscreen.activity;

import android.util.Log;

import com.velteren.callerscreen.ffmpeg.FFmpegExecuteCallback;
import com.velteren.callerscreen.utils.EffectsUtils;
import com.velteren.callerscreen.utils.LogE;

/**
 * Runs after the previous command succeeds. It merges outputPathExtract with selectedaudioPath
 * into clipPath, then hands on to EffectsCallback.
 */
class AudioSeparateExecuteCallback implements FFmpegExecuteCallback {
    final ExportTask parent;
    final String clipPath;

    AudioSeparateExecuteCallback(ExportTask task, String clipPath) {
        this.parent = task;
        this.clipPath = clipPath;
    }

    @Override
    public void isSuccess() {
        Log.e("process_video", "Command execution completed successfully.");
        Log.e("process_video", "分离音频成功");
        // Duration after integer division by 1000, so 12500 becomes "12".
        String durationSeconds = String.valueOf(this.parent.activity.mVideoDuration / 1000);
        String mergeVideoCmd = EffectsUtils.mergeVideoCmd(this.parent.activity.outputPathExtract, this.parent.activity.selectedaudioPath, durationSeconds, this.clipPath);
        // Set before execute so merge progress goes to MergeStatisticsCallback.
        this.parent.activity.fFmpegKitInterface.enableStatisticsCallback(new MergeStatisticsCallback(this));
        if (LogE.isLog) {
            LogE.e("process_video", "mergeCmd:" + mergeVideoCmd);
        }
        this.parent.activity.fFmpegKitInterface.execute(mergeVideoCmd, new EffectsCallback(this));
    }

    @Override
    public void isFailure() {
        // A failed step lets the user leave again, as a failed export start does.
        this.parent.activity.runOnUiThread(new Runnable() {
            public void run() {
                parent.activity.mIvBack.setEnabled(true);
            }
        });
    }
}
