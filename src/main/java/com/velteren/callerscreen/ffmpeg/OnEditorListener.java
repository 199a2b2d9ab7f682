/*
 * Listener for an edit's success, its failure, and progress reported as a float.
 */
package com.velteren.callerscreen.ffmpeg;

public interface OnEditorListener {
    public void onSuccess();

    public void onFailure();

    public void onProgress(float progress);
}
