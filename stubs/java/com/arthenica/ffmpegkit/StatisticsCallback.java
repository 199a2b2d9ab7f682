// Stand-in for FFmpegKit's StatisticsCallback: receives progress statistics of running commands.
package com.arthenica.ffmpegkit;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
