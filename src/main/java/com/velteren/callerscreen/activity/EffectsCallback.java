/*
 * Continues the video export once the preceding FFmpeg command reports success. When the activity
 * has a selected effect, it builds an overlay command from the clip and the effect video, runs it
 * through the activity's FFmpeg interface, and lets WatermarkExecuteCallback take over afterwards.
 * Otherwise it stamps the watermark image onto the clip directly with EpEditor and hands
 * completion to WatermarkEditorListener. All shared state lives on the activity reached through
 * parent.parent.activity, and this callback writes outputPathMp4 there for later stages to read.
 */
package com.velteren.callerscreen.activity;

import android.util.Log;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.cameralibrary.util.FileUtil;
import com.velteren.callerscreen.ffmpeg.EpDraw;
import com.velteren.callerscreen.ffmpeg.EpEditor;
import com.velteren.callerscreen.ffmpeg.EpVideo;
import com.velteren.callerscreen.ffmpeg.FFmpegExecuteCallback;
import com.velteren.callerscreen.utils.DisplayUtil;
import com.velteren.callerscreen.utils.EffectsUtils;
import com.velteren.callerscreen.utils.FilePathUtils;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.LogE;

import java.io.File;

class EffectsCallback implements FFmpegExecuteCallback {
    /**
     * Previous stage's callback: its clipPath is the input video, and its parent leads to the
     * activity.
     */
    final AudioSeparateExecuteCallback parent;

    EffectsCallback(AudioSeparateExecuteCallback mergeAudioCallback) {
        this.parent = mergeAudioCallback;
    }

    @Override
    public void isSuccess() {
        float widthDp;
        float heightDp;
        Log.e("process_video", "Command execution completed successfully.");
        Log.e("process_video", "合成音频成功");
        // Fixed intermediate path for the effects render; a leftover file from an earlier export
        // is removed first.
        String effectsPath = FilePathUtils.DIYVIDEOFILEPAHT + "effects.mp4";
        File effectsFile = new File(effectsPath);
        if (effectsFile.exists()) {
            effectsFile.delete();
        }
        if (this.parent.parent.activity.currentEffectsInfo != null) {
            FirebaseUtils.getInstance().logEvent("set_effects");
            // Duration field divided by 1000 with integer truncation, e.g. 12750 becomes "12".
            String durationSeconds = String.valueOf(this.parent.parent.activity.mVideoDuration / 1000);
            AudioSeparateExecuteCallback mergeAudioCallback = this.parent;
            String addOneEffectsCmd = EffectsUtils.addOneEffectsCmd(mergeAudioCallback.clipPath, mergeAudioCallback.parent.activity.currentEffectsInfo.getVideo_path(), "0", durationSeconds, 1688690, effectsPath);
            // Statistics are enabled before execute so progress of this command reaches
            // EffectsStatisticsCallback.
            this.parent.parent.activity.fFmpegKitInterface.enableStatisticsCallback(new EffectsStatisticsCallback(this));
            if (LogE.isLog) {
                LogE.e("process_video", "effectsCmd:" + addOneEffectsCmd);
            }
            // The render's path is passed on so the next stage watermarks the effects output
            // rather than the clip.
            this.parent.parent.activity.fFmpegKitInterface.execute(addOneEffectsCmd, new WatermarkExecuteCallback(this, effectsPath));
        } else {
            EpVideo epVideo = new EpVideo(this.parent.clipPath);
            // Watermark size follows the target export width: below 720 it is 32×9.3 dp, otherwise
            // 47×14 dp, both roughly 3.4:1.
            if (this.parent.parent.activity.explorVideoWidth < 720) {
                widthDp = 32.0f;
                heightDp = 9.3f;
            } else {
                widthDp = 47.0f;
                heightDp = 14.0f;
            }
            float widthPx = DisplayUtil.dp2pxfloat(this.parent.parent.activity.getApplicationContext(), widthDp);
            float heightPx = DisplayUtil.dp2pxfloat(this.parent.parent.activity.getApplicationContext(), heightDp);
            int leftPx = DisplayUtil.dip2px(this.parent.parent.activity.getApplicationContext(), 8.0f);
            // Top margin is 6 dp in landscape and 20 dp otherwise; the left margin is always 8 dp.
            int topPx = DisplayUtil.dip2px(this.parent.parent.activity.getApplicationContext(), this.parent.parent.activity.isLandscape ? 6 : 20);
            Log.e("process_video", "width:" + widthPx);
            Log.e("process_video", "height:" + heightPx);
            String waterMarkPath = FlashApplication.getInstance().getExternalFilesDir("") + "/watermark.png";
            // The watermark image is written to external files only when missing, so later exports
            // reuse it.
            if (!new File(waterMarkPath).exists()) {
                FilePathUtils.saveWaterMark(this.parent.parent.activity.getApplicationContext());
            }
            epVideo.addDraw(new EpDraw(waterMarkPath, leftPx, topPx, widthPx, heightPx, false));
            // Output goes to the caller ID folder or the DIY folder under a fresh name, stored on
            // the activity so the success runnable can thumbnail and scan it.
            this.parent.parent.activity.outputPathMp4 = (this.parent.parent.activity.videocallerid ? FilePathUtils.VIDEOCALLEIDRPAHT : FilePathUtils.DIYVIDEOFILEPAHTNEW)
                    + FilePathUtils.getVideoName() + ".mp4";
            File outputFile = new File(this.parent.parent.activity.outputPathMp4);
            if (outputFile.exists()) {
                outputFile.delete();
            }
            EpEditor.OutputOption outputOption = new EpEditor.OutputOption(this.parent.parent.activity.outputPathMp4);
            // Downscales only when a target width is set and the source is wider, e.g. 1080 source
            // with 720 target takes the target size, while 640 keeps its own.
            if (this.parent.parent.activity.explorVideoWidth != 0 && this.parent.parent.activity.mVideoWidth > this.parent.parent.activity.explorVideoWidth) {
                outputOption.setWidth(this.parent.parent.activity.explorVideoWidth);
                outputOption.setHeight(this.parent.parent.activity.explorVideoHeight);
            }
            outputOption.bitRate = this.parent.parent.activity.mBitrate;
            EpEditor.exec(epVideo, outputOption, new WatermarkEditorListener(this));
        }
        // Both branches end by deleting the files at outputPathExtract and clipPath.
        FileUtil.deleteFile(this.parent.parent.activity.outputPathExtract);
        FileUtil.deleteFile(this.parent.clipPath);
    }

    @Override
    public void isFailure() {
        // A failed step lets the user leave again, as a failed export start does.
        this.parent.parent.activity.runOnUiThread(new Runnable() {
            public void run() {
                parent.parent.activity.mIvBack.setEnabled(true);
            }
        });
    }
}
