package com.velteren.callerscreen.activity;

import com.hw.videoprocessor.util.VideoProgressListener;

class ProcessActivity$33$1 implements VideoProgressListener {
    final ProcessActivity$33 parent;

    ProcessActivity$33$1(ProcessActivity$33 owner) {
        parent = owner;
    }

    @Override
    public void onProgress(float process) {

        // Values of 1.1 or more are dropped, so a slight overshoot past 1.0 still reaches the UI.
        if (process < 1.1f) {
            try {
                parent.activity.runOnUiThread(new CutVideoProgressUpdater(this, process));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
