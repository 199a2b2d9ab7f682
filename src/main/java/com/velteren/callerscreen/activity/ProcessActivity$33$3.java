package com.velteren.callerscreen.activity;

import com.velteren.callerscreen.ffmpeg.FFmpegExecuteCallback;

class ProcessActivity$33$3 implements FFmpegExecuteCallback {
    final ProcessActivity$33 parent;

    ProcessActivity$33$3(ProcessActivity$33 owner) {
        parent = owner;
    }

    @Override
    public void isSuccess() {

        // Later steps read the scaled file. On failure, inputVideoPath stays at the unscaled
        // source.
        parent.activity.inputVideoPath = parent.activity.scaleFilePath;
    }

    @Override
    public void isFailure() {

    }
}
