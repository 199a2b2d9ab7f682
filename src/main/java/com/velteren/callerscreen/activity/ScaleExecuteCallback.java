/*
 * On a successful scale run, points inputVideoPath at scaleFilePath so later reads use the scaled
 * file; failure leaves the path as it was.
 */
package com.velteren.callerscreen.activity;

import com.velteren.callerscreen.ffmpeg.FFmpegExecuteCallback;

class ScaleExecuteCallback implements FFmpegExecuteCallback {
    final ExportTask parent;

    ScaleExecuteCallback(ExportTask owner) {
        parent = owner;
    }

    @Override
    public void isSuccess() {

        parent.activity.inputVideoPath = parent.activity.scaleFilePath;
    }

    @Override
    public void isFailure() {

    }
}
