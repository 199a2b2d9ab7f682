/*
 * Handles the watermark editor's outcome. Progress below 1.1 and success are posted to the
 * activity's UI thread, while failure re-enables the back button and logs an analytics event.
 */
package com.velteren.callerscreen.activity;

import android.util.Log;

import com.velteren.callerscreen.cameralibrary.util.FileUtil;
import com.velteren.callerscreen.ffmpeg.OnEditorListener;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.LogE;

class WatermarkEditorListener implements OnEditorListener {
    final EffectsCallback effects;

    WatermarkEditorListener(EffectsCallback effectsCallback) {
        this.effects = effectsCallback;
    }


    @Override
    public void onSuccess() {
        if (LogE.isLog) {
            LogE.e("process_video", "watermark--ok");
            Log.e("process_video", "水印添加成功");
        }
        // The success runnable is only queued here, and the clip and scale files are deleted right
        // after, possibly before it runs.
        this.effects.parent.parent.activity.runOnUiThread(new SaveSuccessRunnable(this));
        FileUtil.deleteFile(this.effects.parent.parent.activity.clipFilePath);
        FileUtil.deleteFile(this.effects.parent.parent.activity.scaleFilePath);
    }

    @Override
    public void onFailure() {
        if (LogE.isLog) {
            LogE.e("process_video", "watermark--onFailure");
        }
        // Exceptions from the button or analytics calls are printed and not passed on.
        try {
            this.effects.parent.parent.activity.mIvBack.setEnabled(true);
            FirebaseUtils.getInstance().logEvent("water_mark_failure");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgress(float progress) {
        if (LogE.isLog) {
            LogE.e("process_video", "progress:" + ((int) (progress * 100.0f)));
        }
        // Values of 1.1 or more are dropped, so only progress below that reaches ProgressRunnable.
        if (progress < 1.1f) {
            this.effects.parent.parent.activity.runOnUiThread(new ProgressRunnable(this, progress));
        }
    }
}
