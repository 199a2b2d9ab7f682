package com.velteren.callerscreen.cameralibrary.lisenter;

import android.graphics.Bitmap;

/**
 * Results of the camera view: a taken picture, or a finished recording with its first frame.
 */
public interface JCameraListener {
    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame);
}
