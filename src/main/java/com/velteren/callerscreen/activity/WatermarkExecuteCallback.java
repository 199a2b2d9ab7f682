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

/**
 * Runs after the effect command and burns the watermark into videoPath, the effect output, to make
 * the final MP4. It mirrors the no-effect branch in EffectsCallback, so keep the two in step.
 */
class WatermarkExecuteCallback implements FFmpegExecuteCallback {
    final EffectsCallback effects;
    final String videoPath;

    WatermarkExecuteCallback(EffectsCallback effectsCallback, String str) {
        this.effects = effectsCallback;
        this.videoPath = str;
    }

    @Override
    public void isSuccess() {
        float f;
        float f2;
        Log.e("process_video", "Command execution completed successfully.");
        Log.e("process_video", "特效合成成功");
        EpVideo epVideo = new EpVideo(this.videoPath);
        // Videos narrower than 720 get the smaller mark, 32 x 9.3 dp instead of 47 x 14 dp,
        // converted for this device's density.
        if (this.effects.parent.parent.activity.explorVideoWidth < 720) {
            f = 32.0f;
            f2 = 9.3f;
        } else {
            f = 47.0f;
            f2 = 14.0f;
        }
        float dp2pxfloat = DisplayUtil.dp2pxfloat(this.effects.parent.parent.activity.getApplicationContext(), f);
        float dp2pxfloat2 = DisplayUtil.dp2pxfloat(this.effects.parent.parent.activity.getApplicationContext(), f2);
        int dip2px = DisplayUtil.dip2px(this.effects.parent.parent.activity.getApplicationContext(), 8.0f);
        // The mark goes 8 dp in, and 6 dp down in landscape or 20 dp down in portrait.
        int dip2px2 = DisplayUtil.dip2px(this.effects.parent.parent.activity.getApplicationContext(), this.effects.parent.parent.activity.isLandscape ? 6 : 20);
        Log.e("process_video", "width:" + dp2pxfloat);
        Log.e("process_video", "height:" + dp2pxfloat2);
        String str = FlashApplication.getInstance().getExternalFilesDir("") + "/watermark.png";
        // The watermark image is written to external files on first use and reused after that.
        if (!new File(str).exists()) {
            FilePathUtils.saveWaterMark(this.effects.parent.parent.activity.getApplicationContext());
        }
        epVideo.addDraw(new EpDraw(str, dip2px, dip2px2, dp2pxfloat, dp2pxfloat2, false));
        StringBuilder sb = new StringBuilder();
        sb.append(this.effects.parent.parent.activity.videocallerid ? FilePathUtils.VIDEOCALLEIDRPAHT : FilePathUtils.DIYVIDEOFILEPAHTNEW);
        sb.append(FilePathUtils.getVideoName());
        sb.append(".mp4");
        // Stored on the activity because the save runnables read it for the thumbnail and the
        // media scan.
        this.effects.parent.parent.activity.outputPathMp4 = sb.toString();
        File file = new File(this.effects.parent.parent.activity.outputPathMp4);
        if (file.exists()) {
            file.delete();
        }
        EpEditor.OutputOption outputOption = new EpEditor.OutputOption(this.effects.parent.parent.activity.outputPathMp4);
        // Scales down only when a target width is set and the source is wider. For example, a 1080
        // source with a 720 target gives 720, and a 640 source keeps its size.
        if (this.effects.parent.parent.activity.explorVideoWidth != 0 && this.effects.parent.parent.activity.mVideoWidth > this.effects.parent.parent.activity.explorVideoWidth) {
            outputOption.setWidth(this.effects.parent.parent.activity.explorVideoWidth);
            outputOption.setHeight(this.effects.parent.parent.activity.explorVideoHeight);
        }
        outputOption.bitRate = this.effects.parent.parent.activity.mBitrate;
        EpEditor.exec(epVideo, outputOption, new EffectsWatermarkListener(this));
    }

    @Override
    public void isFailure() {
    }
}
