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

/**
 * Runs after the audio merge. With an effect selected it overlays the effect onto clipPath and
 * chains the watermark; otherwise it watermarks clipPath directly.
 */
class EffectsCallback implements FFmpegExecuteCallback {
    final AudioSeparateExecuteCallback parent;

    EffectsCallback(AudioSeparateExecuteCallback mergeAudioCallback) {
        this.parent = mergeAudioCallback;
    }

    @Override
    public void isSuccess() {
        float f;
        float f2;
        Log.e("process_video", "Command execution completed successfully.");
        Log.e("process_video", "合成音频成功");
        // Fixed scratch path for the effect output, removed first so a leftover from an earlier
        // export is not kept.
        String str = FilePathUtils.DIYVIDEOFILEPAHT + "effects.mp4";
        File file = new File(str);
        if (file.exists()) {
            file.delete();
        }
        if (this.parent.parent.activity.currentEffectsInfo != null) {
            FirebaseUtils.getInstance().logEvent("set_effects");
            // Duration after integer division by 1000, so 12500 becomes "12".
            String valueOf = String.valueOf(this.parent.parent.activity.mVideoDuration / 1000);
            AudioSeparateExecuteCallback mergeAudioCallback = this.parent;
            String addOneEffectsCmd = EffectsUtils.addOneEffectsCmd(mergeAudioCallback.clipPath, mergeAudioCallback.parent.activity.currentEffectsInfo.getVideo_path(), "0", valueOf, 1688690, str);
            // Registered before execute so this command's progress reaches
            // EffectsStatisticsCallback.
            this.parent.parent.activity.fFmpegKitInterface.enableStatisticsCallback(new EffectsStatisticsCallback(this));
            if (LogE.isLog) {
                LogE.e("process_video", "effectsCmd:" + addOneEffectsCmd);
            }
            // The effect output path is handed on so the watermark step reads from it.
            this.parent.parent.activity.fFmpegKitInterface.execute(addOneEffectsCmd, new WatermarkExecuteCallback(this, str));
        } else {
            // Same watermark size, placement and output rules as WatermarkExecuteCallback; change
            // both together.
            EpVideo epVideo = new EpVideo(this.parent.clipPath);
            if (this.parent.parent.activity.explorVideoWidth < 720) {
                f = 32.0f;
                f2 = 9.3f;
            } else {
                f = 47.0f;
                f2 = 14.0f;
            }
            float dp2pxfloat = DisplayUtil.dp2pxfloat(this.parent.parent.activity.getApplicationContext(), f);
            float dp2pxfloat2 = DisplayUtil.dp2pxfloat(this.parent.parent.activity.getApplicationContext(), f2);
            int dip2px = DisplayUtil.dip2px(this.parent.parent.activity.getApplicationContext(), 8.0f);
            int dip2px2 = DisplayUtil.dip2px(this.parent.parent.activity.getApplicationContext(), this.parent.parent.activity.isLandscape ? 6 : 20);
            Log.e("process_video", "width:" + dp2pxfloat);
            Log.e("process_video", "height:" + dp2pxfloat2);
            String str2 = FlashApplication.getInstance().getExternalFilesDir("") + "/watermark.png";
            if (!new File(str2).exists()) {
                FilePathUtils.saveWaterMark(this.parent.parent.activity.getApplicationContext());
            }
            epVideo.addDraw(new EpDraw(str2, dip2px, dip2px2, dp2pxfloat, dp2pxfloat2, false));
            StringBuilder sb = new StringBuilder();
            sb.append(this.parent.parent.activity.videocallerid ? FilePathUtils.VIDEOCALLEIDRPAHT : FilePathUtils.DIYVIDEOFILEPAHTNEW);
            sb.append(FilePathUtils.getVideoName());
            sb.append(".mp4");
            this.parent.parent.activity.outputPathMp4 = sb.toString();
            File file2 = new File(this.parent.parent.activity.outputPathMp4);
            if (file2.exists()) {
                file2.delete();
            }
            EpEditor.OutputOption outputOption = new EpEditor.OutputOption(this.parent.parent.activity.outputPathMp4);
            // Output is scaled to the target size only when one is set and the source is wider.
            if (this.parent.parent.activity.explorVideoWidth != 0 && this.parent.parent.activity.mVideoWidth > this.parent.parent.activity.explorVideoWidth) {
                outputOption.setWidth(this.parent.parent.activity.explorVideoWidth);
                outputOption.setHeight(this.parent.parent.activity.explorVideoHeight);
            }
            outputOption.bitRate = this.parent.parent.activity.mBitrate;
            EpEditor.exec(epVideo, outputOption, new WatermarkEditorListener(this));
        }
        // Both branches remove the extracted file and the merged clip once their next command has
        // been issued.
        FileUtil.deleteFile(this.parent.parent.activity.outputPathExtract);
        FileUtil.deleteFile(this.parent.clipPath);
    }

    @Override
    public void isFailure() {
    }
}
