// Stand-in for VideoProcessor's VideoProgressListener: progress 0..1 of a running job, on its thread.
package com.hw.videoprocessor.util;

public interface VideoProgressListener {
    void onProgress(float progress);
}
