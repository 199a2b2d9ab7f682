package com.velteren.callerscreen.cameralibrary.lisenter;

/**
 * Plain click callback of the camera view's side buttons.
 */
public interface ClickListener {
    void onClick();
}
