/*
 * Continues an export once the FFmpeg effect command has finished. On success it builds a
 * watermark job over the effect output at path, sizes and places the mark from ProcessActivity's
 * export width and orientation, and picks the final .mp4 location. It then hands the job to
 * EpEditor with an EffectRenderWatermarkListener, which later deletes the intermediates. On
 * failure it only re-enables the back button on the UI thread. Every setting is read from the
 * ProcessActivity reached through task.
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

    class EffectRenderCallback implements FFmpegExecuteCallback //特效来了添加完成之后
    {
        final ExportTask task;
        /**
         * Effect output written by the FFmpeg command; it is the watermark input here and is
         * deleted by the watermark listener once the final file has been written.
         */
        final String path;
        final File file;

        EffectRenderCallback( ExportTask parent, String path, File file ) {
            task = parent;
            this.path = path;
            this.file = file;  //inputfile
        }

        public void isSuccess() {
            Log.e("process_video", "Command execution completed successfully.");
            Log.e("process_video", "特效添加成功");
            // path 特效输出路径
            //任务都完成了再添加水印
            EpVideo epVideo = new EpVideo(path); //特效视频已添加好
            float width;
            float height;
            // Exports narrower than 720, including an unset width of 0, get the smaller 32 x 9.3
            // dp mark; wider ones get 47 x 14 dp.
            if( task.activity.explorVideoWidth < 720 ) {
                width = 32F;
                height = 9.3F;
            } else {
                width = 47;
                height = 14;
            }

            float widthPx = DisplayUtil.dp2pxfloat( task.activity.getApplicationContext(), width );
            float heightPx = DisplayUtil.dp2pxfloat( task.activity.getApplicationContext(), height );
            int leftx = DisplayUtil.dip2px( task.activity.getApplicationContext(), 8);
            int margin;
            // Landscape frames put the mark 6 dp from the top and portrait ones 20 dp, with a
            // fixed 8 dp left inset.
            if( task.activity.isLandscape )
                margin = 6;
            else
                margin = 20;
            int topy = DisplayUtil.dip2px( task.activity.getApplicationContext(), margin);
            Log.e("process_video", "width:" + widthPx);
            Log.e("process_video", "height:" + heightPx);
            String waterMarkPath = FlashApplication.getInstance().getExternalFilesDir("") + "/watermark.png";
            File file = new File( waterMarkPath );
            // The watermark image is written out on first use, so EpDraw has a file to read.
            if( !file.exists() )
                FilePathUtils.saveWaterMark( task.activity.getApplicationContext());
            //文件加水印: 水印路径, x, y, width, height
            epVideo.addDraw( new EpDraw( waterMarkPath, leftx,topy, widthPx, heightPx, false ) );

            task.activity.outputPathMp4 = ( (task.activity.videocallerid) ? FilePathUtils.VIDEOCALLEIDRPAHT : FilePathUtils.DIYVIDEOFILEPAHTNEW ) + FilePathUtils.getVideoName() + ".mp4";
            File outfile = new File( task.activity.outputPathMp4);
            // Any file already at the chosen name is removed before the encoder writes.
            if( outfile.exists() )
                outfile.delete();
            EpEditor.OutputOption outputOption = new EpEditor.OutputOption( task.activity.outputPathMp4);
            // Only downscales. A 1080-wide source with an export width of 720 is encoded at 720 by
            // explorVideoHeight; an export width of 0, or a source no wider than it, keeps the
            // source size.
            if( task.activity.explorVideoWidth != 0 && task.activity.mVideoWidth > task.activity.explorVideoWidth ) {
                outputOption.setWidth( task.activity.explorVideoWidth);
                outputOption.setHeight( task.activity.explorVideoHeight);
            }
            outputOption.bitRate = task.activity.mBitrate;
            EpEditor.exec(epVideo, outputOption, new EffectRenderWatermarkListener(this));
        }

        public void isFailure() {
            // A failed step lets the user leave again, as a failed export start does.
            task.activity.runOnUiThread(new Runnable() {
                public void run() {
                    task.activity.mIvBack.setEnabled(true);
                }
            });
        }
    }
