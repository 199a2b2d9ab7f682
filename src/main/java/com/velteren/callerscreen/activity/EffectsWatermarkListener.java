package com.velteren.callerscreen.activity;

import android.util.Log;

import com.velteren.callerscreen.cameralibrary.util.FileUtil;
import com.velteren.callerscreen.ffmpeg.OnEditorListener;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.LogE;

class EffectsWatermarkListener implements OnEditorListener {
    final WatermarkExecuteCallback parent;

    EffectsWatermarkListener(WatermarkExecuteCallback owner) {
        parent = owner;
    }

    /**
     * Re-enables only the back button so the user can leave. Exceptions raised here stay inside
     * the callback.
     */
    @Override
    public void onFailure() {
        if (LogE.isLog) {
            LogE.e("process_video", "watermark--onFailure");

        }
        try {
            parent.effects.parent.parent.activity.mIvBack.setEnabled(true);
            FirebaseUtils.getInstance().logEvent("water_mark_failure");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgress(float v) {
        if (LogE.isLog) {
            int progress = (int) (v * 100);
            LogE.e("process_video", "progress:" + progress);
        }
        // Values of 1.1 or more are ignored.
        if (v < 1.1f) {
            parent.effects.parent.parent.activity.runOnUiThread(new WatermarkProgressUpdater(this,v));
        }
    }

    @Override
    public void onSuccess() {
        if (LogE.isLog) {
            LogE.e("process_video", "watermark--ok");
            Log.e("process_video", "水印添加成功");
        }


        // This only queues the UI update. The temporary, clip and scale files are deleted on this
        // thread, possibly before the update runs.
        parent.effects.parent.parent.activity.runOnUiThread(new WatermarkSuccessUpdater(this));
        FileUtil.deleteFile(parent.videoPath);//删除缓存视频
        FileUtil.deleteFile(parent.effects.parent.parent.activity.clipFilePath);
        FileUtil.deleteFile(parent.effects.parent.parent.activity.scaleFilePath);
    }
}
