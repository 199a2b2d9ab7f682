/*
 * Runs a command string, reports its outcome through a callback, and can register a statistics
 * listener.
 */
package com.velteren.callerscreen.ffmpeg;

public interface FFmpegKitInterface {
    void execute(String str, FFmpegExecuteCallback callback);

    void enableStatisticsCallback(FFmpegStatisticsCallback statisticsCallback);
}
