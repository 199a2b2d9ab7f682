/*
 * Two no-argument hooks that report whether a run command succeeded or failed.
 */
package com.velteren.callerscreen.ffmpeg;

public interface FFmpegExecuteCallback {
    void isSuccess();

    void isFailure();
}
