/*
 * Forwards video-cut progress to the UI thread by posting a CutVideoProgressUpdater, ignoring
 * values of 1.1 or more.
 */
package com.velteren.callerscreen.activity;

import com.hw.videoprocessor.util.VideoProgressListener;

class CutVideoProgressListener implements VideoProgressListener {
    final ExportTask parent;

    CutVideoProgressListener(ExportTask owner) {
        parent = owner;
    }

    @Override
    public void onProgress(float process) {

        // Exceptions from posting are printed rather than thrown back to the caller.
        if (process < 1.1f) {
            try {
                parent.activity.runOnUiThread(new CutVideoProgressUpdater(this, process));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
