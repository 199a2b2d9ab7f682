// Stand-in for FFmpegKit's Statistics: one progress report of a running ffmpeg command.
package com.arthenica.ffmpegkit;

public class Statistics {
    private final int time;

    Statistics(int time) {
        this.time = time;
    }

    /** Position reached in the output, in milliseconds. */
    public int getTime() {
        return time;
    }
}
