/*
 * Runs after the effects overlay command succeeds and watermarks the render at videoPath. It uses
 * the same size, margin, output-path and scaling rules as EffectsCallback's no-effect branch, then
 * hands the EpEditor result to EffectsWatermarkListener. The final path is written to the
 * activity's outputPathMp4 before encoding, so later stages read the same file. On failure it only
 * re-enables the back button on the UI thread.
 */
package com.velteren.callerscreen.activity;

import android.util.Log;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.ffmpeg.EpDraw;
import com.velteren.callerscreen.ffmpeg.EpEditor;
import com.velteren.callerscreen.ffmpeg.EpVideo;
import com.velteren.callerscreen.ffmpeg.FFmpegExecuteCallback;
import com.velteren.callerscreen.utils.DisplayUtil;
import com.velteren.callerscreen.utils.FilePathUtils;

import java.io.File;

class WatermarkExecuteCallback implements FFmpegExecuteCallback {
    final EffectsCallback effects;
    /**
     * Path of the effects render that this stage reads as its input video.
     */
    final String videoPath;

    WatermarkExecuteCallback(EffectsCallback effectsCallback, String videoPath) {
        this.effects = effectsCallback;
        this.videoPath = videoPath;
    }

    @Override
    public void isSuccess() {
        float widthDp;
        float heightDp;
        Log.e("process_video", "Command execution completed successfully.");
        Log.e("process_video", "特效合成成功");
        EpVideo epVideo = new EpVideo(this.videoPath);
        // Below a 720 target width the watermark is 32×9.3 dp, otherwise 47×14 dp; DisplayUtil
        // converts both to pixels.
        if (this.effects.parent.parent.activity.explorVideoWidth < 720) {
            widthDp = 32.0f;
            heightDp = 9.3f;
        } else {
            widthDp = 47.0f;
            heightDp = 14.0f;
        }
        float widthPx = DisplayUtil.dp2pxfloat(this.effects.parent.parent.activity.getApplicationContext(), widthDp);
        float heightPx = DisplayUtil.dp2pxfloat(this.effects.parent.parent.activity.getApplicationContext(), heightDp);
        int leftPx = DisplayUtil.dip2px(this.effects.parent.parent.activity.getApplicationContext(), 8.0f);
        // 6 dp from the top in landscape, 20 dp otherwise, always 8 dp from the left.
        int topPx = DisplayUtil.dip2px(this.effects.parent.parent.activity.getApplicationContext(), this.effects.parent.parent.activity.isLandscape ? 6 : 20);
        Log.e("process_video", "width:" + widthPx);
        Log.e("process_video", "height:" + heightPx);
        String waterMarkPath = FlashApplication.getInstance().getExternalFilesDir("") + "/watermark.png";
        // The image is saved only when absent, so every export after the first reuses the same
        // file.
        if (!new File(waterMarkPath).exists()) {
            FilePathUtils.saveWaterMark(this.effects.parent.parent.activity.getApplicationContext());
        }
        epVideo.addDraw(new EpDraw(waterMarkPath, leftPx, topPx, widthPx, heightPx, false));
        // Each export gets a fresh name; any file already at that path is removed before encoding.
        this.effects.parent.parent.activity.outputPathMp4 = (this.effects.parent.parent.activity.videocallerid ? FilePathUtils.VIDEOCALLEIDRPAHT : FilePathUtils.DIYVIDEOFILEPAHTNEW)
                + FilePathUtils.getVideoName() + ".mp4";
        File outputFile = new File(this.effects.parent.parent.activity.outputPathMp4);
        if (outputFile.exists()) {
            outputFile.delete();
        }
        EpEditor.OutputOption outputOption = new EpEditor.OutputOption(this.effects.parent.parent.activity.outputPathMp4);
        // Scaling happens only with a non-zero target narrower than the source, e.g. 1920 source
        // and 720 target give a 720-wide output at explorVideoHeight.
        if (this.effects.parent.parent.activity.explorVideoWidth != 0 && this.effects.parent.parent.activity.mVideoWidth > this.effects.parent.parent.activity.explorVideoWidth) {
            outputOption.setWidth(this.effects.parent.parent.activity.explorVideoWidth);
            outputOption.setHeight(this.effects.parent.parent.activity.explorVideoHeight);
        }
        // The bit rate is copied from the activity whether or not the size changes.
        outputOption.bitRate = this.effects.parent.parent.activity.mBitrate;
        EpEditor.exec(epVideo, outputOption, new EffectsWatermarkListener(this));
    }

    @Override
    public void isFailure() {
        // A failed step lets the user leave again, as a failed export start does.
        this.effects.parent.parent.activity.runOnUiThread(new Runnable() {
            public void run() {
                effects.parent.parent.activity.mIvBack.setEnabled(true);
            }
        });
    }
}
