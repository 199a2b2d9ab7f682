/*
 * Callback that receives a single integer statistics value from a running command.
 */
package com.velteren.callerscreen.ffmpeg;

public interface FFmpegStatisticsCallback {
    void apply(int statistics);
}
